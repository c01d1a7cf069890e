package com.lorvera.rhsdk;

/**
 * The game's pay request, parsed from the Unity JSON: the store product id, the pay type, the
 * game's order id.
 */
public class MNWPayParams {
    private String productId;
    private String payType;
    private String orderID;

    public String getProductId() {
        return productId;
    }

    public String getPayType() {
        return payType;
    }

    public String getOrderID() {
        return orderID;
    }

    public String info() {
        return "productId=" + productId + ", payType=" + payType + ", orderID=" + orderID;
    }
}
