/*
 * Sends a report through RequestDispatcher by handing it an anonymous ConfigHandler named
 * uploadReport. Its params carry the type and the content, and its response hook passes the reply
 * to an optional callback.
 */
package com.galretix.primebox.util.report;

import com.galretix.primebox.config.ConfigHandler;
import com.galretix.primebox.config.RequestDispatcher;
import com.gspace.framework.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a report (its type and text) to the backend; the reply goes to the callback, if any.
 */
public class ReportUploader {
    public static final String NAME = "uploadReport";
    private static final ReportUploader INSTANCE = new ReportUploader();

    public static ReportUploader getInstance() {
        return INSTANCE;
    }

    public void upload(final String type, final String content, final Function<JSONObject, Void> callback) {
        RequestDispatcher.getInstance().dispatch(new ConfigHandler() {
            @Override
            public String getName() {
                return NAME;
            }

            @Override
            public JSONObject getParams() throws JSONException {
                // JSONObject.put returns the object, so both fields chain into one expression; a
                // null value removes the key instead of storing it.
                return new JSONObject().put("type", type).put("content", content);
            }

            @Override
            public boolean handleResponse(boolean success, JSONObject response) {
                // The callback gets the response whether success is true or false, and it may be
                // null.
                if (callback != null) {
                    callback.apply(response);
                }
                return true;
            }
        });
    }
}
