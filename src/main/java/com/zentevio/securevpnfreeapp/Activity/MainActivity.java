/*
 * Runs the main screen: a drawer layout with a server list in one navigation view and menu entries
 * in another, the home fragment in the center frame, and an exit dialog on back. A server choice
 * is written to public static fields and to shared preferences. It is then passed, with the
 * current home fragment, to a ReconnectListener through HydraSdk.getVpnState. The server list
 * reads SplashActivity.servers, which loadServers sorts before attaching the adapter, or asks
 * SplashActivity to load when that list is empty. A connectivity receiver is registered in onStart
 * and unregistered in onStop, and an interstitial ad created in onResume may be shown before
 * All_AppsActivity opens.
 */
package com.zentevio.securevpnfreeapp.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdUtils;
import app.vpn.callbacks.InterstitialListener;
import app.vpn.callbacks.ReconnectListener;
import app.home.HomeFragment;
import app.vpn.core.models.Server;
import app.ads.ConnectivityReceiver;

import com.anchorfree.hydrasdk.HydraSdk;
import com.bumptech.glide.Glide;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.hsalf.smilerating.SmileRating;
import com.infideap.drawerbehavior.AdvanceDrawerLayout;
import com.zentevio.securevpnfreeapp.MyApplication;
import com.zentevio.securevpnfreeapp.R;

