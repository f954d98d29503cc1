/*
 * Shows a withdrawal description whose text and buttons depend on the current user's licenses, and
 * lets the user either leave or request service cancellation for the vehicle. resetControls binds
 * the views and calls getShowPattern. showScreen turns that pattern into a description key and
 * sets the visibility of the help area, the confirm button and the OK button. The confirm button
 * calls the cancellation connector: on an accepted result code, local user data is cleared and the
 * withdrawal_agree form opens; otherwise a dialog reports the code. Back, the up arrow and OK each
 * set result 104 and close the screen.
 */
package th.co.fenrano.smartGBOOK.launcher.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import me.co.tsp.lconnectme.R;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.data.I205022901Param;
import th.co.fenrano.smartGBOOK.launcher.form.DialogFactory;
import th.co.fenrano.smartGBOOK.launcher.form.FormItem;
import th.co.fenrano.smartGBOOK.launcher.lib.GbmoInterface;
import th.co.fenrano.smartGBOOK.launcher.localfunction.Connector.aws.DCMServiceCancellationConnector;
import th.co.fenrano.smartGBOOK.launcher.localfunction.MainThreadCallback;
import th.co.fenrano.smartGBOOK.launcher.net.LicenseInfo;
import th.co.fenrano.smartGBOOK.launcher.net.ServiceKey;
import th.co.fenrano.smartGBOOK.launcher.util.Log4z;

public class WithdrawalDescriptionActivity extends AppBarGooglePlayActivity {

    public static final String TAG = "APP_TAG_Withdrawal";

    /**
     * String keys passed from getShowPattern to showScreen. getShowPattern produces only A, C, D
     * and E, and showScreen sends A, like any unlisted value, to its default branch.
     */
    public static class WithdrawalShowPattern {
        private static final String WITHDRAWAL_PATTERN_A = "WITHDRAWAL_PATTERN_A";
        private static final String WITHDRAWAL_PATTERN_B = "WITHDRAWAL_PATTERN_B";
        private static final String WITHDRAWAL_PATTERN_C = "WITHDRAWAL_PATTERN_C";
        private static final String WITHDRAWAL_PATTERN_D = "WITHDRAWAL_PATTERN_D";
        private static final String WITHDRAWAL_PATTERN_E = "WITHDRAWAL_PATTERN_E";


    }

