/*
 * Runs the launch screen of a VPN client. On start it loads an interstitial ad, then either checks
 * the store page for a newer app version (when a network is active) or posts SplashTask after one
 * second. VersionCheckTask scrapes the online version on a background thread and in onPostExecute
 * either shows a blocking update dialog or calls connectVpn. connectVpn either loads servers and
 * opens MainActivity after a delay, or logs in anonymously through SplashCallback. The static
 * activity reference and static servers list are shared state read by the static helpers and by
 * CountryLoadTask, and a connectivity receiver registered in onStart reruns the version check when
 * the network returns.
 */
package com.zentevio.securevpnfreeapp.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import c.b.d.callback.ResultCallback;
import app.ads.AdUtils;
import app.vpn.client.api.LoginCredentials;
import app.vpn.callbacks.SplashCallback;
import app.vpn.callbacks.SplashTask;
import app.vpn.core.models.Server;
import app.ads.ConnectivityReceiver;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.exceptions.ApiHydraException;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.NetworkRelatedException;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zentevio.securevpnfreeapp.MyApplication;
import com.zentevio.securevpnfreeapp.R;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Collector;
import org.jsoup.select.Evaluator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Receives network changes through onConnectivityChanged once onStart has registered the receiver
 * and handed this instance to the application as its callback.
 */
public class SplashActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {
    @SuppressLint("StaticFieldLeak")
    public static Activity activity;
    public static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Static list that CountryLoadTask clears and refills in the background, so it stays empty
     * until a country load has completed.
     */
    public static ArrayList<Server> servers = new ArrayList<>();
    public SharedPreferences prefs;
    public ConnectivityReceiver connectivityReceiver;

    /**
     * Created by initInterstitialAd and reloaded after each dismissal, so a fresh ad can be ready
     * for the next showInterstitialAd call.
     */
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
        prefs = MyApplication.getInstance().getPreferences();
        // onStart replaces this with a new receiver before registering it, so this instance is
        // never registered.
        connectivityReceiver = new ConnectivityReceiver();

