package com.appodeal.ads.networks;

/**
 * A Tapsense ad: its html and size, and its impression (url) and click (fallbackUrl) tracking urls.
 */
public class TapsenseResponse {
    public String url;
    public String fallbackUrl;
    public String html;
    public Integer width;
    public Integer height;
}
