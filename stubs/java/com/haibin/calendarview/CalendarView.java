/*
 * Stand-in for the haibin CalendarView library's CalendarView: a small working month grid drawn
 * on a Canvas (week header Sunday first, the days of the shown month). It marks the scheme dates
 * it is given (mark text under the day number in the scheme colour), circles the selected day
 * and colours today. A tap on a day reports through the listeners: out of range ->
 * OnCalendarSelectListener.onCalendarOutOfRange; intercepted (OnCalendarInterceptListener says
 * true) -> onCalendarInterceptClick; otherwise the day is selected and onCalendarSelect(day, true)
 * is called. A horizontal swipe (when the month view is scrollable) or scrollToCurrent changes
 * the shown month: OnMonthChangeListener.onMonthChange(year, month) is called, then the first
 * selectable day (today in the current month) is selected with onCalendarSelect(day, false).
 * Inside a shrunk CalendarLayout only the selected day's week row is shown. No custom XML
 * attributes are read.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * A single View that draws one month grid itself; the library's CalendarView is a FrameLayout that
 * holds paged month and week views, so there are no child views and no paging animation here.
 */
public class CalendarView extends View {

    /** Told about taps and selections. */
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    /** Asked whether a date may not be selected; told when such a date is tapped. */
    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    /** Told the year and month (1-12) whenever the shown month changes. */
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final String[] WEEK_LABELS = {"日", "一", "二", "三", "四", "五", "六"};

    private final Map<Integer, Calendar> schemes = new HashMap<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint schemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;

    private OnCalendarSelectListener selectListener;
    private OnCalendarInterceptListener interceptListener;
    private OnMonthChangeListener monthChangeListener;

    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private int minKey = 19000101;
    private int maxKey = 20991231;
    private boolean monthViewScrollable = true;
    private boolean weekMode;

