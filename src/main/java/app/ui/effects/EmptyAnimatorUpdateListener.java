/*
 * Abstract animator update listener type that adds no members.
 */
package app.ui.effects;

import android.animation.ValueAnimator;

public abstract class EmptyAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
}
