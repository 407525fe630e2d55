// Stand-in for AdColony's ad: how an attempt to show it ended.
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean shown;
    boolean skipped;
    boolean canceled;

    public boolean shown() {
        return shown;
    }

    public boolean skipped() {
        return skipped;
    }

    public boolean canceled() {
        return canceled;
    }
}
