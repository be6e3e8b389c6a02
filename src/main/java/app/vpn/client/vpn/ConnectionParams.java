package app.vpn.client.vpn;

/**
 * Connection parameters of a start; the app always uses the defaults.
 */
public class ConnectionParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // There are no fields, so Gson writes every instance as an empty object.
        return "ConnectionParams{}";
    }

    public static class Builder {
        public ConnectionParams build() {
            return new ConnectionParams();
        }
    }
}
