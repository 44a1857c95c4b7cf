// Stand-in for play-services-ads 19 (not served): the media (image or video) of a native ad.
package com.google.android.gms.ads;

public interface MediaContent {
}
