/*
 * Application entry point that sets up the VPN SDK and push messaging when the process starts.
 * initSdk builds client and SDK configuration from stored preferences; in the main process it
 * writes that configuration into shared storage and signals a provider change, then every process
 * reads the stored configuration back, preferring it over its own values, before initializing the
 * SDK. onCreate publishes the singleton before calling initSdk, then configures push from manifest
 * meta-data. saveCredentials rewrites the stored host and carrier and reruns initSdk, so a change
 * takes effect without restarting.
 */
package com.zentevio.securevpnfreeapp;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.util.ProcessUtils;

import app.vpn.client.storage.LocalStorage;
import app.vpn.client.EventListener;
import app.vpn.client.ConfigBuilder;
import app.json.JsonMapper;
import app.push.PushService;
import app.ads.ConnectivityReceiver;

import com.anchorfree.hydrasdk.HydraSDKConfig;
import com.anchorfree.hydrasdk.HydraSDKConfigProviderRemote;
import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.vpnservice.connectivity.NotificationConfig;

public class MyApplication extends Application {


    public static final String STORED_HOST_KEY = "com.northghost.afvclient.STORED_HOST_KEY";
    public static final String CARRIER_ID_KEY = "com.northghost.afvclient.CARRIER_ID_KEY";
    public static final String PREFS_NAME = "NORTHGHOST_SHAREDPREFS";
    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    public static MyApplication instance;