    private float downX;
    private float downY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        shownYear = curYear;
        shownMonth = curMonth;
        selected = Calendar.of(curYear, curMonth, curDay);
        textPaint.setTextAlign(Paint.Align.CENTER);
        schemePaint.setTextAlign(Paint.Align.CENTER);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(0xFF2F7BF5);
        setClickable(true);
    }

    // ---- members the app calls -------------------------------------------------------------

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        this.interceptListener = listener;
        invalidate();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setMonthViewScrollable(boolean scrollable) {
        this.monthViewScrollable = scrollable;
    }

    /** Limits selectable dates to the given range (months are 1-12, bounds included). */
    public void setRange(int minYear, int minYearMonth, int minYearDay,
                         int maxYear, int maxYearMonth, int maxYearDay) {
        int min = minYear * 10000 + minYearMonth * 100 + minYearDay;
        int max = maxYear * 10000 + maxYearMonth * 100 + maxYearDay;
        if (min > max) {
            return;
        }
        minKey = min;
        maxKey = max;
        int shownKey = shownYear * 100 + shownMonth;
        if (shownKey < min / 100) {
            showMonth(min / 10000, (min / 100) % 100, false);
        } else if (shownKey > max / 100) {
            showMonth(max / 10000, (max / 100) % 100, false);
        }
        invalidate();
    }

    /** Adds marks: each Calendar value marks its own date with its scheme text and colour. */
    public void addSchemeDate(Map<String, Calendar> schemeDates) {
        if (schemeDates == null) {
            return;
        }
        for (Calendar c : schemeDates.values()) {
            if (c != null) {
                schemes.put(c.key(), c);
            }
        }
        invalidate();
    }

    public void clearSchemeDate() {
        schemes.clear();
        invalidate();
    }

    /** Shows today's month and selects today (reported with isClick false) when allowed. */
    public void scrollToCurrent() {
        showMonth(curYear, curMonth, true);
    }

    // ---- used by CalendarLayout ------------------------------------------------------------

    void setWeekMode(boolean weekMode) {
        if (this.weekMode != weekMode) {
            this.weekMode = weekMode;
            requestLayout();
            invalidate();
        }
    }

    // ---- month logic -----------------------------------------------------------------------

    private void showMonth(int year, int month, boolean notifySelect) {
        boolean changed = year != shownYear || month != shownMonth;
        shownYear = year;
        shownMonth = month;
        if (changed) {
            requestLayout();
            if (monthChangeListener != null) {
                monthChangeListener.onMonthChange(year, month);
            }
        }
        if (notifySelect) {
            Calendar pick = null;
            if (year == curYear && month == curMonth && isSelectable(Calendar.of(year, month, curDay))) {
                pick = withScheme(Calendar.of(year, month, curDay));
            } else {
                int days = daysInMonth(year, month);
                for (int d = 1; d <= days; d++) {
                    Calendar c = Calendar.of(year, month, d);
                    if (isSelectable(c)) {
                        pick = withScheme(c);
                        break;
                    }
                }
            }
            if (pick != null) {
                selected = pick;
                if (selectListener != null) {
                    selectListener.onCalendarSelect(pick, false);
                }
            }
        }
        invalidate();
    }

    private void moveMonth(int delta) {
        int index = shownYear * 12 + (shownMonth - 1) + delta;
        int year = index / 12;
        int month = index % 12 + 1;
        int key = year * 100 + month;
        if (key < minKey / 100 || key > maxKey / 100) {
            return;
        }
        showMonth(year, month, true);
    }

    private boolean inRange(Calendar c) {
        int key = c.key();
        return key >= minKey && key <= maxKey;
    }

    private boolean isIntercepted(Calendar c) {
        return interceptListener != null && interceptListener.onCalendarIntercept(c);
    }

    private boolean isSelectable(Calendar c) {
        return inRange(c) && !isIntercepted(c);
    }

    private Calendar withScheme(Calendar c) {
        Calendar mark = schemes.get(c.key());
        if (mark != null) {
            c.setScheme(mark.getScheme());
            c.setSchemeColor(mark.getSchemeColor());
        }
        return c;
    }

    private void onDayTapped(int day) {
        Calendar c = withScheme(Calendar.of(shownYear, shownMonth, day));
        if (!inRange(c)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(c);
            }
            return;
        }
        if (isIntercepted(c)) {
            interceptListener.onCalendarInterceptClick(c, true);
            return;
        }
        selected = c;
        invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(c, true);
        }
    }

    // ---- grid geometry ---------------------------------------------------------------------

    private static int daysInMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Column (0 = Sunday) of the first day of the shown month. */
    private int firstColumn() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private int monthRows() {
        return (firstColumn() + daysInMonth(shownYear, shownMonth) + 6) / 7;
    }

    /** The grid row shown in week mode: the selected day's row when it is in this month. */
    private int weekRow() {
        int day = 1;
        if (selected != null && selected.getYear() == shownYear && selected.getMonth() == shownMonth) {
            day = selected.getDay();
        } else if (shownYear == curYear && shownMonth == curMonth) {
            day = curDay;
        }
        return (firstColumn() + day - 1) / 7;
    }

    private float headerHeight() {
        return 28 * density;
    }

    private float cellHeight() {
        return 48 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = (int) (7 * 44 * density);
        int width = resolveSize(desiredWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int rows = weekMode ? 1 : monthRows();
        int desiredHeight = (int) (headerHeight() + rows * cellHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float cellW = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float header = headerHeight();
        float cellH = cellHeight();

        textPaint.setTextSize(sp(12));
        textPaint.setFakeBoldText(false);
        for (int col = 0; col < 7; col++) {
            textPaint.setColor((col == 0 || col == 6) ? 0xFFE35B5B : 0xFF666666);
            canvas.drawText(WEEK_LABELS[col], left + cellW * (col + 0.5f), top + header * 0.7f, textPaint);
        }

        int first = firstColumn();
        int days = daysInMonth(shownYear, shownMonth);
        int onlyRow = weekMode ? weekRow() : -1;
        for (int day = 1; day <= days; day++) {
            int index = first + day - 1;
            int row = index / 7;
            int col = index % 7;
            if (onlyRow >= 0 && row != onlyRow) {
                continue;
            }
            int drawRow = onlyRow >= 0 ? 0 : row;
            float cx = left + cellW * (col + 0.5f);
            float cellTop = top + header + drawRow * cellH;
            Calendar c = Calendar.of(shownYear, shownMonth, day);
            boolean isSelected = c.equals(selected);
            boolean isToday = shownYear == curYear && shownMonth == curMonth && day == curDay;
            boolean enabled = inRange(c);

            if (isSelected) {
                canvas.drawCircle(cx, cellTop + cellH / 2f, Math.min(cellW, cellH) * 0.42f, selectPaint);
            }
            textPaint.setTextSize(sp(15));
            textPaint.setFakeBoldText(isToday);
            if (isSelected) {
                textPaint.setColor(Color.WHITE);
            } else if (!enabled) {
                textPaint.setColor(0xFFBBBBBB);
            } else if (isToday) {
                textPaint.setColor(0xFF2F7BF5);
            } else {
                textPaint.setColor(0xFF333333);
            }
            canvas.drawText(String.valueOf(day), cx, cellTop + cellH * 0.5f, textPaint);

            Calendar mark = schemes.get(c.key());
            if (mark != null && mark.getScheme() != null && !mark.getScheme().isEmpty()) {
                schemePaint.setTextSize(sp(10));
                schemePaint.setColor(isSelected ? Color.WHITE
                        : (mark.getSchemeColor() != 0 ? mark.getSchemeColor() : 0xFFE35B5B));
                canvas.drawText(mark.getScheme(), cx, cellTop + cellH * 0.82f, schemePaint);
            }
        }
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP: {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > touchSlop * 3 && Math.abs(dx) > Math.abs(dy)) {
                    // In week mode a horizontal swipe changes nothing here, whereas the library's
                    // week view pages from week to week.
                    if (monthViewScrollable && !weekMode) {
                        moveMonth(dx < 0 ? 1 : -1);
                    }
                    return true;
                }
                if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    performClick();
                    int day = dayAt(event.getX(), event.getY());
                    if (day > 0) {
                        onDayTapped(day);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Day of the shown month under (x, y), or 0 when there is none. */
    private int dayAt(float x, float y) {
        float cellW = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float gridTop = getPaddingTop() + headerHeight();
        if (cellW <= 0 || y < gridTop || x < getPaddingLeft()) {
            return 0;
        }
        int col = (int) ((x - getPaddingLeft()) / cellW);
        int row = (int) ((y - gridTop) / cellHeight());
        if (col > 6) {
            return 0;
        }
        if (weekMode) {
            if (row != 0) {
                return 0;
            }
            row = weekRow();
        }
        int day = row * 7 + col - firstColumn() + 1;
        return (day >= 1 && day <= daysInMonth(shownYear, shownMonth)) ? day : 0;
    }
}
