/*
 * Packs a session's start parameters into a Bundle under fixed keys and reads them back. The
 * config, credentials and connection params are stored as Gson JSON strings, so the bundle carries
 * only strings and a string list, and getConfig parses the config back with the same Gson.
 */
package app.vpn.client.util;

import android.os.Bundle;

import app.vpn.client.vpn.ConnectionParams;

import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builds and reads the bundle that carries a session's start parameters; its JSON is Gson.
 */
public class SessionBundleUtils {
    public static final String KEY_ID = "extra:session_id";
    public static final String KEY_CONFIG = "extra:config";
    public static final String KEY_CREDENTIALS = "extra:credentials";
    public static final String KEY_CONNECTION_PARAMS = "extra:connection_params";
    public static final String KEY_CLIENT_NAME = "extra:client_name";
    public static final String KEY_PATCHER = "extra:patcher";
    public static final String KEY_TRANSPORT_FACTORIES = "extra:transport_factories";

    /**
     * One Gson instance serves every write and parse here and through the three getters, so JSON
     * written by createBundle is read with identical settings.
     */
    private static final Gson GSON = new Gson();

    /**
     * A new bundle with a fresh session id; credentials may be null.
     */
    public static Bundle createBundle(ConnectionParams connectionParams, SessionConfig config, Credentials credentials,
                                      ClientInfo clientInfo, String clientName, String patcher, List<String> transportFactories) {
        Bundle bundle = new Bundle();
        // Each call draws a random UUID, so two bundles built from the same inputs still get
        // different session ids.
        bundle.putString(KEY_ID, UUID.randomUUID().toString());
        bundle.putString(KEY_CONFIG, GSON.toJson(config));
        bundle.putString(KEY_CREDENTIALS, credentials == null ? null : GSON.toJson(credentials));
        bundle.putString(KEY_CONNECTION_PARAMS, GSON.toJson(connectionParams));
        bundle.putString("hydra_carrier", clientInfo.getCarrierId());
        bundle.putString("hydra_base_url", clientInfo.getBaseUrl());
        bundle.putString(KEY_CLIENT_NAME, clientName);
        bundle.putString(KEY_PATCHER, patcher);
        // The list is copied, so later changes to the caller's list do not reach the bundle; a
        // null list stays null.
        bundle.putStringArrayList(KEY_TRANSPORT_FACTORIES,
                transportFactories == null ? null : new ArrayList<>(transportFactories));
        return bundle;
    }

    public static Gson getSerializer() {
        return GSON;
    }

    public static Gson getJsonParser() {
        return GSON;
    }

    public static Gson getParser() {
        return GSON;
    }

    public static String getId(Bundle bundle) {
        return bundle.getString(KEY_ID);
    }

    public static SessionConfig getConfig(Bundle bundle) {
        // Gson returns null for a null string, so a bundle without a config entry yields a null
        // SessionConfig.
        return GSON.fromJson(bundle.getString(KEY_CONFIG), SessionConfig.class);
    }
}