    public static synchronized MyApplication getInstance() {
        return instance;
    }
    public void initSdk() {
        SharedPreferences preferences = getPreferences();
        // An unset or removed key falls back to these defaults, which is how saveCredentials with
        // an empty value restores them.
        String apiHost = preferences.getString(STORED_HOST_KEY, "https://backend.northghost.com");
        String carrierId = preferences.getString(CARRIER_ID_KEY, "afdemo");
        ClientInfo.Builder clientInfoBuilder = ClientInfo.newBuilder();
        clientInfoBuilder.baseUrl = apiHost;
        clientInfoBuilder.carrierId = carrierId;
        ClientInfo clientInfo = clientInfoBuilder.build();

        HydraSdk.logLevel = Log.VERBOSE;
        EventListener logListener = HydraSdk.eventListener;
        if (logListener != null) {
            logListener.setLevel(HydraSdk.logLevel);
        }
        ConfigBuilder configBuilder = HydraSDKConfig.newBuilder();
        configBuilder.notifyProviderOnChange = true;
        configBuilder.notifyConnectionWatchDog = true;
        // Reconnection is turned off here; any stored configuration read later replaces this whole
        // object.
        configBuilder.autoReconnect = false;
        HydraSDKConfig config = new HydraSDKConfig(configBuilder);

        HydraSdk.ConfigObserver existingObserver = HydraSdk.configObserver;
        // On the first run the observer is created here and registered only below; on later runs
        // the existing one is registered here as well as below.
        if (existingObserver == null) {
            HydraSdk.configObserver = new HydraSdk.ConfigObserver(new Handler(Looper.getMainLooper()));
        } else {
            HydraSDKConfigProviderRemote.registerObserver(this, existingObserver);
        }
        HydraSDKConfigProviderRemote.LOG.log("storeConfig from process: %s", ProcessUtils.getProcessName(this));
        boolean isMainProcess = ProcessUtils.isMainProcess(this);
        NotificationConfig notificationConfig = null;
        // Only the main process writes configuration, so other processes just read what it stored.
        if (isMainProcess) {
            // Persist the serialized configs and tell the provider they changed
            LocalStorage storage = LocalStorage.getInstance(this);
            ContentValues values = new ContentValues();
            JsonMapper jsonMapper = new JsonMapper();
            values.put("sdk:config:extra:client", jsonMapper.serialize(clientInfo));
            Parcel parcel = Parcel.obtain();
            // Writing a null parcelable stores an empty notification entry, so readers get no
            // notification configuration from it.
            parcel.writeParcelable(null, 0);
            values.put("sdk:config:extra:notification", parcel.marshall());
            parcel.recycle();
            values.put("sdk:config:extra:sdk", jsonMapper.serialize(config));
            // The same client object is serialized again; this string is the one logged and
            // persisted, while the map serves as a staging copy.
            String clientJson = jsonMapper.serialize(clientInfo);
            byte[] notificationBytes = values.getAsByteArray("sdk:config:extra:notification");
            String sdkJson = values.getAsString("sdk:config:extra:sdk");
            HydraSDKConfigProviderRemote.LOG.log("init config client: %s sdk: %s", clientJson, sdkJson);
            LocalStorage.Editor editor = storage.edit();
            editor.values.put("sdk:config:extra:client", clientJson);
            editor.values.put("sdk:config:extra:sdk", sdkJson);
            // Base64.DEFAULT breaks the output into lines, so readers must decode with a flag that
            // accepts them.
            String notificationBase64 = new String(Base64.encode(notificationBytes, Base64.DEFAULT));
            editor.values.put("sdk:config:extra:notification", notificationBase64);
            editor.commit();
            // Appending "init" to the provider URI lets observers tell this notification apart
            // from other changes.
            getContentResolver().notifyChange(Uri.withAppendedPath(HydraSDKConfigProviderRemote.getUri(this), "init"), null);
        }
        HydraSDKConfigProviderRemote.StoredConfig remoteConfig = HydraSDKConfigProviderRemote.readConfig(this);
        HydraSdk.ConfigObserver observer = HydraSdk.configObserver;
        // The observer is registered after the main process has already sent its "init"
        // notification, once however often this runs.
        HydraSDKConfigProviderRemote.registerObserver(this, observer);
        // A stored configuration wins over the values built above, so every process initializes
        // with whatever the main process last saved.
        if (remoteConfig != null) {
            clientInfo = remoteConfig.clientInfo;
            notificationConfig = remoteConfig.notificationConfig;
            config = remoteConfig.sdkConfig;
        }

        HydraSdk.init(this, clientInfo, notificationConfig, config);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before initSdk so code reached during SDK initialization can already use
        // getInstance.
        instance = this;
        initSdk();

        PushService.Builder builder = PushService.newBuilder(this);
        PushService.DisplayOption notificationType = PushService.DisplayOption.Notification;
        PushService.getCurrentBuilder().displayOptionSet = false;
        builder.displayOption = notificationType;
        builder.enabled = true;
        if (PushService.getCurrentBuilder().displayOptionSet)
            builder.displayOption = PushService.getCurrentBuilder().displayOption;
        PushService.initBuilder = builder;
        PushService.Builder INIT_SETTINGS = PushService.initBuilder;
        Context context = INIT_SETTINGS.context;
        // The builder's context reference is cleared once read, so the builder no longer holds on
        // to the Context.
        INIT_SETTINGS.context = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String googleProjectNumber = bundle.getString("onesignal_google_project_number");
            // Only values longer than four characters are trimmed: a twelve-character value keeps
            // its last eight, while a four-character value is kept whole.
            if (googleProjectNumber != null && googleProjectNumber.length() > 4)
                googleProjectNumber = googleProjectNumber.substring(4);
            String oneSignalAppId = bundle.getString("onesignal_app_id");
            PushService.OpenHandler lt = PushService.initBuilder.openHandler;
            PushService.ReceiveHandler ltv = PushService.initBuilder.receiveHandler;
            PushService.init(context, googleProjectNumber, oneSignalAppId);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }


    //Callback function
    public void setCallback(ConnectivityReceiver.ConnectivityListener callback) {
        // Stored in a static field, so each call replaces the previous listener for the whole
        // process.
        ConnectivityReceiver.listener = callback;
    }


    public void saveCredentials(String host, String carrierId) {
        SharedPreferences preferences = getPreferences();

        SharedPreferences.Editor editor;
        // An empty or null host removes the key rather than storing an empty string, so initSdk
        // uses its default.
        if (TextUtils.isEmpty(host)) {
            editor = preferences.edit().remove(STORED_HOST_KEY);
        } else {
            editor = preferences.edit().putString(STORED_HOST_KEY, host);
        }
        // apply writes the in-memory preferences at once, so initSdk below already reads the new
        // values even before the disk write finishes.
        editor.apply();

        if (TextUtils.isEmpty(carrierId)) {
            editor = preferences.edit().remove(CARRIER_ID_KEY);
        } else {
            editor = preferences.edit().putString(CARRIER_ID_KEY, carrierId);
        }
        editor.apply();

        // Re-running initialization rebuilds the client configuration from the new credentials
        // and, in the main process, persists it again.
        initSdk();
    }

}
