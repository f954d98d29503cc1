package th.co.fenrano.smartGBOOK.launcher.localfunction;

import com.google.gson.JsonObject;

import java.io.IOException;

/** Answer of an interface call, heard on the main thread. */
public interface MainThreadCallback {
    /** ex: what failed; callBackObj: the JSON error body the server answered, or null. */
    void onFail(Exception ex, JsonObject callBackObj);

    void onSuccess(JsonObject response) throws IOException;
}
