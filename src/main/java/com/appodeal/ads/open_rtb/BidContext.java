package com.appodeal.ads.open_rtb;

import java.io.Serializable;

/**
 * What a bid answers: the placement of the bid request.
 */
public class BidContext implements Serializable {
    /**
     * The bid request's placement, kept inside every Bid that answers it.
     */
    public final int placement;

    public BidContext(int placement) {
        this.placement = placement;
    }
}
