/*
 * Stand-in for the haibin CalendarView library's CalendarLayout: a vertical LinearLayout around a
 * CalendarView (and the content below it) that can shrink the calendar to the week row of the
 * selected day and expand it back to the full month. It starts expanded.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {
    private boolean expanded = true;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isExpand() {
        return expanded;
    }

    /** Shows the whole month; returns true if it was shrunk before. */
    public boolean expand() {
        if (expanded) {
            return false;
        }
        expanded = true;
        applyMode();
        return true;
    }

    /** Shows only the week row of the selected day; returns true if it was expanded before. */
    public boolean shrink() {
        if (!expanded) {
            return false;
        }
        expanded = false;
        applyMode();
        return true;
    }

    private void applyMode() {
        CalendarView calendarView = findCalendarView(this);
        if (calendarView != null) {
            calendarView.setWeekMode(!expanded);
        }
    }

    private static CalendarView findCalendarView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarView) {
                return (CalendarView) child;
            }
            if (child instanceof ViewGroup) {
                CalendarView found = findCalendarView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
