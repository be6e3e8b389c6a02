package app.push;

import android.content.Context;

/**
 * Keeps the push builder and the ids that init is given; the push server itself is not here.
 */
public class PushService {

    public enum DisplayOption {
        Notification
    }

    /**
     * Called when the user opens a push notification.
     */
    public interface OpenHandler {
    }

    /**
     * Called when a push message arrives.
     */
    public interface ReceiveHandler {
    }

    public static class Builder {
        public Context context;
        public boolean displayOptionSet;
        public DisplayOption displayOption;
        public boolean enabled;
        public OpenHandler openHandler;
        public ReceiveHandler receiveHandler;

        public Builder(Context context) {
            this.context = context;
        }
    }

    /**
     * The builder handed to init; set by the app.
     */
    public static Builder initBuilder;
    /**
     * Null until newBuilder is first called.
     */
    public static Builder currentBuilder;
    public static String googleProjectNumber;
    public static String appId;

    /**
     * A new builder for context, which becomes the current one.
     */
    public static Builder newBuilder(Context context) {
        // Replaces any earlier builder, so getCurrentBuilder only ever returns the latest one.
        currentBuilder = new Builder(context);
        return currentBuilder;
    }

    public static Builder getCurrentBuilder() {
        return currentBuilder;
    }

    /**
     * Only stores the ids; a later call overwrites them.
     */
    public static void init(Context context, String googleProjectNumber, String appId) {
        PushService.googleProjectNumber = googleProjectNumber;
        PushService.appId = appId;
    }
}
