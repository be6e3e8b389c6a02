/*
 * Finishes the connect sequence after the completion animation. Half a second after it ends, it
 * resumes the session timer from START_TIME and swaps to the disconnect layout. It also returns
 * the animation view to its looping progress form, hidden, for the next connect.
 */
package app.home;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;

import com.zentevio.securevpnfreeapp.MyApplication;

public class ProgressAnimatorListener implements Animator.AnimatorListener {
    public final HomeFragment fragment;

    public ProgressAnimatorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animator) { }

    @Override
    public void onAnimationEnd(Animator animator) {

        // The 500 ms delay leaves the finished completion animation on screen before the layouts
        // change.
        new Handler().postDelayed(() -> {

            if (fragment.preferences.contains("START_TIME")) {
                // Falls back to the current time, giving a zero duration, only when the key is
                // missing.
                fragment.sessionStart = MyApplication.getInstance().getPreferences().getLong("START_TIME", System.currentTimeMillis());
                fragment.handler.postDelayed(fragment.timerTask, 0);
                fragment.timerTask.run();
            } else  fragment.durationText.setText("00:00:00");

            fragment.connectLayout.setVisibility(View.GONE);
            fragment.disconnectLayout.setVisibility(View.VISIBLE);
            // Restores the file, looping and padding that updateConnectionState changed for the
            // completion animation, so the next connecting state plays the progress animation.
            fragment.lottieView.setAnimation("progressing.json");
            fragment.lottieView.loop(true);
            fragment.lottieView.setPadding(0, 0, 0, 0);
            fragment.lottieView.cancelAnimation();
            fragment.lottieView.setVisibility(View.GONE);
        }, 500);
    }

    @Override
    public void onAnimationCancel(Animator animator) { }

    @Override
    public void onAnimationRepeat(Animator animator) { }
}
