/*
 * Drives the VPN home screen: it reads the SDK's state, starts and stops the VPN, and keeps the
 * views, a session timer and a traffic poll in step with it. Button taps go through
 * checkConnected, which reduces the SDK state to a Boolean for ConnectListener or
 * DisconnectListener. Those call connect or disconnect, and the SDK callbacks of those two start
 * or stop timerTask and trafficUpdater. updateConnectionState maps each state to the layouts and
 * is rerun by state, error and progress callbacks and by each traffic poll. The session start is
 * shared with other classes through the START_TIME preference and public fields, and the listeners
 * share the static powerButton.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.data.json.JsonParser;
import app.ads.AdUtils;
import app.utils.AppUtils;
import app.vpn.client.TrafficCallback;
import c.b.d.callback.CompletionCallback;
import c.b.d.callback.RangeListener;
import c.b.d.callback.ResultCallback;
import c.b.d.callback.VpnListener;
import app.vpn.client.state.SessionCallbackArg;
import app.vpn.client.session.filter.AppFilter;
import app.vpn.sdk.traffic.TrafficCallbackAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.exceptions.ApiHydraException;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.NetworkRelatedException;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.facebook.ads.InterstitialAd;
import com.zentevio.securevpnfreeapp.Activity.MainActivity;
import com.zentevio.securevpnfreeapp.Custom.CircleImageView;
import com.zentevio.securevpnfreeapp.MyApplication;
import com.zentevio.securevpnfreeapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"ConstantConditions", "EmptyMethod"})
public class HomeFragment extends Fragment
    implements RangeListener, VpnListener {

    // Static so ConnectListener and ZoomOutListener reach it without a fragment reference; each
    // onCreateView replaces it with the new view's button.
    @SuppressLint("StaticFieldLeak")
    public static ImageView powerButton;

    // Created and loaded in onResume when null, and replaced by InterstitialListener after each
    // dismissal or error; DisconnectListener shows it only once it reports loaded.
    public InterstitialAd interstitialAd;

    public ImageView menuButton;
    public TextView statusText, serverNameText, serverNameDisconnectText;
    public TextView durationText, trafficText, downloadText, uploadText;

    public CircleImageView connectImage, disconnectImage;

    public LinearLayout serverLayout, serverDisconnectLayout, disconnectLayout, disconnectButtonLayout;
    public RelativeLayout connectLayout;
    public SharedPreferences preferences;
    public Animation zoomOutAnimation;
    public LottieAnimationView lottieView;

    // Runs timerTask; created once in onCreateView and kept across view rebuilds.
    public Handler handler;
    // sessionStart is the origin timerTask measures from, elapsedMillis the latest time since
    // then, and accumulatedMillis is added to it for the shown total; all are zero until a session
    // starts.
    public long sessionStart, connectedAt, elapsedMillis, accumulatedMillis = 0L;
    public long totalMillis = 0;
    // Results of the last timerTask run: whole minutes, seconds within the minute and milliseconds
    // within the second.
    public int seconds, minutes, millis;

    // Main-looper handler for the 10-second traffic poll, separate from handler so each can be
    // cancelled on its own.
    public Handler uiHandler = new Handler(Looper.getMainLooper());

    // runnable to update Duration
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public Runnable timerTask = new Runnable() {
        public void run() {
            // Time since the current session start, in wall-clock milliseconds, so sleep and a
            // reboot during the session count.
            elapsedMillis = System.currentTimeMillis() - sessionStart;
            totalMillis = accumulatedMillis + elapsedMillis;

            // Example: totalMillis 125340 gives 125 seconds, so minutes 2, seconds 5 and millis
            // 340, shown as 02:05:34.
            seconds = (int) (totalMillis / 1000);
            minutes = seconds / 60;
            seconds = seconds % 60;
            millis = (int) (totalMillis % 1000);

            // Minutes are not wrapped at 60, so one hour shows 60 and longer sessions can pass two
            // digits.
            String minute = (minutes < 10 ? "0" + minutes : String.valueOf(minutes));
            String second = (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
            // The millisecond part is shown as hundredths, two digits: 340 becomes "34", 45 "04".
            String milli = (millis / 10 < 10 ? "0" + millis / 10 : String.valueOf(millis / 10));

            durationText.setText(minute + ":" + second + ":" + milli);
            // Reposting every 10 ms (one hundredth) reruns the task until
            // handler.removeCallbacks stops it in disconnect; one copy only, however often started.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 10);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen halts the 10-second poll; onResume restarts it when the VPN is
        // connected and the stored app list still matches.
        stopTrafficUpdates();
    }

    // While posted, refreshes the state views and the remaining-traffic text every 10 seconds,
    // then reposts itself; stopTrafficUpdates removes the pending post.
    public final Runnable trafficUpdater = new Runnable() {
        @Override
        public void run() {
            updateConnectionState();
            fetchRemainingTraffic();
            uiHandler.postDelayed(trafficUpdater, 10000);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Creates and starts loading one interstitial only when none exists, so a fragment resumed
        // again keeps its current ad.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.fb_interstitial_id));
            interstitialAd.loadAd();
        }

        SharedPreferences mPrefs = MyApplication.getInstance().getPreferences();
        // Empty string when no app list has been stored.
        String json = mPrefs.contains("STORED_APPS") ? mPrefs.getString("STORED_APPS", "") : "";

        ResultCallback<Boolean> callback;

        // serverName holds the app-list JSON that connect last used. A match means the running
        // session still fits the stored list, so only polling resumes; a different list stops a
        // connected VPN and, through disconnect(true), starts it again with the new list.
        if (MainActivity.serverName.equals(json)) {
            callback = new ResultCallback<Boolean>() {
                @Override
                public void onError(HydraException e) {}

                @Override
                public void onSuccess(Boolean vpnState) {
                    if (vpnState)
                        restartTrafficUpdates();
                }
            };
        } else {
            callback = new ResultCallback<Boolean>() {
                @Override
                public void onError(HydraException e) {}

                @Override
                public void onSuccess(Boolean isConnected) {
                    if (isConnected) {
                        disconnectSafely(true);
                    }
                }
            };
        }
        // Both callbacks act only when checkConnected reports CONNECTED.
        checkConnected(callback);
    }

    // Removing before posting keeps one trafficUpdater chain even when both connect and onResume
    // call this.
    private void restartTrafficUpdates() {
        stopTrafficUpdates();
        uiHandler.post(trafficUpdater);
    }

    // Also refreshes the views once, so they show the state at the moment polling stops.
    public final void stopTrafficUpdates() {
        uiHandler.removeCallbacks(trafficUpdater); //stop
        updateConnectionState();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Add VPN state listener for monitoring VPN state
        HydraSdk.checkInitialized();
        // Registers for state callbacks; onStop removes it again so a stopped fragment gets no updates.
        HydraSdk.vpnListeners.add(this);

        //Add listener for monitoring Traffic
        HydraSdk.engine.getRemoteService().getTrafficStats(new TrafficCallbackAdapter(new TrafficCallback(this)));

        // Byte counts then arrive in onProgress; onStop takes the fragment back out of
        // trafficListeners.
        HydraSdk.addTrafficListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removing listeners
        HydraSdk.checkInitialized();
        // Removes this fragment from both listener sets (onStart added it to trafficListeners and vpnListeners).
        HydraSdk.trafficListeners.remove(this);
        HydraSdk.checkInitialized();
        HydraSdk.vpnListeners.remove(this);
    }

    // Asks the SDK session for remaining traffic and writes it through showTrafficLimit; on
    // failure it redraws the state views and shows an error toast.
    public final void fetchRemainingTraffic() {

        ResultCallback<RemainingTraffic> callback = new ResultCallback<RemainingTraffic>() {
            @Override
            public void onError(HydraException e) {
                updateConnectionState();
                showErrorToast(e);
            }

            @Override
            public void onSuccess(RemainingTraffic traffic) {
                showTrafficLimit(traffic);
            }
        };

        HydraSdk.checkInitialized();
        HydraSdk.carrier.getSession().getRemainingTraffic(callback);
    }

    // Chains two callbacks: CountryResolver is the state callback and is handed
    // ServerLocationCallback, which writes the server name and flag into the views.
    public void fetchCountry() {

        ServerLocationCallback location_callback = new ServerLocationCallback(this);

        CountryResolver connection_callback = new CountryResolver(this, location_callback);

        HydraSdk.getVpnState(connection_callback);
    }

    // Starts a session only when the SDK session is logged in; otherwise it returns without a call
    // or toast.
    public final void connect() {
        HydraSdk.checkInitialized();
        boolean isAuthorized = HydraSdk.carrier.getSession().isLoggedIn();

        if (isAuthorized) {
            // Stays empty when no list is stored, so the filter then gets no apps.
            List<String> apps = new ArrayList<>();
            SharedPreferences mPrefs = MyApplication.getInstance().getPreferences();
            if (mPrefs.contains("STORED_APPS")) {
                JsonParser gson = new JsonParser();
                String json = mPrefs.getString("STORED_APPS", "");
                // The stored value is a JSON array of strings, e.g. ["a","b"] becomes a two-item
                // list.
                String[] savedArray = gson.fromJson(json, String[].class);
                apps.clear();
                apps = new ArrayList<>(Arrays.asList(savedArray));
                // Records which list the session was built with, so onResume can later tell when it has
                // changed.
                MainActivity.serverName = json;
            }

            // Creating SessionConfig object using builder
            SessionConfig.Builder builder = new SessionConfig.Builder();

            //setting origin of the connection
            builder.reason = "m_ui";

            // The country selected in MainActivity becomes the session's virtual location.
            builder.virtualLocation = MainActivity.selectedSymbol;

            // App filter built from the stored apps
            AppFilter.Builder appFilter = AppFilter.builder();
            // Cleared first so the filter holds only the stored apps.
            appFilter.apps.clear();
            appFilter.apps.addAll(apps);
            appFilter.mode = 2;

            builder.appFilter = new AppFilter(appFilter, null);

            //starting vpn service
            HydraSdk.startVpn(builder.build(), new ResultCallback<ServerCredentials>() {
                @Override
                public void onError(HydraException e) {
                    // Redraws the screen from the SDK's current state before the error toasts.
                    updateConnectionState();
                    showErrorToast(e);
                    showToast("Connected Failed !");
                }

                @Override
                public void onSuccess(ServerCredentials serverCredentials) {

                    // connectedAt and sessionStart share one reading, so the timer starts at
                    // 00:00:00.
                    connectedAt = System.currentTimeMillis();
                    sessionStart = connectedAt;
                    // Persisting the start lets the timer resume from the same origin after the
                    // view is rebuilt.
                    mPrefs.edit().putLong("START_TIME", connectedAt).apply();
                    // Posting and then running directly still leaves a single pending copy,
                    // because each run removes earlier posts before reposting.
                    handler.postDelayed(timerTask, 0);
                    // The direct run paints the first value at once.
                    timerTask.run();

                    // Begins the 10-second traffic poll for the new session.
                    restartTrafficUpdates();
                    showToast("Connected Successfully !");
                }
            });
        }
    }

    // Fetches the SDK state and maps its ordinal to the views: 1 is the connected display, 2 and 7
    // tap to connect, 3 paused, and 4 to 6 connecting; any other ordinal changes nothing. It then
    // refreshes the server name and flag through fetchCountry.
    public final void updateConnectionState() {
        ResultCallback<SessionCallbackArg> callback = new ResultCallback<SessionCallbackArg>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(SessionCallbackArg state) {
                switch (state.ordinal()) {
                    case 1:
                        statusText.setText(R.string.connected);
                        // Runs once per user start, since ConnectListener set the flag; the
                        // completion animation's listener later swaps the layouts and starts the
                        // timer.
                        if (MainActivity.isVpnConnected) {
                            MainActivity.isVpnConnected = false;
                            lottieView.setPadding(30, 30, 30, 30);
                            lottieView.setAnimation("completed.json");
                            lottieView.loop(false);
                            lottieView.playAnimation();
                            lottieView.addAnimatorListener(new ProgressAnimatorListener(HomeFragment.this));
                        } else if (!lottieView.isAnimating() && connectLayout.getVisibility() == View.VISIBLE) {

                            // Reached when the VPN is connected while the connect layout still
                            // shows and nothing animates, as after a rebuilt view: the timer
                            // resumes from the stored start and the disconnect layout appears.
                            if (preferences.contains("START_TIME")) {
                                sessionStart = MyApplication.getInstance().getPreferences().getLong("START_TIME", System.currentTimeMillis());
                                handler.postDelayed(timerTask, 0);
                                timerTask.run();
                            } else durationText.setText("00:00:00");

                            connectLayout.setVisibility(View.GONE);
                            disconnectLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 7: // a failed start leaves ERROR: back to tap to connect, so it can be retried
                    case 2:
                        statusText.setText(R.string.tap_to_connect);
                        connectLayout.setVisibility(View.VISIBLE);
                        disconnectLayout.setVisibility(View.GONE);
                        lottieView.setVisibility(View.GONE);
                        powerButton.setVisibility(View.VISIBLE);
                        powerButton.setEnabled(true);
                        break;
                    case 3:
                        statusText.setText(R.string.paused);
                        connectLayout.setVisibility(View.VISIBLE);
                        disconnectLayout.setVisibility(View.GONE);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        statusText.setText(R.string.connecting);
                        // Starts the progress animation only when it is hidden, so repeated
                        // connecting states do not restart it.
                        if (lottieView.getVisibility() == View.GONE) {
                            lottieView.setVisibility(View.VISIBLE);
                            lottieView.playAnimation();
                        }
                        break;
                }
            }

            @Override
            public void onError(HydraException e) { }
        };

        // The views update when the SDK answers; fetchCountry is requested right away without
        // waiting for that answer.
        HydraSdk.getVpnState(callback);

        fetchCountry();
    }

    @Override
    public void vpnStateChanged(SessionCallbackArg sessionCallbackArg) {
        // Redraws from a fresh state query rather than from the argument.
        updateConnectionState();
    }

    @Override
    public void vpnError(HydraException verboseException) {
        updateConnectionState();
        showErrorToast(verboseException);
    }

    @Override
    public void onProgress(long downloadData, long uploadData) {

        // Each progress event also redraws the state, keeping the byte counts and state text in
        // step.
        updateConnectionState();
        String formatUpload = AppUtils.formatBytes(uploadData, false);
        String formatDownload = AppUtils.formatBytes(downloadData, false);

        downloadText.setText(formatDownload);
        uploadText.setText(formatUpload);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        preferences = MyApplication.getInstance().getPreferences();

        AdUtils.loadBannerAd(getActivity(), view.findViewById(R.id.relative_ads_banner));

        menuButton = view.findViewById(R.id.img_menu);
        statusText = view.findViewById(R.id.connectionStateTextView);
        serverNameText = view.findViewById(R.id.txt_server_name);
        serverNameDisconnectText = view.findViewById(R.id.txt_server_name_disconnect);
        trafficText = view.findViewById(R.id.trafficLimitTextView);
        durationText = view.findViewById(R.id.txt_Duration);
        downloadText = view.findViewById(R.id.txt_download);
        uploadText = view.findViewById(R.id.txt_upload);
        lottieView = view.findViewById(R.id.mLottieImageView);
        powerButton = view.findViewById(R.id.ic_power);
        connectImage = view.findViewById(R.id.civ_connect);
        disconnectImage = view.findViewById(R.id.civ_disconnect);
        connectLayout = view.findViewById(R.id.relative_connect);
        serverLayout = view.findViewById(R.id.linear_server);
        serverDisconnectLayout = view.findViewById(R.id.linear_server_disconnect);
        disconnectLayout = view.findViewById(R.id.linear_disconnect);
        disconnectButtonLayout = view.findViewById(R.id.linear_disconnect_btn);
        zoomOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
        // One handler for the fragment's life, so a rebuilt view still stops the running timer.
        if (handler == null) handler = new Handler();

        menuButton.setOnClickListener(v -> {
            // open the left drawer
            if (!MainActivity.drawerLayout.isDrawerOpen(Gravity.START))
                MainActivity.drawerLayout.openDrawer(Gravity.START);
        });

        View.OnClickListener serverListener = v -> MainActivity.drawerLayout.openDrawer(Gravity.END);
        serverLayout.setOnClickListener(serverListener);
        serverDisconnectLayout.setOnClickListener(serverListener);
        // Both buttons query the state first; the listener then decides whether to connect or
        // disconnect.
        powerButton.setOnClickListener(v -> checkConnected(new ConnectListener(this)));
        disconnectButtonLayout.setOnClickListener(v -> checkConnected(new DisconnectListener(this)));

        // When the zoom-out ends, ZoomOutListener hides the power button unless it was re-enabled
        // in the meantime.
        zoomOutAnimation.setAnimationListener(new ZoomOutListener(this));

        return view;
    }

    // Reduces the SDK state to a Boolean that is true only for CONNECTED. Any other state, or a
    // failed query, gives false through onSuccess, so callers' onError is never called from here.
    public final void checkConnected(final ResultCallback<Boolean> callback) {

        ResultCallback<SessionCallbackArg> state = new ResultCallback<SessionCallbackArg>() {
            @Override
            public void onSuccess(SessionCallbackArg state) {
                callback.onSuccess(state == SessionCallbackArg.CONNECTED);
            }

            @Override
            public void onError(HydraException e) {
                callback.onSuccess(false);
            }
        };
        HydraSdk.getVpnState(state);
    }

    // Stops the VPN, then resets every timer field, the shown duration and START_TIME, and stops
    // polling. shouldConnect true clicks the power button again only after the stop completes.
    public final void disconnect(boolean shouldConnect) {

        CompletionCallback callback = new CompletionCallback() {
            @Override
            public void onError(HydraException e) {
                updateConnectionState();
                showErrorToast(e);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void complete() {

                accumulatedMillis += elapsedMillis;
                // Removing the pending post ends the timer chain, since each run only reposts
                // itself.
                handler.removeCallbacks(timerTask);


                elapsedMillis = 0L;
                connectedAt = 0;
                accumulatedMillis = 0L;
                totalMillis = 0L;
                seconds = 0;
                minutes = 0;
                millis = 0;

                durationText.setText("00:00:00");
                // Both take connectedAt after it was zeroed above.
                sessionStart = connectedAt;
                preferences.edit().putLong("START_TIME", connectedAt).apply();
                stopTrafficUpdates();

                if (shouldConnect) {
                    showToast("Reconnecting to VPN");
                    // performClick runs the power button's listener, so the reconnect goes through
                    // checkConnected and ConnectListener like a tap.
                    powerButton.performClick();
                }
            }
        };
        HydraSdk.stopVpn("m_ui", callback);
    }

    private void showToast(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("SetTextI18n")
    public final void showTrafficLimit(RemainingTraffic traffic) {
        if (traffic.isUnlimited()) {
            trafficText.setText("Unlimited");
        } else {
            long remaining = traffic.getTrafficUsed();
            long limit = traffic.getTrafficLimit();

            String current = AppUtils.toMegabytes(remaining) + "Mb";
            String max = AppUtils.toMegabytes(limit) + "Mb";

            trafficText.setText(getResources().getString(R.string.traffic_limit, current, max));
        }
    }

    // Called by onResume and InterstitialListener; it passes straight through to disconnect.
    public void disconnectSafely(boolean shouldConnect) {
        disconnect(shouldConnect);
    }

    // Logs every error, then shows a toast only for network, VPN and API errors; any other type
    // returns after the log.
    public final void showErrorToast(Throwable e) {

        Log.e("Fragment_Home", e + "");

        String text = "";
        if (e instanceof NetworkRelatedException) {
            text = "Check internet connection";
        } else if (e instanceof VPNException) {
            // VPN errors are told apart by numeric code; codes not listed get the general message.
            int code = ((VPNException) e).getCode();
            switch (code) {
                case -5:
                    text = "User revoked vpn permissions";
                    break;
                case -7:
                    text = "User canceled to grant vpn permissions";
                    break;
                case 191:
                    text = "Client traffic exceeded";
                    break;
                case 181:
                    text = "Connection with vpn service was lost";
                    break;
                default:
                    text = "Error in VPN Service";
                    break;
            }
        } else if (e instanceof ApiHydraException) {
            // API errors are matched on their content string, with unlisted values getting the
            // general text.
            String errorCode = ((ApiHydraException) e).getContent();
            switch (errorCode) {
                case "NOT_AUTHORIZED":
                    text = "User unauthorized";
                    break;
                case "TRAFFIC_EXCEED":
                    text = "Server unavailable";
                    break;
                default:
                    text = "Other error. Check RequestException constants";
            }
        } else {
            return;
        }

        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
