/*
 * Gives the local-function screens a shared start-up: onCreate parses the "xml" extra into a
 * LocalParam with the subclass's country code, inflates the local_function layout and toolbar, and
 * only then calls settingTabButton. Hook methods decide whether the toolbar shows a back button
 * and which of three options-menu items appear. A selected item goes to the launcher's driving
 * history, to the startWarningHistory hook, or to close. The parameter getters delegate to the
 * LocalParam set in onCreate, so they must not be called before it.
 */
package com.example.localfunctionlibraries.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.example.launcher.Launcher;
import com.example.localfunctionlibraries.LocalParam;

import me.co.tsp.lconnectme.R;

/**
 * Base of the local-function screens (ARE and BHR): reads the local parameters from the "xml"
 * extra, shows the tool bar with its back button and the options menu items that the hooks ask for.
 */
public abstract class BaseTabBarActivity extends AppCompatActivity {
    /**
     * Menu item ids that onCreateOptionsMenu assigns and onOptionsItemSelected switches on; each
     * must stay distinct.
     */
    private static final int MENU_DRIVING_HISTORY = 1;
    private static final int MENU_WARNING_HISTORY = 2;
    private static final int MENU_CLOSE = 3;

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    private LocalParam localParam;

    /** Country code of the local function ("ARE", "BHR"). */
    protected abstract String getCountryCode();

    /** Sets up the screen's tab buttons. */
    protected abstract void settingTabButton();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed before settingTabButton so subclass setup can read it; a missing extra gives a
        // LocalParam without attributes, whose getters return null or false.
        localParam = LocalParam.parse(getIntent().getStringExtra("xml"), getCountryCode());
        setContentView(R.layout.local_function);
        setSupportActionBar(findViewById(R.id.local_toolbar));
        if (addBackButtonOnToolBar()) {
            Button back = findViewById(R.id.local_back);
            back.setText(com.example.localfunction.R.string.back);
            back.setVisibility(View.VISIBLE);
            // Goes through close(), so a subclass that overrides close gets the same behaviour
            // from this button and the Close menu item.
            back.setOnClickListener(view -> close());
        }
        // Called last, once the layout and toolbar exist, so the subclass can find its views.
        settingTabButton();
    }

    protected LocalParam getLocalParam() {
        return localParam;
    }

    protected String getLocalFunctionId() {
        return localParam.getLocalFunctionId();
    }

    protected boolean isDcm() {
        return localParam.isDcm();
    }

    protected boolean isVehicleManager() {
        return localParam.isVehicleManager();
    }

    protected boolean isBackModeTripHistory() {
        return localParam.isBackModeTripHistory();
    }

    protected boolean addBackButtonOnToolBar() {
        return false;
    }

    protected boolean addDrivingHistoryButtonOnOptionsMenu() {
        return false;
    }

    protected boolean addWarningHistoryButtonOnOptionsMenu() {
        return false;
    }

    /**
     * The only hook that defaults to true: each screen gets Close unless it overrides this.
     */
    protected boolean addCloseButtonOnOptionsMenu() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are added in this order, which is their order in the menu.
        if (addDrivingHistoryButtonOnOptionsMenu()) {
            menu.add(Menu.NONE, MENU_DRIVING_HISTORY, Menu.NONE, R.string.local_driving_history);
        }
        if (addWarningHistoryButtonOnOptionsMenu()) {
            menu.add(Menu.NONE, MENU_WARNING_HISTORY, Menu.NONE, R.string.local_warning_history);
        }
        if (addCloseButtonOnOptionsMenu()) {
            menu.add(Menu.NONE, MENU_CLOSE, Menu.NONE, R.string.local_close);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DRIVING_HISTORY:
                // Passes backMode "0", not the "1" that Launcher documents for returning to the
                // trip history; Launcher also finishes this screen.
                Launcher.startLauncherDrivingHistoryFromLocal(this, getLocalFunctionId(), getCountryCode(), "0");
                return true;
            case MENU_WARNING_HISTORY:
                startWarningHistory();
                return true;
            case MENU_CLOSE:
                close();
                return true;
            default:
                // Any other id, such as the toolbar's own items, is left to AppCompatActivity.
                return super.onOptionsItemSelected(item);
        }
    }

    /** Opens the warning history (screens that offer it). */
    protected void startWarningHistory() {
    }

    /** Leaves the screen. */
    protected void close() {
        finish();
    }
}
