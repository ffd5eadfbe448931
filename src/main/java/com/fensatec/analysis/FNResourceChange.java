/*
 * Holds one record of an in-game item count change and turns it into a flat JSON object for
 * analytics, or into one line of text for logs. The constructor sets every public field. toJson
 * maps each field to a snake_case key and adds a fixed event_type of "goods".
 */
package com.fensatec.analysis;

import org.json.JSONException;
import org.json.JSONObject;

public class FNResourceChange {

    public String Scene;          //游戏具体场景
    public String ProductType;    //游戏内产品类型
    public String ProductId;      //产品ID，游戏内的ID
    public String ChangeType;     //产品变化的类型
    public long   BeforeNum;      //变化前数量
    public long   ChangeNum;      //变化数量
    public long   AfterNum;       //变化后数量
    public String Reason;         //变化原因

    public FNResourceChange(String Scene, String ProductType, String ProductId, String ChangeType,
                            long BeforeNum, long ChangeNum, long AfterNum, String Reason) {
        this.Scene   = Scene;
        this.ProductType = ProductType;
        this.ProductId   = ProductId;
        this.ChangeType  = ChangeType;
        this.BeforeNum   = BeforeNum;
        this.ChangeNum   = ChangeNum;
        this.AfterNum    = AfterNum;
        this.Reason      = Reason;
    }

    /**
     * Each put is declared to throw the checked JSONException. The exception is caught and
     * printed, so the method still returns the object with whatever keys were added before the
     * failure.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("scene", this.Scene);
            json.put("product_type", this.ProductType);
            json.put("product_id", this.ProductId);
            json.put("change_type", this.ChangeType);
            json.put("product_cnt_before", this.BeforeNum);
            json.put("product_cnt", this.ChangeNum);
            json.put("product_cnt_after", this.AfterNum);
            json.put("reason", this.Reason);
            // The same constant is added to every object, whatever the fields hold.
            json.put("event_type", "goods");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        // The three counts use %d because they are long. The text ends in a space and a newline,
        // so records printed back to back come out one per line.
        return String.format(
            "Scene:%s, ProductType:%s, ProductId:%s, ChangeType:%s, BeforeNum:%d, ChangeNum:%d, AfterNum:%d, Reason:%s \n",
            Scene, ProductType, ProductId, ChangeType, BeforeNum, ChangeNum, AfterNum, Reason
        );
    }

}
