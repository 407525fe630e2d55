/*
 * Reads one bid object of an OpenRTB seatbid and keeps the seat and request id it came with, plus
 * the BidContext of the request.
 */
package com.appodeal.ads.open_rtb;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OpenRTB bid of a seat: its id, impression, price, markup and size, with its seat and request.
 */
public class Bid implements Serializable {
    public final String id;
    public final String impressionId;
    public final double price;
    public final String markup;
    public final int width;
    public final int height;
    public final String seat;
    public final String requestId;
    public final BidContext bidContext;

    /**
     * id, impid and price are required and throw JSONException when missing; adm falls back to
     * null, and w and h fall back to 0.
     */
    public Bid(JSONObject bid, String seat, String requestId, BidContext bidContext) throws JSONException {
        id = bid.getString("id");
        impressionId = bid.getString("impid");
        price = bid.getDouble("price");
        markup = bid.optString("adm", null);
        width = bid.optInt("w");
        height = bid.optInt("h");
        this.seat = seat;
        this.requestId = requestId;
        this.bidContext = bidContext;
    }
}
