package app.vpn.client.api;

/**
 * The raw answer of a successful backend call.
 */
public class ApiResponse {
    public final int code;
    /**
     * The whole body text, read before the response was closed.
     */
    public final String body;

    public ApiResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
