/*
 * Connects the video mini-game to host lifecycle events: a player login fetches the game data for
 * the login zone, and a click on item 0 of the round floating menu opens the mini-game screen.
 */
package com.fensatec.libVideoMiniGame;

import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;

public class VideoMiniGameProvider extends BaseAnalysisProvider{
    private static final String TAG = "VideoMiniGameProvider";

    public VideoMiniGameProvider(FNContext context) {
        super(context);
    }
    @Override
    public void onPlayerLogin(String accountType, String accountId, int userLevel, int zoneId, int roleId, boolean isGs) {
        Log.d(TAG,"onPlayerLogin:"+zoneId);
        VideoMiniGameManager.init(zoneId);
    }

    @Override
    public void onFloatsRoundViewItemClick(int index) {
        Log.d(TAG,"onFloatsRoundViewItemClick:"+index);
        if(index == 0){
            VideoMiniGameManager.show();
        }
    }

}
