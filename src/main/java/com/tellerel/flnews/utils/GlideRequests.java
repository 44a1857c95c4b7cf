/*
 * Subclasses Glide's RequestManager so every request it hands out is a GlideRequest, the chainable
 * builder in this package. as(Class) is where builders are created, and asDrawable(), asBitmap(),
 * asGif(), asFile() and the load overloads reach it through the base class before casting. Default
 * options are kept as ImageRequestOptions, because setRequestOptions converts any plain
 * RequestOptions before storing it.
 */
package com.tellerel.flnews.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    /**
     * lifecycle lets the base class pause and resume this manager's requests with its owner;
     * treeNode links it to nested managers.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<File> asFile() {
        // The casts in this class hold because as(Class) below builds every request as a
        // GlideRequest.
        return (GlideRequest)super.asFile();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest)super.asGif();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest)super.downloadOnly();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Options that are already ImageRequestOptions are stored unchanged.
        if (options instanceof ImageRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // A plain RequestOptions is applied onto a fresh ImageRequestOptions, so a centerCrop
            // set on the caller's options is kept while the stored object gets the subclass type.
            super.setRequestOptions(new ImageRequestOptions().apply(options));
        }

    }

    @Override
    @NonNull
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions options) {
        // Synchronized like the base method, which guards the manager's shared default options.
        return (GlideRequests)super.setDefaultRequestOptions(options);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest)super.asDrawable();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<File> download(@Nullable Object model) {
        // Fetches the model into the disk cache and yields its File without decoding it into an
        // image.
        return (GlideRequest)super.download(model);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed request starts here, bound to this manager's Glide instance and context.
        return new GlideRequest<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    @NonNull
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions options) {
        // Unlike setDefaultRequestOptions, which replaces the defaults, this merges the given
        // options into the current ones.
        return (GlideRequests)super.applyDefaultRequestOptions(options);
    }

    @Override
    @NonNull
    public GlideRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
        return (GlideRequests)super.addDefaultRequestListener(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest)super.asBitmap();
    }

    /**
     * Each load overload is asDrawable().load(model) in the base class, so it yields a Drawable
     * request; call asBitmap() first to get a Bitmap.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Bitmap model) {
        return (GlideRequest)super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Drawable model) {
        return (GlideRequest)super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable String model) {
        return (GlideRequest)super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Uri model) {
        return (GlideRequest)super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable File model) {
        return (GlideRequest)super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable @RawRes @DrawableRes Integer model) {
        return (GlideRequest)super.load(model);
    }

    @Override
    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable URL model) {
        // Deprecated in the base class, like GlideRequest.load(URL).
        return (GlideRequest)super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest)super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest)super.load(model);
    }
}
