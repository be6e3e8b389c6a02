/*
 * Builder collects the session's pieces through chained setters, and the constructor copies them
 * into final fields. The constructor derives only success; every other field is taken as it is.
 */
package app.vpn.client;

import app.vpn.client.state.SessionCallbackArg;
import app.vpn.client.vpn.SessionCredentials;

import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;

/**
 * What is known of the current session: its config, credentials, attempts and state.
 */
public class SessionInfo {
    /**
     * The sessionCredentials set on the builder; success is read from its successful collection.
     */
    public final SessionCredentials credentials;
    public final SessionConfig config;
    /**
     * Credentials the backend gave for this session (null when there is none).
     */
    public final Credentials backendCredentials;
    /**
     * True when the tunnel was opened on at least one attempt.
     */
    public final boolean success;
    public final String label;
    public final String transport;
    public final SessionCallbackArg sdkState;
    public final String sessionId;

    public SessionInfo(Builder builder) {
        this.credentials = builder.sessionCredentials;
        this.config = builder.config;
        this.backendCredentials = builder.credentials;
        // A null credentials object gives false, and so does an empty successful collection. A
        // credentials object with one successful entry gives true.
        this.success = credentials != null && !credentials.successful.isEmpty();
        this.label = builder.label;
        this.transport = builder.transport;
        this.sdkState = builder.sdkState;
        this.sessionId = builder.sessionId;
    }

    /**
     * Every setter returns this so the calls can chain. A field left unset stays null in the built
     * SessionInfo.
     */
    public static class Builder {
        /**
         * Becomes SessionInfo.credentials.
         */
        public SessionCredentials sessionCredentials;
        public SessionConfig config;
        /**
         * The backend Credentials, which become SessionInfo.backendCredentials rather than
         * SessionInfo.credentials.
         */
        public Credentials credentials;
        public String label;
        public String transport;
        public SessionCallbackArg sdkState;
        public String sessionId;

        public Builder setConfig(SessionConfig config) {
            this.config = config;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setTransport(String transport) {
            this.transport = transport;
            return this;
        }

        public Builder setCredentials(Credentials credentials) {
            this.credentials = credentials;
            return this;
        }

        public Builder setSessionCredentials(SessionCredentials sessionCredentials) {
            this.sessionCredentials = sessionCredentials;
            return this;
        }

        public Builder setSdkState(SessionCallbackArg sdkState) {
            this.sdkState = sdkState;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Each call makes a new SessionInfo from the builder's current values, so the builder can
         * be changed and built again.
         */
        public SessionInfo build() {
            return new SessionInfo(this);
        }
    }
}
