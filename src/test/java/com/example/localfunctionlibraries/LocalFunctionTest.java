/*
 * Checks the ARE and BHR local-function screens by starting each with an Intent that carries an
 * xml extra. The tests then read the rows of local_content, the local_toolbar menu, the last
 * broadcast and the intents the screen starts. The xml helper builds one document per call with a
 * driving-data row, a warning and a warning-history entry, varying only functionId and the flags.
 * Broadcasts accumulate in the shared application, so usageCodes looks only at the newest one.
 */
package com.example.localfunctionlibraries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import com.example.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import me.co.tsp.lconnectme.R;

/** The ARE/BHR local-function screens, started as the launcher starts them: an Intent with "xml". */
@RunWith(RobolectricTestRunner.class)
public class LocalFunctionTest {

    /**
     * flags are spliced in as raw attributes after functionId, for example dcm="1"
     * vehicleManager="1"; an empty string leaves just functionId.
     */
    private static String xml(String functionId, String flags) {
        return "<local functionId=\"" + functionId + "\" " + flags + ">"
                + "<drivingData label=\"Distance\" value=\"42.0 km\"/>"
                + "<warning label=\"Tire pressure\" value=\"Check the tires\"/>"
                + "<warningHistory label=\"2026-12-01 08:10\" value=\"Engine oil\"/></local>";
    }

    /**
     * Built and set up as the launcher starts it: the xml extra is all the screen gets.
     */
    private static <T extends Activity> T start(Class<T> screen, String xml) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("xml", xml);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Rows are TextViews inside local_content, counted from 0.
     */
    private static String content(Activity activity, int index) {
        return ((TextView) ((LinearLayout) activity.findViewById(R.id.local_content)).getChildAt(index)).getText().toString();
    }

