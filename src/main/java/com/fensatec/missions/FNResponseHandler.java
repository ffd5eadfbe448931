package com.fensatec.missions;

import org.json.JSONException;

/**
 * Receives a server answer: whether the request went through, and the answer's text (or the
 * error's message when it did not).
 */
public interface FNResponseHandler {
    void onResponse(boolean isSuccess, String responseText) throws JSONException;
}
