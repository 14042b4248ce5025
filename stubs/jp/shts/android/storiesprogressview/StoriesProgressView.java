/*
 * Stand-in for StoriesProgressView (jp.shts.android.storiesprogressview), a row of story progress
 * bars that no registry here serves. Only the members the app calls: setStoriesCount(n) builds n
 * bars, startStories() fills the first one over the story duration.
 */
package jp.shts.android.storiesprogressview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class StoriesProgressView extends LinearLayout {
    private static final long DEFAULT_DURATION = 2000L;
    private static final int MAX = 1000;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int storiesCount) {
        removeAllViews();
        for (int i = 0; i < storiesCount; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void startStories() {
        if (getChildCount() == 0) return;
        final ProgressBar first = (ProgressBar) getChildAt(0);
        ValueAnimator animator = ValueAnimator.ofInt(0, MAX);
        animator.setDuration(DEFAULT_DURATION);
        animator.addUpdateListener(a -> first.setProgress((Integer) a.getAnimatedValue()));
        animator.start();
    }
}
