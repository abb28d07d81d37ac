/*
 * Formats an epoch-millisecond value as local-time text in one of three fixed patterns. Each call
 * builds a new SimpleDateFormat, which uses the default time zone and locale.
 */
package com.bridarex.graffiti;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String gety_m_d_h_m_String(Long millisecond) {
        Date date = new Date(millisecond);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        java.lang.String time = formatter.format(date);
        return time;
    }

    public static String getTimeSSS(Long millisecond) {
        Date date = new Date(millisecond);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        java.lang.String time = formatter.format(date);
        return time;
    }


    public static String getymd_hmsString(Long millisecond) {
        Date date = new Date(millisecond);
        // The output is digits apart from one underscore, so it contains no spaces or colons.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        java.lang.String time = formatter.format(date);
        return time;
    }

}
