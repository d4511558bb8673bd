/*
 * Sends each handler's request as its own background task. The task builds the URL from the server
 * base and the handler name, posts the params as UTF-8 JSON, reads the whole reply and parses it
 * into a JSONObject. Any failure along the way ends as handleResponse(false, null): building the
 * params, a non-200 status, or a body that does not parse. The boolean that handleResponse returns
 * is not used.
 */
package com.galretix.primebox.config;

import com.galretix.primebox.base.AppConstants;
import com.gspace.framework.util.TaskRunner;
import com.gspace.framework.util.log.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts each handler's parameters as JSON to the backend under the handler's name, off the main
 * thread, and hands the JSON reply (or the failure) to the handler.
 */
public class RequestDispatcher {
    private static final String TAG = "RequestDispatcher";
    /**
     * Applies to connecting and to each read separately, so a slow reply can take longer than 15
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final RequestDispatcher INSTANCE = new RequestDispatcher();

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Each handler gets a task of its own, so one failing request does not stop the others.
     */
    public void request(List<ConfigHandler> handlers) {
        for (ConfigHandler handler : handlers) {
            dispatch(handler);
        }
    }

    public void dispatch(final ConfigHandler handler) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                try {
                    // A reply that is not a JSON object, such as an array or plain text, throws
                    // here and counts as a failure.
                    response = new JSONObject(post(handler.getName(), handler.getParams().toString()));
                } catch (Exception e) {
                    Logger.w(TAG, handler.getName(), e);
                }
                // Runs on the task's thread, not the caller's; success means only that parsing
                // produced an object.
                handler.handleResponse(response != null, response);
            }
        });
    }

    private static String post(String name, String body) throws Exception {
        // The handler name goes after a slash, so the name x posts to the server base followed by
        // /x.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.serverUrl() + "/" + name).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, even another 2xx, is treated as a failure and the body is
            // never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the body 8 KB at a time until read signals end of stream; the output
                // buffer grows as needed.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Placed in finally so the connection is released both on success and on every thrown
            // failure.
            connection.disconnect();
        }
    }
}
