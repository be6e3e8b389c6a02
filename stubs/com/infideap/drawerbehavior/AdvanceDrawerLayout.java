// Stand-in for the DrawerBehavior library's AdvanceDrawerLayout (com.infideap.drawerbehavior, not served); written from its callers.
package com.infideap.drawerbehavior;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout that, while a drawer slides open, scales the content view down to the scale set
 * for that drawer's gravity, raises it to the elevation (dp) set for it and moves it aside by the
 * drawer's open width, so the open drawer shows, undimmed, beside it and gets its touches.
 */
public class AdvanceDrawerLayout extends DrawerLayout {
    private final SparseArray<Float> scales = new SparseArray<>();
    private final SparseArray<Integer> elevations = new SparseArray<>();

    public AdvanceDrawerLayout(Context context) {
        this(context, null);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrimColor(Color.TRANSPARENT);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                applySlide(drawerView, slideOffset);
            }
        });
    }

    /** Sets the content scale reached when the drawer at gravity is fully open. */
    public void setViewScale(int gravity, float scale) {
        scales.put(absolute(gravity), scale);
    }

    /** Sets the content elevation (dp) reached when the drawer at gravity is fully open. */
    public void setViewElevation(int gravity, int elevation) {
        elevations.put(absolute(gravity), elevation);
    }

    private int absolute(int gravity) {
        return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this))
                & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private void applySlide(View drawerView, float slideOffset) {
        int gravity = absolute(((LayoutParams) drawerView.getLayoutParams()).gravity);
        float scale = 1f - (1f - scales.get(gravity, 1f)) * slideOffset;
        float elevation = elevations.get(gravity, 0) * getResources().getDisplayMetrics().density * slideOffset;
        float shift = drawerView.getWidth() * slideOffset * (gravity == Gravity.LEFT ? 1 : -1);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY) {
                child.setScaleX(scale);
                child.setScaleY(scale);
                child.setTranslationX(shift);
                ViewCompat.setElevation(child, elevation);
            }
        }
    }
}
