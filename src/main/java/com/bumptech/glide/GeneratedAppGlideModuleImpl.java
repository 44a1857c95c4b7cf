package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.tellerel.flnews.utils.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, in the place and form Glide's annotation processor gives it (Glide finds
 * it by this name): request managers are made as GlideRequests, so ImageLoader.with() returns the
 * typed API. No manifest modules are parsed.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // False, so Glide loads no modules declared in the manifest, and this module alone
        // configures it.
        return false;
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Every request manager Glide makes is a GlideRequests, which is what gives the typed load
        // API.
        return GlideRequests::new;
    }
}
