package com.lorvera.rhsdk;

/**
 * Answer of a sale-products query: 79 with the billing result text and the product details JSON,
 * or 80 with the error message and no JSON.
 */
public interface CustomListener {
    void onSaleGoodsCallback(int responseCode, String message, String skuDetailsJson);
}
