package com.appodeal.ads.networks;

/**
 * Smaato's session: the token its server hands out first, sent with later requests.
 */
public class SmaatoSession {
    /**
     * Null means no session, and SmaatoRequest then sends none.
     */
    public static String token;
}
