// Stand-in for the vendor VPN SDK's remote config provider (not served); written from its callers.
// It does the real work: loads the remote config through the project's ApiService, stores it in
// LocalStorage and has CnlHandler/BplHandler download the files the config names.
package com.anchorfree.hydrasdk.cnl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.vpn.client.api.ApiService;
import app.vpn.client.api.model.ConfigResult;
import app.vpn.client.logging.Logger;
import app.vpn.client.storage.LocalStorage;
import c.b.c.ConfigLoadListener;
import c.b.d.cnl.BplHandler;
import c.b.d.cnl.CnlHandler;
import c.b.d.cnl.ConfigLoadCallback;
import c.b.d.cnl.FileCallback;
import c.b.d.cnl.FileHandler;

import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

public class RemoteConfigProvider {
    /**
     * Delay of the first load and of the refresh after each successful load.
     */
    public static long refreshDelay = TimeUnit.HOURS.toMillis(1);
    public static final Logger LOG = new Logger("RemoteConfigProvider");
    /**
     * The last provider made; ConfigRefreshTask refreshes it.
     */
    public static RemoteConfigProvider instance;

    public final LocalStorage storage;
    public final Gson gson = new Gson();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ApiService apiService;
    public final String carrierId;
    public final CnlHandler cnlHandler;
    public final BplHandler bplHandler;

    /**
     * Gets each loaded (or stored) config and downloads its files.
     */
    public final ConfigLoadListener listener = new ConfigLoadListener() {
        @Override
        public void onSuccess(ConfigResult config) {
            loadFiles(config.getFiles());
        }

        @Override
        public void onError(ApiException e) {
            LOG.error(e);
        }
    };

    public final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            loadConfig(RemoteConfigProvider.this, listener, 0);
        }
    };

    public RemoteConfigProvider(Context context, ApiService apiService, String carrierId) {
        this.storage = LocalStorage.getInstance(context);
        this.apiService = apiService;
        this.carrierId = carrierId;
        cnlHandler = new CnlHandler(storage, carrierId, null);
        bplHandler = new BplHandler(storage, carrierId, null);
        // a replaced provider (the SDK rebuilt for another backend) loads no more
        if (instance != null) {
            instance.handler.removeCallbacks(instance.loadTask);
        }
        instance = this;
    }

    /**
     * Loads the config after delay ms, replacing a load that is still waiting.
     */
    public void scheduleLoad(long delay) {
        handler.removeCallbacks(loadTask);
        handler.postDelayed(loadTask, delay);
    }

    /**
     * The storage key for this carrier.
     */
    public String carrierKey(String key) {
        return key + ":" + carrierId;
    }

    public void loadFiles(FilesObject files) {
        for (FileHandler handler : new FileHandler[]{cnlHandler, bplHandler}) {
            String url = handler.getFileUrl(files);
            if (!TextUtils.isEmpty(url)) {
                handler.enqueueRequest(url, 0, new FileCallback(handler, files));
            }
        }
    }

    public static void loadConfig(RemoteConfigProvider provider, ConfigLoadListener listener, int retryCount) {
        LOG.info("loadConfig for %s, retry %d", provider.carrierId, retryCount);
        provider.apiService.getRemoteConfig(new ConfigLoadCallback(provider, listener, retryCount));
    }

    /**
     * Schedules the next load of the last provider.
     */
    public static void scheduleRefresh() {
        if (instance != null) {
            instance.scheduleLoad(refreshDelay);
        }
    }

    /**
     * The urls of the cnl and bpl files.
     */
    public static class FilesObject {
        public final String cnl;
        public final String bpl;

        public FilesObject(String cnl, String bpl) {
            this.cnl = cnl;
            this.bpl = bpl;
        }

        public String getCnl() {
            return cnl;
        }

        public String getBpl() {
            return bpl;
        }
    }
}
