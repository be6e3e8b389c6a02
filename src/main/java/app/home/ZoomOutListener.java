package app.home;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the power button once its zoom-out ends, unless the start has already failed; the
 * constructor argument is ignored.
 */
public class ZoomOutListener implements Animation.AnimationListener {
    public ZoomOutListener(HomeFragment f) { }

    @Override
    public void onAnimationStart(Animation arg0) { }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A start refused before the zoom ended has already re-enabled the button: it stays shown.
        if (!HomeFragment.powerButton.isEnabled()) HomeFragment.powerButton.setVisibility(View.GONE);
        // Clearing the animation stops the finished zoom from staying on the button when it is
        // shown again.
        HomeFragment.powerButton.clearAnimation();
    }
}
