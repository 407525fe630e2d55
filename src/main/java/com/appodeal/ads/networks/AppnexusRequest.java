package com.appodeal.ads.networks;

import android.app.Activity;
import android.util.Pair;

import com.appodeal.ads.open_rtb.Bid;
import com.appodeal.ads.open_rtb.BidContext;
import com.appodeal.ads.open_rtb.SeatBid;

import org.json.JSONObject;

/**
 * Asks AppNexus's exchange at url for an ad; it answers with an OpenRTB bid response.
 */
public class AppnexusRequest extends NetworkRequest {
    /**
     * Result of an AppnexusRequest: the ad's html paired with its (width, height).
     */
    public interface Listener {
        void onLoaded(Pair pair, int placement, int index);

        void onFailed(int placement, int index);
    }

    private final Listener listener;
    private final int placement;
    private final int index;

    public AppnexusRequest(Activity activity, Listener listener, int placement, int index, String url) {
        this.listener = listener;
        this.placement = placement;
        this.index = index;
        start(url);
    }

    /** The first bid of the first seat is the ad. */
    @Override
    protected void onBody(String body) throws Exception {
        // A missing "seatbid" or "id", or an empty seatbid array, throws, and NetworkRequest turns
        // that into onFailed.
        JSONObject response = new JSONObject(body);
        SeatBid seat = new SeatBid(response.getJSONArray("seatbid").getJSONObject(0), response.getString("id"),
                new BidContext(placement));
        // Only the first bid counts and prices aren't compared. Markup "<div/>" with w 320 and h
        // 50 gives ("<div/>", (320, 50)).
        Bid bid = (Bid) seat.getBids().get(0);
        listener.onLoaded(new Pair<String, Pair<Integer, Integer>>(bid.markup,
                new Pair<Integer, Integer>(bid.width, bid.height)), placement, index);
    }

    @Override
    protected void onError() {
        listener.onFailed(placement, index);
    }
}
