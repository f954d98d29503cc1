package th.co.fenrano.smartGBOOK.launcher.data;

/** The temporary id and password a guest signs in with. */
public class CustomerInfoTemporaryRegistrationInfo {
    private final String userID;
    private final String userPW;

    public CustomerInfoTemporaryRegistrationInfo(String userID, String userPW) {
        this.userID = userID;
        this.userPW = userPW;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserPW() {
        return userPW;
    }
}
