package th.co.fenrano.smartGBOOK.launcher.data;

/** Answer of the vehicle OTP authentication (owner): service expiry (UTC, ISO 8601) and unit type. */
public class ResponseAuthenticateVehicleOtp {
    private final String serviceExpirationDate;
    private final String unitType;

    public ResponseAuthenticateVehicleOtp(String serviceExpirationDate, String unitType) {
        this.serviceExpirationDate = serviceExpirationDate;
        this.unitType = unitType;
    }

    public String getServiceExpirationDate() {
        return serviceExpirationDate;
    }

    public String getUnitType() {
        return unitType;
    }
}
