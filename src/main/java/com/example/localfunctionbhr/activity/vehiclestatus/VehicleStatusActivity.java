/*
 * Shows warning notifications for the BHR country code. onCreate creates a
 * WarningNotificationFunction, picks its usage code by the Lexus check and initialises its call
 * button for "BHR". It then calls the function's onCreate and sendUsageFromLocal. When isDcm()
 * holds, warning history can be opened from the menu: startWarningHistory starts
 * WarningHistoryActivity, carrying the received "xml" extra. The Back key is taken over to return
 * to the launcher.
 */
package com.example.localfunctionbhr.activity.vehiclestatus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.example.launcher.Launcher;
import com.example.localfunctionbhr.Constants;
import com.example.localfunctionbhr.activity.BaseTabBarActivity;
import com.example.localfunctionlibraries.function.LocalContentsFunction;
import com.example.localfunctionlibraries.function.vehiclestatus.WarningNotificationFunction;

public class VehicleStatusActivity extends BaseTabBarActivity {
	@Override
	protected String getCountryCode() {
		return "BHR";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// super.onCreate follows requestWindowFeature because Android throws if the feature is
		// requested after content is added.
		super.onCreate(savedInstanceState);

		WarningNotificationFunction waringNotificationFunction = LocalContentsFunction.Factory.getWarningNotification(this, getLocalParam());
		// The ternary picks 65 for Lexus ids and 85 otherwise before the function's onCreate is
		// called.
		waringNotificationFunction.setUsageCode(Constants.isLexus(getLocalFunctionId()) ? 65 : 85);
		waringNotificationFunction.initCallButton("BHR");
		waringNotificationFunction.onCreate();
		waringNotificationFunction.sendUsageFromLocal();
	}

	@Override
	protected boolean addWarningHistoryButtonOnOptionsMenu() {
		return isDcm();
	}

	// onKeyDown()
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent keyEvent){
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {
			// The launcher is started with fixed arguments and "BHR", and true marks the key as
			// handled so the base class does not process it.
			Launcher.startLauncherFromLocal(this, "201", "0", "0", getCountryCode());
			return true;
		}

		return super.onKeyDown(iKeyCode, keyEvent);
	}

	@Override
	protected void startWarningHistory() {
		Log.w(LOG_TAG, LOG_TAG + "Waning History が選択されました");

		Intent intent = new Intent();
		intent.setClass(this, WarningHistoryActivity.class);

		// loca.xml情報
		String sXml = getIntent().getStringExtra("xml");
		// The same "xml" string this activity got is handed on, or null if there was none. This
		// activity is not finished here, so it remains under the history screen.
		intent.putExtra("xml", sXml);

		Log.i(LOG_TAG, LOG_TAG + "Waning History：スマホで表示します");
		startActivity(intent);
	}

	@Override
	protected void settingTabButton() {
		Log.d(LOG_TAG, LOG_TAG + " settingTabButton not working");
	}
	@Override
	protected boolean addBackButtonOnToolBar() {
		return true;
	}
	@Override
	protected boolean addCloseButtonOnOptionsMenu() {
		return false;
	}
}
