/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.appodeal.ads.interstitial;

class MraidInterstitial$1 {
}
