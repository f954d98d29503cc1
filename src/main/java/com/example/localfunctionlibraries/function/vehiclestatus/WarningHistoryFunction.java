package com.example.localfunctionlibraries.function.vehiclestatus;

import android.app.Activity;

import com.example.localfunctionlibraries.LocalParam;
import com.example.localfunctionlibraries.function.LocalContentsFunction;

/** Warning history: shows the past warnings (elements "warningHistory") of the local parameters. */
public class WarningHistoryFunction extends LocalContentsFunction {

    public WarningHistoryFunction(Activity activity, LocalParam localParam) {
        super(activity, localParam);
    }

    @Override
    public void onCreate() {
        showRows("warningHistory");
    }
}
