/*
 * Keeps process-wide state in static fields of the Application. onCreate loads the server URL and
 * storage keys from assets/settings.properties and installs a cookie store. Lifecycle callbacks
 * track the front activity. Screens store and read the signed-in user, licence, registration
 * responses and login credentials through the static accessors. getApp, getAppLanguageCode and
 * clearCache dereference app, so they need onCreate to have run. Everything is held only in memory
 * and lasts as long as the process.
 */
package th.co.fenrano.smartGBOOK.launcher;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Locale;
import java.util.Properties;

import th.co.fenrano.smartGBOOK.launcher.data.CustomerInfoTemporaryRegistrationInfo;
import th.co.fenrano.smartGBOOK.launcher.data.GBookUser;
import th.co.fenrano.smartGBOOK.launcher.data.ResponseAuthenticateVehicleOtp;
import th.co.fenrano.smartGBOOK.launcher.data.ResponseCheckLicenseKey;
import th.co.fenrano.smartGBOOK.launcher.data.ResponsePublishVehicleOTP;
import th.co.fenrano.smartGBOOK.launcher.net.LicenseInfo;
import th.co.fenrano.smartGBOOK.launcher.util.Utility;

/**
 * The application: holds the state that the screens share (the signed-in user, the responses of
 * the registration steps, the login id and password) and the settings of assets/settings.properties.
 */
public class AppMain extends Application implements Application.ActivityLifecycleCallbacks {

    /** Address of the telematics server (interfaces are posted to this URL + interface id). */
    public static String serverUrl;
    /**
     * Read in onCreate from the s3.* keys of settings.properties; each stays null when its key is
     * absent.
     */
    public static String amazonS3accessKeyDownload;
    public static String amazonS3secretAccessKeyDownload;
    public static String amazonS3accessKeyUpload;
    public static String amazonS3secretAccessKeyUpload;

    /**
     * Null until onCreate runs; static methods that use it throw NullPointerException before then.
     */
    private static AppMain app;
    /**
     * Most recently resumed activity, cleared on its destruction so a destroyed screen is not
     * handed out.
     */
    private static Activity activity;

    /**
     * Set only through the setters below; the objects start null (loginType 0), and nothing in
     * this class resets them.
     */
    private static GBookUser gBookUser;
    private static LicenseInfo licenseInfo;
    private static ResponsePublishVehicleOTP latestResponsePublishVehicleOTP;
    private static ResponseAuthenticateVehicleOtp responseAuthenticateVehicleOtp;
    private static ResponseCheckLicenseKey responseCheckLicenseKey;
    private static CustomerInfoTemporaryRegistrationInfo customerInfoTemporaryRegistrationInfo;
    private static String loginId;
    private static String loginPassword;
    private static String beforeLoginId;
    private static int loginType;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Registered before any activity is created, so tracking starts with the first screen.
        registerActivityLifecycleCallbacks(this);
        // the sign-in session of the server is kept as a cookie
        CookieHandler.setDefault(new CookieManager());

        // Properties.getProperty returns null for a missing key, so an absent setting leaves its
        // field null.
        Properties settings = Utility.loadAssetProperties(this, "settings.properties");
        serverUrl = settings.getProperty("server.url");
        amazonS3accessKeyDownload = settings.getProperty("s3.accessKeyDownload");
        amazonS3secretAccessKeyDownload = settings.getProperty("s3.secretAccessKeyDownload");
        amazonS3accessKeyUpload = settings.getProperty("s3.accessKeyUpload");
        amazonS3secretAccessKeyUpload = settings.getProperty("s3.secretAccessKeyUpload");
    }

    public static AppMain getApp() {
        return app;
    }

    /** The screen in front. */
    public static Activity getActivity() {
        return activity;
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        // Each resume overwrites it, so it stays on the last resumed screen even after that screen
        // pauses.
        activity = resumed;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        // Clears only when the tracked screen itself is destroyed: after A then B resume,
        // destroying A keeps B.
        if (activity == destroyed) {
            activity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity started) {}

    @Override
    public void onActivityPaused(Activity paused) {}

    @Override
    public void onActivityStopped(Activity stopped) {}

    @Override
    public void onActivitySaveInstanceState(Activity saved, Bundle outState) {}

    /** Upper-case language code of the app's locale, e.g. "EN". */
    public static String getAppLanguageCode() {
        // Takes the first locale of the configuration, e.g. English gives "en" and then "EN";
        // Locale.US keeps the upper-casing independent of the device locale, so "i" never becomes
        // a dotted capital.
        return app.getResources().getConfiguration().getLocales().get(0).getLanguage().toUpperCase(Locale.US);
    }

    /** Deletes the files of the app's cache folder. */
    public static void clearCache() {
        // listFiles returns null when the folder cannot be read, which the check skips. Only
        // top-level entries are deleted, and File.delete does not remove a non-empty subfolder, so
        // such folders remain.
        File[] files = app.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static GBookUser getGBookUser() {
        return gBookUser;
    }

    public static void setGBookUser(GBookUser user) {
        gBookUser = user;
    }

    /** The licence (vehicle) in use. */
    public static LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    /**
     * AppBarGooglePlayActivity.loginLiCmn sets this after sign-in to the user's first licence, or
     * to one with no attributes when the user has none.
     */
    public static void setLicenseInfo(LicenseInfo license) {
        licenseInfo = license;
    }

    public static ResponsePublishVehicleOTP getLatestResponsePublishVehicleOTP() {
        return latestResponsePublishVehicleOTP;
    }

    public static void setLatestResponsePublishVehicleOTP(ResponsePublishVehicleOTP response) {
        latestResponsePublishVehicleOTP = response;
    }

    public static ResponseAuthenticateVehicleOtp getResponseAuthenticateVehicleOtp() {
        return responseAuthenticateVehicleOtp;
    }

    public static void setResponseAuthenticateVehicleOtp(ResponseAuthenticateVehicleOtp response) {
        responseAuthenticateVehicleOtp = response;
    }

    public static ResponseCheckLicenseKey getResponseCheckLicenseKey() {
        return responseCheckLicenseKey;
    }

    public static void setResponseCheckLicenseKey(ResponseCheckLicenseKey response) {
        responseCheckLicenseKey = response;
    }

    public static CustomerInfoTemporaryRegistrationInfo getCustomerInfoTemporaryRegistrationInfo() {
        return customerInfoTemporaryRegistrationInfo;
    }

    public static void setCustomerInfoTemporaryRegistrationInfo(CustomerInfoTemporaryRegistrationInfo info) {
        customerInfoTemporaryRegistrationInfo = info;
    }

    public static String getLoginId() {
        return loginId;
    }

    public static void setLoginId(String id) {
        // Kept as given, with no check, so a null or empty id is stored as is.
        loginId = id;
    }

    public static String getLoginPassword() {
        return loginPassword;
    }

    public static void setLoginPassword(String password) {
        // Held in memory next to the login id; loginLiCmn sets both together on a successful
        // sign-in.
        loginPassword = password;
    }

    public static int getLoginType() {
        return loginType;
    }

    public static void setLoginType(int type) {
        loginType = type;
    }

    public static void setBeforeLoginId(String id) {
        beforeLoginId = id;
    }
}
