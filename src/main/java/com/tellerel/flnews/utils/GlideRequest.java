package com.tellerel.flnews.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * Typed wrapper over RequestBuilder so each chained option returns GlideRequest and callers keep
 * the subtype without casting. Every override only delegates to super and casts the result.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copies the state of another builder under a new transcode class; R() uses this to derive a
     * File request.
     */
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Builds a fresh request bound to the given Glide instance, request manager and context.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> N() {
        // The cast holds because super returns this builder or a clone of it, and both have this
        // runtime class.
        return (GlideRequest)super.N();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> O() {
        return (GlideRequest)super.O();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> P() {
        return (GlideRequest)super.P();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> Q() {
        return (GlideRequest)super.Q();
    }

    @Override
    @NonNull
    @CheckResult
    protected GlideRequest<File> R() {
        // The File request starts from this builder's state and then applies RequestBuilder.K0 on
        // top, so K0 wins wherever the two overlap.
        return new GlideRequest<>(File.class, this).a(RequestBuilder.K0);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> g() {
        return (GlideRequest)super.g();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> h() {
        return (GlideRequest)super.h();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> e(@DrawableRes int resourceId) {
        return (GlideRequest)super.e(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> f(@IntRange(from = 0L) int timeout) {
        // The timeout must be zero or more, as the IntRange annotation marks.
        return (GlideRequest)super.f(timeout);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        // clone() keeps the subclass, so the copy can go on chaining GlideRequest methods.
        return (GlideRequest)super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> e() {
        return (GlideRequest)super.e();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> f() {
        return (GlideRequest)super.f();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> c(boolean flag) {
        return (GlideRequest)super.c(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> d(boolean flag) {
        return (GlideRequest)super.d(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> c(@Nullable Drawable drawable) {
        return (GlideRequest)super.c(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> d(@Nullable Drawable drawable) {
        return (GlideRequest)super.d(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> c(@DrawableRes int resourceId) {
        return (GlideRequest)super.c(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> d(int value) {
        return (GlideRequest)super.d(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> c() {
        return (GlideRequest)super.c();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> d() {
        return (GlideRequest)super.d();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b(@Nullable Drawable drawable) {
        return (GlideRequest)super.b(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b(@DrawableRes int resourceId) {
        return (GlideRequest)super.b(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b(boolean flag) {
        return (GlideRequest)super.b(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b() {
        return (GlideRequest)super.b();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest)super.b(transformation);
    }

    @Override
    @Deprecated
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b(@NonNull Transformation<Bitmap>... transformations) {
        // Deprecated varargs form, kept only so that chaining through it still returns this
        // subtype.
        return (GlideRequest)super.b(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequest<TranscodeType> b(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequest)super.b(resourceClass, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest)super.b(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequest)super.b(thumbnailRequest);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b(float sizeMultiplier) {
        return (GlideRequest)super.b(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The multiplier must lie between 0 and 1, as the FloatRange annotation marks.
        return (GlideRequest)super.a(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(boolean flag) {
        return (GlideRequest)super.a(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequest)super.a(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull Priority priority) {
        return (GlideRequest)super.a(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable Resources.Theme theme) {
        return (GlideRequest)super.a(theme);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(int width, int height) {
        // Width and height are passed unchanged to the base builder.
        return (GlideRequest)super.a(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull Key key) {
        return (GlideRequest)super.a(key);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequest<TranscodeType> a(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequest)super.a(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull Class<?> resourceClass) {
        return (GlideRequest)super.a(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequest)super.a(format);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@IntRange(from = 0L, to = 100L) int quality) {
        // Quality must lie between 0 and 100, as the IntRange annotation marks.
        return (GlideRequest)super.a(quality);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@IntRange(from = 0L) long frame) {
        // The frame index must be zero or more.
        return (GlideRequest)super.a(frame);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull DecodeFormat decodeFormat) {
        return (GlideRequest)super.a(decodeFormat);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest)super.a(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull Transformation<Bitmap>... transformations) {
        // All the given transformations are handed to the base builder in one call.
        return (GlideRequest)super.a(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest)super.a(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequest<TranscodeType> a(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequest)super.a(resourceClass, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull BaseRequestOptions<?> options) {
        // Options given here merge into this builder's own options.
        return (GlideRequest)super.a(options);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest)super.a(transitionOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest)super.a(requestListener);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> a(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        // Unlike the other setters this one has no CheckResult, so its return value may be
        // ignored.
        return (GlideRequest)super.a(thumbnailRequest);
    }

    @Override
    @NonNull
    @SafeVarargs
    @CheckResult
    public final GlideRequest<TranscodeType> a(@Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
        // SafeVarargs needs the method to be final, which is why this override is marked final.
        return (GlideRequest)super.a(thumbnailRequests);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable Object model) {
        // Null is allowed as a model; the base builder decides what a null load produces.
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable Bitmap model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable Drawable model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable String model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable Uri model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable File model) {
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable @RawRes @DrawableRes Integer model) {
        // The Integer model must be a raw or drawable resource id.
        return (GlideRequest)super.a(model);
    }

    @Override
    @Deprecated
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable URL model) {
        // Deprecated URL form, kept for callers that pass java.net.URL.
        return (GlideRequest)super.a(model);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable byte[] model) {
        return (GlideRequest)super.a(model);
    }
}
