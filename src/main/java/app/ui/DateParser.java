/*
 * Turns a year string into epoch milliseconds by appending a fixed suffix and parsing it with
 * SimpleDateFormat.
 */
package app.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateParser {

    public static long parseYearStart(String year) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd-mm-ss");

        // Starts as the current time, so a year that fails to parse returns now instead of
        // throwing.
        Date d = new Date();
        try {
            d = sdf.parse(year + "-01-01-00-00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d.getTime();
    }
}
