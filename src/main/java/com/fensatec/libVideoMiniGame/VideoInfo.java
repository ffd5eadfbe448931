/*
 * Plain data for one mini-game entry. The two lists start out empty rather than null, so readers
 * can call size on them at once.
 */
package com.fensatec.libVideoMiniGame;

import java.util.ArrayList;

class VideoInfo {
    public int Id;
    public String itemBg;
    public String coverBg;
    public String startTips;
    public String videoUrl;
    public ArrayList<String> optionTips = new ArrayList<>();
    public ArrayList<String> giftList = new ArrayList<>();
    public String giftCode;
}
