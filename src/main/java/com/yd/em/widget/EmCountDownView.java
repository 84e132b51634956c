/*
 * Draws a ring and a whole-seconds label, and a main-thread handler redraws them every 100 ms
 * while the countdown runs. Time left is worked out afresh on each tick and draw: elapsed holds
 * the time banked at each stop, and the time since runningSince is added to it. Only the first run
 * reports start. The tick runnable ends the run through stopCountdown and then sets finished, so
 * later starts do nothing. destroy drops pending ticks and the listener. Call setDuration before
 * startCountdown: with a zero duration the first tick finishes at once.
 */
package com.yd.em.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that empties over the set duration, with the seconds left in its middle. stopCountdown
 * pauses it and startCountdown goes on from where it stopped; finish is reported once.
 */
public class EmCountDownView extends View {

    public interface OnCountDownListener {
        void finish();

        void start();
    }

    /**
     * Redraw and check interval in milliseconds, so finish arrives up to about one tick after zero
     * is reached.
     */
    private static final int TICK = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * Ticks run on the main looper, so invalidate and the listener calls happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountDownListener listener;
    private int duration;
    /** Time counted before the current run. */
    private long elapsed;
    /** Uptime when the current run began, or 0 while stopped. */
    private long runningSince;
    /**
     * Set once the countdown reaches zero; startCountdown then returns early, and nothing in the
     * class clears it.
     */
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The redraw is asked for before the check so that the last frame shows an empty ring
            // and 0.
            invalidate();
            if (remaining() <= 0) {
                // Banks the elapsed time and removes any queued tick before finished is set, so
                // the view stays at zero.
                stopCountdown();
                finished = true;
                if (listener != null) {
                    listener.finish();
                }
            } else {
                // Reposts itself; the chain ends only through stopCountdown, destroy or reaching
                // zero.
                handler.postDelayed(this, TICK);
            }
        }
    };

    public EmCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width and text size are in dp; for example density 3 gives a 9 px ring and 36 px
        // text.
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(Color.parseColor("#EA7752"));
        textPaint.setColor(Color.parseColor("#101010"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setDuration(int millis) {
        this.duration = millis;
        invalidate();
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    public void startCountdown() {
        // A nonzero runningSince means a run is already going, so a second call doesn't start a
        // second tick chain.
        if (finished || runningSince != 0) {
            return;
        }
        // Start is reported only while no time has been banked, that is on the first run, and not
        // when resuming after a pause.
        if (elapsed == 0 && listener != null) {
            listener.start();
        }
        // Uptime does not advance during deep sleep, so time asleep is not counted down.
        runningSince = SystemClock.uptimeMillis();
        handler.postDelayed(tick, TICK);
    }

    public void stopCountdown() {
        if (runningSince != 0) {
            // Folds the current run into elapsed; for example 1200 ms of running after 800 banked
            // leaves elapsed at 2000.
            elapsed += SystemClock.uptimeMillis() - runningSince;
            runningSince = 0;
        }
        handler.removeCallbacks(tick);
    }

    public void destroy() {
        handler.removeCallbacks(tick);
        listener = null;
    }

    private long remaining() {
        long running = runningSince == 0 ? 0 : SystemClock.uptimeMillis() - runningSince;
        // Clamped at 0 so the ring and label never go negative; duration 5000, elapsed 2000 and
        // running 1200 give 1800.
        return Math.max(0, duration - elapsed - running);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by the stroke width so the stroke, which is centred on the rect's edge, is not cut
        // off.
        float inset = ringPaint.getStrokeWidth();
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Fraction of time left, or 0 when no duration is set so there is no division by zero. The
        // arc starts at 12 o'clock and sweeps clockwise: 1800 of 5000 ms gives 129.6 degrees.
        float left = duration > 0 ? remaining() / (float) duration : 0;
        canvas.drawArc(ring, -90, 360 * left, false, ringPaint);
        // Moves the baseline by half of ascent plus descent so the digits sit centred vertically.
        float y = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
        // Rounds up to whole seconds, so 1800 ms shows 2 and 1 ms shows 1; 0 shows only at the
        // end.
        canvas.drawText(String.valueOf((remaining() + 999) / 1000), getWidth() / 2f, y, textPaint);
    }
}
