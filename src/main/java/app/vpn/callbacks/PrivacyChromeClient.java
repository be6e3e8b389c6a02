/*
 * Hides the privacy screen's progress bar once the web view reports that loading is complete.
 */
package app.vpn.callbacks;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zentevio.securevpnfreeapp.Activity.PrivacyActivity;

public class PrivacyChromeClient extends WebChromeClient {
    public final PrivacyActivity activity;

    public PrivacyChromeClient(PrivacyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
        // Progress runs from 0 to 100. Only the final 100 hides the bar, and the visibility check
        // skips a repeat hide if 100 is reported more than once.
        if (i == 100 && activity.progressBar.getVisibility() == View.VISIBLE) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}
