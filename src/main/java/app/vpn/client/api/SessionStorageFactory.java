package app.vpn.client.api;

import android.content.Context;

import app.vpn.client.storage.LocalStorage;

/**
 * Gives the storage a login writes the session's user to.
 */
public class SessionStorageFactory {
    public final Context context;

    public SessionStorageFactory(Context context) {
        // Keeps the application context so no activity is held; uses the given context when there
        // is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public LocalStorage create() {
        return LocalStorage.getInstance(context);
    }
}
