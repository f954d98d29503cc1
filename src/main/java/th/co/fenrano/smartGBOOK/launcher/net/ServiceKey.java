package th.co.fenrano.smartGBOOK.launcher.net;

import java.util.HashMap;
import java.util.Properties;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.util.Utility;

/**
 * The service keys: attributes by key id, from assets/service_key.properties
 * (lines "keyId.ATTRIBUTE=value").
 */
public class ServiceKey {
    private static ServiceKey instance;
    private final Properties keys;

    private ServiceKey() {
        keys = Utility.loadAssetProperties(AppMain.getApp(), "service_key.properties");
    }

    public static synchronized ServiceKey getInstance() {
        if (instance == null) {
            instance = new ServiceKey();
        }
        return instance;
    }

    /** The attributes of one key, or null when there is no such key. */
    public HashMap<String, String> getServiceKeyAttrs(String keyId) {
        HashMap<String, String> attrs = new HashMap<>();
        for (String name : keys.stringPropertyNames()) {
            if (name.startsWith(keyId + ".")) {
                attrs.put(name.substring(keyId.length() + 1), keys.getProperty(name));
            }
        }
        return attrs.isEmpty() ? null : attrs;
    }

    public String getServiceKeyAttr(String keyId, String attr) {
        return keys.getProperty(keyId + "." + attr);
    }
}
