/*
 * Runs a video mini game inside one activity. The player picks an entry from a list, sees its
 * cover, plays its video through a local caching proxy, and ends on a result panel that shows gift
 * icons and a gift code that can be copied. Entries and the chosen index live in
 * VideoMiniGameManager: a list tap records the index, and onStartBtnClick, onPlayVideoBtnClick and
 * showResult each read it back, so a tap has to come first. Playback state is held by
 * videoLoading, which is cleared on prepare, and videoCompletion, which is set on completion.
 * onPause and onResume save and restore the play position.
 */
package com.fensatec.libVideoMiniGame;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.danikula.videocache.HttpProxyCacheServer;
import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * Four panels (selection list, cover, video, result) are switched by visibility. The static
 * instance is set in onCreate and cleared in onSureBtnClick or onDestroy.
 */
public class VideoMiniGameActivity extends AppCompatActivity  {
    /**
     * onDestroy clears this only while it still points to this activity, so a newer instance that
     * has already replaced it is kept.
     */
    public static VideoMiniGameActivity instance;
    /**
     * Each activity creates its own server in onCreate and shuts it down in onDestroy. initVideo
     * hands the video view the proxy URL, so playback goes through the local cache.
     */
    public HttpProxyCacheServer proxy;

    private String Tag = "VideoMiniGameActivity";

    private ImageView activityBg;
    private ImageView coverBg;
    private ImageView videoBg;
    private ConstraintLayout selModel;
    private ConstraintLayout playVideo;
    private ConstraintLayout gameCover;
    private Button playVideoBtn;
    private VideoView myVideoView;
    /**
     * Stays true until the media player reports prepared. While it is true, the play button does
     * nothing.
     */
    private boolean videoLoading = true;
    /**
     * Once the completion listener sets this, neither the play button nor onResume restarts
     * playback.
     */
    private boolean videoCompletion = false;
    private MediaController myMediaController;
    private ConstraintLayout gameResult;
    private LinearLayout giftsList;

    private TextView selTips;
    private TextView giftCode;

    //列表
    private RecyclerView recyclerView;
    private MyListAdapter myListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Only sets the adapter's item count. onBindViewHolder reads its entries from
     * VideoMiniGameManager by position instead, so positions here are assumed to line up with that
     * list.
     */
    private ArrayList<VideoInfo> arrayList = new ArrayList<>();

    /**
     * onPause saves the position here. onResume uses it only when it is above zero, so a pause
     * before playback began causes no seek.
     */
    private int mVideoCurrantPosition = 0;

