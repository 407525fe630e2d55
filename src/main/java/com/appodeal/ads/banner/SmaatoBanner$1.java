/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.appodeal.ads.banner;

class SmaatoBanner$1 {
}
