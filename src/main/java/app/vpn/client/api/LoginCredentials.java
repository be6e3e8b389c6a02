package app.vpn.client.api;

/**
 * Login type (e.g. "anonymous") and its token (empty for anonymous).
 */
public class LoginCredentials {
    public final String type;
    public final String token;

    public LoginCredentials(String type, String token) {
        this.type = type;
        this.token = token;
    }

    public LoginCredentials(String type) {
        // The one-argument form sends an empty token.
        this(type, "");
    }
}
