package com.appodeal.ads.networks;

/**
 * An OpenX ad: its transaction id (firstToken), impression (secondToken) and click (thirdToken)
 * urls, and its markup and size.
 */
public class OpenxAdResponse {
    public String firstToken;
    public String secondToken;
    public String thirdToken;
    public String markup;
    public int width;
    public int height;
}
