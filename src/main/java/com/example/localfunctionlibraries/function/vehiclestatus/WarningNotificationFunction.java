package com.example.localfunctionlibraries.function.vehiclestatus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.example.localfunctionlibraries.LocalParam;
import com.example.localfunctionlibraries.function.LocalContentsFunction;

import me.co.tsp.lconnectme.R;

/** Vehicle status: shows the current warnings (elements "warning") and a call button. */
public class WarningNotificationFunction extends LocalContentsFunction {

    public WarningNotificationFunction(Activity activity, LocalParam localParam) {
        super(activity, localParam);
    }

    public void setUsageCode(int usageCode) {
        usageCodes = new int[] {usageCode};
    }

    /** A button that dials the call centre of the country (string local_call_number_COUNTRY), if it has one. */
    public void initCallButton(String countryCode) {
        int numberId = activity.getResources().getIdentifier("local_call_number_" + countryCode, "string", activity.getPackageName());
        if (numberId == 0) {
            return;
        }
        String number = activity.getString(numberId);
        Button call = new Button(activity);
        call.setText(activity.getString(R.string.local_call, number));
        call.setOnClickListener(view -> activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))));
        addView(call);
    }

    @Override
    public void onCreate() {
        showRows("warning");
    }
}
