package com.fensatec.pay;

/**
 * The order under way: the game's order info and what the server gives back for it.
 */
public class FNOrderResult {
    private static final FNOrderResult instance = new FNOrderResult();

    public FNOrderInfo info;
    public String CpOrderID = "";
    public String OrderID = "";
    public int Price;
    public String Params = "";
    public long TimeStamp;
    public String Mac = "";

    public static FNOrderResult getInstance() {
        return instance;
    }

    /**
     * Starts a new order from the game's info; the server's fields are cleared.
     */
    public void reset(FNOrderInfo orderInfo) {
        info = orderInfo;
        CpOrderID = orderInfo.CpOrderID;
        OrderID = "";
        Price = orderInfo.Amount;
        Params = orderInfo.Params;
        TimeStamp = 0;
        Mac = "";
    }

    @Override
    public String toString() {
        return "CpOrderID:" + CpOrderID + ", OrderID:" + OrderID + ", Price:" + Price + ", Params:" + Params
                + ", TimeStamp:" + TimeStamp + ", Mac:" + Mac;
    }
}
