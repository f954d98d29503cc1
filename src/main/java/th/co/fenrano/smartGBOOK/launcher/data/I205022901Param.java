package th.co.fenrano.smartGBOOK.launcher.data;

/** Answer of the DCM service cancellation interface (read by Gson). */
public class I205022901Param {
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }
}
