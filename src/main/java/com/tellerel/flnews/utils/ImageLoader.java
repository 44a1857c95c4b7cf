package com.tellerel.flnews.utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point of the app's typed Glide API (Glide's GlideApp): the request managers Glide hands out
 * are GlideRequests, because com.bumptech.glide.GeneratedAppGlideModuleImpl makes them so.
 */
public final class ImageLoader {
    /**
     * Static entry points only. The class is never instantiated.
     */
    private ImageLoader() {
    }

    /** Requests that live as long as the given context (an activity, or the application). */
    @NonNull
    public static GlideRequests with(Context context) {
        // Throws ClassCastException if Glide returns a manager that is not a GlideRequests.
        return (GlideRequests) Glide.with(context);
    }

    /** Requests tied to the fragment or activity that holds the view. */
    @NonNull
    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }
}
