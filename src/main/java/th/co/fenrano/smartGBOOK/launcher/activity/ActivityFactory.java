package th.co.fenrano.smartGBOOK.launcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import me.co.tsp.lconnectme.R;

import th.co.fenrano.smartGBOOK.launcher.form.FormItem;

/** Opens the launcher's forms by form id: each has a screen class and a layout. */
public class ActivityFactory {
    private static final ActivityFactory instance = new ActivityFactory();

    public static ActivityFactory getInstance() {
        return instance;
    }

    /** The parameters of the form that item names ("formId"), for gotoNextForm. */
    public Bundle prepareNextFormParams(FormItem item) {
        Bundle formParams = new Bundle();
        formParams.putString("formId", item.id);
        return formParams;
    }

    /** Opens the form of formParams from activity, handing them on as extra "formParams". */
    public void gotoNextForm(Activity activity, Bundle formParams) {
        Intent intent = new Intent(activity, getFormClass(formParams.getString("formId")));
        intent.putExtra("formParams", formParams);
        activity.startActivityForResult(intent, 0);
    }

    private Class<? extends Activity> getFormClass(String formId) {
        switch (formId) {
            case "welcome":
                return WelcomeActivity.class;
            case "withdrawal_description":
                return WithdrawalDescriptionActivity.class;
            default:
                // a form that only shows its layout
                return AppBarGooglePlayActivity.class;
        }
    }

    int getLayoutId(String formId) {
        switch (formId) {
            case "welcome":
                return R.layout.welcome;
            case "withdrawal_description":
                return R.layout.withdrawal_description;
            case "withdrawal_agree":
                return R.layout.withdrawal_agree;
            default:
                throw new IllegalArgumentException("no form " + formId);
        }
    }
}
