/*
 * Stand-in for the ad SDK's ad request, which no registry serves. It carries nothing, as no ad is
 * fetched.
 */
package com.google.ads;

public class AdRequest {
}
