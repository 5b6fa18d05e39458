package mx.valdenia.recargacelchiapas.WServices;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one request off the UI thread. onBefore runs on the UI thread before the request and
 * onFinish after it, with the reply body, or null on any failure (no connection, time-out, a
 * status other than 2xx).
 */
public class RestApiClient extends AsyncTask<Void, Void, String> {

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    static final String JSON = "application/json; charset=UTF-8";

    public enum METHOD {
        POST
    }

    public interface RestInterface {
        void onBefore();

        void onFinish(String result);
    }

    private final String url, body, contentType;
    private final RestInterface restInterface;

    /**
     * Posts body, already URL-encoded (e.g. jrquest=%7B...%7D), to url + path + method. path may
     * be null, which the callers always pass.
     */
    public RestApiClient(String url, String path, String method, String body, METHOD type, RestInterface restInterface) {
        this(url + (path != null ? path : "") + method, body, FORM, restInterface);
    }

    /**
     * Posts data as a JSON body to url + path.
     */
    public RestApiClient(String url, String path, JSONObject data, METHOD type, RestInterface restInterface) {
        this(url + path, data != null ? data.toString() : "{}", JSON, restInterface);
    }

    /**
     * A null body makes a GET.
     */
    protected RestApiClient(String url, String body, String contentType, RestInterface restInterface) {
        this.url = url;
        this.body = body;
        this.contentType = contentType;
        this.restInterface = restInterface;
    }

    @Override
    protected void onPreExecute() {
        if (restInterface != null) {
            restInterface.onBefore();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (restInterface != null) {
            restInterface.onFinish(result);
        }
    }
}
