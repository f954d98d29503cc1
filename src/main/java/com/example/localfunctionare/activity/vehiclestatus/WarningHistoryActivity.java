/*
 * Shows warning history for the ARE country code through a WarningHistoryFunction from the shared
 * factory. Its onCreate and sendUsageFromLocal run in that order, and no usage code is set here.
 * Both close() and the Back key leave through startWarningNotification. That method starts
 * VehicleStatusActivity with the same "xml" extra and then finishes this activity.
 */
package com.example.localfunctionare.activity.vehiclestatus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.example.localfunctionare.activity.BaseTabBarActivity;
import com.example.localfunctionlibraries.function.LocalContentsFunction;
import com.example.localfunctionlibraries.function.vehiclestatus.WarningHistoryFunction;

public class WarningHistoryActivity extends BaseTabBarActivity {

	@Override
	protected String getCountryCode() {
    	return "ARE";
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		WarningHistoryFunction waringHistoryFunction = LocalContentsFunction.Factory.getWarningHistory(this, getLocalParam());

		waringHistoryFunction.onCreate();
		waringHistoryFunction.sendUsageFromLocal();
    }

	@Override
	protected boolean addBackButtonOnToolBar() {
		return true;
	}

	@Override
	protected void settingTabButton() {
		Log.d(LOG_TAG, LOG_TAG + " settingTabButton not working");
	}
	
	@Override
	protected void close() {
		this.startWarningNotification();
	}

	// onKeyDown()
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent keyEvent){
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed after switching screens, so the base handler does not act on it as
			// well.
			this.startWarningNotification();
			return true;
		}

		return super.onKeyDown(iKeyCode, keyEvent);
	}

	
	protected void startWarningNotification() {
		Log.w(LOG_TAG, LOG_TAG + "Waning Notification が選択されました");
		
		Intent intent = new Intent();
		intent.setClass(this, VehicleStatusActivity.class);
		
		// loca.xml情報
		String Xml = getIntent().getStringExtra("xml");
    	// Forwarding "xml" keeps the notification screen on the data this screen was opened with;
    	// a missing extra is passed on as null.
    	intent.putExtra("xml", Xml);
		
		Log.i(LOG_TAG, LOG_TAG + "Waning Notification：スマホで表示します");
		startActivity(intent);
		// Finishing after startActivity takes this screen off the back stack, so the history and
		// notification screens do not pile up.
		this.finish();
	}
}
