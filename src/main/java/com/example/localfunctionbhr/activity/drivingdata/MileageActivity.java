/*
 * Shows mileage driving data for the BHR country code. onCreate takes a DrivingDataFunction from
 * the factory and sets a usage-code pair that depends on the Lexus check of the local function id.
 * It then calls the function's onCreate followed by sendUsageFromLocal. Leaving the screen, by
 * Back key or by close(), returns either to the launcher's driving history or to the base close
 * behaviour.
 */
package com.example.localfunctionbhr.activity.drivingdata;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.example.launcher.Launcher;
import com.example.localfunctionbhr.Constants;
import com.example.localfunctionbhr.activity.BaseTabBarActivity;
import com.example.localfunctionlibraries.function.LocalContentsFunction;
import com.example.localfunctionlibraries.function.drivingdata.DrivingDataFunction;

public class MileageActivity extends BaseTabBarActivity {

	@Override
	protected String getCountryCode() {
		return "BHR";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature is only honoured before window content exists, hence its place
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		DrivingDataFunction dataFunction = getDrivingDataFunction();

		// Lexus ids get one pair and other ids the other, and the codes are in place before the
		// function's onCreate runs.
		if (Constants.isLexus(getLocalFunctionId())) {
			dataFunction.setUsageCode(70, 75);
		} else {
			dataFunction.setUsageCode(90, 95);
		}
		dataFunction.onCreate();
		dataFunction.sendUsageFromLocal();
	}

	@Override
	protected boolean addDrivingHistoryButtonOnOptionsMenu() {
		return (isDcm() && isVehicleManager());
	}

	protected DrivingDataFunction getDrivingDataFunction() {
		return LocalContentsFunction.Factory.getDrivingData(this, getLocalParam());
	}

	@Override
	protected void settingTabButton() {
		// This override only logs; no tab buttons are set up by this class.
		Log.d("MilleageActivity", "settingTabButton");
	}
	@Override
	protected boolean addBackButtonOnToolBar() {
		return true;
	}
	@Override
	protected boolean addCloseButtonOnOptionsMenu() {
		return false;
	}
	@Override
	protected void close() {
		// When isBackModeTripHistory holds, the launcher opens driving history for this id and
		// "BHR" with "1"; otherwise super.close() runs.
		if (isBackModeTripHistory()) {
			Launcher.startLauncherDrivingHistoryFromLocal(this, getLocalFunctionId(), getCountryCode(), "1");
		} else {
			super.close();
		}
	}
	// onKeyDown()
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent keyEvent){

		// Back Key
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {
			// Routing Back through close() gives it the same exit choice, and returning true keeps
			// super.onKeyDown from handling the key.
			close();
			return true;
		}
		return super.onKeyDown(iKeyCode, keyEvent);
	}
}
