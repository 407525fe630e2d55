package com.appodeal.ads.networks;

/**
 * An OpenX ad: its transaction id, impression and click urls, and its markup and size.
 */
public class OpenxAdResponse {
    public String transaction;
    public String impressionUrl;
    public String clickUrl;
    public String markup;
    /**
     * A size is 0 when the answer leaves it out; missing strings are null.
     */
    public int width;
    public int height;
}
