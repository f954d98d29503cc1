package com.example.localfunctionlibraries.function.drivingdata;

import android.app.Activity;

import com.example.localfunctionlibraries.LocalParam;
import com.example.localfunctionlibraries.function.LocalContentsFunction;

/** Mileage: shows the driving data (elements "drivingData") of the local parameters. */
public class DrivingDataFunction extends LocalContentsFunction {

    public DrivingDataFunction(Activity activity, LocalParam localParam) {
        super(activity, localParam);
    }

    /** usageCode: this screen's; drivingHistoryUsageCode: the driving history's, reported with it. */
    public void setUsageCode(int usageCode, int drivingHistoryUsageCode) {
        usageCodes = new int[] {usageCode, drivingHistoryUsageCode};
    }

    @Override
    public void onCreate() {
        showRows("drivingData");
    }
}
