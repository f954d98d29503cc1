package com.example.localfunctionlibraries.function;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.localfunctionlibraries.LocalParam;
import com.example.localfunctionlibraries.function.drivingdata.DrivingDataFunction;
import com.example.localfunctionlibraries.function.vehiclestatus.WarningHistoryFunction;
import com.example.localfunctionlibraries.function.vehiclestatus.WarningNotificationFunction;

import java.util.List;

import me.co.tsp.lconnectme.R;

/** A local function's contents: fills its screen from the local parameters and reports its usage. */
public abstract class LocalContentsFunction {
    protected final Activity activity;
    protected final LocalParam localParam;
    protected int[] usageCodes = new int[0];

    protected LocalContentsFunction(Activity activity, LocalParam localParam) {
        this.activity = activity;
        this.localParam = localParam;
    }

    /** Fills the screen from the local parameters. */
    public abstract void onCreate();

    /**
     * Hands the usage record (function id, country, usage codes) to the launcher: a broadcast
     * whose action is com.example.localfunction.R.string.broadcast.
     */
    public void sendUsageFromLocal() {
        Intent intent = new Intent(activity.getString(com.example.localfunction.R.string.broadcast))
                .setPackage(activity.getPackageName())
                .putExtra("functionId", localParam.getLocalFunctionId())
                .putExtra("country", localParam.getCountryCode())
                .putExtra("usageCodes", usageCodes);
        activity.sendBroadcast(intent);
    }

    /** Shows the rows of the local parameters' elements named tag ("label: value"), or "No data". */
    protected void showRows(String tag) {
        List<String[]> rows = localParam.getRows(tag);
        if (rows.isEmpty()) {
            addView(activity.getString(R.string.local_no_data));
        }
        for (String[] row : rows) {
            addView(row[0] + ": " + row[1]);
        }
    }

    protected void addView(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        addView(view);
    }

    protected void addView(TextView view) {
        ((LinearLayout) activity.findViewById(R.id.local_content)).addView(view);
    }

    public static class Factory {
        public static DrivingDataFunction getDrivingData(Activity activity, LocalParam localParam) {
            return new DrivingDataFunction(activity, localParam);
        }

        public static WarningNotificationFunction getWarningNotification(Activity activity, LocalParam localParam) {
            return new WarningNotificationFunction(activity, localParam);
        }

        public static WarningHistoryFunction getWarningHistory(Activity activity, LocalParam localParam) {
            return new WarningHistoryFunction(activity, localParam);
        }
    }
}
