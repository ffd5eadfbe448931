/*
 * Drives the shared RoundView singleton against the current game activity in response to two
 * broadcast callbacks. Fetching insertion info shows the round view and raises a static flag for
 * the kind of content. Folding creates the small window and then removes the big one.
 */
package com.fensatec.libFloatsRoundView;

import android.app.Activity;
import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.libFloatsRoundView.ui.RoundView;

public class FloatsRoundViewProvider extends BaseAnalysisProvider {
    private static final String TAG = FloatsRoundViewProvider.class.getSimpleName();

    public FloatsRoundViewProvider(FNContext fnContext) {
        super(fnContext);
    }

    @Override
    public void onFetchInsertionGameInfo(int type) {
        super.onFetchInsertionGameInfo(type);
        Log.d(TAG, "onFetchInsertionGameInfo:" + type);
        RoundView.getInstance().showRoundView(FNContext.getInstance().getGameActivity());
        // Type 0 sets the mini-game flag and type 1 sets the red-packet flag. Any other value
        // still shows the view but sets no flag. This method sets the flags but never clears them.
        switch (type){
            case 0:
                //小游戏
                RoundView.status_miniGame=true;
                break;
            case 1:
                //拆红包
                RoundView.status_redPacket=true;
                break;
        }
    }

    @Override
    public void onFoldFloatsRoundView(int type) {
        Log.d(TAG, "onFoldFloatsRoundView:" + type);
        Activity mActivity  = FNContext.getInstance().getGameActivity();
        RoundView.getInstance().createSmallWindow(mActivity);
        RoundView.getInstance().removeBigWindow(mActivity);
    }

}
