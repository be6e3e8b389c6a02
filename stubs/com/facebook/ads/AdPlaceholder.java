// Stand-in for the Facebook Audience Network SDK's rendered ad creatives (the served SDK loads its code from a dex at run time and needs the ad network); written from its callers.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The placeholder creative every stand-in ad shows: a solid box with the word "Ad".
 */
final class AdPlaceholder {
    private AdPlaceholder() {
    }

    static TextView create(Context context, int widthDp, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.WHITE);
        box.setBackgroundColor(Color.GRAY);
        box.setLayoutParams(new ViewGroup.LayoutParams(widthDp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                : (int) (widthDp * density), (int) (heightDp * density)));
        return box;
    }
}
