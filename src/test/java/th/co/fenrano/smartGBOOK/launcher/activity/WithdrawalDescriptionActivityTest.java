/*
 * Checks which description, help area and buttons WithdrawalDescriptionActivity shows for the
 * signed-in user's licences, where help leads, the result code for OK, back and up, and what Next
 * does. open() signs in a fixed user with the given licences, takes the first as the one in use
 * and opens the screen through ActivityFactory form params. The Next cases click and wait for
 * either a started agree form or a dialog; the cancelling run also checks that a cached file, the
 * temporary data file and the auto-login preference are gone before the agree form is shown.
 */
package th.co.fenrano.smartGBOOK.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.co.tsp.lconnectme.R;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.Screens;
import th.co.fenrano.smartGBOOK.launcher.data.GBookUser;
import th.co.fenrano.smartGBOOK.launcher.form.FormItem;
import th.co.fenrano.smartGBOOK.launcher.net.LicenseInfo;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalDescriptionActivityTest {

    /**
     * Only the four attributes the screen reads are filled in; all other keys are absent.
     */
    private static LicenseInfo license(String vin, String carAdmin, String kind, String status) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("VIN", vin);
        attrs.put("CAR_ADMIN", carAdmin);
        attrs.put("VEH_KND", kind);
        attrs.put("STS", status);
        return new LicenseInfo(attrs);
    }

    /** Signs U0001 in with these licences (the first in use) and opens the form through ActivityFactory. */
    private static WithdrawalDescriptionActivity open(LicenseInfo... licenses) {
        AppMain.setGBookUser(new GBookUser("U0001", Arrays.asList(licenses)));
        // With no licences an empty-attribute LicenseInfo is stored so AppMain still holds a
        // licence in use.
        AppMain.setLicenseInfo(licenses.length > 0 ? licenses[0] : new LicenseInfo(new HashMap<>()));
        return Screens.open(WithdrawalDescriptionActivity.class, front -> ActivityFactory.getInstance().gotoNextForm(front,
                ActivityFactory.getInstance().prepareNextFormParams(new FormItem("withdrawal_description"))));
    }

    /** Description text and whether help, Next and OK show. */
    private static void assertShows(Activity screen, String textId, boolean help, boolean next, boolean ok) {
        String text = ((TextView) screen.findViewById(R.id.tv_withdrawal_description)).getText().toString();
        // The text is mapped to an id by its content: starting with "You can't" means 36-M01-3,
        // containing "vehicles" means 36-M01-2, anything else 36-M01-1, so this check depends on
        // the English strings.
        assertEquals(textId, text.startsWith("You can't") ? "36-M01-3" : text.contains("vehicles") ? "36-M01-2" : "36-M01-1");
        assertEquals(help, screen.findViewById(R.id.withdrawal_description_help_area).getVisibility() == View.VISIBLE);
        assertEquals(next, screen.findViewById(R.id.btn_withdrawal_description_next).getVisibility() == View.VISIBLE);
        assertEquals(ok, screen.findViewById(R.id.btn_withdrawal_description_ok).getVisibility() == View.VISIBLE);
    }

    @Test
    public void patternFollowsTheUsersLicences() {
        // No licences gives 36-M01-1 with Next only.
        assertShows(open(), "36-M01-1", false, true, false);
        assertShows(open(license("V1", "U0001", "1", "1")), "36-M01-2", false, true, false);
        // Kind 3 administered by another user still gives 36-M01-2.
        assertShows(open(license("V1", "U0009", "3", "1")), "36-M01-2", false, true, false);
        // Kind 3 with status 7 also stays on 36-M01-2.
        assertShows(open(license("V1", "U0001", "3", "7")), "36-M01-2", false, true, false);
        // A kind 3 licence the user administers with status 1 gives 36-M01-3, the help area and OK
        // in place of Next.
        assertShows(open(license("V1", "U0001", "3", "1")), "36-M01-3", true, false, true);
        // One such licence among several is enough, here the second with status 2.
        assertShows(open(license("V1", "U0001", "1", "1"), license("V2", "U0001", "3", "2")), "36-M01-3", true, false, true);
    }

    @Test
    public void helpOpensTheUrlOfTheLanguage() {
        WithdrawalDescriptionActivity english = open(license("V1", "U0001", "3", "1"));
        english.findViewById(R.id.iv_withdrawal_help_icon).performClick();
        assertEquals("https://www.example.com/help/withdrawal/en", shadowOf(english).getNextStartedActivity().getDataString());
        // New qualifiers apply to activities created afterwards, so a second screen is opened to
        // see the Arabic help address.
        RuntimeEnvironment.setQualifiers("ar");
        WithdrawalDescriptionActivity arabic = open(license("V1", "U0001", "3", "1"));
        arabic.findViewById(R.id.iv_withdrawal_help_icon).performClick();
        assertEquals("https://www.example.com/help/withdrawal/ar", shadowOf(arabic).getNextStartedActivity().getDataString());
    }

    @Test
    public void okBackAndUpFinishWith104() {
        WithdrawalDescriptionActivity ok = open(license("V1", "U0001", "3", "1"));
        ok.findViewById(R.id.btn_withdrawal_description_ok).performClick();
        WithdrawalDescriptionActivity back = open();
        assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        WithdrawalDescriptionActivity up = open();
        assertTrue(up.onSupportNavigateUp());
        for (Activity screen : new Activity[] {ok, back, up}) {
            assertTrue(screen.isFinishing());
            // The three ways out all finish with the same result code.
            assertEquals(104, shadowOf(screen).getResultCode());
        }
    }

    @Test
    public void nextCancelsTheServiceClearsTheUserDataAndOpensWithdrawalAgree() throws Exception {
        // With this VIN the cancel request succeeds and Next goes on to the agree form.
        WithdrawalDescriptionActivity screen = open(license("JTARE000000000001", "U0001", "1", "1"));
        File cached = new File(screen.getCacheDir(), "image");
        // The files and the preference are created first so that their absence afterwards shows
        // Next removed them.
        assertTrue(cached.createNewFile());
        assertTrue(new File(screen.getFilesDir(), AppBarGooglePlayActivity.USER_TEMP_DATA_FILE).createNewFile());
        screen.getSharedPreferences(AppBarGooglePlayActivity.PREFERENCES, 0).edit().putBoolean(AppBarGooglePlayActivity.PREF_AUTO_LOGIN, true).commit();

        // pattern C, then pattern E: a user without licences has no DCM service to cancel (008)
        for (WithdrawalDescriptionActivity next : new WithdrawalDescriptionActivity[] {screen, open()}) {
            next.findViewById(R.id.btn_withdrawal_description_next).performClick();
            // peek leaves the intent queued, so for the first screen it can still be taken at the
            // next step.
            Screens.await(() -> shadowOf(next).peekNextStartedActivity() != null);
            // The next form is identified by formId inside the formParams bundle.
            assertEquals("withdrawal_agree", shadowOf(next).peekNextStartedActivity().getBundleExtra("formParams").getString("formId"));
        }
        Intent agree = shadowOf(screen).getNextStartedActivity();
        assertFalse(cached.exists());
        assertFalse(new File(screen.getFilesDir(), AppBarGooglePlayActivity.USER_TEMP_DATA_FILE).exists());
        assertFalse(screen.getSharedPreferences(AppBarGooglePlayActivity.PREFERENCES, 0).getBoolean(AppBarGooglePlayActivity.PREF_AUTO_LOGIN, true));

        // Starting the queued intent shows the agree message as the first child of the content
        // view.
        Activity shown = Robolectric.buildActivity(AppBarGooglePlayActivity.class, agree).setup().get();
        assertEquals(shown.getString(R.string.sgm_withdrawal_agree_message),
                ((TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void nextShowsTheNoticeSystemErrorAndNetworkDialogs() throws Exception {
        WithdrawalDescriptionActivity screen = open(license("JTBHR000000000002", "U0001", "1", "1"));
        View next = screen.findViewById(R.id.btn_withdrawal_description_next);
        // dialogAfter resets the dialog record before each click, so each message comes from that
        // click alone.
        assertEquals(screen.getString(R.string.dlg_if_prc_001205022901), Screens.dialogAfter(next));
        AppMain.setLicenseInfo(license("JTARE000000000004", "U0001", "1", "1"));
        // Switching the licence in use to another VIN gives a system error whose code is part of
        // the message.
        assertEquals("A system error occurred. (009205022901)", Screens.dialogAfter(next));
        // Pointing the server at an unreachable local address gives the network failure message.
        AppMain.serverUrl = "http://127.0.0.1:1/";
        assertEquals(screen.getString(R.string.sgm_err_net_failed), Screens.dialogAfter(next));
    }
}
