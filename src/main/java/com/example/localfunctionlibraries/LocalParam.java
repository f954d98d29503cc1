package com.example.localfunctionlibraries;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local parameters that the launcher hands to a local function as the "xml" extra:
 * <pre>
 * &lt;local functionId="ARE-TOYOTA" dcm="1" vehicleManager="1" backMode="tripHistory"&gt;
 *   &lt;drivingData label="Distance" value="42.0 km"/&gt;
 *   &lt;warning label="Tire pressure" value="Check the tire pressure"/&gt;
 *   &lt;warningHistory label="2026-12-01 08:10" value="Tire pressure"/&gt;
 * &lt;/local&gt;
 * </pre>
 * A missing or unreadable xml gives no parameters.
 */
public class LocalParam {
    private final String countryCode;
    private final Map<String, String> attrs = new HashMap<>();
    private final Map<String, List<String[]>> rows = new HashMap<>();

    private LocalParam(String countryCode) {
        this.countryCode = countryCode;
    }

    /** The parameters of xml, for the local function of country countryCode. */
    public static LocalParam parse(String xml, String countryCode) {
        LocalParam param = new LocalParam(countryCode);
        if (xml == null) {
            return param;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getDepth() == 1) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        param.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                } else {
                    param.getRows(parser.getName()).add(new String[] {
                            parser.getAttributeValue(null, "label"), parser.getAttributeValue(null, "value")});
                }
            }
        } catch (Exception e) {
            Log.e("LocalParam", "xml can't be read", e);
        }
        return param;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLocalFunctionId() {
        return attrs.get("functionId");
    }

    /** The vehicle has a DCM (data communication module). */
    public boolean isDcm() {
        return "1".equals(attrs.get("dcm"));
    }

    /** The user is the vehicle's manager. */
    public boolean isVehicleManager() {
        return "1".equals(attrs.get("vehicleManager"));
    }

    /** The screen was opened from the launcher's trip history and goes back there. */
    public boolean isBackModeTripHistory() {
        return "tripHistory".equals(attrs.get("backMode"));
    }

    /** The rows (label, value) of the elements named tag. */
    public List<String[]> getRows(String tag) {
        return rows.computeIfAbsent(tag, t -> new ArrayList<>());
    }
}
