package zenbevel.plamen.com.freeNumbers.async;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads the text at the given address (strings[0]). The result is null when the download
 * fails. The static helpers are the app's one way to talk to its servers.
 */
public class JsonContactFeeder extends AsyncTask<String, Void, String> {

    private static final String TAG = "JsonContactFeeder";

    @Override
    protected String doInBackground(String... strings) {
        try {
            return new String(download(strings[0]), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "Download failed: " + strings[0], e);
            return null;
        }
    }

    /**
     * GETs the address; any answer but 200 is an IOException.
     */
    public static byte[] download(String url) throws IOException {
        return request(url, "GET", null, null);
    }

    /**
     * POSTs the body with the given content type and returns the answer's text.
     */
    public static String send(String url, String contentType, String body) throws IOException {
        return new String(request(url, "POST", contentType, body), StandardCharsets.UTF_8);
    }

    private static byte[] request(String url, String method, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
