/*
 * Checks which welcome message and which of the three buttons WelcomeActivity shows for each mix
 * of previous screen, owner flag, pattern and the AppMain state the earlier screens leave, and
 * what its OK, Later and Pay Now buttons do. Each case writes that state with state() and then
 * opens a fresh screen through Screens.open, which runs gotoWelcome from a bare caller and starts
 * the intent it asked for, so state must be set before open. assertShows reads the message through
 * a resource looked up by letter and encodes the buttons as a three-letter visibility code. The
 * sign-in cases click a button and idle the main looper until the screen finishes or a dialog
 * appears.
 */
package th.co.fenrano.smartGBOOK.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import me.co.tsp.lconnectme.R;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.Screens;
import th.co.fenrano.smartGBOOK.launcher.data.CustomerInfoTemporaryRegistrationInfo;
import th.co.fenrano.smartGBOOK.launcher.data.GBookUser;
import th.co.fenrano.smartGBOOK.launcher.data.ResponseAuthenticateVehicleOtp;
import th.co.fenrano.smartGBOOK.launcher.data.ResponseCheckLicenseKey;
import th.co.fenrano.smartGBOOK.launcher.data.ResponsePublishVehicleOTP;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Expiry timestamps far on either side of any run, so the expiry comparison always goes the
     * same way whatever the clock says.
     */
    private static final String PAST = "2000-01-01T00:00:00.000Z";
    private static final String FUTURE = "2999-01-01T00:00:00.000Z";

    /** The state that the earlier screens leave in AppMain. */
    private static void state(String userId, String newOldType, String expiry, String unitType, boolean licenseExpired, String licenseUnitType) {
        // All four AppMain values are overwritten on every call, so each case starts from exactly
        // what it sets. A null userId leaves no user signed in; otherwise a user with an empty
        // licence list is set.
        AppMain.setGBookUser(userId == null ? null : new GBookUser(userId, Collections.emptyList()));
        AppMain.setLatestResponsePublishVehicleOTP(new ResponsePublishVehicleOTP(newOldType));
        AppMain.setResponseAuthenticateVehicleOtp(new ResponseAuthenticateVehicleOtp(expiry, unitType));
        AppMain.setResponseCheckLicenseKey(new ResponseCheckLicenseKey(licenseExpired, licenseUnitType));
    }

    /**
     * Each call builds a new screen that reads AppMain when it is created, which is why a state()
     * call between two opens changes what the next one shows.
     */
    private static WelcomeActivity open(int prevAction, boolean isOwner, int pattern) {
        return Screens.open(WelcomeActivity.class, front -> WelcomeActivity.gotoWelcome(prevAction, isOwner, pattern));
    }

    /** Message letter and the visibility of OK, Later and Pay Now ("V", "I", "G"). */
    private static void assertShows(WelcomeActivity welcome, char message, String buttons) {
        Context context = welcome;
        // The resource name is built from the letter, so 'a' looks up sgm_welcome_message_a.
        int id = context.getResources().getIdentifier("sgm_welcome_message_" + message, "string", context.getPackageName());
        assertEquals(welcome.getString(id), ((TextView) welcome.findViewById(R.id.tv_welcome_message)).getText().toString());
        StringBuilder shown = new StringBuilder();
        for (View button : new View[] {welcome.mButtonOk, welcome.mButtonLater, welcome.mButtonPayNow}) {
            // Letters follow the order OK, Later, Pay Now: "IVV" means OK keeps its space but is
            // hidden while Later and Pay Now show, and "VGG" means only OK is shown and the other
            // two take no space.
            shown.append(button.getVisibility() == View.VISIBLE ? 'V' : button.getVisibility() == View.INVISIBLE ? 'I' : 'G');
        }
        assertEquals(buttons, shown.toString());
    }

    @Test
    public void ownerAfterOtpOrServiceInformationFollowsUnitTypeExpiryAndPattern() {
        // An owner with newOldType "0" and an unexpired expiry gets message a with OK only from
        // member OTP, for pattern 0 or 1, and message c from service information.
        state("U0001", "0", FUTURE, "3", false, "11");
        assertShows(open(WelcomeActivity.PREV_ACTION_MEMBER_OTP, true, 0), 'a', "VGG");
        assertShows(open(WelcomeActivity.PREV_ACTION_MEMBER_OTP, true, 1), 'a', "VGG");
        assertShows(open(WelcomeActivity.PREV_ACTION_SERVICE_INFORMATION, true, 1), 'c', "VGG");
        state("U0001", "0", PAST, "3", false, "11");
        // The same owner with a past expiry gets message b with Later and Pay Now instead of OK.
        assertShows(open(WelcomeActivity.PREV_ACTION_MEMBER_OTP, true, 0), 'b', "IVV");
        state("U0001", "1", FUTURE, "3", false, "11");
        // newOldType "1" leads to b/IVV even though the expiry lies in the future.
        assertShows(open(WelcomeActivity.PREV_ACTION_MEMBER_OTP, true, 0), 'b', "IVV");
        // A blank expiry with unit type "11" from service information gives message j with OK
        // only.
        state("U0001", "0", "", "11", false, "3");
        assertShows(open(WelcomeActivity.PREV_ACTION_SERVICE_INFORMATION, true, 0), 'j', "VGG");
        state("U0001", "0", FUTURE, "5", false, "3");
        // With unit type "5" and pattern 2 the previous screen decides: service information gives
        // b/IVV while member OTP gives k/VGG.
        assertShows(open(WelcomeActivity.PREV_ACTION_SERVICE_INFORMATION, true, 2), 'b', "IVV");
        assertShows(open(WelcomeActivity.PREV_ACTION_MEMBER_OTP, true, 2), 'k', "VGG");
        // A null unit type gives the same b/IVV as "5" for service information with pattern 2.
        state("U0001", "0", FUTURE, null, false, "3");
        assertShows(open(WelcomeActivity.PREV_ACTION_SERVICE_INFORMATION, true, 2), 'b', "IVV");
    }

    @Test
    public void nonOwnerUsesTheLicenseKeyCheck() {
        state("U0001", "0", PAST, "3", false, "11");
        // For a non-owner the past expiry in the OTP response does not lead to b; the unexpired
        // licence check with unit type "11" gives j.
        assertShows(open(WelcomeActivity.PREV_ACTION_MEMBER_OTP, false, 0), 'j', "VGG");
        state("U0001", "0", FUTURE, "11", true, "3");
        // unit type 3 gives a message to the owner only: the layout's stays
        assertShows(open(WelcomeActivity.PREV_ACTION_MEMBER_OTP, false, 0), 'k', "VGG");
        // The same expired licence check coming from enter PIN gives b with Later and Pay Now.
        assertShows(open(WelcomeActivity.PREV_ACTION_ENTER_PIN, false, 0), 'b', "IVV");
    }

    @Test
    public void enterPinServiceSettingAndLicenseConfirmation() {
        // With no signed-in user and an unexpired expiry, each previous screen has its own
        // message: d for enter PIN, h for service setting, l for licence confirmation.
        state(null, "0", FUTURE, "3", false, "3");
        assertShows(open(WelcomeActivity.PREV_ACTION_ENTER_PIN, true, 0), 'd', "VGG");
        assertShows(open(WelcomeActivity.PREV_ACTION_SERVICE_SETTING, true, 0), 'h', "VGG");
        assertShows(open(WelcomeActivity.PREV_ACTION_LICENSE_CONFIRMATION, true, 0), 'l', "VGG");
        // An empty user id with a past expiry gives e with Later and Pay Now from enter PIN, but i
        // with OK only from service setting.
        state("", "0", PAST, "3", false, "3");
        assertShows(open(WelcomeActivity.PREV_ACTION_ENTER_PIN, true, 0), 'e', "IVV");
        assertShows(open(WelcomeActivity.PREV_ACTION_SERVICE_SETTING, true, 0), 'i', "VGG");
        // From enter PIN, newOldType "1" gives the same e/IVV as an expired one.
        state("U0001", "1", FUTURE, "3", false, "3");
        assertShows(open(WelcomeActivity.PREV_ACTION_ENTER_PIN, true, 0), 'e', "IVV");
        // A signed-in user with an unexpired expiry gets a from enter PIN and f from service
        // setting.
        state("U0001", "0", FUTURE, "3", false, "3");
        assertShows(open(WelcomeActivity.PREV_ACTION_ENTER_PIN, true, 0), 'a', "VGG");
        assertShows(open(WelcomeActivity.PREV_ACTION_SERVICE_SETTING, true, 0), 'f', "VGG");
        state("U0001", "0", PAST, "3", false, "3");
        // An expired signed-in user from service setting gets g and still sees only OK.
        assertShows(open(WelcomeActivity.PREV_ACTION_SERVICE_SETTING, true, 0), 'g', "VGG");
    }

    @Test
    public void okSignsTheUserInAndCloses() throws InterruptedException {
        state("U0001", "0", FUTURE, "3", false, "3");
        AppMain.setLoginId("U0001");
        AppMain.setLoginPassword("pass0001");
        WelcomeActivity welcome = open(WelcomeActivity.PREV_ACTION_MEMBER_OTP, true, 0);
        // Back is consumed (true) but does not close the screen, so OK is the way out.
        assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(welcome.isFinishing());
        welcome.mButtonOk.performClick();
        // await keeps idling the main looper, so work posted by the sign-in runs until the screen
        // finishes or ten seconds pass.
        Screens.await(welcome::isFinishing);
        assertEquals(10, AppMain.getLoginType());
        // state() set a user with no licences, so a licence here shows the user was replaced by
        // the one from the sign-in answer.
        assertEquals("JTARE000000000001", AppMain.getGBookUser().getLicenseList().get(0).getVin());
    }

    @Test
    public void payNowSignsTheGuestInWithItsTemporaryId() throws InterruptedException {
        // No signed-in user and a past expiry, so Pay Now is shown and signs in with the temporary
        // registration's id and password.
        state(null, "0", PAST, "3", false, "3");
        AppMain.setCustomerInfoTemporaryRegistrationInfo(new CustomerInfoTemporaryRegistrationInfo("T0001", "temp0001"));
        WelcomeActivity welcome = open(WelcomeActivity.PREV_ACTION_ENTER_PIN, true, 0);
        welcome.mButtonPayNow.performClick();
        Screens.await(welcome::isFinishing);
        assertEquals(170, AppMain.getLoginType());
        assertEquals("T0001", AppMain.getGBookUser().getUserId());
        assertEquals("T0001", AppMain.getLoginId());
        // After this sign-in the in-use licence has no VIN.
        assertEquals(null, AppMain.getLicenseInfo().getVin());
        // The preference is read with a default of false, so true proves the screen wrote it.
        assertTrue(welcome.getSharedPreferences(AppBarGooglePlayActivity.PREFERENCES, 0).getBoolean(AppBarGooglePlayActivity.PREF_AUTO_LOGIN, false));
    }

    @Test
    public void aRefusedSignInShowsAnErrorAndStays() throws InterruptedException {
        state(null, "0", PAST, "3", false, "3");
        // The temporary password is wrong, so the sign-in started by Later is refused.
        AppMain.setCustomerInfoTemporaryRegistrationInfo(new CustomerInfoTemporaryRegistrationInfo("T0001", "wrong"));
        WelcomeActivity welcome = open(WelcomeActivity.PREV_ACTION_ENTER_PIN, true, 0);
        // dialogAfter skips the progress dialog and returns the message of the first other dialog.
        assertEquals(welcome.getString(R.string.sgm_err_login_failed), Screens.dialogAfter(welcome.mButtonLater));
        assertFalse(welcome.isFinishing());
        // A refused sign-in leaves AppMain without a user.
        assertEquals(null, AppMain.getGBookUser());
    }
}
