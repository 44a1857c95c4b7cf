// Stand-in for play-services-ads 19 (not served): the frame that shows a native ad's media; it stays empty.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the content, while the real view displays it.
     */
    public void setMediaContent(MediaContent mediaContent) {
    }
}
