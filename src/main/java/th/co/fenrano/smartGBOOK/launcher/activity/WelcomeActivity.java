/*
 * Builds the welcome screen shown after the member OTP, PIN entry, service setting, service
 * information and license confirmation screens. A static gotoWelcome call packs the previous
 * screen's code, an owner flag and, for the service-information case, a display pattern into the
 * form parameters, then opens the screen through ActivityFactory. onCreate copies those parameters
 * into fields. resetControls then combines them with session state held by AppMain (logged-in
 * user, vehicle OTP responses, expiration or license data) to pick one welcome message and decide
 * which of the OK, Later and Pay Now buttons show. Each button handled here starts a login through
 * loginLiCmn, and Pay Now differs from the other two only in the login type it sets first.
 */
package th.co.fenrano.smartGBOOK.launcher.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import me.co.tsp.lconnectme.R;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.form.FormItem;
import th.co.fenrano.smartGBOOK.launcher.util.Log4z;
import th.co.fenrano.smartGBOOK.launcher.util.Utility;

public class WelcomeActivity extends AppBarGooglePlayActivity {
    /**
     * Key under which gotoWelcome stores the previous-screen code in the form parameters. onCreate
     * reads it back with a default of 0, which matches none of the cases in resetControls, so the
     * message and buttons then stay as the layout defines them.
     */
    public static final String PARAM_PREV_ACTION = "PARAM_PREV_ACTION";
    // PARAM_PREV_ACTION ----- 1=Member OTP Screen
    // PARAM_PREV_ACTION ----- 2=Enter PIN Screen
	// PARAM_PREV_ACTION ----- 3=Service Setting Screen
    // PARAM_PREV_ACTION ----- 4=Service Information Screen
    // PARAM_PREV_ACTION ----- 5=License Confirmation Screen
    public static final int PREV_ACTION_MEMBER_OTP = 1;
    public static final int PREV_ACTION_ENTER_PIN = 2;
	public static final int PREV_ACTION_SERVICE_SETTING = 3;
    public static final int PREV_ACTION_SERVICE_INFORMATION = 4;
    public static final int PREV_ACTION_LICENSE_CONFIRMATION = 5;

	private TextView mTextViewWelcomeMessage = null;
	Button mButtonOk = null;
	Button mButtonLater = null;
	Button mButtonPayNow = null;

	/**
	 * Previous-screen code, one of the PREV_ACTION_* values; it selects the top-level branch in
	 * resetControls.
	 */
	private int prevAction;
    /**
     * Decides where expiration and unit type come from: the vehicle OTP authentication response
     * when true, the license key check response when false.
     */
    private boolean isOwner = true;
    /**
     * Non-zero only when gotoWelcome was given PREV_ACTION_SERVICE_INFORMATION together with a
     * pattern; resetControls reacts to 1 and 2 and treats any other value like 0.
     */
    private int serviceInfoDisplayPattern = 0;

	/**
	 * Opens the welcome screen without a display pattern, so onCreate reads the pattern as 0.
	 */
	public static void gotoWelcome(int prevAction, boolean isOwner){
		Bundle nextFormBundle = ActivityFactory.getInstance().prepareNextFormParams(new FormItem("welcome"));
		nextFormBundle.putInt(PARAM_PREV_ACTION, prevAction);
        nextFormBundle.putBoolean("param_is_owner", isOwner);

		ActivityFactory.getInstance().gotoNextForm(
				AppMain.getActivity(),
				nextFormBundle
		);
	}

    /**
     * Same as the two-argument form, but the pattern is stored only when prevAction is
     * PREV_ACTION_SERVICE_INFORMATION; for example (1, true, 2) still arrives with pattern 0.
     */
    public static void gotoWelcome(int prevAction, boolean isOwner, int serviceInfoDisplayPattern){
        Bundle nextFormBundle = ActivityFactory.getInstance().prepareNextFormParams(new FormItem("welcome"));
        nextFormBundle.putInt(PARAM_PREV_ACTION, prevAction);
        nextFormBundle.putBoolean("param_is_owner", isOwner);

        if (prevAction == PREV_ACTION_SERVICE_INFORMATION) {
            nextFormBundle.putInt("PARAM_SERVICE_INFORMATION_DISPLAY_PATTERN", serviceInfoDisplayPattern);
        }

        ActivityFactory.getInstance().gotoNextForm(
                AppMain.getActivity(),
                nextFormBundle
        );
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // All values come from the nested formParams bundle; missing keys fall back to 0, true and
        // 0, and without any extras the field initialisers stay in force.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
			prevAction = bundle.getBundle("formParams").getInt(PARAM_PREV_ACTION, 0);
            isOwner = bundle.getBundle("formParams").getBoolean("param_is_owner", true);
            serviceInfoDisplayPattern = bundle.getBundle("formParams").getInt("PARAM_SERVICE_INFORMATION_DISPLAY_PATTERN", 0);
            mAction = bundle.getBundle("formParams").getString("formId");
        }

