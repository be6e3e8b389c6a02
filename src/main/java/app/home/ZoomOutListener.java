package app.home;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the power button once its zoom-out ends; the constructor argument is ignored.
 */
public class ZoomOutListener implements Animation.AnimationListener {
    public ZoomOutListener(HomeFragment f) { }

    @Override
    public void onAnimationStart(Animation arg0) { }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        HomeFragment.powerButton.setVisibility(View.GONE);
        // Clearing the animation stops the finished zoom from staying on the button when it is
        // shown again.
        HomeFragment.powerButton.clearAnimation();
    }
}
