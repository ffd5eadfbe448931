/*
 * Fetches a zone's video mini-game settings from the server, keeps them in shared static fields,
 * opens the mini-game screen and loads remote images into views. init queues an HTTP mission
 * through fetchActivityData, whose result is posted to the UI thread; the response handler then
 * sets isShow and, when allowed, rebuilds VideoInfoList and activityBg through initVideoInfoList.
 * getVideoInfo and saveSelVideoIndex read VideoInfoList, so they need a successful init with
 * is_show true to have run first. loadImage works on its own background thread and hands the
 * decoded bitmap back to the UI thread.
 */
package com.fensatec.libVideoMiniGame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.missions.FNMissions;
import com.fensatec.missions.FNResponseHandler;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMiniGameManager {
    private static String Tag = "VideoMiniGameManager";

    /**
     * Null until the first successful fetch with is_show true, then replaced by a fresh list on
     * each such fetch; the position of an entry equals its Id.
     */
    public static ArrayList<VideoInfo> VideoInfoList;
    /**
     * Changed only by saveSelVideoIndex, and only to a valid position; it keeps the int default of
     * 0 until then.
     */
    public static int selVideoIndex;

    /**
     * Empty string when activity_bg is absent or JSON null.
     */
    public static String activityBg;

    /**
     * Written on every response that parses, even when ret is non-zero, so it can be false while
     * VideoInfoList still holds an older list.
     */
    public static boolean isShow;

    /**
     * The response is parsed only when isSuccess is true; a missing ret, data or is_show key
     * throws JSONException, which fetchActivityData catches and prints.
     */
    public static void init(int zoneId) {
        fetchActivityData(zoneId, new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String responseText) throws JSONException {
                Log.d(Tag,responseText);

                if (isSuccess) {
                    JSONObject json = new JSONObject(responseText);
                    int ret = json.getInt("ret");
                    JSONObject data = json.getJSONObject("data");
                    isShow = data.getBoolean("is_show");

                    // isSuccess is already true in this branch, so the list is rebuilt only when
                    // ret is 0 and is_show is true.
                    if(isSuccess && ret == 0 && isShow){

                        // Listeners are notified before initVideoInfoList runs, so during this
                        // call VideoInfoList still holds the previous list or null.
                        FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(0);

                        initVideoInfoList(data);
                    }
                } else {
                    Log.e(Tag,responseText);
                }

            }
        });
    }

   /**
    * Unlike the single-argument init, the response is parsed even when isSuccess is false; a
    * non-JSON body or one without data still throws, but only after the caller's handler ran.
    */
   public static void init(int zoneId,final FNResponseHandler handler) {
        fetchActivityData(zoneId, new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String responseText) throws JSONException {
                try {
                    JSONObject json = new JSONObject(responseText);
                    int ret = json.getInt("ret");
                    JSONObject data = json.getJSONObject("data");
                    isShow = data.getBoolean("is_show");

                    if(isSuccess && ret == 0 && isShow){
                        FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(0);

                        initVideoInfoList(data);
                    }else{
                        Log.e(Tag,responseText);
                    }
                } finally {
                    // The caller's handler is called whatever the outcome, after the shared state
                    // has been updated, or even when the body could not be read.
                    if(handler != null){
                        handler.onResponse(isSuccess,responseText);
                    }
                }

            }
        });
    }

    /**
     * No checks: before a successful init the list is null, and an index outside 0 to size-1
     * throws IndexOutOfBoundsException.
     */
    public static VideoInfo getVideoInfo(int index){
       return VideoInfoList.get(index);
    }

    public static void saveSelVideoIndex(int index){
       // Out-of-range indexes are ignored; with 3 videos, index 3 leaves selVideoIndex unchanged.
       if(index >= 0 && index < VideoInfoList.size()){
           VideoMiniGameManager.selVideoIndex = index;
       }
    }

    public static void show(){
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), VideoMiniGameActivity.class);
        // The new screen is started from the host game activity, which must be available here.
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);

    }

    /**
     * A null or empty url returns at once and leaves the view unchanged; otherwise each call
     * starts a new thread. Connect and read each time out after 5000 ms, only HTTP 200 is decoded,
     * and any exception is printed and leaves the view unchanged.
     */
    public static void loadImage(final String url,final ImageView imageView){
        if(TextUtils.isEmpty(url)){
            return;
        }

        new Thread(){
            @Override
            public void run() {
                try {
                    URL imgUrl = null;
                    try {
                        imgUrl = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("charset", "UTF-8");
                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // decodeStream yields null for data it cannot decode, and that null is
                        // still passed to the view.
                        final Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());

                        // Posted to the UI thread because views may only be changed there.
                        FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    } else {
                        Log.e(Tag,"responseCode:"+conn.getResponseCode());
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * The handler always runs on the UI thread; a JSONException it throws is printed there and is
     * not passed back to the caller.
     */
    private static void fetchActivityData(final int zoneId, final FNResponseHandler handler) {
        // Queued as a mission with path "/gameVideo/info", tried up to 5 times when the server
        // cannot be reached.
        FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/gameVideo/info", 5) {

            @Override
            public void onPrepareParam(Map<String, String> params) {
                // The zone is sent as a decimal string, e.g. zone 12 becomes "12".
                params.put("zone_id", String.valueOf(zoneId));
                Log.d(Tag,params.toString());
            }

            @Override
            protected void onResult(final boolean isSuccess, final String responseText) {
                // Runs the base mission's result handling before the response is handed off.
                super.onResult(isSuccess, responseText);

                // Posting keeps every read and write of the static fields on the UI thread.
                FNContext.getInstance().getUiThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.onResponse(isSuccess,responseText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each entry of video_list needs video, theme_img, start_img, gift_code and title_text, while
     * options_text and gift_icon are optional. A list of two entries gives Ids 0 and 1.
     */
    private static void initVideoInfoList(JSONObject data) throws JSONException {
        // The list is replaced before parsing, so a missing key partway through throws and leaves
        // only the entries read before it.
        VideoInfoList = new ArrayList<>();
        JSONArray jsonArray = data.getJSONArray("video_list");

        // Read only after video_list is found, so a response without video_list keeps the previous
        // background.
        activityBg = data.isNull("activity_bg") ? "" : data.getString("activity_bg");

        for(int i = 0; i < jsonArray.length(); i ++){
            VideoInfo videoInfo = new VideoInfo();
            JSONObject obj = jsonArray.getJSONObject(i);
            videoInfo.Id = i;
            videoInfo.videoUrl = obj.getString("video");
            videoInfo.itemBg = obj.getString("theme_img");
            videoInfo.coverBg = obj.getString("start_img");
            videoInfo.giftCode = obj.getString("gift_code");
            videoInfo.startTips =  obj.getString("title_text");

            initGiftList(videoInfo,obj);

            initOptionTips(videoInfo,obj);

            VideoInfoList.add(videoInfo);
        }
    }


    /**
     * Each element is cast to String, so a number or object in options_text throws
     * ClassCastException.
     */
    private static void initOptionTips(VideoInfo videoInfo, JSONObject json) throws JSONException {
        if(json != null && !json.isNull("options_text")){
            JSONArray array = json.getJSONArray("options_text");

            for (int i = 0 ; i < array.length(); i++){
                videoInfo.optionTips.add((String) array.get(i));
            }
        }
    }

    /**
     * Same rules as initOptionTips, applied to gift_icon and appended to giftList.
     */
    private static void initGiftList(VideoInfo videoInfo, JSONObject json) throws JSONException {
        if(json != null && !json.isNull("gift_icon")){
            JSONArray array = json.getJSONArray("gift_icon");

            for (int i = 0 ; i < array.length(); i++){
                videoInfo.giftList.add((String) array.get(i));
            }

        }
    }

}
