/*
 * Keeps at most one small and one big floating view, each added to the activity's content frame at
 * the right edge, centred vertically. Tapping the small window swaps it for the big one, and the
 * fold button swaps back; item taps broadcast their index and leave the big window open. As these
 * methods create and move views, they belong on the UI thread.
 */
package com.fensatec.libFloatsRoundView.ui;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatec.FNLifecycleBroadcast;

/**
 * The floating round view over the game activity's content: a small round window that opens the
 * big window, whose items (0 mini game, 1 red packet, as their status flags allow) are broadcast as
 * onFloatsRoundViewItemClick(index).
 */
public class RoundView {
    private static final String TAG = "RoundView";
    private static final RoundView instance = new RoundView();

    /**
     * Set from outside and read only when the big window is built, so a change shows at the next
     * opening.
     */
    public static boolean status_miniGame;
    public static boolean status_redPacket;

    private View smallWindow;
    private View bigWindow;

    public static RoundView getInstance() {
        return instance;
    }

    public void showRoundView(Activity activity) {
        Log.d(TAG, "showRoundView");
        // Removing the big window first means that showing the round view never leaves both
        // windows on screen.
        removeBigWindow(activity);
        createSmallWindow(activity);
    }

    public void createSmallWindow(final Activity activity) {
        // Detaching the old small window first keeps repeated calls from stacking duplicates.
        remove(smallWindow);
        smallWindow = label(activity, "福利", GradientDrawable.OVAL);
        smallWindow.setOnClickListener(v -> createBigWindow(activity));
        // 56 dp is used for both width and height; at density 3.0 that is 168 px.
        add(activity, smallWindow, (int) (56 * activity.getResources().getDisplayMetrics().density));
    }

    /** The flags are read here, when the big window opens. */
    private void createBigWindow(final Activity activity) {
        remove(smallWindow);
        // Nulled so that a later showRoundView finds no stale small window to remove.
        smallWindow = null;
        remove(bigWindow);
        LinearLayout big = new LinearLayout(activity);
        big.setOrientation(LinearLayout.VERTICAL);
        big.setBackground(shape(GradientDrawable.RECTANGLE, 0xDD333333));
        // With both flags false, the big window holds only the fold button.
        if (status_miniGame) {
            big.addView(item(activity, 0, "小游戏"));
        }
        if (status_redPacket) {
            big.addView(item(activity, 1, "拆红包"));
        }
        View fold = label(activity, "收起", GradientDrawable.RECTANGLE);
        fold.setOnClickListener(v -> {
            // A new small window is added before the big one goes, so neither window is missing in
            // between.
            createSmallWindow(activity);
            removeBigWindow(activity);
        });
        big.addView(fold);
        bigWindow = big;
        add(activity, big, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void removeBigWindow(Activity activity) {
        remove(bigWindow);
        bigWindow = null;
    }

    private View item(Activity activity, final int index, String text) {
        View item = label(activity, text, GradientDrawable.RECTANGLE);
        // The tap only broadcasts the index; it does not fold the big window.
        item.setOnClickListener(v -> FNLifecycleBroadcast.getInstance().onFloatsRoundViewItemClick(index));
        return item;
    }

    private static TextView label(Activity activity, String text, int shape) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setGravity(Gravity.CENTER);
        float dp = activity.getResources().getDisplayMetrics().density;
        view.setPadding((int) (8 * dp), (int) (5 * dp), (int) (8 * dp), (int) (5 * dp));
        view.setBackground(shape(shape, 0xFFE8553E));
        return view;
    }

    private static GradientDrawable shape(int shape, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        // The radius of 12 is in pixels, not scaled by density; an oval does not use it.
        drawable.setCornerRadius(shape == GradientDrawable.OVAL ? 0 : 12);
        return drawable;
    }

    /**
     * android.R.id.content is a FrameLayout, hence FrameLayout.LayoutParams; size sets both width
     * and height, and WRAP_CONTENT lets the big window fit its items.
     */
    private static void add(Activity activity, View view, int size) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    private static void remove(View view) {
        // A null or already-detached view is skipped, so callers need not check before removing.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
