package app.vpn.client;

import app.vpn.client.logging.Logger;

/**
 * Receives the SDK's log level and applies it to every Logger.
 */
public class EventListener {
    public int level = Logger.level;

    public void setLevel(int level) {
        this.level = level;
        // Logger.level is static, so this one call changes the level of every Logger.
        Logger.level = level;
    }
}
