/*
 * Drives one screen of the launcher under Robolectric from system properties and prints what a
 * user would see. For named screens, the input file is read as properties and loaded into
 * AppMain's static state, and the screen is then reached the way its caller reaches it. A dotted
 * screen name is built directly, with the input as its xml extra. After the first print, an
 * optional click is made, the main looper is pumped until something visible happens, and the
 * screen is printed again. myroute then fetches the routes, and carimage skips screens altogether.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.activity.ActivityFactory;
import th.co.fenrano.smartGBOOK.launcher.activity.WelcomeActivity;
import th.co.fenrano.smartGBOOK.launcher.blob.AmazonS3ImageManager;
import th.co.fenrano.smartGBOOK.launcher.blob.AmazonS3ImageManager.KeyNamePrefix;
import th.co.fenrano.smartGBOOK.launcher.data.CustomerInfoTemporaryRegistrationInfo;
import th.co.fenrano.smartGBOOK.launcher.data.GBookUser;
import th.co.fenrano.smartGBOOK.launcher.data.ResponseAuthenticateVehicleOtp;
import th.co.fenrano.smartGBOOK.launcher.data.ResponseCheckLicenseKey;
import th.co.fenrano.smartGBOOK.launcher.data.ResponsePublishVehicleOTP;
import th.co.fenrano.smartGBOOK.launcher.form.FormItem;
import th.co.fenrano.smartGBOOK.launcher.net.LicenseInfo;
import th.co.fenrano.smartGBOOK.launcher.net.MyRouteConnector;

/**
 * The start (README), not a test: opens one screen in Robolectric the way its caller opens it, with
 * the input the user gives, and prints what it shows; surefire runs it only when -Dtest names it.
 * -Dscreen=welcome|withdrawal (input: the state the earlier screens leave, a properties file) or the
 * class of a local-function screen (input: its "xml" extra); -Dclick=text of a button or menu item,
 * description of an image, or back-key. myroute: welcome's OK, then the routes; carimage: the car
 * images and a signature.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String screen = System.getProperty("screen");
        // The file named by -Dinput is read whole as UTF-8; it is properties or raw xml, depending
        // on the screen.
        String input = new String(Files.readAllBytes(Paths.get(System.getProperty("input"))), StandardCharsets.UTF_8);
        Intent intent;
        Properties state = new Properties();
        // A dot marks a class name, such as a local-function activity; only the named flows parse
        // the input as properties and load AppMain's state, which must be in place before any
        // screen reads it.
        if (!screen.contains(".")) {
            state.load(new StringReader(input));
            setState(state);
        }
        if (screen.equals("carimage")) {
            // carimage starts no screen: it uses the current licence, which setState took from the
            // first sorted license.* entry, and needs iccId and a numeric index.
            printCarImages(AppMain.getLicenseInfo(), state.getProperty("iccId"), Integer.parseInt(state.getProperty("index")));
            return;
        } else if (screen.equals("welcome") || screen.equals("withdrawal") || screen.equals("myroute")) {
            // A bare activity stands in as the caller; its shadow records the intent the app
            // starts from it.
            Activity front = Robolectric.buildActivity(Activity.class).setup().get();
            if (!screen.equals("withdrawal")) {
                // prevAction is required and numeric; isOwner reads false when absent; pattern
                // defaults to 0.
                WelcomeActivity.gotoWelcome(Integer.parseInt(state.getProperty("prevAction")),
                        Boolean.parseBoolean(state.getProperty("isOwner")), Integer.parseInt(state.getProperty("pattern", "0")));
            } else {
                // withdrawal opens the form with id withdrawal_description through
                // ActivityFactory.
                ActivityFactory.getInstance().gotoNextForm(front, ActivityFactory.getInstance().prepareNextFormParams(new FormItem("withdrawal_description")));
            }
            // getNextStartedActivity takes the intent off the shadow's queue, so the screen is
            // built from exactly what the caller produced, extras included.
            intent = shadowOf(front).getNextStartedActivity();
        } else {
            // The raw input becomes the xml extra, as the launcher hands it to a local-function
            // screen.
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen).putExtra("xml", input);
        }
        Class<Activity> screenClass = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() brings the activity through create, start and resume to visible, so its views
        // exist for printing.
        Activity activity = Robolectric.buildActivity(screenClass, intent).setup().get();
        print(activity);
        // myroute always clicks OK, whatever -Dclick says.
        String click = screen.equals("myroute") ? "OK" : System.getProperty("click");
        if (click != null) {
            System.out.println("-- " + click);
            click(activity, click);
            // Waits at most 10 seconds of wall time until the screen finishes, starts another
            // activity or shows an alert dialog; a ProgressDialog does not end the wait.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null
                    && !(ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog))) {
                // Idling the main looper runs work posted back from worker threads, such as
                // connector answers; the 20 ms sleep gives those threads time.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            print(activity);
        }
        if (screen.equals("myroute")) {
            printRoutes();
        }
    }

    /** The result code, routes and points that MyRouteConnector brings. */
    @SuppressWarnings("unchecked")
    private static void printRoutes() {
        ArrayList<FormItem> routes = new ArrayList<>();
        // requestGetReceives returns the answer xml; receiveGetList fills routes from it, and its
        // result is printed first.
        String xml = MyRouteConnector.getInstance().requestGetReceives(RuntimeEnvironment.getApplication());
        System.out.println("my route: " + MyRouteConnector.getInstance().receiveGetList(xml, routes));
        for (FormItem route : routes) {
            System.out.println(route.name + " / " + route.address + " / " + route.formatedDateTime);
            // A route's points sit under the map key receives; a route without that key prints no
            // points. seqNo, lat and lon are the keys MapInfo writes.
            for (FormItem point : (List<FormItem>) route.map.getOrDefault("receives", new ArrayList<FormItem>())) {
                System.out.println("  " + point.name + " / " + point.address + " / " + point.map.get("header") + " seqNo=" + point.map.get("seqNo")
                        + " lat=" + point.map.get("lat") + " lon=" + point.map.get("lon"));
            }
        }
    }

    /** Key and size (or null) of the car's images, then a signature saved. */
    private static void printCarImages(LicenseInfo car, String iccId, int index) {
        // Kept in the same order as images, so index i pairs a key prefix with its bitmap.
        String[] prefixes = {KeyNamePrefix.TopImage, KeyNamePrefix.IconImage, KeyNamePrefix.RemoteImage, KeyNamePrefix.SunroofImage};
        Bitmap[] images = {AmazonS3ImageManager.getTopImage(car), AmazonS3ImageManager.getIconImage(car),
                AmazonS3ImageManager.getRemoteImage(car), AmazonS3ImageManager.getSunroofImage(car)};
        for (int i = 0; i < images.length; i++) {
            // A missing image prints null instead of width x height, for example 640x480.
            System.out.println(AmazonS3ImageManager.getDownloadKeyName(prefixes[i], car) + ": "
                    + (images[i] == null ? "null" : images[i].getWidth() + "x" + images[i].getHeight()));
        }
        // A 60x20 all-black bitmap serves as the signature saved under iccId and index; the call's
        // result is printed.
        Bitmap signature = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLACK);
        System.out.println("saveSignatureImage: " + AmazonS3ImageManager.saveSignatureImage(iccId, index, signature));
    }

    /** AppMain's state from the input (see the README's examples). */
    private static void setState(Properties state) {
        // Qualifiers, such as a locale or orientation, must be set before any activity is built
        // for them to affect its resources.
        if (state.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(state.getProperty("qualifiers"));
        }
        // Every license.* entry becomes a LicenseInfo, ordered by key as text: license.1,
        // license.10, license.2.
        LicenseInfo[] licenses = state.stringPropertyNames().stream().filter(name -> name.startsWith("license.")).sorted()
                .map(name -> new LicenseInfo(attrs(state.getProperty(name)))).toArray(LicenseInfo[]::new);
        String userId = state.getProperty("user.id", "");
        // An absent or empty user.id leaves no signed-in user; otherwise the user holds all
        // licences in that order.
        AppMain.setGBookUser(userId.isEmpty() ? null : new GBookUser(userId, Arrays.asList(licenses)));
        // The first licence becomes current; when there is none, an empty LicenseInfo is used,
        // whose string getters return null.
        AppMain.setLicenseInfo(licenses.length > 0 ? licenses[0] : new LicenseInfo(new HashMap<>()));
        // newOldType defaults to 0; 1 marks a new registration.
        AppMain.setLatestResponsePublishVehicleOTP(new ResponsePublishVehicleOTP(state.getProperty("otp.newOldType", "0")));
        // Absent otp.* keys leave both fields null.
        AppMain.setResponseAuthenticateVehicleOtp(new ResponseAuthenticateVehicleOtp(state.getProperty("otp.serviceExpirationDate"), state.getProperty("otp.unitType")));
        // licenseKey.expired reads false unless its text is true, ignoring case.
        AppMain.setResponseCheckLicenseKey(new ResponseCheckLicenseKey(Boolean.parseBoolean(state.getProperty("licenseKey.expired")), state.getProperty("licenseKey.unitType")));
        // Set only when temp.id is given; otherwise AppMain's value is not touched.
        if (state.getProperty("temp.id") != null) {
            AppMain.setCustomerInfoTemporaryRegistrationInfo(new CustomerInfoTemporaryRegistrationInfo(state.getProperty("temp.id"), state.getProperty("temp.password")));
        }
        AppMain.setLoginId(state.getProperty("login.id"));
        AppMain.setLoginPassword(state.getProperty("login.password"));
    }

    /** "VIN=V1,CAR_ADMIN=U1" as a map. */
    private static Map<String, String> attrs(String list) {
        Map<String, String> attrs = new HashMap<>();
        // Pairs are split on commas, and each pair at its first '=', with both sides trimmed:
        // "VIN=V1, CAR_ADMIN=U1" gives VIN=V1 and CAR_ADMIN=U1, "K=a=b" maps K to a=b, and a
        // repeated key keeps its last value.
        for (String pair : list.split(",")) {
            attrs.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
        }
        return attrs;
    }

    private static void click(Activity activity, String text) {
        if (text.equals("back-key")) {
            // The back key is sent straight to the activity's onKeyDown as a single down event.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else if (!click(activity.getWindow().getDecorView(), text)) {
            // When nothing visible matches, the run ends with this exception instead of printing
            // an unchanged screen.
            throw new IllegalArgumentException("nothing shown is called " + text);
        }
    }

    private static boolean click(View view, String text) {
        // The search is depth-first in child order and stops at the first match; a hidden view
        // hides its whole subtree.
        if (!view.isShown()) {
            return false;
        }
        // Buttons match on exact text and images on content description; a missing description
        // compares as "null".
        if ((view instanceof Button && ((Button) view).getText().toString().equals(text))
                || (view instanceof ImageView && text.equals(String.valueOf(view.getContentDescription())))) {
            return view.performClick();
        }
        // Menu items match by title; performIdentifierAction's result says whether an item handled
        // the click.
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getTitle().toString().equals(text)) {
                    return menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                }
            }
        }
        // A Toolbar is also a ViewGroup, so when no menu title matches, its child views are still
        // searched.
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
        // Idling first lets posted work settle before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A finishing screen adds its result code to the title line, and its views are not
        // printed.
        System.out.println("== " + activity.getTitle() + (activity.isFinishing() ? " (closed, result " + shadowOf(activity).getResultCode() + ")" : ""));
        if (!activity.isFinishing()) {
            print(activity.getWindow().getDecorView());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be left from earlier, so it is printed only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        // peek leaves the intent queued, so the wait loop and a later print still see it.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started.toUri(0) + (started.hasExtra("formParams") ? " formParams=" + started.getBundleExtra("formParams") : ""));
        }
        // Broadcasts accumulate over the whole run, so the second print repeats those of the
        // first.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent broadcast : sent) {
            System.out.println("sent: " + broadcast.toUri(0) + " usageCodes=" + Arrays.toString(broadcast.getIntArrayExtra("usageCodes")));
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // Button is tested before TextView because Button extends TextView; empty texts and images
        // without a description print nothing.
        if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("(" + view.getContentDescription() + ")");
        }
        // Menu items print after the Toolbar's own line and before its children.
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
