/*
 * Parses one seat-bid JSON object into its seat name, group flag, extension object and a list of
 * Bid objects. Each Bid is built from the "bid" array and receives the seat, request id and bid
 * context.
 */
package com.appodeal.ads.open_rtb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatBid implements Serializable {

    private List bids;
    private String seat;
    private Boolean group;
    private JSONObject ext;

    public SeatBid(JSONObject seatBidJSONObject, String requestId, BidContext bidContext) throws JSONException {
        bids = new ArrayList();
        seat = seatBidJSONObject.optString("seat");
        // The group flag is true only when the key exists and is nonzero, so an absent key gives
        // false.
        group = (seatBidJSONObject.has("group") && seatBidJSONObject.getInt("group") != 0);
        ext = seatBidJSONObject.optJSONObject("ext");
        // The "bid" array is required: getJSONArray throws JSONException if it is missing, and the
        // constructor then fails.
        JSONArray jsonArray = seatBidJSONObject.getJSONArray("bid");
        for (int i = 0; i < jsonArray.length(); i++)
            bids.add(new Bid(jsonArray.getJSONObject(i), seat, requestId, bidContext));
    }

    public List getBids() {
        return bids;
    }

}
