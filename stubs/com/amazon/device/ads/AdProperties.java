/*
 * Stand-in for the Amazon Mobile Ads SDK, which no registry serves: just the members the timer
 * list calls. There is no ad network here, so no ad is ever loaded.
 */
package com.amazon.device.ads;

/**
 * Properties of a loaded ad; never handed out here, since no ad loads.
 */
public final class AdProperties {
}
