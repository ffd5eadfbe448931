/*
 * Sends each SDK server request as a queued mission. run builds the common parameters, lets the
 * subclass add its own, form-posts them and hands the answer text, or the last error, to onResult.
 * A mission posted after another sees what the earlier one wrote, such as verifyTel or the order's
 * id. dataOf is the shared test of a good answer. Login, SMS-code and account missions parse its
 * data into FNUserinfo or GameConf and report to a handler.
 */
package com.fensatec.missions;

import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.conf.GameConf;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests to the SDK server, run one after another on FNContext's background thread. The
 * server's address is the FN_SERVER_URL manifest setting.
 */
public class FNMissions {
    private static String Tag = "FNMissions";

    /**
     * The mission does its network work on the background handler's thread, never the caller's.
     */
    public static void addToQueue(final SendHttpRequestMission mission) {
        FNContext.getInstance().getBgThreadHandler().post(mission);
    }

    /**
     * A form POST to the server at path, with the SDK's common parameters and those that
     * onPrepareParam adds; a request that cannot reach the server is tried up to tries times.
     */
    public abstract static class SendHttpRequestMission implements Runnable {
        private final String path;
        private final int tries;

        public SendHttpRequestMission(String path, int tries) {
            this.path = path;
            // A tries of zero or less still makes one attempt.
            this.tries = Math.max(1, tries);
        }

        public void onPrepareParam(Map<String, String> params) {
        }

        protected void onResult(boolean isSuccess, String responseText) {
            Log.d(Tag, path + " result:" + isSuccess + "," + responseText);
        }

        @Override
        public void run() {
            // Insertion order is kept, so the body lists the common fields first and then the
            // subclass's. A subclass that puts the same key, e.g. "uid", replaces the common
            // value.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
            params.put("guid", FNContext.guid);
            params.put("drmid", FNContext.drmid);
            params.put("oaid", FNContext.oaid);
            params.put("uid", FNUserinfo.getInstance().FnUid);
            // Whole seconds, e.g. 12345 ms sends "12".
            params.put("ts", "" + System.currentTimeMillis() / 1000);
            onPrepareParam(params);

            // Only an IOException is retried, and post throws one for a non-200 status too. Any
            // answer that arrives, whatever its ret, ends the loop. After tries failures onResult
            // gets false with the last error's text.
            String error = "";
            for (int i = 0; i < tries; i++) {
                try {
                    // The address and path are joined as plain text, so path must bring its own
                    // leading slash, as "/login/login" does.
                    onResult(true, post(FNUtils.getApplicationMetaData("FN_SERVER_URL") + path, params));
                    return;
                } catch (IOException e) {
                    error = e.toString();
                    Log.e(Tag, path + " try " + (i + 1) + " failed:" + error);
                }
            }
            onResult(false, error);
        }
    }

    /**
     * Encodes params as UTF-8 form fields, with a null value sent as empty, e.g. {tel="1 2"}
     * becomes "tel=1+2". Connect and read each time out after 5 s.
     */
    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The status is checked before the body is read, so the caller counts a non-200 answer as
        // a failed try.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("http " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Queries the account's settings: a ret 0 answer fills GameConf, then the providers hear
     * onAccountRequestFinished on the UI thread. handler, when given, gets the raw answer.
     */
    public static void addQueryAccountInfoMission(final FNResponseHandler handler) {
        // Three tries, where the other missions here make one.
        addToQueue(new SendHttpRequestMission("/account/query", 3) {
            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                // GameConf is filled only from a ret 0 answer, but handler gets every answer,
                // failed ones included.
                try {
                    JSONObject data = dataOf(isSuccess, responseText);
                    if (data != null) {
                        GameConf.initFcmCnf(data);
                        GameConf.CsGhId = data.optString("cs_gh_id", GameConf.CsGhId);
                        GameConf.ForumGhId = data.optString("forum_gh_id", GameConf.ForumGhId);
                        GameConf.qqGroupUrl = data.optString("qq_group_url", GameConf.qqGroupUrl);
                    }
                    if (handler != null) {
                        handler.onResponse(isSuccess, responseText);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posted on every outcome, so the providers hear once each time the query ends.
                FNContext.getInstance().getUiThreadHandler().post(() -> FNLifecycleBroadcast.getInstance().onAccountRequestFinished());
            }
        });
    }

    /** The number the last SMS code was sent to; the phone login (type 4) carries it. */
    private static String verifyTel = "";

    /** The data of a ret 0 answer; null for any other answer or none. */
    public static JSONObject dataOf(boolean isSuccess, String responseText) {
        // A false isSuccess still parses responseText (then an error text), which throws and gives
        // null. A missing ret or data also throws and gives null. E.g. {"ret":0,"data":{}} gives
        // {}, and {"ret":1} gives null.
        try {
            JSONObject json = new JSONObject(responseText);
            return isSuccess && json.getInt("ret") == 0 ? json.getJSONObject("data") : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Asks the server to send an SMS code to ext's "tel"; handler gets 0 or -1 on the bg thread. */
    public static void getVerifyCodeMission(final JSONObject ext, final FNLoginHandler handler) {
        // The number is read now, on the caller's thread. It goes into verifyTel only after the
        // server accepts the send, so a failed send keeps the earlier number.
        final String tel = ext.optString("tel");
        addToQueue(new SendHttpRequestMission("/login/sms_code", 1) {
            @Override
            public void onPrepareParam(Map<String, String> params) {
                params.put("tel", tel);
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                boolean sent = dataOf(isSuccess, responseText) != null;
                if (sent) {
                    verifyTel = tel;
                }
                // The raw answer is passed as msg either way; this call runs on the bg thread and
                // is not posted to the UI.
                handler.onLoginResult(sent ? 0 : -1, responseText);
            }
        });
    }

    /**
     * Logs in with type and ext (code, openid, ...): a ret 0 answer fills FNUserinfo and the
     * real-name settings; handler gets 0 or -1 on the UI thread.
     */
    public static void addLoginMission(final int type, final Map<String, String> ext, final FNLoginHandler handler) {
        addToQueue(new SendHttpRequestMission("/login/login", 1) {
            @Override
            public void onPrepareParam(Map<String, String> params) {
                // Type 4 also sends the number that last got an SMS code. ext is added after it,
                // so a "tel" in ext replaces that number.
                params.put("login_type", "" + type);
                if (type == 4) {
                    params.put("tel", verifyTel);
                }
                params.putAll(ext);
            }

            @Override
            protected void onResult(boolean isSuccess, final String responseText) {
                super.onResult(isSuccess, responseText);
                JSONObject data = dataOf(isSuccess, responseText);
                // Only a ret 0 answer changes the user, so on failure the earlier uid and token
                // stay.
                if (data != null) {
                    FNUserinfo user = FNUserinfo.getInstance();
                    user.FnUid = data.optString("uid");
                    user.Token = data.optString("token");
                    user.Openid = data.optString("openid");
                    user.UnionId = data.optString("unionid");
                    user.LoginType = type;
                    GameConf.initFcmCnf(data);
                }
                // The handler hears only 0 or -1; the server's own ret is still in responseText.
                final int ret = data != null ? 0 : -1;
                FNContext.getInstance().getUiThreadHandler().post(() -> handler.onLoginResult(ret, responseText));
            }
        });
    }
}
