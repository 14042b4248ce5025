/*
 * Builds a string from year followed by -01-01-00-00 and parses it with the given pattern. On a
 * ParseException it returns the current time, because date starts as new Date().
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static long parseYearToMillis(String year) {
        String pattern = "yyyy-mm-dd-mm-ss";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            date = format.parse(year + "-01-01-00-00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
}
