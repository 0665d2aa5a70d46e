package app.gallery;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time and date texts for the lock-screen clock.
 */
public class DateFormatter {

    private DateFormatter() {
    }

    /**
     * The time of day as hours and minutes, e.g. "09:41".
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The date in the user's locale, with the day of the week in front when showWeekday is true.
     */
    public static String formatDate(Context context, long millis, boolean showWeekday) {
        int flags = DateUtils.FORMAT_SHOW_DATE;
        if (showWeekday) {
            flags |= DateUtils.FORMAT_SHOW_WEEKDAY;
        }
        return DateUtils.formatDateTime(context, millis, flags);
    }
}
