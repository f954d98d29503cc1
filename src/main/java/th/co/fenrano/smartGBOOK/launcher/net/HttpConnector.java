package th.co.fenrano.smartGBOOK.launcher.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import th.co.fenrano.smartGBOOK.launcher.AppMain;
import th.co.fenrano.smartGBOOK.launcher.util.Log4z;

/** Posts SMGBML requests to the server's interfaces (AppMain.serverUrl + interface id). */
public class HttpConnector {
    public static final int RESULT_OK = 1;
    /** The server could not be reached. */
    public static final int RESULT_NETWORK_ERROR = 30;
    /** The server answered an HTTP error status. */
    public static final int RESULT_HTTP_ERROR = 31;

    private static final HttpConnector instance = new HttpConnector();

    public static HttpConnector getInstance() {
        return instance;
    }

    /** Posts xml to interface ifId; on RESULT_OK the answer is appended to sb. */
    public int requestXml(StringBuilder sb, String ifId, String xml, Context context) {
        try {
            HttpURLConnection connection = post(ifId, "text/xml", xml);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log4z.fatal("HttpConnector " + ifId + ": HTTP " + connection.getResponseCode());
                return RESULT_HTTP_ERROR;
            }
            sb.append(read(connection.getInputStream()));
            return RESULT_OK;
        } catch (IOException e) {
            Log4z.fatal(e, "HttpConnector " + ifId);
            return RESULT_NETWORK_ERROR;
        }
    }

    /** Posts body (UTF-8) to interface ifId; the answer is left to be read from the connection. */
    public HttpURLConnection post(String ifId, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppMain.serverUrl + ifId).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    /** The whole stream as UTF-8 text; closes it. */
    public static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