    private TextView mTextViewDescription = null;
	private ConstraintLayout mLayoutHelp = null;
    private Button mButtonConfirm = null;
    private Button mButtonOk = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only formId is read from the formParams bundle.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAction = bundle.getBundle("formParams").getString("formId");
        }

        super.onCreate(savedInstanceState);
    }

	@Override
    protected TextView customizeTitleBar() {
        Toolbar mtoolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        // Enables the up arrow with the back icon; pressing it lands in onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        return mtoolbar.findViewById(R.id.toolbar_title);
    }

	@Override
	public boolean onSupportNavigateUp()
	{
		// Result 104 is returned the same way as for Back and the OK button.
		setResult(104);
		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(104);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void resetControls() {

		Log4z.trace("###START");

		mTextViewDescription = findViewById(R.id.tv_withdrawal_description);
		mLayoutHelp = findViewById(R.id.withdrawal_description_help_area);
		mButtonConfirm = findViewById(R.id.btn_withdrawal_description_next);
        mButtonOk = findViewById(R.id.btn_withdrawal_description_ok);
        // The help icon needs no field because its only role here is to route clicks to onClick.
        ImageView mIconHelp = findViewById(R.id.iv_withdrawal_help_icon);

        mIconHelp.setOnClickListener(this);
        mButtonConfirm.setOnClickListener(this);
        mButtonOk.setOnClickListener(this);

		// The pattern is recomputed from the current user's license list each time the controls
		// are reset.
		showScreen(getShowPattern());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
        String url;
		if(view.getId() == R.id.iv_withdrawal_help_icon) {
			// Service key "36-12108" holds one URL per language: URL1 when the app language code
			// is "EN", URL2 for any other code.
			if (AppMain.getAppLanguageCode().equals("EN")) {
				url = ServiceKey.getInstance().getServiceKeyAttr("36-12108", "URL1");
			} else {
				url = ServiceKey.getInstance().getServiceKeyAttr("36-12108", "URL2");
			}

            browse(url);
		}
        else if (view.getId() == R.id.btn_withdrawal_description_next) {
		    // Confirm does not close the screen; the cancellation callbacks decide what follows.
		    callDCMServiceCancellation();
        } else if (view.getId() == R.id.btn_withdrawal_description_ok) {
            setResult(104);
            finish();

        }
	}

    private void callDCMServiceCancellation() {

        // The progress dialog opens before the request, and each callback path calls stopDialog
        // before showing anything else.
        showDialog();

        // The VIN of the license held by AppMain and the fixed kind "3" are the only request
        // inputs.
        String vin = AppMain.getLicenseInfo().getVin();
        String dpKind = "3";

        DCMServiceCancellationConnector.ifCallMethod(vin, dpKind, getApplicationContext(), new MainThreadCallback() {

            @Override
            public void onFail(Exception ex, JsonObject callBackObj) {

                String errorMessage = "";
                Log.e(TAG, "DCMServiceCancellationConnectorAPI error : " + ex.toString());

                stopDialog();

                // A failure body carrying a resultCode shows that code inside the system-error
                // message; without one, the failure is reported as a network error.
                if (callBackObj != null && callBackObj.has("resultCode")) {
                    String resultCode = callBackObj.get("resultCode").getAsString();

                    errorMessage = getString(R.string.dlg_if_prc_AWS_IF_SYSTEM_ERROR, resultCode);
                    DialogFactory.show(WithdrawalDescriptionActivity.this, DialogFactory.DialogType.ERROR, R.string.dlg_if_title_error, 0, 0, errorMessage, null);
                } else {
                    DialogFactory.show(WithdrawalDescriptionActivity.this, DialogFactory.DialogType.ERROR, R.string.sgm_err_net_failed, null);
                }

            }

            @Override
            public void onSuccess(JsonObject response) throws IOException {

                Gson gson = new Gson();
                // Gson maps the JSON response onto I205022901Param so that its result code can be
                // compared.
                I205022901Param responseParam = gson.fromJson(response, I205022901Param.class);

                stopDialog();

                // Three result codes count as success. Any of them deletes the temporary user data
                // file, saves auto-login as (false, false) and clears the AppMain cache before
                // moving to the withdrawal_agree form.
                if(TextUtils.equals(responseParam.getResultCode(), "000205022901") || TextUtils.equals(responseParam.getResultCode(), "007205022901")|| TextUtils.equals(responseParam.getResultCode(), "008205022901")) {

                    deleteUserTempDataFile();
                    saveAutoLoginFlagToPreference(false, false);
                    AppMain.clearCache();

                    gotoNextForm(new FormItem("withdrawal_agree"));
                } else {
                    Log.e(TAG, "DCMServiceCancellationConnectorAPI not success : " + responseParam.getResultCode());
                    // This raw text is shown only for codes that the switch below does not list;
                    // listed codes replace it with a localized message.
                    String errorMessage = "DCMServiceCancellationConnectorAPI not success : " + responseParam.getResultCode();
                    int resTitle = 0;

                    String resultCode = responseParam.getResultCode();

                    // Codes whose first three digits are 002 or 003 share one notice, and 001 has
                    // its own. Codes starting 004, 005, 006 or 009 share an error message that
                    // includes the code; any other code keeps title 0.
                    switch (resultCode) {
                        case "003205022901":
                        case "002205022901":
                            resTitle = R.string.dlg_if_title_notice;
                            errorMessage = getString(R.string.dlg_if_prc_002205022901);
                            break;
                        case "001205022901":
                            resTitle = R.string.dlg_if_title_notice;
                            errorMessage = getString(R.string.dlg_if_prc_001205022901);
                            break;
                        case "006205022901":
                        case "005205022901":
                        case "004205022901":
                        case "009205022901":
                            resTitle = R.string.dlg_if_title_error;
                            errorMessage = getString(R.string.dlg_if_prc_004205022901, responseParam.getResultCode());
                            break;
                            default:
                                break;
                    }

                    // Every non-success code, including the error group, is shown through an
                    // INFORMATION dialog with the title chosen above.
                    DialogFactory.show(WithdrawalDescriptionActivity.this, DialogFactory.DialogType.INFORMATION, resTitle, 0, 0, errorMessage, null);
                }

            }

        });
    }

    private void showScreen(String showPattern) {
        String displayText = "";

        // B, C and D show text "36-M01-2" with the confirm button, and E shows "36-M01-1" with the
        // confirm button. A or any other value shows "36-M01-3" with the help area and the OK
        // button instead of confirm.
        switch (showPattern) {
            case WithdrawalShowPattern.WITHDRAWAL_PATTERN_B:
            case WithdrawalShowPattern.WITHDRAWAL_PATTERN_C:
            case WithdrawalShowPattern.WITHDRAWAL_PATTERN_D:
                displayText = GbmoInterface.getWithdrawalDescription("36-M01-2");

                mLayoutHelp.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonOk.setVisibility(View.GONE);
                break;
            case WithdrawalShowPattern.WITHDRAWAL_PATTERN_E:
                displayText = GbmoInterface.getWithdrawalDescription("36-M01-1");

                mLayoutHelp.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonOk.setVisibility(View.GONE);
                break;
            default:
                displayText = GbmoInterface.getWithdrawalDescription("36-M01-3");

                mLayoutHelp.setVisibility(View.VISIBLE);
                mButtonConfirm.setVisibility(View.GONE);
                mButtonOk.setVisibility(View.VISIBLE);
                break;
        }

        mTextViewDescription.setText(displayText);
    }

    private String getShowPattern() {
        String pattern = WithdrawalShowPattern.WITHDRAWAL_PATTERN_A;
        boolean carAdminExist = false;
        boolean isLicenseValid;

        // The current user is dereferenced without a check, so it must be present. A null or empty
        // license list gives pattern E without looking at any license.
        List<LicenseInfo> licenseList = AppMain.getGBookUser().getLicenseList();
        isLicenseValid = licenseList != null && AppMain.getGBookUser().getLicenseList().size() >= 1;

        if (isLicenseValid) {

            // Only licenses whose car admin equals the current user id matter. Such a license with
            // vehicle kind 3 and a status other than "7" or "9" returns A at once, even if an
            // earlier license already matched; any other such license sets carAdminExist. For
            // example, one admin license of kind 3 with status "1" gives A, the same license with
            // status "7" gives C, and a list where the user administers none gives D.
            for (LicenseInfo licenseInfo : AppMain.getGBookUser().getLicenseList()) {
                if (!TextUtils.isEmpty(licenseInfo.getCarAdmin()) && TextUtils.equals(licenseInfo.getCarAdmin(), AppMain.getGBookUser().getUserId()) && (licenseInfo.getVehicleKind() != 3 || licenseInfo.getStatus().equals("7") || licenseInfo.getStatus().equals("9"))) {

                    carAdminExist = true;
                }
                else if (!TextUtils.isEmpty(licenseInfo.getCarAdmin()) && TextUtils.equals(licenseInfo.getCarAdmin(), AppMain.getGBookUser().getUserId()) && licenseInfo.getVehicleKind() == 3 && !(licenseInfo.getStatus().equals("7") || licenseInfo.getStatus().equals("9"))) {
                    return WithdrawalShowPattern.WITHDRAWAL_PATTERN_A;
                }
            }

            if (carAdminExist)
                pattern = WithdrawalShowPattern.WITHDRAWAL_PATTERN_C;
            else
                pattern = WithdrawalShowPattern.WITHDRAWAL_PATTERN_D;

        } else {
            pattern = WithdrawalShowPattern.WITHDRAWAL_PATTERN_E;
        }

		return pattern;
	}

}
