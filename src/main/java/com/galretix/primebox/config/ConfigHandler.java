/*
 * Contract that RequestDispatcher drives: getName picks the URL path, getParams gives the JSON
 * body, and handleResponse receives the outcome inside the dispatcher's task.
 */
package com.galretix.primebox.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One backend method: its name, the parameters posted to it, and what to do with the reply.
 */
public interface ConfigHandler {

    String getName();

    JSONObject getParams() throws JSONException;

    /**
     * Gets the parsed reply, or success false and a null response when the request failed.
     */
    boolean handleResponse(boolean success, JSONObject response);
}