        // The fields are filled before super.onCreate, so any work the base class does during
        // creation already sees them.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected TextView customizeTitleBar() {
        // Installs the layout's toolbar as the action bar and hands its title view back to the
        // caller.
        Toolbar mtoolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        return mtoolbar.findViewById(R.id.toolbar_title);
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        // Back is consumed without any action, so it does not close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
	protected void resetControls() {

		Log4z.trace("###START");
		
		super.resetControls();

		// Views are looked up again on each call, and the activity is the click listener for all
		// three buttons, which routes presses to onClick.
		mTextViewWelcomeMessage = findViewById(R.id.tv_welcome_message);
		mButtonOk = findViewById(R.id.btn_welcome_ok);
		mButtonLater = findViewById(R.id.btn_welcome_later);
		mButtonPayNow = findViewById(R.id.btn_welcome_pay_now);

        mButtonOk.setOnClickListener(this);
        mButtonLater.setOnClickListener(this);
        mButtonPayNow.setOnClickListener(this);

		// create local parameter
        // user state
        boolean isUserGuest = false;
        // A session counts as a guest when there is no user object or its user id is empty.
        if (null != AppMain.getGBookUser()
                && !TextUtils.isEmpty(AppMain.getGBookUser().getUserId())) {
            isUserGuest = false;
        } else {
            isUserGuest = true;
        }

        // vehicle otp state
        boolean isNewRegistration = false;
        // A new registration means the latest vehicle OTP publish response exists and its new/old
        // type equals "1".
        if (null != AppMain.getLatestResponsePublishVehicleOTP()
                && AppMain.getLatestResponsePublishVehicleOTP().getNewOldType().equals("1")) {
            isNewRegistration = true;
        } else {
            isNewRegistration = false;
        }

        // expire state
        boolean serviceExpired = false;
        // For an owner, a new registration is always treated as expired, and an existing one is
        // expired only when a non-empty expiration date lies in the past. For a non-owner, the
        // license key check response decides.
        if (isOwner) {
            String serviceExpirationDate = AppMain.getResponseAuthenticateVehicleOtp().getServiceExpirationDate();
            if (!isNewRegistration) {
                if (!TextUtils.isEmpty(serviceExpirationDate)) {
                    long current_date_time = System.currentTimeMillis();

                    // When the date contains exactly one dot, everything from the dot up to the
                    // last character is dropped; for example "2030-01-01T00:00:00.123Z" becomes
                    // "2030-01-01T00:00:00Z" before it is parsed as UTC.
                    String[] nanoSecond = serviceExpirationDate.split("\\.");
                    if (nanoSecond.length == 2) {
                        serviceExpirationDate = nanoSecond[0] + nanoSecond[1].substring(nanoSecond[1].length() - 1);
                    }

                    long dateExpire = Utility.parseTimeMillis(serviceExpirationDate, "UTC");
                    // A negative difference means the expiration instant is already past; a
                    // difference of zero counts as not expired.
                    long diff = dateExpire - current_date_time;
                    if (diff < 0) {
                        serviceExpired = true;
                    } else {
                        serviceExpired = false;
                    }
                } else {
                    serviceExpired = false;
                }
            } else {
                serviceExpired = true;
            }
        } else {
            serviceExpired = AppMain.getResponseCheckLicenseKey().isLicenseExpired();
        }

        // Each branch sets the message text and the visibility of the three buttons. Where the
        // message is b or e, OK is made INVISIBLE (keeping its space) and Later and Pay Now are
        // shown; every other result shows OK alone.
        switch (prevAction) {
            case PREV_ACTION_MEMBER_OTP:
            case PREV_ACTION_SERVICE_INFORMATION:
                // Service information with pattern 1 goes straight to message c without looking at
                // the unit type.
                if (prevAction == PREV_ACTION_SERVICE_INFORMATION && serviceInfoDisplayPattern == 1) {
                    mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_c);

                    mButtonOk.setVisibility(View.VISIBLE);
                    mButtonLater.setVisibility(View.GONE);
                    mButtonPayNow.setVisibility(View.GONE);
                    break;
                }
                // The unit type comes from the same source as the expiration: the OTP
                // authentication response for an owner, the license key check otherwise.
                String vehicleKindStr;
                if (isOwner) {
                    vehicleKindStr = AppMain.getResponseAuthenticateVehicleOtp().getUnitType();
                } else {
                    vehicleKindStr = AppMain.getResponseCheckLicenseKey().getUnitType();
                }
                if (vehicleKindStr != null) {
                    // Integer.parseInt requires the unit type to be a decimal integer string.
                    int vehicleKind = Integer.parseInt(vehicleKindStr);
                    switch (vehicleKind) {
                        // A non-owner with unit type 3 matches no inner branch, so the text and
                        // buttons keep their layout state.
                        case 3:
                            // only the owner gets a message for this unit type
                            if (isOwner) {
                                if (!serviceExpired) {
                                    mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_a);

                                    mButtonOk.setVisibility(View.VISIBLE);
                                    mButtonLater.setVisibility(View.GONE);
                                    mButtonPayNow.setVisibility(View.GONE);
                                } else {
                                    mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_b);

                                    mButtonOk.setVisibility(View.INVISIBLE);
                                    mButtonLater.setVisibility(View.VISIBLE);
                                    mButtonPayNow.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case 11:
                            mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_j);

                            mButtonOk.setVisibility(View.VISIBLE);
                            mButtonLater.setVisibility(View.GONE);
                            mButtonPayNow.setVisibility(View.GONE);
                            break;
                        default:
                            // Pattern 2 can only arrive with PREV_ACTION_SERVICE_INFORMATION,
                            // because gotoWelcome stores the pattern for no other code.
                            if (serviceInfoDisplayPattern == 2) {
                                mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_b);

                                mButtonOk.setVisibility(View.INVISIBLE);
                                mButtonLater.setVisibility(View.VISIBLE);
                                mButtonPayNow.setVisibility(View.VISIBLE);
                            } else {
                                mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_k);

                                mButtonOk.setVisibility(View.VISIBLE);
                                mButtonLater.setVisibility(View.GONE);
                                mButtonPayNow.setVisibility(View.GONE);
                            }
                            break;
                    }
                } else {
                    // vehicleKind is null
                    if (serviceInfoDisplayPattern == 2) {
                        mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_b);

                        mButtonOk.setVisibility(View.INVISIBLE);
                        mButtonLater.setVisibility(View.VISIBLE);
                        mButtonPayNow.setVisibility(View.VISIBLE);
                    } else {
                        mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_k);

                        mButtonOk.setVisibility(View.VISIBLE);
                        mButtonLater.setVisibility(View.GONE);
                        mButtonPayNow.setVisibility(View.GONE);
                    }
                }
                break;

            // Guests and newly registered users get message d, or e when expired; only a logged-in
            // user with an existing registration gets a, or b when expired.
            case PREV_ACTION_ENTER_PIN:
                if (isUserGuest) {
                    if (isNewRegistration) {
                        if (!serviceExpired) {
                            mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_d);

                            mButtonOk.setVisibility(View.VISIBLE);
                            mButtonLater.setVisibility(View.GONE);
                            mButtonPayNow.setVisibility(View.GONE);
                        } else {
                            mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_e);

                            mButtonOk.setVisibility(View.INVISIBLE);
                            mButtonLater.setVisibility(View.VISIBLE);
                            mButtonPayNow.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!serviceExpired) {
                            mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_d);

                            mButtonOk.setVisibility(View.VISIBLE);
                            mButtonLater.setVisibility(View.GONE);
                            mButtonPayNow.setVisibility(View.GONE);
                        } else {
                            mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_e);

                            mButtonOk.setVisibility(View.INVISIBLE);
                            mButtonLater.setVisibility(View.VISIBLE);
                            mButtonPayNow.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (isNewRegistration) {
                        if (!serviceExpired) {
                            mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_d);

                            mButtonOk.setVisibility(View.VISIBLE);
                            mButtonLater.setVisibility(View.GONE);
                            mButtonPayNow.setVisibility(View.GONE);
                        } else {
                            mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_e);

                            mButtonOk.setVisibility(View.INVISIBLE);
                            mButtonLater.setVisibility(View.VISIBLE);
                            mButtonPayNow.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!serviceExpired) {
                            mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_a);

                            mButtonOk.setVisibility(View.VISIBLE);
                            mButtonLater.setVisibility(View.GONE);
                            mButtonPayNow.setVisibility(View.GONE);
                        } else {
                            mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_b);

                            mButtonOk.setVisibility(View.INVISIBLE);
                            mButtonLater.setVisibility(View.VISIBLE);
                            mButtonPayNow.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            // Every outcome here shows OK alone. Guest versus logged-in picks the pair h/i or f/g,
            // and expiration picks the second message of the pair.
            case PREV_ACTION_SERVICE_SETTING:
                if (isUserGuest) {
                    if (!serviceExpired) {
                        mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_h);

                        mButtonOk.setVisibility(View.VISIBLE);
                        mButtonLater.setVisibility(View.GONE);
                        mButtonPayNow.setVisibility(View.GONE);
                    } else {
                        mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_i);

                        mButtonOk.setVisibility(View.VISIBLE);
                        mButtonLater.setVisibility(View.GONE);
                        mButtonPayNow.setVisibility(View.GONE);
                    }
                } else {
                    if (!serviceExpired) {
                        mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_f);

                        mButtonOk.setVisibility(View.VISIBLE);
                        mButtonLater.setVisibility(View.GONE);
                        mButtonPayNow.setVisibility(View.GONE);
                    } else {
                        mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_g);

                        mButtonOk.setVisibility(View.VISIBLE);
                        mButtonLater.setVisibility(View.GONE);
                        mButtonPayNow.setVisibility(View.GONE);
                    }
                }
                break;

            // License confirmation ignores the user, registration and expiration state computed
            // above.
            case PREV_ACTION_LICENSE_CONFIRMATION:
                mTextViewWelcomeMessage.setText(R.string.sgm_welcome_message_l);

                mButtonOk.setVisibility(View.VISIBLE);
                mButtonLater.setVisibility(View.GONE);
                mButtonPayNow.setVisibility(View.GONE);
                break;
        }
	}

	@Override
	public void onClick(View view) {
		// OK and Later run the same login. Pay Now repeats it with login type 170 instead of 10,
		// and any other view is passed to the base class.
		boolean isUserGuest = false;
		String userIdForLogin = null;
		String passwordForLogin = null;

		if(view.getId() == R.id.btn_welcome_ok ||
				view.getId() == R.id.btn_welcome_later) {

			// user state
			if (null != AppMain.getGBookUser()
					&& !TextUtils.isEmpty(AppMain.getGBookUser().getUserId())) {
				isUserGuest = false;
			} else {
				isUserGuest = true;
			}

			// <auto login flag process>
			if (isUserGuest) {
				// Guest user
				if (null == AppMain.getCustomerInfoTemporaryRegistrationInfo()) {
					// A guest with no temporary registration info logs in with a null id and
					// password.
					userIdForLogin = null;
					passwordForLogin = null;
				} else {
					// Otherwise the guest logs in with the temporary registration id and password.
					userIdForLogin = AppMain.getCustomerInfoTemporaryRegistrationInfo().getUserID();
					passwordForLogin = AppMain.getCustomerInfoTemporaryRegistrationInfo().getUserPW();
				}
				// Only the guest path saves the auto-login preference, as (true, false), before
				// the login starts.
				saveAutoLoginFlagToPreference(true, false);
			} else {
				// Login user
				userIdForLogin = AppMain.getLoginId();
				// A logged-in user reuses the login id and password already held by AppMain.
				passwordForLogin = AppMain.getLoginPassword();
			}
			// Login type 10 and the id about to be used are stored in AppMain before loginLiCmn is
			// called.
			AppMain.setLoginType(10);
			AppMain.setBeforeLoginId(userIdForLogin);

			loginLiCmn(userIdForLogin, passwordForLogin, true, "xx-LI-001", this, true);

			hideKeyboard();
		} else if (view.getId() == R.id.btn_welcome_pay_now) {
			// user state
			if (null != AppMain.getGBookUser()
					&& !TextUtils.isEmpty(AppMain.getGBookUser().getUserId())) {
				isUserGuest = false;
			} else {
				isUserGuest = true;
			}

			// <auto login flag process>
			if (isUserGuest) {
				// Guest user
				if (null == AppMain.getCustomerInfoTemporaryRegistrationInfo()) {
					userIdForLogin = null;
					passwordForLogin = null;
				} else {
					userIdForLogin = AppMain.getCustomerInfoTemporaryRegistrationInfo().getUserID();
					passwordForLogin = AppMain.getCustomerInfoTemporaryRegistrationInfo().getUserPW();
				}
				saveAutoLoginFlagToPreference(true, false);
			} else {
				// Login user
				userIdForLogin = AppMain.getLoginId();
				passwordForLogin = AppMain.getLoginPassword();
			}
			// Same steps as for OK and Later, except that login type 170 is set.
			AppMain.setLoginType(170);
			AppMain.setBeforeLoginId(userIdForLogin);

			loginLiCmn(userIdForLogin, passwordForLogin, true, "xx-LI-001", this, true);

			hideKeyboard();
		}else {
			super.onClick(view);
		}
	}

}
