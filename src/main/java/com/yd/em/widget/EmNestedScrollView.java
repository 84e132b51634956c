package com.yd.em.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The host's outer scroll view around a news feed. While needScroll is on it scrolls itself first
 * (the feed's own list only gets what is left); with it off it leaves vertical drags to the list
 * inside, which keeps the tab bar pinned. needTurn and needPull make a finished drag report to the
 * NestedTurnListener: an upward drag is a turn; a downward drag is a pull, or up when it covers a
 * third of the view's height.
 */
public class EmNestedScrollView extends NestedScrollView {

    public interface NestedTurnListener {
        void turn();

        void pull();

        void up();
    }

    /**
     * By default it scrolls itself first and reports no turn or pull.
     */
    private boolean needScroll = true;
    private boolean needTurn;
    private boolean needPull;
    private NestedTurnListener nestedTurnListener;
    private final int touchSlop;
    private float downY;

    public EmNestedScrollView(Context context) {
        this(context, null);
    }

    public EmNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }

    public void setNeedTurn(boolean needTurn) {
        this.needTurn = needTurn;
    }

    public void setNeedPull(boolean needPull) {
        this.needPull = needPull;
    }

    public void setNestedTurnListener(NestedTurnListener nestedTurnListener) {
        this.nestedTurnListener = nestedTurnListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && nestedTurnListener != null) {
            float dy = ev.getY() - downY;
            // A drag within touchSlop is neither; a turn is reported on every upward drag while
            // needTurn stays on.
            if (needTurn && dy < -touchSlop) {
                nestedTurnListener.turn();
            } else if (needPull && dy > touchSlop) {
                // needPull goes off after one pull or up; setNeedPull(true) arms it again.
                needPull = false;
                // On a 900 px tall view a release more than 300 px below the press is up; less is
                // pull.
                if (dy > getHeight() / 3f) {
                    nestedTurnListener.up();
                } else {
                    nestedTurnListener.pull();
                }
            }
        }
        // The event always goes on to NestedScrollView; the listener only watches the gesture.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves the drag to the child, which then drives nested scrolling.
        return needScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Content moving up is taken by this view while it still can scroll down.
        if (needScroll && dy > 0 && canScrollVertically(1)) {
            int before = getScrollY();
            scrollBy(0, dy);
            // Reports only what this view actually moved, so the child gets the rest of dy.
            consumed[1] = getScrollY() - before;
            return;
        }
        super.onNestedPreScroll(target, dx, dy, consumed, type);
    }
}
