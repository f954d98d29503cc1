package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.activity.ActivityFactory;
import th.co.fenrano.smartGBOOK.launcher.activity.WelcomeActivity;
import th.co.fenrano.smartGBOOK.launcher.data.CustomerInfoTemporaryRegistrationInfo;
import th.co.fenrano.smartGBOOK.launcher.data.GBookUser;
import th.co.fenrano.smartGBOOK.launcher.data.ResponseAuthenticateVehicleOtp;
import th.co.fenrano.smartGBOOK.launcher.data.ResponseCheckLicenseKey;
import th.co.fenrano.smartGBOOK.launcher.data.ResponsePublishVehicleOTP;
import th.co.fenrano.smartGBOOK.launcher.form.FormItem;
import th.co.fenrano.smartGBOOK.launcher.net.LicenseInfo;

/**
 * The start (README), not a test: opens one screen in Robolectric the way its caller opens it, with
 * the input the user gives, and prints what it shows; surefire runs it only when -Dtest names it.
 * -Dscreen=welcome|withdrawal (input: the state the earlier screens leave, a properties file) or the
 * class of a local-function screen (input: its "xml" extra); -Dclick=text of a button or menu item,
 * or back-key.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String screen = System.getProperty("screen");
        String input = new String(Files.readAllBytes(Paths.get(System.getProperty("input"))), StandardCharsets.UTF_8);
        Intent intent;
        if (screen.equals("welcome") || screen.equals("withdrawal")) {
            Properties state = new Properties();
            state.load(new StringReader(input));
            setState(state);
            Activity front = Robolectric.buildActivity(Activity.class).setup().get();
            if (screen.equals("welcome")) {
                WelcomeActivity.gotoWelcome(Integer.parseInt(state.getProperty("prevAction")),
                        Boolean.parseBoolean(state.getProperty("isOwner")), Integer.parseInt(state.getProperty("pattern", "0")));
            } else {
                ActivityFactory.getInstance().gotoNextForm(front, ActivityFactory.getInstance().prepareNextFormParams(new FormItem("withdrawal_description")));
            }
            intent = shadowOf(front).getNextStartedActivity();
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen).putExtra("xml", input);
        }
        Class<Activity> screenClass = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screenClass, intent).setup().get();
        print(activity);
        String click = System.getProperty("click");
        if (click != null) {
            System.out.println("-- " + click);
            click(activity, click);
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null
                    && !(ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog))) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            print(activity);
        }
    }

    /** AppMain's state from the input (see the README's examples). */
    private static void setState(Properties state) {
        if (state.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(state.getProperty("qualifiers"));
        }
        LicenseInfo[] licenses = state.stringPropertyNames().stream().filter(name -> name.startsWith("license.")).sorted()
                .map(name -> new LicenseInfo(attrs(state.getProperty(name)))).toArray(LicenseInfo[]::new);
        String userId = state.getProperty("user.id", "");
        AppMain.setGBookUser(userId.isEmpty() ? null : new GBookUser(userId, Arrays.asList(licenses)));
        AppMain.setLicenseInfo(licenses.length > 0 ? licenses[0] : null);
        AppMain.setLatestResponsePublishVehicleOTP(new ResponsePublishVehicleOTP(state.getProperty("otp.newOldType", "0")));
        AppMain.setResponseAuthenticateVehicleOtp(new ResponseAuthenticateVehicleOtp(state.getProperty("otp.serviceExpirationDate"), state.getProperty("otp.unitType")));
        AppMain.setResponseCheckLicenseKey(new ResponseCheckLicenseKey(Boolean.parseBoolean(state.getProperty("licenseKey.expired")), state.getProperty("licenseKey.unitType")));
        if (state.getProperty("temp.id") != null) {
            AppMain.setCustomerInfoTemporaryRegistrationInfo(new CustomerInfoTemporaryRegistrationInfo(state.getProperty("temp.id"), state.getProperty("temp.password")));
        }
        AppMain.setLoginId(state.getProperty("login.id"));
        AppMain.setLoginPassword(state.getProperty("login.password"));
    }

    /** "VIN=V1,CAR_ADMIN=U1" as a map. */
    private static Map<String, String> attrs(String list) {
        Map<String, String> attrs = new HashMap<>();
        for (String pair : list.split(",")) {
            attrs.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
        }
        return attrs;
    }

    private static void click(Activity activity, String text) {
        if (text.equals("back-key")) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else if (!click(activity.getWindow().getDecorView(), text)) {
            throw new IllegalArgumentException("nothing shown is called " + text);
        }
    }

    private static boolean click(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getTitle().toString().equals(text)) {
                    return menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Texts ([buttons], (images), menu items), the dialog, the screens started and the broadcasts sent. */
    private static void print(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle() + (activity.isFinishing() ? " (closed, result " + shadowOf(activity).getResultCode() + ")" : ""));
        if (!activity.isFinishing()) {
            print(activity.getWindow().getDecorView());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        Intent started = shadowOf(activity).peekNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started.toUri(0) + (started.hasExtra("formParams") ? " formParams=" + started.getBundleExtra("formParams") : ""));
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent broadcast : sent) {
            System.out.println("sent: " + broadcast.toUri(0) + " usageCodes=" + Arrays.toString(broadcast.getIntArrayExtra("usageCodes")));
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("(" + view.getContentDescription() + ")");
        }
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("menu: " + menu.getItem(i).getTitle());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