    /**
     * The screen's usage report is the newest broadcast; its action and country are asserted
     * before its codes are returned.
     */
    private static int[] usageCodes(String country) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent usage = sent.get(sent.size() - 1);
        assertEquals("com.example.localfunction.USAGE", usage.getAction());
        assertEquals(country, usage.getStringExtra("country"));
        return usage.getIntArrayExtra("usageCodes");
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.local_toolbar)).getMenu();
    }

    /**
     * ARE-TOYOTA with both flags set: the drivingData row shows as label: value, the codes are 88
     * and 93, and the single Driving History item hands off to the launcher with the functionId
     * and closes the screen.
     */
    @Test
    public void mileageShowsDrivingDataSendsUsageAndOffersDrivingHistory() {
        Activity mileage = start(com.example.localfunctionare.activity.drivingdata.MileageActivity.class,
                xml("ARE-TOYOTA", "dcm=\"1\" vehicleManager=\"1\""));
        assertEquals("Distance: 42.0 km", content(mileage, 0));
        assertEquals("Back", ((Button) mileage.findViewById(R.id.local_back)).getText().toString());
        assertArrayEquals(new int[] {88, 93}, usageCodes("ARE"));
        assertEquals(1, menu(mileage).size());
        assertEquals("Driving History", menu(mileage).getItem(0).getTitle().toString());

        menu(mileage).performIdentifierAction(menu(mileage).getItem(0).getItemId(), 0);
        Intent launcher = shadowOf(mileage).getNextStartedActivity();
        assertEquals(Launcher.ACTION_DRIVING_HISTORY_FROM_LOCAL, launcher.getAction());
        assertEquals("ARE-TOYOTA", launcher.getStringExtra("functionId"));
        assertTrue(mileage.isFinishing());
    }

    /**
     * The screen's package sets the country extra, while the functionId changes the codes: the BHR
     * mileage screen gives 70, 75 for BHR-LEXUS but 90, 95 for ARE-LEXUS, and vehicle status sends
     * a single code.
     */
    @Test
    public void usageCodesFollowTheBrandAndCountry() {
        start(com.example.localfunctionare.activity.drivingdata.MileageActivity.class, xml("ARE-LEXUS", ""));
        assertArrayEquals(new int[] {68, 73}, usageCodes("ARE"));
        start(com.example.localfunctionbhr.activity.drivingdata.MileageActivity.class, xml("BHR-LEXUS", ""));
        assertArrayEquals(new int[] {70, 75}, usageCodes("BHR"));
        // A BHR screen given an ARE functionId still reports country BHR.
        start(com.example.localfunctionbhr.activity.drivingdata.MileageActivity.class, xml("ARE-LEXUS", ""));
        assertArrayEquals(new int[] {90, 95}, usageCodes("BHR"));
        start(com.example.localfunctionbhr.activity.vehiclestatus.VehicleStatusActivity.class, xml("BHR-LEXUS", ""));
        assertArrayEquals(new int[] {65}, usageCodes("BHR"));
        start(com.example.localfunctionare.activity.vehiclestatus.VehicleStatusActivity.class, xml("ARE-TOYOTA", ""));
        assertArrayEquals(new int[] {83}, usageCodes("ARE"));
    }

    /**
     * The mileage menu needs both dcm and vehicleManager at 1, and vehicle status needs dcm at 1;
     * each case here drops one of them and sees an empty menu.
     */
    @Test
    public void menusFollowDcmAndVehicleManager() {
        assertEquals(0, menu(start(com.example.localfunctionbhr.activity.drivingdata.MileageActivity.class,
                xml("BHR-TOYOTA", "dcm=\"1\" vehicleManager=\"0\""))).size());
        assertEquals(0, menu(start(com.example.localfunctionare.activity.drivingdata.MileageActivity.class,
                xml("ARE-TOYOTA", "dcm=\"0\" vehicleManager=\"1\""))).size());
        assertEquals(0, menu(start(com.example.localfunctionare.activity.vehiclestatus.VehicleStatusActivity.class,
                xml("ARE-TOYOTA", "dcm=\"0\""))).size());
    }

    /**
     * backMode tripHistory makes the back key consumed and sends the user to the launcher's
     * driving history with country BHR; without it, the Back button just finishes with no intent.
     */
    @Test
    public void mileageBackGoesToTripHistoryInItsBackModeElseCloses() {
        Activity fromTrip = start(com.example.localfunctionbhr.activity.drivingdata.MileageActivity.class,
                xml("BHR-TOYOTA", "backMode=\"tripHistory\""));
        assertTrue(fromTrip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent launcher = shadowOf(fromTrip).getNextStartedActivity();
        assertEquals(Launcher.ACTION_DRIVING_HISTORY_FROM_LOCAL, launcher.getAction());
        assertEquals("BHR", launcher.getStringExtra("country"));
        // The back mode reaches the launcher as "1".
        assertEquals("1", launcher.getStringExtra("backMode"));
        assertTrue(fromTrip.isFinishing());

        Activity plain = start(com.example.localfunctionbhr.activity.drivingdata.MileageActivity.class, xml("BHR-TOYOTA", ""));
        plain.findViewById(R.id.local_back).performClick();
        assertNull(shadowOf(plain).getNextStartedActivity());
        assertTrue(plain.isFinishing());
    }

    /**
     * The call row comes before the warning row, and its number is dialled with the space encoded
     * as %20.
     */
    @Test
    public void vehicleStatusShowsWarningsCallsAndGoesToHistoryAndBack() {
        String xml = xml("ARE-TOYOTA", "dcm=\"1\"");
        Activity status = start(com.example.localfunctionare.activity.vehiclestatus.VehicleStatusActivity.class, xml);
        assertEquals("Call 800 0000", content(status, 0));
        assertEquals("Tire pressure: Check the tires", content(status, 1));
        ((LinearLayout) status.findViewById(R.id.local_content)).getChildAt(0).performClick();
        Intent dial = shadowOf(status).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:800%200000", dial.getDataString());

        assertEquals("Warning history", menu(status).getItem(0).getTitle().toString());
        menu(status).performIdentifierAction(menu(status).getItem(0).getItemId(), 0);
        Intent history = shadowOf(status).getNextStartedActivity();
        assertEquals(com.example.localfunctionare.activity.vehiclestatus.WarningHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(xml, history.getStringExtra("xml"));
        // Unlike the menu items of mileage and warning history, this one leaves the screen
        // running.
        assertFalse(status.isFinishing());

        status.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent launcher = shadowOf(status).getNextStartedActivity();
        // Back closes vehicle status towards the launcher with screenId 201.
        assertEquals(Launcher.ACTION_FROM_LOCAL, launcher.getAction());
        assertEquals("201", launcher.getStringExtra("screenId"));
        assertEquals("ARE", launcher.getStringExtra("country"));
        assertTrue(status.isFinishing());
    }

    /**
     * Warning history sends a usage broadcast with no codes, and Close reopens vehicle status with
     * the same xml.
     */
    @Test
    public void warningHistoryShowsHistoryAndReturnsToVehicleStatusWithTheXml() {
        String xml = xml("BHR-TOYOTA", "");
        Activity history = start(com.example.localfunctionbhr.activity.vehiclestatus.WarningHistoryActivity.class, xml);
        assertEquals("2026-12-01 08:10: Engine oil", content(history, 0));
        assertArrayEquals(new int[0], usageCodes("BHR"));
        assertEquals("Close", menu(history).getItem(0).getTitle().toString());

        menu(history).performIdentifierAction(menu(history).getItem(0).getItemId(), 0);
        Intent status = shadowOf(history).getNextStartedActivity();
        assertEquals(com.example.localfunctionbhr.activity.vehiclestatus.VehicleStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(xml, status.getStringExtra("xml"));
        assertTrue(history.isFinishing());

        // A null xml shows No data, and back still starts a screen, whose intent has no xml extra.
        Activity empty = start(com.example.localfunctionare.activity.vehiclestatus.WarningHistoryActivity.class, null);
        assertEquals("No data", content(empty, 0));
        empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(empty).getNextStartedActivity().getStringExtra("xml"));
    }
}