        AudienceNetworkAds.initialize(SplashActivity.this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // The ad is created before loading because loadInterstitialAd does nothing while
        // interstitialAd is null.
        initInterstitialAd();
        loadInterstitialAd();

        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // A network that is still connecting also counts as connected, so the version check can
        // start before the link is fully up.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            new VersionCheckTask().execute();
        } else {
            // Offline path: the version check and login are skipped, and SplashTask.INSTANCE runs
            // on this thread's looper after 1000 ms.
            new Handler().postDelayed(SplashTask.INSTANCE, 1000);
        }
    }

    public final void connectVpn() {
        HydraSdk.checkInitialized();
        // An existing SDK session skips login and goes straight to loading servers and opening the
        // main screen.
        if (HydraSdk.carrier.getSession().isLoggedIn()) {
            // Passing false means CountryLoadTask will not ask MainActivity to reload its list,
            // because MainActivity is not open yet.
            loadServers(false);
            // The one-second delay gives the asynchronous country load time to start before
            // MainActivity opens. The ad is shown only if it has finished loading; otherwise
            // showInterstitialAd does nothing.
            new Handler().postDelayed(() -> {
                startActivity(new Intent(activity, MainActivity.class));
                showInterstitialAd();
                finish();
            }, 1000);

        } else {
            // Host and carrier id come from preferences, falling back to the built-in defaults
            // when no value is stored, and are saved through the application before login runs.
            String host = prefs.getString("com.northghost.afvclient.STORED_HOST_KEY", "https://backend.northghost.com");
            String carrierId = prefs.getString("com.northghost.afvclient.CARRIER_ID_KEY", "afdemo");
            MyApplication.getInstance().saveCredentials(host, carrierId);

            // Login uses the literal "anonymous"; the result is handled by SplashCallback, which
            // receives this activity.
            LoginCredentials credentials = new LoginCredentials("anonymous");
            SplashCallback callback = new SplashCallback(this);
            HydraSdk.checkInitialized();
            HydraSdk.carrier.getSession().login(credentials, callback);
        }
    }

    /**
     * Static entry point that VersionCheckTask uses to reach connectVpn on the enclosing activity.
     */
    public static void connectVpnFor(SplashActivity s) {
        s.connectVpn();
    }

    /**
     * Toasts on the static activity, so it depends on onCreate having run at least once.
     */
    public static void showToast(String s) {
        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * The flag b becomes CountryLoadTask.refreshMain: true makes the task call
     * MainActivity.loadServers once the list is rebuilt. A failed request only shows a toast and
     * leaves servers unchanged.
     */
    public static void loadServers(boolean b) {
        HydraSdk.getCountries(new ResultCallback<List<Country>>() {
            @Override
            public void onSuccess(List<Country> o) {
                // Raw cast to List; the elements are still Country objects when the task reads
                // them.
                List countries = (List) o;
                new CountryLoadTask(countries, b).execute();
            }

            @Override
            public void onError(HydraException error) {
                showToast("load Servers failed");
            }
        });
    }

    /**
     * Maps SDK errors to toast text, checking types in order. For example, a VPNException with
     * code -7 shows the permission-cancel message, while code 42 falls to the generic VPN service
     * message.
     */
    public void showError(Throwable s) {
        Log.e(TAG, "" + s);
        String toast;
        if (s instanceof NetworkRelatedException) {
            toast = "Check internet connection";
        } else if (s instanceof VPNException) {
            switch (((VPNException) s).getCode()) {
                case -7:
                    toast = "User canceled to grant vpn permissions";
                    break;
                case -5:
                    toast = "User revoked vpn permissions";
                    break;
                case 181:
                    toast = "Connection with vpn service was lost";
                    break;
                case 191:
                    toast = "Client traffic exceeded";
                    break;
                default:
                    toast = "Error in VPN Service";

            }
        } else if (s instanceof ApiHydraException) {
            // Matches the API error content string exactly, so any content other than the two
            // listed values shows the generic fallback message.
            switch (((ApiHydraException) s).getContent()) {
                case "TRAFFIC_EXCEED":
                    toast = "Server unavailable";
                    break;
                case "NOT_AUTHORIZED":
                    toast = "User unauthorized";
                    break;
                default:
                    toast = "Other error. Check RequestException constants";

            }

        } else {
            // Any other throwable is only logged and produces no toast.
            return;
        }
        showToast(toast);
    }


    @Override
    public void onConnectivityChanged(boolean connected) {
        // The version check reruns only when the shared no-internet dialog is on screen, so a
        // network change while that dialog is hidden has no effect here.
        if (connected) {
            if (AdUtils.noInternetDialog != null && AdUtils.noInternetDialog.isShowing()) {
                new VersionCheckTask().execute();
                AdUtils.noInternetDialog.dismiss();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the system connectivity-change broadcast that drives onConnectivityChanged.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, intentFilter);
        // Registers this activity with the application as its callback each time it becomes
        // visible.
        MyApplication.getInstance().setCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. Each start creates and registers a new receiver,
        // and this stop removes that same instance.
        unregisterReceiver(connectivityReceiver);
    }


    @SuppressLint("StaticFieldLeak")
    public static class CountryLoadTask extends AsyncTask<String, Integer, String> {

        public List<Country> countries;
        public boolean refreshMain;

        public CountryLoadTask(List<Country> countries, boolean refreshMain) {
            this.countries = countries;
            this.refreshMain = refreshMain;
        }

        // Only countries listed here are shown; others are skipped
        @Override
        public String doInBackground(String... params) {
            // Clearing first means a reload replaces the previous list instead of appending
            // duplicates of each country.
            servers.clear();
            for (int i = 0; i < countries.size(); i++) {

                Country country = countries.get(i);
                Server server = new Server();

                // Comparison ignores case and keeps the code as received. For example, "NO" is
                // stored with code "NO", the name Europe and the Europe flag.
                if (country.getCountry().equalsIgnoreCase("no")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Europe";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_europe);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("ru")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Russia";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_russia);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("jp")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Japan";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_japan);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("dk")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Denmark";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_denmark);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("mx")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Mexico";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_mexico);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("it")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Italy";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_italy);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("fr")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "France";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_france);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("ua")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Ukraine";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_ukraine);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("es")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Spain";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_spain);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("br")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Brazil";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_brazil);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("se")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Sweden";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_sweden);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("au")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Australia";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_australia);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("gb")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "England";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_england);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("ie")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Ireland";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_ireland);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("nl")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Netherlands";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_netherlands);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("ca")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Canada";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_canada);
                    servers.add(server);
                } else if (country.getCountry().equalsIgnoreCase("us")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "United States";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_united_states);
                    servers.add(server);
                }  else if (country.getCountry().equalsIgnoreCase("tr")) {
                    server.countryCode = country.getCountry();
                    server.countryName = "Turkey";
                    server.flag = activity.getResources().getDrawable(R.drawable.flag_turkey);
                    servers.add(server);
                }
            }
            // The result string is unused; callers rely only on the side effect on servers.
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only loads started with true touch MainActivity, whose static activity field is cast
            // and expected to hold a MainActivity at that point.
            if (refreshMain) {
                ((MainActivity) MainActivity.activity).loadServers();
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    public class VersionCheckTask extends AsyncTask<Void, Void, String> {

        // Reads the version shown next to "Current Version" on the store page
        @Override
        public String doInBackground(Void... voids) {
            String newVersion = null;

            try {
                // The English-language parameter keeps the page label in English so the "Current
                // Version" text match can succeed.
                String URl = "http://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";


                Connection con = Jsoup.connect(URl);
                // The request may block this background thread for up to 30 seconds before failing
                // with an IOException.
                con.timeout(30000);
                con.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
                con.referrer("http://www.google.com");

                Document document = con.get();
                if (document != null) {
                    // For every element whose own text contains the label, each child's text
                    // overwrites newVersion in turn. The result is the text of the last child of
                    // the last matching element, or null if nothing matches.
                    for (Element newVersionElement : Collector.collect(new Evaluator.ContainsOwnText("Current Version"), document)) {
                        newVersionElement.children();
                        for (Element versionNumber : newVersionElement.children()) {
                            newVersion = versionNumber.text();
                        }
                    }
                }

            } catch (IOException e) {
                // On a network or parse failure the method returns null, which onPostExecute
                // treats as "no version known" and proceeds to connect.
                e.printStackTrace();
                Log.e("LLL_Error : ", e.getLocalizedMessage() + "");
            }
            return newVersion;
        }

        @Override
        public void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // A null or empty online version skips the comparison and connects directly.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                try {
                    Log.e("LLL_Version : ", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                    String installedVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    // The comparison is exact string equality. For example, installed "1.0"
                    // against online "1.0.0" counts as different and shows the update dialog.
                    if (installedVersion.equals(onlineVersion)) {
                        connectVpnFor(SplashActivity.this);
                    } else {
                        final View alertDialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                        // Because the dialog cannot be dismissed by back or outside taps, the
                        // update button is the only way to leave it.
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setView(alertDialogView);
                        final AlertDialog b = dialogBuilder.create();
                        // A transparent window background lets the custom layout draw its own
                        // shape.
                        Objects.requireNonNull(b.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                        TextView txt_update_title = alertDialogView.findViewById(R.id.txt_update_title);
                        TextView txt_update_info = alertDialogView.findViewById(R.id.txt_update_info);
                        Button btn_update = alertDialogView.findViewById(R.id.btn_update);

                        Resources resources = getResources();
                        // The title resource is formatted with the scraped online version as its
                        // argument.
                        txt_update_title.setText(resources.getString(R.string.New_Version_Available, onlineVersion));
                        txt_update_info.setText(resources.getString(R.string.New_Version_info));
                        btn_update.setText(resources.getString(R.string.Update));
                        // This path ends the splash screen without logging in: it opens the rating
                        // or store flow, finishes the activity and sends the task to the
                        // background.
                        btn_update.setOnClickListener(view -> {
                            if (b.isShowing()) {
                                b.dismiss();
                            }
                            AdUtils.rateApp(SplashActivity.activity);
                            finish();
                            moveTaskToBack(true);
                        });
                        b.show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("LLL_Post_Error : ", "" + e.getLocalizedMessage());
                    connectVpnFor(SplashActivity.this);
                }
            } else {
                connectVpnFor(SplashActivity.this);
            }
        }
    }

    public void initInterstitialAd() {
        // The placement id is read from string resources.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial_id_2));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloading on dismissal keeps an ad ready for the next show. The other callbacks
                // do nothing, so a load error leaves the ad unloaded and later show calls are
                // skipped.
                loadInterstitialAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    public void loadInterstitialAd() {
        // Skips the request when an ad is already loaded or none has been created.
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    public void showInterstitialAd() {
        // Showing only a loaded ad means a call made before loading finishes silently shows
        // nothing.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
