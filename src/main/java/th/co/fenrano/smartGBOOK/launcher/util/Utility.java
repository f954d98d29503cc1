package th.co.fenrano.smartGBOOK.launcher.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public final class Utility {
    private Utility() {}

    /**
     * Milliseconds of an ISO 8601 time without fractions ("2030-01-31T15:00:00Z") read in time
     * zone timeZone; 0 (long past) when it can't be read.
     */
    public static long parseTimeMillis(String time, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            Log4z.fatal(e, "parseTimeMillis " + time);
            return 0;
        }
    }

    /** The number, or 0 when the text is none. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "yyyyMMddHHmmss" as "yyyy/MM/dd HH:mm"; null gives "", other text stays as it is. */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US)
                    .format(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** A properties file of the app's assets (UTF-8). */
    public static Properties loadAssetProperties(Context context, String name) {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(context.getAssets().open(name), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            Log4z.fatal(e, "loadAssetProperties " + name);
        }
        return properties;
    }
}
