package th.co.fenrano.smartGBOOK.launcher.lib;

import java.util.Properties;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.util.Utility;

/** Texts that the app ships in assets/gbmo_message.properties, by message id. */
public final class GbmoInterface {
    private static Properties messages;

    private GbmoInterface() {}

    /** Withdrawal description text 36-M01-1, -2 or -3 ("" for another id). */
    public static synchronized String getWithdrawalDescription(String id) {
        if (messages == null) {
            messages = Utility.loadAssetProperties(AppMain.getApp(), "gbmo_message.properties");
        }
        return messages.getProperty(id, "");
    }
}
