/*
 * Sends a DCM service cancellation request as JSON on a new worker thread and reports the outcome
 * through a MainThreadCallback on the main looper. The worker posts the request, reads the answer
 * body or the error body, parses it as a JSON object, then posts the outcome to the main thread.
 */
package th.co.fenrano.smartGBOOK.launcher.localfunction.Connector.aws;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;

import th.co.fenrano.smartGBOOK.launcher.localfunction.MainThreadCallback;
import th.co.fenrano.smartGBOOK.launcher.net.HttpConnector;

/** Calls the DCM service cancellation interface (I205022901) with JSON, off the main thread. */
public class DCMServiceCancellationConnector {
    private static final String IF_ID = "I205022901";

    /** Asks the server to cancel the DCM service of vin; the callback hears the answer on the main thread. */
    public static void ifCallMethod(String vin, String dpKind, Context context, MainThreadCallback callback) {
        JsonObject request = new JsonObject();
        request.addProperty("vin", vin);
        request.addProperty("dpKind", dpKind);
        // Bound to the main looper, so every callback below runs on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = HttpConnector.getInstance().post(IF_ID, "application/json", request.toString());
                int status = connection.getResponseCode();
                boolean ok = status == HttpURLConnection.HTTP_OK;
                // A non-200 answer is still read, from the error stream, so onFail can pass on the
                // server's JSON error body; a body that is not a JSON object throws and lands in
                // the catch below with a null body.
                JsonObject body = JsonParser.parseString(HttpConnector.read(ok ? connection.getInputStream() : connection.getErrorStream())).getAsJsonObject();
                main.post(() -> {
                    if (!ok) {
                        callback.onFail(new IOException(IF_ID + ": HTTP " + status), body);
                        return;
                    }
                    try {
                        // An IOException thrown while the callback handles a 200 answer is passed
                        // back to that same callback's onFail, with no body.
                        callback.onSuccess(body);
                    } catch (IOException e) {
                        callback.onFail(e, null);
                    }
                });
            } catch (Exception e) {
                main.post(() -> callback.onFail(e, null));
            }
        }).start();
    }
}
