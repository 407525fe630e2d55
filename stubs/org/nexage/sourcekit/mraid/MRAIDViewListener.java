// Stand-in for the MRAID SDK's ad view listener: told when the ad's html has loaded.
package org.nexage.sourcekit.mraid;

public interface MRAIDViewListener {
    void mraidViewLoaded(MRAIDView mraidView);
}