    private TextView btnLeftPlay;
    private TextView btnRightPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_mimi_game);
        instance = this;

        // Views are looked up by name through ResourceUtil rather than by R.id. A name missing
        // from the inflated layout gives a null view here.
        coverBg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_cover"));
        activityBg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_bg"));
        videoBg = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_video_bg"));
        selModel = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_sel_model"));
        playVideo = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_play_video"));
        gameCover = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_game_cover"));
        giftCode = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_result_code"));
        selTips = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_sel_tips_text"));
        playVideoBtn = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_start_btn"));
        myVideoView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_video_view"));
        gameResult = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_game_result"));
        giftsList = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_result_gifts"));

        recyclerView = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_recycleView"));
        swipeRefreshLayout = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_swipe"));

        btnLeftPlay = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_play_text_left"));
        btnRightPlay = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "vmg_play_text_right"));

        proxy = new HttpProxyCacheServer(FNContext.getInstance().getApplicationContext());

        showSelGameModel();
    }

    public void onPlayVideoBtnClick(View v) {
        VideoInfo videoInfo = VideoMiniGameManager.getVideoInfo(VideoMiniGameManager.selVideoIndex);
        // Shows the result at once when there is no selected entry or its URL has no "http",
        // because there is nothing to play.
        if (videoInfo == null || videoInfo.videoUrl.indexOf("http")<0) {
            showResult();
            return;
        }

        // Starts playback only when the video is prepared, not already playing and not finished. A
        // click before prepare is ignored, not queued.
        if(!videoLoading && !myVideoView.isPlaying()) {
            if (videoCompletion)
                return;
            myVideoView.start();
        }
    }

    public void onStartBtnClick(View v) {
        selModel.setVisibility(View.INVISIBLE);
        gameResult.setVisibility(View.INVISIBLE);
        gameCover.setVisibility(View.INVISIBLE);
        playVideo.setVisibility(View.VISIBLE);
        playVideoBtn.setVisibility(View.INVISIBLE);

        // This expects a selected entry, and optionTips with at least two items. get(0) or get(1)
        // throws on a shorter list.
        VideoInfo videoInfo = VideoMiniGameManager.getVideoInfo(VideoMiniGameManager.selVideoIndex);
        initVideo(videoInfo);
        selTips.setText(videoInfo.startTips);
        btnLeftPlay.setText(videoInfo.optionTips.get(0));
        btnRightPlay.setText(videoInfo.optionTips.get(1));

        // Each label gets a vertical gradient spanning one line height from y = 0. REPEAT makes
        // any further line of text repeat the same gradient.
        LinearGradient leftTextShader = new LinearGradient(0, 0, 0, btnLeftPlay.getLineHeight()/*高度*/,
                Color.parseColor("#FFEA7F"), Color.parseColor("#FFB956"), Shader.TileMode.REPEAT);
        TextPaint paint = btnLeftPlay.getPaint();
        paint.setShader(leftTextShader);

        LinearGradient rightTextShader = new LinearGradient(0, 0, 0, btnRightPlay.getLineHeight()/*高度*/,
                Color.parseColor("#FFEA7F"), Color.parseColor("#FFB956"), Shader.TileMode.REPEAT);
        TextPaint rightPaint = btnRightPlay.getPaint();
        rightPaint.setShader(rightTextShader);
    }


    /**
     * Every call builds a new adapter and refresh listener, and loads the background image from
     * the manager.
     */
    public void showSelGameModel() {
        initGameModelList();
        VideoMiniGameManager.loadImage(VideoMiniGameManager.activityBg, activityBg);

        selModel.setVisibility(View.VISIBLE);
        playVideo.setVisibility(View.INVISIBLE);
        gameCover.setVisibility(View.INVISIBLE);
        gameResult.setVisibility(View.INVISIBLE);
    }

    public void onSureBtnClick(View v) {
        // The floating round view is folded with type 0 and instance is cleared before finish, so
        // other code sees no live instance while the activity closes.
        FNLifecycleBroadcast.getInstance().onFoldFloatsRoundView(0);
        instance = null;
        finish();
    }

    /**
     * Leaves the video panel visible beneath the result panel. It reads the selected entry again
     * instead of taking one as a parameter.
     */
    public void showResult() {
        selModel.setVisibility(View.INVISIBLE);
        playVideo.setVisibility(View.VISIBLE);
        gameCover.setVisibility(View.INVISIBLE);
        gameResult.setVisibility(View.VISIBLE);
        VideoInfo videoInfo = VideoMiniGameManager.getVideoInfo(VideoMiniGameManager.selVideoIndex);
        giftCode.setText(videoInfo.giftCode);
        setGiftsIcon(videoInfo);
    }

    /**
     * Walks the fixed rows of giftsList. Row i shows gift i, with its icon found by the id name
     * "icon_" + i, and rows past the gift count are set to GONE. For example, with 5 rows and 3
     * gifts, rows 0–2 show and rows 3 and 4 are hidden. The cast expects every child to be a
     * ConstraintLayout.
     */
    private void setGiftsIcon(VideoInfo videoInfo) {
        for (int i = 0; i < giftsList.getChildCount(); i++) {
            ConstraintLayout layout = (ConstraintLayout) giftsList.getChildAt(i);
            if (i < videoInfo.giftList.size()) {
                layout.setVisibility(View.VISIBLE);
                ImageView icon = layout.findViewById(ResourceUtil.getResourcesIdByName(this, "id", "icon_" + i));
                VideoMiniGameManager.loadImage(videoInfo.giftList.get(i), icon);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    private void initVideo(VideoInfo videoInfo) {
        // Only URLs containing "http" are played. Other URLs leave the video view invisible, but
        // the controller and listeners below are still attached.
        if(videoInfo.videoUrl.indexOf("http")>=0) {
            myVideoView.setVideoPath(proxy.getProxyUrl(videoInfo.videoUrl));
            // The preview frame is read from the remote URL, not the proxy, off the UI thread. It
            // can be null, which leaves videoBg without an image.
            new Thread(() -> {
                Bitmap videoBitMap = getVideoScreenShot(videoInfo.videoUrl);
                runOnUiThread(() -> videoBg.setImageBitmap(videoBitMap));
            }).start();
            myVideoView.setVisibility(View.VISIBLE);
            // Seeking to 1 ms makes the view draw its first frame as a preview before start is
            // called.
            myVideoView.seekTo(1); //播放下一帧，实现视频第一帧预览图
        }
        else
            myVideoView.setVisibility(View.INVISIBLE);

        // A new controller is made on every call and kept invisible, so its playback controls
        // never cover the panel.
        myMediaController = new MediaController(this);
        myMediaController.setMediaPlayer(myVideoView);
        myVideoView.setMediaController(myMediaController);
        myVideoView.setBackgroundColor(Color.TRANSPARENT);
        myVideoView.setKeepScreenOn(true);  //防止屏幕锁定
        myVideoView.requestFocus();     //准备获取焦点
        myMediaController.setVisibility(View.INVISIBLE);

        //监听视频完成
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The flag is set before showResult, so later play clicks and onResume leave the
                // finished video alone.
                videoCompletion = true;
                showResult();
            }
        });

        //监听视频就绪
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(Tag, "onPrepared");
                videoLoading = false;
                // Once the first video frame renders, the preview bitmap in videoBg is hidden so
                // the video itself shows. The listener returns true for every info event.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override

                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            myVideoView.setBackgroundColor(Color.TRANSPARENT);
                            videoBg.setVisibility(View.INVISIBLE);
                        }
                        return true;
                    }
                });
            }
        });
    }


    //初始化列表列表
    private void initGameModelList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myListAdapter = new MyListAdapter();
        recyclerView.setAdapter(myListAdapter);
        // A pull to refresh clears arrayList, refills it from the manager, notifies the adapter
        // and stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(()-> {
            //清理原数据
            arrayList.clear();

            makeData();
            myListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);    //停止刷新
        });
        makeData();
    }


    /**
     * 获取指定视频的帧
     *
     * @param url
     *            视频的路径
     * @return Bitmap 返回获取的帧
     */
    public Bitmap getVideoScreenShot(String url) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            // From API 14 on, the overload that takes headers is used, here with an empty map.
            // Older versions use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                media.setDataSource(url, new HashMap<String, String>());
            else
                media.setDataSource(url);
            // With no argument, getFrameAtTime returns a representative frame chosen by the
            // retriever, which may be null.
            return media.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // release is wrapped because it is declared to throw IOException. The retriever is
            // released on both the return path and the error path.
            try { media.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return null;
    }

    //初始化数据
    private void makeData(){
        // Appends to the list without clearing it first, so a caller wanting fresh data clears it
        // beforehand, as the refresh listener does.
        for (int i =0; i<VideoMiniGameManager.VideoInfoList.size(); i++) {
            arrayList.add(VideoMiniGameManager.VideoInfoList.get(i));
        }
    }

    public void onCopyBtnClick(View v) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the text giftCode is showing at that moment, which showResult set from the
        // selected entry.
        cmb.setPrimaryClip(ClipData.newPlainText("Label", giftCode.getText()));
        ToastUtil.toast("复制成功");
    }

    /**
     * Neither super nor finish is called, so the back key leaves the activity open. The only way
     * out shown here is the confirm button.
     */
    @Override
    public void onBackPressed() {
        Log.d(Tag, "onBackPressed");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(Tag, "onResume:" + mVideoCurrantPosition);
        // Resumes only when a position was saved and the video has not finished. The seek comes
        // before start so playback picks up where onPause stopped.
        if ((myVideoView != null) && (mVideoCurrantPosition > 0) && !videoCompletion) {
            Log.d(Tag, "onResume seekTo:" + mVideoCurrantPosition);
            myVideoView.seekTo(mVideoCurrantPosition);
            myVideoView.start();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The position is read before pause so onResume can return to the same point.
        mVideoCurrantPosition = myVideoView.getCurrentPosition();
        Log.d(Tag, "onPause:" + mVideoCurrantPosition);

        myVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the caching server this activity started in onCreate.
        proxy.shutdown();
        if (instance == this)
            instance = null;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and formats them with the default
     * locale. For example, 3725000 ms is 3725 s, giving 1 hour, 2 minutes and 5 seconds, so
     * "1:02:05". 65000 ms gives "01:05", because the hour part is left out at zero.
     */
    private String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Binds each row's icon image to the manager entry at that position. A tap on the icon records
     * the selection, switches to the cover panel and loads that entry's cover.
     */
    private class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil.getResourcesIdByName(VideoMiniGameActivity.this, "layout", "video_mini_game_item"), parent, false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(MyListAdapter.ViewHolder holder, final int position) {
            VideoMiniGameManager.loadImage(VideoMiniGameManager.getVideoInfo(position).itemBg, holder.itemIcon);
            holder.itemIcon.setOnClickListener(v -> {
                // The position captured at bind time is saved through the manager.
                // onStartBtnClick, onPlayVideoBtnClick and showResult read the selection back from
                // there.
                VideoMiniGameManager.saveSelVideoIndex(position);
                gameCover.setVisibility(View.VISIBLE);
                selModel.setVisibility(View.INVISIBLE);
                playVideo.setVisibility(View.INVISIBLE);
                gameResult.setVisibility(View.INVISIBLE);
                VideoMiniGameManager.loadImage(VideoMiniGameManager.getVideoInfo(position).coverBg, coverBg);
            });
        }
        @Override
        public int getItemCount() {
            return arrayList.size();
        }
        class ViewHolder extends RecyclerView.ViewHolder{
            private View mView;
            private ImageView itemIcon;

            public ViewHolder(View view){
                super(view);
                mView = view;
                // The icon is looked up by name, so every inflated item layout must contain a view
                // named vmg_item_icon.
                itemIcon = view.findViewById(ResourceUtil.getResourcesIdByName(VideoMiniGameActivity.this, "id", "vmg_item_icon"));
            }
        }
    }
}
