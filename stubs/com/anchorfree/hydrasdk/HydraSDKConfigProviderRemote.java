// Stand-in for the vendor VPN SDK's config content provider (not served); written from its callers.
// The configs live in LocalStorage; the provider's Uri is only used for change notifications.
package com.anchorfree.hydrasdk;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import app.vpn.client.logging.Logger;
import app.vpn.client.storage.LocalStorage;

import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.vpnservice.connectivity.NotificationConfig;
import com.google.gson.Gson;

public class HydraSDKConfigProviderRemote {
    public static final Printer LOG = new Printer(new Logger("HydraSDKConfigProvider"));

    /**
     * The provider's Uri: content://&lt;package&gt;.hydrasdk.config.
     */
    public static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".hydrasdk.config");
    }

    /**
     * Registers the observer again on the provider's Uri.
     */
    public static void registerObserver(Context context, HydraSdk.ConfigObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
        context.getContentResolver().registerContentObserver(getUri(context), true, observer);
    }

    /**
     * Reads back the configs the main process stored, or null when none are stored.
     */
    public static StoredConfig readConfig(Context context) {
        LocalStorage storage = LocalStorage.getInstance(context);
        String client = storage.getString("sdk:config:extra:client", "");
        String sdk = storage.getString("sdk:config:extra:sdk", "");
        if (TextUtils.isEmpty(client) || TextUtils.isEmpty(sdk)) {
            return null;
        }
        Gson gson = new Gson();
        StoredConfig result = new StoredConfig();
        result.clientInfo = gson.fromJson(client, ClientInfo.class);
        result.sdkConfig = gson.fromJson(sdk, HydraSDKConfig.class);
        String notification = storage.getString("sdk:config:extra:notification", "");
        if (!TextUtils.isEmpty(notification)) {
            byte[] bytes = Base64.decode(notification, Base64.DEFAULT);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            result.notificationConfig = parcel.readParcelable(NotificationConfig.class.getClassLoader());
            parcel.recycle();
        }
        LOG.log("read config client: %s sdk: %s", client, sdk);
        return result;
    }

    /**
     * The stored configs.
     */
    public static class StoredConfig {
        public ClientInfo clientInfo;
        public NotificationConfig notificationConfig;
        public HydraSDKConfig sdkConfig;
    }

    /**
     * The provider's log.
     */
    public static class Printer {
        public final Logger logger;

        public Printer(Logger logger) {
            this.logger = logger;
        }

        public void log(String fmt, Object... args) {
            logger.debug(fmt, args);
        }
    }
}
