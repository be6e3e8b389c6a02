package app.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.zentevio.securevpnfreeapp.R;

/**
 * Ad loaders, the store page and the shared "no internet" dialog.
 */
public final class AdUtils {

    /**
     * The last no-internet dialog shown; screens dismiss it when the connection returns.
     */
    public static AlertDialog noInternetDialog;

    /**
     * Only static helpers; the class is never instantiated.
     */
    private AdUtils() {
    }

    /**
     * Loads a banner; BannerAdListener adds it to the container once it has loaded.
     */
    public static void loadBannerAd(Activity activity, RelativeLayout container) {
        AdView adView = new AdView(activity, activity.getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50);
        // The listener holds both the container and the view, so the view is attached only once it
        // has loaded.
        adView.setAdListener(new BannerAdListener(container, adView));
        adView.loadAd();
    }

    /**
     * Loads a native ad; NativeAdHandler renders it into the container and hides the placeholder,
     * which may be null.
     */
    public static void loadNativeAd(Activity activity, RelativeLayout container, View placeholder) {
        NativeAd nativeAd = new NativeAd(activity, activity.getString(R.string.fb_native_id));
        // The handler keeps the ad itself so it can render it after loading.
        nativeAd.setAdListener(new NativeAdHandler(activity, nativeAd, container, placeholder));
        nativeAd.loadAd();
    }

    /**
     * Opens this app's store page in the store app, or on the web when no app takes the market link.
     */
    public static void rateApp(Activity activity) {
        try {
            // The market scheme is opened by an installed store app; with none, startActivity
            // throws ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // The same page over https, for a browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    /**
     * Shows a dialog that cannot be cancelled; it stays until the connection returns. Nothing new
     * is shown while one is already showing.
     */
    public static void showNoInternetDialog(Activity activity) {
        // A dismissed dialog is replaced by a new one; only a dialog that is still showing blocks
        // this call.
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // Back presses and outside taps do not close it, so code must dismiss noInternetDialog.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle("No internet connection");
        dialogBuilder.setMessage("Check your network settings. This closes once you are back online.");
        // Stored before show, so a second call already finds it showing.
        noInternetDialog = dialogBuilder.create();
        noInternetDialog.show();
    }
}
