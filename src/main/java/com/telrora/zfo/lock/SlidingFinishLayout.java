/*
 * Scrolls its own content right as a finger drags across the view given to setTouchView. On
 * release it animates either a full width off to the right and then calls the listener, or back to
 * rest.
 */
package com.telrora.zfo.lock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 右滑解锁的布局: 内容跟随手指右移, 松手时超过一半宽度则滑出并通知结束, 否则回弹
 */
public class SlidingFinishLayout extends RelativeLayout implements View.OnTouchListener {

    private OnSildingFinishListener mListener;
    /**
     * Raw x of the last down; each move measures the drag from here.
     */
    private int mDownX;

    public SlidingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        this.mListener = listener;
    }

    /**
     * The touches of this view drive the slide.
     */
    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    /**
     * Raw coordinates are used because the touched view moves with the finger. A negative scroll
     * moves the content to the right; it never moves left of its place.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A down at 100 and a move to 250 give scrollTo(-150), content 150 px right; a
                // move back to 50 clamps to 0.
                scrollTo(Math.min(0, mDownX - x), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a width of 720 the scroll must be below -360; exactly half springs back.
                if (-getScrollX() > getWidth() / 2) {
                    slideTo(-getWidth(), true);
                } else {
                    slideTo(0, false);
                }
                break;
        }
        // Every event is consumed, so the touch view's own onTouchEvent never runs.
        return true;
    }

    private void slideTo(int scrollX, final boolean finish) {
        // Starts from the present scroll, so only the rest of the way is animated.
        ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), scrollX);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener fires only once a slide out has ended, and may be unset.
                if (finish && mListener != null) {
                    mListener.onSildingFinish();
                }
            }
        });
        animator.start();
    }

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }
}
