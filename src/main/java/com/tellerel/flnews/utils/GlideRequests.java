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

/**
 * RequestManager subclass whose factory methods return GlideRequest, so app code gets the typed
 * builder from the start.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<File> c() {
        // The casts in this class hold because a(Class) below builds every request as a
        // GlideRequest.
        return (GlideRequest)super.c();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<GifDrawable> d() {
        return (GlideRequest)super.d();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<File> e() {
        return (GlideRequest)super.e();
    }

    @Override
    protected void c(@NonNull RequestOptions options) {
        // Default options stored here must be an ImageRequestOptions; any other RequestOptions is
        // wrapped first.
        if (options instanceof ImageRequestOptions) {
            super.c(options);
        } else {
            // Copies the plain options into a new ImageRequestOptions so that nothing set on them
            // is lost.
            super.c(new ImageRequestOptions().a(options));
        }

    }

    @Override
    @NonNull
    public synchronized GlideRequests b(@NonNull RequestOptions options) {
        // Synchronized like the base method, so changing the defaults and reading them do not
        // race.
        return (GlideRequests)super.b(options);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> b() {
        return (GlideRequest)super.b();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<File> b(@Nullable Object model) {
        return (GlideRequest)super.b(model);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // Central factory: the typed helpers in this class build their requests through here,
        // using the Glide instance and context the base manager holds.
        return new GlideRequest<>(this.a, this, resourceClass, this.b);
    }

    @Override
    @NonNull
    public synchronized GlideRequests a(@NonNull RequestOptions options) {
        // Applies options to this manager's defaults and returns this manager for chaining.
        return (GlideRequests)super.a(options);
    }

    @Override
    @NonNull
    public GlideRequests a(RequestListener<Object> requestListener) {
        // The listener takes Object, so it is called for requests of any resource type.
        return (GlideRequests)super.a(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Bitmap> a() {
        // Returns a request that decodes its model to Bitmap instead of Drawable.
        return (GlideRequest)super.a();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable Bitmap model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable Drawable model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable String model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable Uri model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable File model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable @RawRes @DrawableRes Integer model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable URL model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable byte[] model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable Object model) {
        return (GlideRequest)super.a(model);
    }
}
