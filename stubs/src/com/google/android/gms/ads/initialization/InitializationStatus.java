// Stand-in for play-services-ads 19 (not served): the status handed over when initialisation completes.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
