package th.co.fenrano.smartGBOOK.launcher.data;

/** Answer of the licence key check (non-owner): whether the licence has expired, and the unit type. */
public class ResponseCheckLicenseKey {
    private final boolean licenseExpired;
    private final String unitType;

    public ResponseCheckLicenseKey(boolean licenseExpired, String unitType) {
        this.licenseExpired = licenseExpired;
        this.unitType = unitType;
    }

    public boolean isLicenseExpired() {
        return licenseExpired;
    }

    public String getUnitType() {
        return unitType;
    }
}
