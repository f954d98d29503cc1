package th.co.fenrano.smartGBOOK.launcher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.co.tsp.lconnectme.R;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.data.GBookUser;
import th.co.fenrano.smartGBOOK.launcher.form.DialogFactory;
import th.co.fenrano.smartGBOOK.launcher.form.FormItem;
import th.co.fenrano.smartGBOOK.launcher.net.HttpConnector;
import th.co.fenrano.smartGBOOK.launcher.net.LicenseInfo;
import th.co.fenrano.smartGBOOK.launcher.util.Log4z;

/**
 * Base of the launcher's forms: shows the layout of form mAction with its title bar, and holds
 * what the forms share (sign-in, preferences, dialogs, opening the next form). A form without a
 * class of its own (withdrawal_agree) is shown by this class itself.
 */
public class AppBarGooglePlayActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String PREFERENCES = "launcher";
    public static final String PREF_AUTO_LOGIN = "AUTO_LOGIN_FLAG";
    /** File (in the app's files) that keeps the user's temporary data. */
    public static final String USER_TEMP_DATA_FILE = "user_temp_data";
    /** RES_CD of a successful sign-in. */
    private static final String LOGIN_OK = "0001....0000";

    protected String mAction;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mAction == null) {
            mAction = getIntent().getBundleExtra("formParams").getString("formId");
        }
        setContentView(ActivityFactory.getInstance().getLayoutId(mAction));
        TextView title = customizeTitleBar();
        if (title != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            title.setText(getTitle());
        }
        resetControls();
    }

    /** Sets up the form's tool bar; returns its title view, or null when the form has none. */
    protected TextView customizeTitleBar() {
        return null;
    }

    /** Finds the form's views and shows their state. */
    protected void resetControls() {
    }

    @Override
    public void onClick(View view) {
    }

    protected void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Signs in through interface ifId. Success keeps the login id, password and user (with its
     * licences, the first one in use, or one without attributes when it has none) in AppMain and, with finishOnSuccess, closes activity; a
     * refusal or a network failure shows an error dialog on activity.
     */
    protected void loginLiCmn(String userId, String password, boolean showProgress, String ifId, Activity activity, boolean finishOnSuccess) {
        if (showProgress) {
            showDialog();
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><SMGBML><COMMON></COMMON><LOGIN><USR_ID>"
                + TextUtils.htmlEncode(userId == null ? "" : userId) + "</USR_ID><USR_PW>"
                + TextUtils.htmlEncode(password == null ? "" : password) + "</USR_PW></LOGIN></SMGBML>";
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            StringBuilder sb = new StringBuilder();
            int result = HttpConnector.getInstance().requestXml(sb, ifId, xml, activity);
            GBookUser user = result == HttpConnector.RESULT_OK ? parseLoginUser(sb.toString()) : null;
            main.post(() -> {
                stopDialog();
                if (user != null) {
                    AppMain.setLoginId(userId);
                    AppMain.setLoginPassword(password);
                    AppMain.setGBookUser(user);
                    AppMain.setLicenseInfo(user.getLicenseList().isEmpty() ? new LicenseInfo(new HashMap<>()) : user.getLicenseList().get(0));
                    if (finishOnSuccess) {
                        activity.finish();
                    }
                } else {
                    DialogFactory.show(activity, DialogFactory.DialogType.ERROR,
                            result == HttpConnector.RESULT_NETWORK_ERROR ? R.string.sgm_err_net_failed : R.string.sgm_err_login_failed, null);
                }
            });
        }).start();
    }

    /** The user of a sign-in answer (USR_ID and its LCNS_INF licences), or null when it was refused. */
    private static GBookUser parseLoginUser(String xml) {
        String resultCode = null;
        String userId = null;
        List<LicenseInfo> licenses = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("RES_CD")) {
                    resultCode = parser.nextText();
                } else if (parser.getName().equals("USR_ID")) {
                    userId = parser.nextText();
                } else if (parser.getName().equals("LCNS_INF")) {
                    Map<String, String> attrs = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    licenses.add(new LicenseInfo(attrs));
                }
            }
        } catch (Exception e) {
            Log4z.fatal(e, "loginLiCmn");
            return null;
        }
        return resultCode != null && resultCode.matches(LOGIN_OK) ? new GBookUser(userId, licenses) : null;
    }

    /** Stores the auto-login flag; sync writes it at once, else in the background. */
    protected void saveAutoLoginFlagToPreference(boolean autoLogin, boolean sync) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putBoolean(PREF_AUTO_LOGIN, autoLogin);
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    protected void browse(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    protected void showDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.sgm_progress), true);
        }
    }

    protected void stopDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected void deleteUserTempDataFile() {
        deleteFile(USER_TEMP_DATA_FILE);
    }

    protected void gotoNextForm(FormItem item) {
        ActivityFactory.getInstance().gotoNextForm(this, ActivityFactory.getInstance().prepareNextFormParams(item));
    }
}
