package th.co.fenrano.smartGBOOK.launcher.data;

import java.util.List;

import th.co.fenrano.smartGBOOK.launcher.net.LicenseInfo;

/** The signed-in user and the licences (vehicles) it holds, as the sign-in answers them. */
public class GBookUser {
    private final String userId;
    private final List<LicenseInfo> licenseList;

    public GBookUser(String userId, List<LicenseInfo> licenseList) {
        this.userId = userId;
        this.licenseList = licenseList;
    }

    public String getUserId() {
        return userId;
    }

    public List<LicenseInfo> getLicenseList() {
        return licenseList;
    }
}
