package th.co.fenrano.smartGBOOK.launcher.net;

import java.util.Map;

/**
 * One licence (vehicle) of the user, as the sign-in answers it: the attributes of an LCNS_INF
 * element (VIN, CAR_ADMIN, VEH_KND, STS, CLR_CD, GRD, GRD_CMN, CNTRY_CD, DSP_MDL).
 */
public class LicenseInfo {
    private final Map<String, String> attrs;

    public LicenseInfo(Map<String, String> attrs) {
        this.attrs = attrs;
    }

    public String getVin() {
        return attrs.get("VIN");
    }

    /** User id of the licence's car administrator. */
    public String getCarAdmin() {
        return attrs.get("CAR_ADMIN");
    }

    public int getVehicleKind() {
        return Integer.parseInt(attrs.get("VEH_KND"));
    }

    public String getStatus() {
        return attrs.get("STS");
    }

    public String getColorCode() {
        return attrs.get("CLR_CD");
    }

    public String getGrade() {
        return attrs.get("GRD");
    }

    /** The grade is common to the model ("1"), so car images are not kept per grade. */
    public boolean isGradeCommon() {
        return "1".equals(attrs.get("GRD_CMN"));
    }

    public String getCountryCode() {
        return attrs.get("CNTRY_CD");
    }

    public String getDispatchModel() {
        return attrs.get("DSP_MDL");
    }
}
