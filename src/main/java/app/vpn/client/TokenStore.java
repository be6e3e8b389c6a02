/*
 * Writes under the KeyUtils.toKey(carrierId) key that AuthTokenRepository reads, so a saved token
 * is the one HttpSessionClient sends on its authorized calls.
 */
package app.vpn.client;

import android.content.Context;

import app.vpn.client.storage.LocalStorage;

/**
 * Saves and clears the carrier's access token in LocalStorage.
 */
public class TokenStore {
    public final LocalStorage storage;
    public final String key;

    public TokenStore(Context context, String carrierId) {
        this.storage = LocalStorage.getInstance(context);
        this.key = KeyUtils.toKey(carrierId);
    }

    public void save(String token) {
        LocalStorage.Editor editor = storage.edit();
        editor.values.put(key, token);
        // Uses commit, while TelemetryStore uses apply. HttpSessionClient.login calls save before
        // it tells its callback about the user.
        editor.commit();
    }

    public void clear() {
        LocalStorage.Editor editor = storage.edit();
        // Removes the key instead of writing an empty value. A later read then falls back to
        // AuthTokenRepository's "" default.
        editor.removals.add(key);
        editor.commit();
    }
}
