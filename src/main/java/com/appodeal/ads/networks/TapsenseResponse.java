package com.appodeal.ads.networks;

/**
 * A Tapsense ad: its html and size, and its impression and click tracking urls.
 */
public class TapsenseResponse {
    public String impressionUrl;
    public String clickUrl;
    public String html;
    /**
     * A null width or height means the answer gave none.
     */
    public Integer width;
    public Integer height;
}
