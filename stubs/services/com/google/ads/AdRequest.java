/*
 * Stand-in for the ad SDK's request, not the SDK: it carries nothing, as the stand-in AdView
 * shows no ads.
 */
package com.google.ads;

public class AdRequest {
}
