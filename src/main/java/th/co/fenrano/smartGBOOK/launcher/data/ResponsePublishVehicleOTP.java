package th.co.fenrano.smartGBOOK.launcher.data;

/** Answer of the vehicle OTP publication: "1" = new registration. */
public class ResponsePublishVehicleOTP {
    private final String newOldType;

    public ResponsePublishVehicleOTP(String newOldType) {
        this.newOldType = newOldType;
    }

    public String getNewOldType() {
        return newOldType;
    }
}
