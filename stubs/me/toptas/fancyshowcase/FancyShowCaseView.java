/*
 * Replacement for FancyShowCaseView (me.toptas.fancyshowcase, not served): shows a custom view
 * over the whole activity until it is touched (with closeOnTouch) or hideCurrent is called. The
 * focus circle is a look it does not draw.
 */
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FancyShowCaseView extends FrameLayout {

    private final Activity activity;
    private final int customViewRes;
    private final OnViewInflateListener onViewInflateListener;
    private final boolean closeOnTouch;

    public interface OnViewInflateListener {
        void onViewInflated(View view);
    }

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        customViewRes = builder.customViewRes;
        onViewInflateListener = builder.onViewInflateListener;
        closeOnTouch = builder.closeOnTouch;
    }

    public void show() {
        View view = LayoutInflater.from(activity).inflate(customViewRes, this, true);
        if (onViewInflateListener != null) {
            onViewInflateListener.onViewInflated(view);
        }
        setClickable(true);
        if (closeOnTouch) {
            setOnClickListener(v -> hide());
        }
        root(activity).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private static ViewGroup root(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private static FancyShowCaseView current(Activity activity) {
        ViewGroup root = root(activity);
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (root.getChildAt(i) instanceof FancyShowCaseView) {
                return (FancyShowCaseView) root.getChildAt(i);
            }
        }
        return null;
    }

    public static boolean isVisible(Activity activity) {
        return current(activity) != null;
    }

    public static void hideCurrent(Activity activity) {
        FancyShowCaseView current = current(activity);
        if (current != null) {
            current.hide();
        }
    }

    public static class Builder {

        private final Activity activity;
        private int customViewRes;
        private OnViewInflateListener onViewInflateListener;
        private boolean closeOnTouch;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Ignores the view, unlike the library, which draws its focus shape around that view; here
         * nothing is highlighted.
         */
        public Builder focusOn(View view) {
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            customViewRes = layoutResource;
            onViewInflateListener = listener;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            this.closeOnTouch = closeOnTouch;
            return this;
        }

        /**
         * Ignored in this stub; the overlay is added to the decor view at full size whatever the
         * flag.
         */
        public Builder fitSystemWindows(boolean fitSystemWindows) {
            return this;
        }

        /**
         * Ignored here, since this stub draws no focus circle, unlike the library, where the
         * factor sizes that circle.
         */
        public Builder focusCircleRadiusFactor(double focusCircleRadiusFactor) {
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
