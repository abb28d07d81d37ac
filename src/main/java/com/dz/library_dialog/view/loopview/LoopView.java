/*
 * Draws a scrollable column of strings whose whole state is one float, offset, the scroll distance
 * in pixels from item 0. While dragging, touch input moves offset directly. On release, fling or
 * scrollTo starts the Scroller, computeScroll copies its position into offset each frame, and
 * settled snaps to the nearest row and reports a changed index. onDraw derives each row's
 * position, size and fade from offset alone. clampOffset and getSelectedItem apply the looping
 * rule, which needs both the loop flag and more than VISIBLE_ITEMS items.
 */
package com.dz.library_dialog.view.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: a vertical list of strings with the selected one in the middle between two
 * lines. Drag or fling to scroll, tap a row to bring it to the middle; the wheel always comes to
 * rest on an item and then tells the {@link LoopListener} if the middle item changed. Programmatic
 * changes ({@link #setItems}, {@link #setInitPosition}) do not call the listener.
 * <p>
 * It wraps around unless {@link #setNotLoop()} was called; a list shorter than the visible rows
 * never wraps, so no item shows twice.
 */
public class LoopView extends View {
    /**
     * Rows the view asks room for; a list must also hold more items than this before it wraps.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint.FontMetrics metrics = new Paint.FontMetrics();
    private final float textSize;
    /**
     * Row height is 2.2 times the 16sp text size, e.g. 70 px for a 32 px text size (70.4 rounded).
     */
    private final int itemHeight;
    private final Scroller scroller;
    /**
     * Finger travel in px before a press counts as a drag rather than a tap.
     */
    private final int touchSlop;
    /**
     * Fling speeds in px per second: below minFling a drag just snaps to a row, and maxFling caps
     * the measured speed.
     */
    private final int minFling;
    private final int maxFling;

    private List<String> items = new ArrayList<>();
    private boolean loop = true;
    private int initPosition;
    private LoopListener listener;
    /** Scroll position in px: item i sits in the middle when offset == i * itemHeight. */
    private float offset;
    /**
     * Index last reported to the listener or set through moveTo; it starts at -1, so the first
     * settled position is always reported.
     */
    private int lastNotified = -1;

    private VelocityTracker tracker;
    private float downY;
    private float lastY;
    private boolean dragging;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        itemHeight = Math.round(textSize * 2.2f);
        centerPaint.setColor(Color.parseColor("#333333"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(Color.parseColor("#999999"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    /** Stops the wheel from wrapping around: it ends at the first and the last item. */
    public void setNotLoop() {
        loop = false;
        // While wrapping, offset may be negative or past the end; snapping to a row and clamping
        // brings it into 0 .. (n-1)*itemHeight, e.g. -140 with rows of 70 becomes 0.
        offset = clampOffset(Math.round(offset / itemHeight) * (float) itemHeight);
        invalidate();
    }

    public List<String> getItems() {
        return items;
    }

    /** Replaces the list (a copy is kept); the middle index stays, moved into the new range. */
    public void setItems(List<String> list) {
        // Read before the list changes, since the index depends on the old size: 8 in the old list
        // becomes 4 for a new list of 5.
        int keep = getSelectedItem();
        items = list == null ? new ArrayList<String>() : new ArrayList<>(list);
        moveTo(keep);
    }

    public int getInitPosition() {
        return initPosition;
    }

    /** Puts item {@code position} (clamped to the list) in the middle at once. */
    public void setInitPosition(int position) {
        initPosition = position;
        moveTo(position);
    }

    public LoopListener getListener() {
        return listener;
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    /** Index of the item in the middle, 0 for an empty list. */
    public int getSelectedItem() {
        int n = items.size();
        if (n == 0) return 0;
        // round picks the nearest row: with rows of 70, offset 104 gives 1 and offset 106 gives 2.
        int raw = Math.round(offset / itemHeight);
        // While wrapping, any integer maps into range, e.g. -1 in a list of 10 gives 9; otherwise
        // out-of-range values clamp to the ends.
        return looping() ? wrap(raw, n) : Math.max(0, Math.min(n - 1, raw));
    }

    private static int wrap(int value, int size) {
        // Java's % keeps the sign of the dividend, so a negative remainder is moved up by size.
        int r = value % size;
        return r < 0 ? r + size : r;
    }

    private boolean looping() {
        // Checked on every call, so adding items past VISIBLE_ITEMS turns wrapping on with no
        // other change.
        return loop && items.size() > VISIBLE_ITEMS;
    }

    private void moveTo(int position) {
        // Stopping the Scroller first keeps a running animation from overwriting offset on the
        // next computeScroll.
        scroller.forceFinished(true);
        int n = items.size();
        int index = n == 0 ? 0 : Math.max(0, Math.min(n - 1, position));
        offset = index * (float) itemHeight;
        // Recording the index here means the next settled call does not report a programmatic move
        // to the listener.
        lastNotified = index;
        invalidate();
    }

    private float clampOffset(float value) {
        if (looping()) return value;
        // An empty list clamps to 0, because the upper bound uses max(0, n - 1).
        return Math.max(0f, Math.min(Math.max(0, items.size() - 1) * (float) itemHeight, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a width of five text sizes and a height of seven rows plus padding; resolveSize
        // lets an exact or smaller parent spec win.
        int width = resolveSize(Math.round(textSize * 5), widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float room = getWidth() - getPaddingLeft() - getPaddingRight();
        // The two lines frame the middle row and are drawn even for an empty list.
        canvas.drawLine(0, cy - itemHeight / 2f, getWidth(), cy - itemHeight / 2f, linePaint);
        canvas.drawLine(0, cy + itemHeight / 2f, getWidth(), cy + itemHeight / 2f, linePaint);
        int n = items.size();
        if (n == 0) return;
        // base is the row at or above the middle and frac is how far offset lies past it: offset
        // 175 with rows of 70 gives base 2 and frac 35.
        int base = (int) Math.floor(offset / itemHeight);
        float frac = offset - base * (float) itemHeight;
        // Running from -half to half + 1 covers the rows whose edges are still visible when frac
        // shifts everything up by up to one row.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half + 1; i++) {
            int index = base + i;
            if (looping()) index = wrap(index, n);
            else if (index < 0 || index >= n) continue;
            // For offset 175, item 2 is drawn 35 px above the centre and item 3 35 px below it.
            float y = cy + i * itemHeight - frac;
            float distance = Math.abs(y - cy) / itemHeight;
            // Rows more than four row heights from the centre are skipped.
            if (distance > VISIBLE_ITEMS / 2f + 0.5f) continue;
            // Only a row within half a row of the centre gets the dark paint; at exactly halfway,
            // neither neighbour does.
            Paint paint = distance < 0.5f ? centerPaint : outerPaint;
            String text = items.get(index) == null ? "" : items.get(index);
            // Size shrinks by 10% per row of distance down to 60%, and the alpha below fades by
            // 22% per row down to 25%.
            paint.setTextSize(textSize * Math.max(0.6f, 1f - 0.1f * distance));
            float textWidth = paint.measureText(text);
            // Text wider than the padded width is scaled down further to fit it.
            if (room > 0 && textWidth > room) paint.setTextSize(paint.getTextSize() * room / textWidth);
            paint.setAlpha((int) (255 * Math.max(0.25f, 1f - 0.22f * distance)));
            paint.getFontMetrics(metrics);
            // ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
            // on y.
            canvas.drawText(text, cx, y - (metrics.ascent + metrics.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for an empty or disabled wheel lets the touch fall through to views
        // behind it.
        if (!isEnabled() || items.isEmpty()) return false;
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                ViewParent parent = getParent();
                // Keeps a scrolling parent from taking over vertical moves meant for the wheel.
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    // Resetting lastY when the drag starts avoids a jump by the slop distance.
                    lastY = event.getY();
                }
                if (dragging) {
                    // Moving the finger down lowers offset and brings earlier items to the middle.
                    offset = clampOffset(offset - (event.getY() - lastY));
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Velocity in px per second, capped at maxFling.
                tracker.computeCurrentVelocity(1000, maxFling);
                float velocity = tracker.getYVelocity();
                if (dragging && Math.abs(velocity) > minFling) {
                    // Negated because offset grows as the finger moves up, and an upward move
                    // gives a negative velocity.
                    fling(-velocity);
                } else if (!dragging) {
                    performClick();
                    // A tap two rows below the centre gives steps 2 and scrolls the item there
                    // into the middle.
                    int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    scrollTo(Math.round(offset / itemHeight + steps) * (float) itemHeight);
                } else {
                    scrollTo(Math.round(offset / itemHeight) * (float) itemHeight);
                }
                releaseTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollTo(Math.round(offset / itemHeight) * (float) itemHeight);
                releaseTracker();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void releaseTracker() {
        if (tracker != null) {
            tracker.recycle();
            tracker = null;
        }
        dragging = false;
    }

    private void fling(float velocity) {
        int start = Math.round(offset);
        // Half the int range leaves headroom so the Scroller's arithmetic does not overflow while
        // wrapping.
        int min = looping() ? Integer.MIN_VALUE / 2 : 0;
        int max = looping() ? Integer.MAX_VALUE / 2 : (items.size() - 1) * itemHeight;
        scroller.fling(0, start, 0, Math.round(velocity), 0, 0, min, max);
        // The end point is rounded to a row and clamped, so a fling always stops on an item.
        float end = Math.round((float) scroller.getFinalY() / itemHeight) * (float) itemHeight;
        scroller.setFinalY(Math.round(clampOffset(end)));
        // Drawing triggers computeScroll, which drives the fling frame by frame.
        postInvalidateOnAnimation();
    }

    private void scrollTo(float target) {
        target = clampOffset(target);
        int start = Math.round(offset);
        int distance = Math.round(target) - start;
        // No movement is needed, so it settles now, since no animation will call computeScroll.
        if (distance == 0) {
            offset = target;
            settled();
            return;
        }
        // 120 ms plus 200 ms per row, capped at 400 ms: one row takes 320 ms, and two or more rows
        // take 400 ms.
        int duration = Math.min(400, 120 + Math.abs(distance) * 200 / itemHeight);
        scroller.startScroll(0, start, 0, distance, duration);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Runs on each draw; false means no animation is active.
        if (!scroller.computeScrollOffset()) return;
        offset = clampOffset(scroller.getCurrY());
        invalidate();
        // settled runs once, on the frame where the animation ends.
        if (scroller.isFinished()) settled();
    }

    private void settled() {
        int index = getSelectedItem();
        // Writing back index * itemHeight also pulls a wrapped offset into 0 .. (n-1)*itemHeight,
        // so it cannot grow without limit.
        offset = index * (float) itemHeight;
        invalidate();
        // The listener hears only changes, so settling back on the same item stays silent.
        if (index != lastNotified) {
            lastNotified = index;
            if (listener != null) listener.onItemSelect(index);
        }
    }
}
