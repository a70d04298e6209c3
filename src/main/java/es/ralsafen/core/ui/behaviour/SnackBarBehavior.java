/*
 * Makes a CoordinatorLayout child move up with a Snackbar. On API 11 and later it depends on any
 * Snackbar layout, shifts the child by how far the bar has risen, and resets the child when the
 * bar is removed.
 */
package es.ralsafen.core.ui.behaviour;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

public class SnackBarBehavior extends CoordinatorLayout.Behavior<View> {

    private static final boolean SNACKBAR_BEHAVIOR_ENABLED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    public SnackBarBehavior() {
    }

    public SnackBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return SNACKBAR_BEHAVIOR_ENABLED && dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Example: a bar 120 px tall at translation 120 (hidden) gives min(0, 0) = 0, so the child
        // stays put. Fully shown at translation 0, it gives -120, which lifts the child by the
        // bar's height.
        float translationY = Math.min(0, (dependency.getTranslationY() - dependency.getHeight()));
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        child.setTranslationY(0);
    }
}
