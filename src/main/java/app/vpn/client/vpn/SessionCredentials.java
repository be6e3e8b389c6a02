/*
 * Holds the session's connection attempts in two lists, succeeded and failed; createEmpty gives
 * fresh mutable lists so a new session starts with none recorded.
 */
package app.vpn.client.vpn;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection attempts of the current session, split by outcome.
 */
public class SessionCredentials {
    public final List<ConnectionAttempt> successful;
    public final List<ConnectionAttempt> failed;

    public SessionCredentials(List<ConnectionAttempt> successful, List<ConnectionAttempt> failed) {
        this.successful = successful;
        this.failed = failed;
    }

    public static SessionCredentials createEmpty() {
        return new SessionCredentials(new ArrayList<>(), new ArrayList<>());
    }
}
