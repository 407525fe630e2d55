// Stand-in for the MRAID SDK's native feature listener: told when the ad opens a link.
package org.nexage.sourcekit.mraid;

public interface MRAIDNativeFeatureListener {
    void mraidNativeFeatureOpenBrowser(String url);
}
