/*
 * Built by the game for each purchase. FNOrderResult.reset copies CpOrderID, Amount (as Price) and
 * Params from it, and createOrder also reads ProductId and ProductName.
 */
package com.fensatec.pay;

/**
 * The game's order: product, amount in cents and the pass-through params.
 */
public class FNOrderInfo {
    public String ProductId;
    public int Amount;
    public String Params;
    public String ProductName;
    public String ProductDesc;
    public String CpOrderID;
    public String Ext;

    public FNOrderInfo(String productId, int amount, String params, String productName, String productDesc,
                       String cpOrderID, String ext) {
        this.ProductId = productId;
        this.Amount = amount;
        this.Params = params;
        this.ProductName = productName;
        this.ProductDesc = productDesc;
        this.CpOrderID = cpOrderID;
        this.Ext = ext;
    }
}
