package th.co.fenrano.smartGBOOK.launcher.localfunction.Connector.aws;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.localfunction.MainThreadCallback;

/** Calls the DCM service cancellation interface (I205022901) with JSON, off the main thread. */
public class DCMServiceCancellationConnector {
    private static final String IF_ID = "I205022901";

    /** Asks the server to cancel the DCM service of vin; the callback hears the answer on the main thread. */
    public static void ifCallMethod(String vin, String dpKind, Context context, MainThreadCallback callback) {
        JsonObject request = new JsonObject();
        request.addProperty("vin", vin);
        request.addProperty("dpKind", dpKind);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(AppMain.serverUrl + IF_ID).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                boolean ok = status == HttpURLConnection.HTTP_OK;
                JsonObject body;
                try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                    body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
                main.post(() -> {
                    if (!ok) {
                        callback.onFail(new IOException(IF_ID + ": HTTP " + status), body);
                        return;
                    }
                    try {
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