import java.util.Collections;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityListener {

    /**
     * Static reference to the running instance, set in onCreate; getServerFlag, showToast, the
     * dialogs and the adapters all go through it, so they need onCreate to have run.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity activity;
    /**
     * Country code of the chosen server, loaded from preferences in onCreate and replaced on each
     * server tap.
     */
    public static String selectedSymbol = "";
    /**
     * Country name of the chosen server; getServerFlag switches on this value, not on the code.
     */
    public static String selectedServer = "";
    public static String serverName = "";
    public static boolean isVpnConnected = false;
    /**
     * Set from getServerFlag each time a server is tapped.
     */
    public static Drawable flagDrawable;
    @SuppressLint("StaticFieldLeak")
    public static AdvanceDrawerLayout drawerLayout;
    public NavigationView navigationView;

    public RecyclerView serverList;
    public ProgressBar progressBar;
    /**
     * Created and loaded in onResume only while null; onClick shows it only once it reports
     * loaded.
     */
    public InterstitialAd interstitialAd;

    public ConnectivityReceiver connectionReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Must be assigned before loadServers and any adapter binding, which read this static
        // field.
        activity = this;

        connectionReceiver = new ConnectivityReceiver();

        // Both default to the empty string when nothing is saved; getServerFlag maps an empty name
        // to the England flag.
        selectedSymbol = MyApplication.getInstance().getPreferences().getString("SELECTED_SERVER_SYMBOL", "");
        selectedServer = MyApplication.getInstance().getPreferences().getString("SELECTED_SERVER", "");

        navigationView = findViewById(R.id.mNavigationServer);
        serverList = navigationView.findViewById(R.id.mRecyclerView);
        progressBar = navigationView.findViewById(R.id.mProgress);
        // White while loading; loadServers switches it to colorPrimaryDark once servers are shown.
        navigationView.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        // Called after serverList, progressBar and navigationView are assigned, since it uses all
        // three.
        loadServers();

        NavigationView nav_view = findViewById(R.id.mNavigation);
        LinearLayout linear_home = (LinearLayout) nav_view.findViewById(R.id.linear_home);
        LinearLayout linear_all_apps = (LinearLayout) nav_view.findViewById(R.id.linear_all_apps);
        LinearLayout linear_rate_us = (LinearLayout) nav_view.findViewById(R.id.linear_rate_us);
        LinearLayout linear_share_app = (LinearLayout) nav_view.findViewById(R.id.linear_share_app);
        LinearLayout linear_help = (LinearLayout) nav_view.findViewById(R.id.linear_help);
        LinearLayout linear_privacy = (LinearLayout) nav_view.findViewById(R.id.linear_privacy);

        linear_home.setOnClickListener(this);
        linear_all_apps.setOnClickListener(this);
        linear_rate_us.setOnClickListener(this);
        linear_share_app.setOnClickListener(this);
        linear_help.setOnClickListener(this);
        linear_privacy.setOnClickListener(this);

        drawerLayout = findViewById(R.id.mDrawer);
        drawerLayout.setViewScale(GravityCompat.START, 0.9f);
        drawerLayout.setViewElevation(GravityCompat.START, 50);
        drawerLayout.setViewScale(GravityCompat.END, 0.9f);
        drawerLayout.setViewElevation(GravityCompat.END, 10);
        // Locked closed, so the user cannot swipe either drawer open; they open only from code,
        // and onClick and onBackPressed close them.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        HomeFragment firstFragment = new HomeFragment();
        FragmentTransaction fragmentTransition = getSupportFragmentManager().beginTransaction();
        // Puts the home fragment in the frame container. The later lookup by R.id.mFramelayout in
        // the server click handler depends on this.
        fragmentTransition.replace(R.id.mFramelayout, firstFragment);
        // put the transaction on the back stack under "tag"
        if (!fragmentTransition.isAddToBackStackAllowed()) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        // onBackPressed here never calls super, so the back key does not pop this entry.
        fragmentTransition.addToBackStack("tag");
        fragmentTransition.commit();
    }

    public class ServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MainActivity mainActivity = MainActivity.this;

        public ServerAdapter() {
            super();
        }

        public class ServerViewHolder extends RecyclerView.ViewHolder {
            public View divider;
            public ImageView mIcon;
            public TextView mName;

            public ServerViewHolder(View v) {
                super(v);
                mIcon = v.findViewById(R.id.img_thumb);
                mName = v.findViewById(R.id.txt_name);
                divider = v.findViewById(R.id.view_line);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ServerViewHolder mHolder = (ServerViewHolder) holder;
            // Positions index SplashActivity.servers directly, in the order loadServers sorted it.
            final Server server = SplashActivity.servers.get(position);

            if (position == SplashActivity.servers.size() - 1) {
                mHolder.divider.setVisibility(View.GONE);
            } else {
                mHolder.divider.setVisibility(View.VISIBLE);
            }
            // A server with no icon shows ic_logo.
            if (server.getIcon() == null) {
                Glide.with(activity).load(Integer.valueOf(R.drawable.ic_logo)).into(mHolder.mIcon);
            } else {
                Glide.with(activity).load(server.getIcon()).into(mHolder.mIcon);
            }
            mHolder.mName.setText(server.countryName);
            // selectedServer must be set before getServerFlag, which switches on it. Both values
            // are saved to preferences so the next onCreate restores them. Inside this lambda,
            // this is the ServerAdapter, which is passed to ReconnectListener with the fragment
            // currently in mFramelayout.
            mHolder.itemView.setOnClickListener(v -> {
                selectedSymbol = server.countryCode;
                selectedServer = server.countryName;
                flagDrawable = getServerFlag();
                MyApplication.getInstance().getPreferences().edit().putString("SELECTED_SERVER_SYMBOL", selectedSymbol).apply();
                MyApplication.getInstance().getPreferences().edit().putString("SELECTED_SERVER", selectedServer).apply();
                Fragment homeFragment = getSupportFragmentManager().findFragmentById(R.id.mFramelayout);
                HydraSdk.getVpnState(new ReconnectListener(this, homeFragment));
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.graphics_servers, parent, false);
            return new ServerViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return SplashActivity.servers.size();
        }
    }

    /**
     * The dialog is not cancelable, so back or an outside tap will not close it; only Cancel, Exit
     * or a rating choice does. The native ad is loaded into its container with no divider view
     * passed.
     */
    public void showExitDialog() {

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_exit, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(view);

        AlertDialog alertDialog = dialogBuilder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        AdUtils.loadNativeAd(activity, view.findViewById(R.id.relative_native_container), null);
        SmileRating smileRating = view.findViewById(R.id.smile_rating);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        TextView btnExit = view.findViewById(R.id.btn_exit);

        btnCancel.setOnClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        });
        btnExit.setOnClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // finish ends this activity, then moveTaskToBack with true sends the whole task behind
            // others even when this is not the task's root.
            finish();
            moveTaskToBack(true);
        });
        smileRating.setOnSmileySelectionListener((smiley, reselected) -> {
            // GOOD and GREAT open the rating flow; TERRIBLE, BAD and OKAY only show a thank-you
            // toast; the dialog closes after any choice.
            switch (smiley) {
                case SmileRating.GOOD:
                case SmileRating.GREAT:
                    AdUtils.rateApp(activity);
                    break;
                case SmileRating.TERRIBLE:
                case SmileRating.BAD:
                case SmileRating.OKAY:
                    showToast("Thank you for Rating us");
                    break;
            }
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Maps the selected country name to a flag drawable, e.g. "Japan" gives flag_japan. An empty
     * name and "England" both give the England flag, and a name with no case, such as "Germany",
     * gives ic_logo. It depends on the static activity being set.
     */
    public static Drawable getServerFlag() {
        switch (selectedServer) {
            case "":
            case "England":
                return activity.getResources().getDrawable(R.drawable.flag_england);
            case "Australia":
                return activity.getResources().getDrawable(R.drawable.flag_australia);
            case "Brazil":
                return activity.getResources().getDrawable(R.drawable.flag_brazil);
            case "Canada":
                return activity.getResources().getDrawable(R.drawable.flag_canada);
            case "Denmark":
                return activity.getResources().getDrawable(R.drawable.flag_denmark);
            case "Europe":
                return activity.getResources().getDrawable(R.drawable.flag_europe);
            case "France":
                return activity.getResources().getDrawable(R.drawable.flag_france);
            case "Ireland":
                return activity.getResources().getDrawable(R.drawable.flag_ireland);
            case "Italy":
                return activity.getResources().getDrawable(R.drawable.flag_italy);
            case "Japan":
                return activity.getResources().getDrawable(R.drawable.flag_japan);
            case "Mexico":
                return activity.getResources().getDrawable(R.drawable.flag_mexico);
            case "Netherlands":
                return activity.getResources().getDrawable(R.drawable.flag_netherlands);
            case "Russia":
                return activity.getResources().getDrawable(R.drawable.flag_russia);
            case "Spain":
                return activity.getResources().getDrawable(R.drawable.flag_spain);
            case "Sweden":
                return activity.getResources().getDrawable(R.drawable.flag_sweden);
            case "Turkey":
                return activity.getResources().getDrawable(R.drawable.flag_turkey);
            case "Ukraine":
                return activity.getResources().getDrawable(R.drawable.flag_ukraine);
            case "United States":
                return activity.getResources().getDrawable(R.drawable.flag_united_states);
            default:
                return activity.getResources().getDrawable(R.drawable.ic_logo);
        }
    }

    /**
     * Uses the static activity as the toast context.
     */
    public final void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Every branch, including linear_home, which does nothing else, reaches the closing of the
        // start drawer below.
        switch (v.getId()) {
            case R.id.linear_home:
                break;
            case R.id.linear_all_apps:
                intent = new Intent(activity, All_AppsActivity.class);
                // When the ad is loaded it is shown and the intent goes to an
                // InterstitialListener, and startActivity is not called here. Otherwise the screen
                // opens at once.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new InterstitialListener(this, intent));
                } else {
                    startActivity(intent);
                }
                break;
            case R.id.linear_rate_us:
                AdUtils.rateApp(activity);
                break;
            case R.id.linear_share_app:
                shareApp();
                break;
            case R.id.linear_help:
                sendFeedback();
                break;
            case R.id.linear_privacy:
                intent = new Intent(activity, PrivacyActivity.class);
                startActivity(intent);
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Shares a short text with this package's store page through a chooser; any failure is only
     * logged.
     */
    private void shareApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT,
                    "\nFast, Secure, Reliable and Private VPN application,\n\nhttp://play.google.com/store/apps/details?id="
                    + activity.getPackageName());
            activity.startActivity(Intent.createChooser(intent, "choose one"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a mailto link with subject and body prefilled; if startActivity throws, for example
     * when no app can handle it, a toast tells the user.
     */
    private void sendFeedback() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@contact.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.app_name) + " :\n\n");
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "You have not installed mail related Application.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The progress bar shows until servers exist. With servers, SplashActivity.servers is sorted
     * in place by country name ignoring case, e.g. "brazil" before "Canada", and a new
     * ServerAdapter is attached. With none, SplashActivity.loadServers(true) is called and the
     * progress bar stays visible.
     */
    public void loadServers() {
        progressBar.setVisibility(View.VISIBLE);
        serverList.setVisibility(View.GONE);

        if (SplashActivity.servers.size() > 0) {
            Collections.sort(SplashActivity.servers, (p1, p2) -> p1.countryName.compareToIgnoreCase(p2.countryName));
            serverList.setAdapter(new ServerAdapter());
            progressBar.setVisibility(View.GONE);
            serverList.setVisibility(View.VISIBLE);
            navigationView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            SplashActivity.loadServers(true);
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Connected: dismiss AdUtils.noInternetDialog if it is showing. Disconnected: ask AdUtils
        // to show it.
        if (isConnected) {
            if (AdUtils.noInternetDialog != null && AdUtils.noInternetDialog.isShowing()) {
                AdUtils.noInternetDialog.dismiss();
            }
        } else {
            AdUtils.showNoInternetDialog(activity);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes an open start drawer first, then an open end drawer, and shows the exit dialog
        // only when both are closed; super is never called, so back never finishes the activity
        // directly.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Built while the field is null, with the ad id from resources, and loading starts right
        // away so the ad may be ready by a later menu tap.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity, getResources().getString(R.string.fb_interstitial_id));
            interstitialAd.loadAd();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // A fresh receiver is created and registered on every start; onStop unregisters the same
        // field, so the two calls must stay paired or unregisterReceiver throws.
        connectionReceiver = new ConnectivityReceiver();
        registerReceiver(connectionReceiver, intentFilter);
        // Passes this activity to MyApplication.setCallback; it takes connectivity changes through
        // onConnectivityChanged.
        MyApplication.getInstance().setCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(connectionReceiver);
    }
}
