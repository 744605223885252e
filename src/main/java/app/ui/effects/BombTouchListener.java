/*
 * Gives a QBombImageView a press effect: touch down shrinks it, release or cancel restores it, and
 * a release inside the view clicks it after a short delay.
 */
package app.ui.effects;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ms.mss.view.QBombImageView;
import com.jalrinor.hcilpsvpn.R;

public final class BombTouchListener implements View.OnTouchListener {
    public final QBombImageView bombView;

    public BombTouchListener(QBombImageView bombView) {
        this.bombView = bombView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Boxing the action lets a null event travel as a null action.
        Integer action = event != null ? Integer.valueOf(event.getAction()) : null;
        // DOWN shrinks the view, while UP and CANCEL restore it. Other actions, or a
        // null event, get no animation.
        Animation downUp = (action == null || action != MotionEvent.ACTION_DOWN) ? ((action == null || action != MotionEvent.ACTION_UP) ? ((action == null || action != MotionEvent.ACTION_CANCEL) ? null : AnimationUtils.loadAnimation(bombView.getContext(), R.anim.view_small_to_normal)) : AnimationUtils.loadAnimation(bombView.getContext(), R.anim.view_small_to_normal)) : AnimationUtils.loadAnimation(bombView.getContext(), R.anim.view_to_small);
        if (downUp == null) {
            return true;
        }
        bombView.startAnimation(downUp);
        // Only UP, not CANCEL, can lead to a click, and only when isTouchWithin accepts the raw
        // screen coordinates of the release.
        if (action != null && action == MotionEvent.ACTION_UP) {
            if (QBombImageView.isTouchWithin(bombView, event.getRawX(), event.getRawY())) {
                // The click runs 130 ms after release, once the restore animation has begun.
                bombView.postDelayed(new Runnable() {
                                         public final void run() {
                                             bombView.performClick();
                                         }
                                     }, 130
                );
            }
            return true;
        }
        // Every path returns true, so the listener consumes each touch event it receives.
        return true;
    }
}
