package app.vpn.client;

import android.content.Context;

import app.vpn.client.storage.LocalStorage;

/**
 * Reads the carrier's access token that TokenStore saved ("" when logged out).
 */
public class AuthTokenRepository {
    public final LocalStorage storage;
    public final String key;

    public AuthTokenRepository(Context context, String carrierId) {
        this.storage = LocalStorage.getInstance(context);
        // Same key as TokenStore, so both must be given the same carrierId.
        this.key = KeyUtils.toKey(carrierId);
    }

    public String getToken() {
        // Also "" once TokenStore.clear has removed the key.
        return storage.getString(key, "");
    }
}
