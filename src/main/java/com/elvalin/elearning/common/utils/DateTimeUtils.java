/*
 * Converts server timestamps of the form yyyy-MM-dd'T'HH:mm:ss, sometimes followed by fractional
 * seconds, into display strings or Date objects, and adds one helper that turns a second offset
 * into epoch milliseconds. Every method is static, builds its own SimpleDateFormat on each call
 * and shares no state. Most of them print the stack trace on a parse failure and return an empty
 * string or null.
 */
package com.elvalin.elearning.common.utils;

import android.app.Activity;
import android.util.Log;

import com.elvalin.elearning.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Picks a label from the absolute gap between now and the timestamp. A gap of a day or more
     * prints the full date and time; otherwise it prints whole hours, then whole minutes, then the
     * R.string.vua_xong text. For a 90 minute gap diffDays is 0 and diffHours is 1, so the result
     * is 1 followed by R.string.gio_truoc. Because of Math.abs, a future timestamp is labeled the
     * same way as a past one.
     */
    public static String convertDateComment(Activity context, String strDate) {
        String strRes = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            // The pattern fills exactly 19 characters, so fractional seconds or a zone suffix are
            // cut off before parsing.
            if (strDate.length() > 19) {
                strDate = strDate.substring(0, 19);
                Log.d("convertDateComment", strDate);
            }
            // An unparsable string leaves date null, so the difference below throws and the outer
            // catch returns the empty string. Null input ends the same way at length().
            Date date = null;
            try {
                date = dateFormat.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date currentTime = new Date();
            long diff = Math.abs(currentTime.getTime() - date.getTime());
            // Integer division truncates, so a 59 second gap gives 0 minutes and falls through to
            // the R.string.vua_xong text.
            long diffMinutes = diff / (60 * 1000);
            long diffHours = diff / (60 * 60 * 1000);
            long diffDays = diff / (24 * 60 * 60 * 1000);
            if (diffDays > 0) {
                strRes = timeFormat.format(date);
            } else if (diffHours > 0) {
                strRes = diffHours + " " + context.getResources().getString(R.string.gio_truoc);
            } else if (diffMinutes > 0) {
                strRes = diffMinutes + " " + context.getResources().getString(R.string.phut_truoc);
            } else {
                strRes = context.getResources().getString(R.string.vua_xong);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strRes;
    }

    /**
     * Expects fractional seconds after a dot. A string without the dot fails to parse and the
     * empty string is returned.
     */
    public static String convertDateToDayMonthYear(String strDate) {
        String strRes = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            strRes = outputFormat.format(inputFormat.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strRes;
    }

    /**
     * Uses the same input pattern as convertDateToDayMonthYear but drops the time. A failed parse
     * leaves date null and yields the empty string.
     */
    public static String convertDate(String strDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? "" : outputFormat.format(date);
    }

    /**
     * DateFormat.parse(String) reads from the start and ignores trailing text, so inputs with
     * fractional seconds after the 19th character still parse here.
     */
    public static String convertDateToString(String strDate) {
        String strRes = "";
        if (strDate != null && !strDate.equals("")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            try {
                strRes = timeFormat.format(dateFormat.parse(strDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return strRes;
    }

    /**
     * Same input as convertDateToString, but keeps only the day, month and year. Null, empty or
     * unparsable input returns an empty string.
     */
    public static String convertDateNotHour(String strDate) {
        return convertDateToString(strDate, "dd/MM/yyyy");
    }

    /**
     * The caller's pattern only shapes the output. An invalid pattern makes the SimpleDateFormat
     * constructor throw IllegalArgumentException, which only a ParseException catch does not stop.
     */
    public static String convertDateToString(String strDate, String format) {
        String strRes = "";
        if (strDate != null && !strDate.equals("")) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat timeFormat = new SimpleDateFormat(format);
                strRes = timeFormat.format(dateFormat.parse(strDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return strRes;
    }
    /**
     * The input is date only, so the HH:mm part of the output reads as midnight.
     */
    public static String formatDate(String sourceDate) {
        return formatDate("yyyy-MM-dd","dd/MM/yyyy HH:mm",sourceDate);
    }

    /**
     * Unlike the other converters, a parse failure returns the empty string without logging
     * anything.
     */
    public static String formatDate(String inputFormat,String outputFormat,String sourceDate) {
        try {
            SimpleDateFormat input = new SimpleDateFormat(inputFormat, Locale.getDefault());
            SimpleDateFormat output = new SimpleDateFormat(outputFormat, Locale.getDefault());
            Date newDate = input.parse(sourceDate);
            String formattedDate = output.format(newDate);
            return formattedDate;
        } catch (ParseException e) {
            return  "";
        }
    }

    /**
     * Returns null for null, empty or unparsable input, so callers must check the result.
     */
    public static Date convertStringToDate(String strDate) {
        if (strDate == null || strDate.equals("")) {
            return null;
        }

        Date dateConverted = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            dateConverted = dateFormat.parse(strDate);
            System.out.println(dateConverted);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (dateConverted);
    }
    /**
     * Adds the offset, cast to int, to the current time and returns the resulting epoch
     * milliseconds as decimal text. For example, 60 gives now plus 60000 ms.
     */
    public static String formatDate(long seconds){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf =new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.add(Calendar.SECOND,(int)seconds);
        return String.valueOf(cal.getTimeInMillis());
    }
    /**
     * Parses with the caller's pattern in the default locale and returns null when parsing fails.
     */
    public static Date convertStringToDatePartern(String strDate,String partern) {

        Date dateConverted = null;
        SimpleDateFormat sdf = new SimpleDateFormat(partern);
        try {
            dateConverted = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  dateConverted;
    }
}
