/*
 * Builds Glide request options whose overridden setters return this subclass, so a chain of calls
 * keeps the subclass type and needs no casts. Each override calls the superclass and casts the
 * result back. The cast holds because the superclass returns either this object or, after
 * autoClone(), a copy of it, and a copy keeps the runtime class. Six no-argument presets are built
 * on first use into static fields and then reused. Each preset gets one setting and then
 * autoClone(). The static factories ending in Of, plus bitmapTransform() and option(), create a
 * fresh unlocked instance on every call and apply one setting to it.
 */
package com.tellerel.flnews.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

// Request options whose chained calls return this type; the shared presets are built once and locked.
public final class ImageRequestOptions extends RequestOptions implements Cloneable {
  /**
   * Cached preset, null until centerCropTransform() first runs. The getter builds it once and then returns
   * it on every later call.
   */
  private static ImageRequestOptions centerCropOptions;
  
  /**
   * Cache for fitCenterTransform(). It stays null until that method first runs, and every later
   * call then gets the same object.
   */
  private static ImageRequestOptions fitCenterOptions;
  
  /**
   * Cache for noTransformation(), filled in the same lazy way.
   */
  private static ImageRequestOptions dontTransformOptions;
  
  /**
   * Unlike centerCropTransform(), this shared preset is built with the optional variant of the
   * center crop.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions optionalCenterCropOptions() {
    // The null check is the only thing that decides whether to build. After the first call the
    // cached object comes back, so callers must not expect a fresh instance.
    if (optionalCenterCropOptions == null) {
      // autoClone() runs last so that the crop is recorded before the object locks. A later setter
      // called on the returned preset then yields a changed copy, and the cached one stays as
      // built.
      optionalCenterCropOptions = new ImageRequestOptions()
        .optionalCenterCrop()
        .autoClone();
    } 
    // Hands out the shared object itself, not a copy. The autoClone() step above is what keeps
    // callers from altering it.
    return optionalCenterCropOptions;
  }
  
  /**
   * Cache for optionalCenterCropOptions(). It is declared after its getter, which does not matter
   * for a static field read at call time.
   */
  private static ImageRequestOptions optionalCenterCropOptions;
  
  /**
   * Cache for circleCropTransform(), null until that method first builds it.
   */
  private static ImageRequestOptions circleCropOptions;
  
  /**
   * Cache for noAnimation(), null until that method first builds it.
   */
  private static ImageRequestOptions dontAnimateOptions;
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions centerCropTransform() {
    // Same build-once pattern as the other presets. The chained calls before autoClone() decide what the
    // cached object holds.
    if (centerCropOptions == null) {
      centerCropOptions = new ImageRequestOptions()
        .centerCrop()
        .autoClone();
    } 
    return centerCropOptions;
  }
  
  /**
   * Shared fit-center preset, built the same way: one fitCenter() call, then autoClone() to lock
   * it.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions fitCenterTransform() {
    if (fitCenterOptions == null) {
      fitCenterOptions = new ImageRequestOptions()
        .fitCenter()
        .autoClone();
    } 
    return fitCenterOptions;
  }
  
  /**
   * Shared preset built with dontTransform(). Like the other presets it is locked by autoClone(),
   * so chaining on it copies the object and leaves the cached one unchanged.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions noTransformation() {
    if (dontTransformOptions == null) {
      dontTransformOptions = new ImageRequestOptions()
        .dontTransform()
        .autoClone();
    } 
    return dontTransformOptions;
  }
  
  /**
   * Shared circle-crop preset. It is created on the first call and returned unchanged after that.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions circleCropTransform() {
    if (circleCropOptions == null) {
      circleCropOptions = new ImageRequestOptions()
        .circleCrop()
        .autoClone();
    } 
    return circleCropOptions;
  }
  
  /**
   * Shared preset built with dontAnimate(), lazily created like the others.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions noAnimation() {
    if (dontAnimateOptions == null) {
      dontAnimateOptions = new ImageRequestOptions()
        .dontAnimate()
        .autoClone();
    } 
    return dontAnimateOptions;
  }
  
  /**
   * Not cached: each call builds a new instance. The timeout is in milliseconds, so
   * timeoutOf(2500) gives a 2.5 second limit.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions timeoutOf(@androidx.annotation.IntRange(from = 0L) int timeoutMs) {
    return new ImageRequestOptions().timeout(timeoutMs);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions placeholderOf(@DrawableRes int resourceId) {
    return new ImageRequestOptions().placeholder(resourceId);
  }
  
  /**
   * A single size sets width and height alike, so overrideOf(200) asks for a 200 by 200 target.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions overrideOf(@androidx.annotation.IntRange(from = 0L) int size) {
    return new ImageRequestOptions().override(size);
  }
  
  /**
   * Quality runs from 0 to 100 as the annotation states, for example encodeQualityOf(90) for a
   * lightly compressed encode.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions encodeQualityOf(@androidx.annotation.IntRange(from = 0L, to = 100L) int quality) {
    return new ImageRequestOptions().encodeQuality(quality);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions errorOf(@DrawableRes int resourceId) {
    return new ImageRequestOptions().error(resourceId);
  }
  
  /**
   * Returns the locked object cast back to this subclass. Locking does not copy, so this is the
   * same instance.
   */
  @Override
  @NonNull
  public ImageRequestOptions lock() {
    return (ImageRequestOptions)super.lock();
  }
  
  /**
   * Each override below has one shape: call the superclass, then cast the result. A base-class
   * setter that is not overridden here still returns the base type and ends the typed chain.
   */
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions disallowHardwareConfig() {
    return (ImageRequestOptions)super.disallowHardwareConfig();
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions optionalFitCenter() {
    return (ImageRequestOptions)super.optionalFitCenter();
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions optionalCenterInside() {
    return (ImageRequestOptions)super.optionalCenterInside();
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions centerInside() {
    return (ImageRequestOptions)super.centerInside();
  }
  
  /**
   * The int and Drawable overloads are chosen by argument type. A literal null can only match this
   * Drawable version, which the annotation allows.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions placeholderOf(@Nullable Drawable drawable) {
    return new ImageRequestOptions().placeholder(drawable);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions errorOf(@Nullable Drawable drawable) {
    return new ImageRequestOptions().error(drawable);
  }
  
  @Override
  @CheckResult
  public ImageRequestOptions clone() {
    return (ImageRequestOptions)super.clone();
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions dontAnimate() {
    return (ImageRequestOptions)super.dontAnimate();
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions dontTransform() {
    return (ImageRequestOptions)super.dontTransform();
  }
  
  /**
   * Static factory that wraps skipMemoryCache(boolean), the same one overridden further down.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions skipMemoryCacheOf(boolean skip) {
    return new ImageRequestOptions().skipMemoryCache(skip);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions timeout(@androidx.annotation.IntRange(from = 0L) int timeoutMs) {
    return (ImageRequestOptions)super.timeout(timeoutMs);
  }
  
  /**
   * Applies one Bitmap transformation to a fresh instance. The varargs transform(...) overload
   * further down takes several at once.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions bitmapTransform(@NonNull Transformation<Bitmap> transformation) {
    return new ImageRequestOptions().transform(transformation);
  }
  
  /**
   * Lets the flag pass through while keeping the subclass type for the next chained call.
   */
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions onlyRetrieveFromCache(boolean flag) {
    return (ImageRequestOptions)super.onlyRetrieveFromCache(flag);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions placeholder(@DrawableRes int resourceId) {
    return (ImageRequestOptions)super.placeholder(resourceId);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions circleCrop() {
    return (ImageRequestOptions)super.circleCrop();
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions useAnimationPool(boolean flag) {
    return (ImageRequestOptions)super.useAnimationPool(flag);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions fallback(@Nullable Drawable drawable) {
    return (ImageRequestOptions)super.fallback(drawable);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions error(@Nullable Drawable drawable) {
    return (ImageRequestOptions)super.error(drawable);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions optionalCircleCrop() {
    return (ImageRequestOptions)super.optionalCircleCrop();
  }
  
  /**
   * Single-value form of override. It is the one used by overrideOf(int), and it applies the same
   * number to both sides.
   */
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions override(int size) {
    return (ImageRequestOptions)super.override(size);
  }
  
  /**
   * The multiplier is limited to 0.0 to 1.0. For example, 0.5 against a 400 pixel target loads at
   * 200 pixels.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions sizeMultiplierOf(@androidx.annotation.FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
    return new ImageRequestOptions().sizeMultiplier(sizeMultiplier);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions fallback(@DrawableRes int resourceId) {
    return (ImageRequestOptions)super.fallback(resourceId);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions fitCenter() {
    return (ImageRequestOptions)super.fitCenter();
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions diskCacheStrategyOf(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    return new ImageRequestOptions().diskCacheStrategy(strategy);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions centerCrop() {
    return (ImageRequestOptions)super.centerCrop();
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions priorityOf(@NonNull Priority priority) {
    return new ImageRequestOptions().priority(priority);
  }
  
  /**
   * Two-value form for non-square targets, for example overrideOf(300, 150) for a 300 wide by 150
   * high load.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions overrideOf(@androidx.annotation.IntRange(from = 0L) int width, @androidx.annotation.IntRange(from = 0L) int height) {
    return new ImageRequestOptions().override(width, height);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions signatureOf(@NonNull Key signature) {
    return new ImageRequestOptions().signature(signature);
  }
  
  /**
   * The generic T ties the value's type to the Option key, so a mismatched pair fails at compile
   * time.
   */
  @NonNull
  @CheckResult
  public static <T> ImageRequestOptions option(@NonNull Option<T> option, @NonNull T value) {
    return new ImageRequestOptions().set(option, value);
  }
  
  /**
   * Fresh instance with the decode target class set. Any class type is accepted here, hence the
   * wildcard.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions decodeTypeOf(@NonNull Class<?> resourceClass) {
    return new ImageRequestOptions().decode(resourceClass);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions formatOf(@NonNull DecodeFormat format) {
    return new ImageRequestOptions().format(format);
  }
  
  /**
   * The frame time is in microseconds, so frameOf(2_000_000) picks the frame two seconds in.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions frameOf(@androidx.annotation.IntRange(from = 0L) long frameTimeMicros) {
    return new ImageRequestOptions().frame(frameTimeMicros);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
    return new ImageRequestOptions().downsample(strategy);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
    return new ImageRequestOptions().encodeFormat(format);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions placeholder(@Nullable Drawable drawable) {
    return (ImageRequestOptions)super.placeholder(drawable);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions sizeMultiplier(@androidx.annotation.FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
    return (ImageRequestOptions)super.sizeMultiplier(sizeMultiplier);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions error(@DrawableRes int resourceId) {
    return (ImageRequestOptions)super.error(resourceId);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (ImageRequestOptions)super.useUnlimitedSourceGeneratorsPool(flag);
  }
  
  /**
   * Overridden so that skipMemoryCacheOf() above gets the subclass type straight from this call.
   */
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions skipMemoryCache(boolean skip) {
    return (ImageRequestOptions)super.skipMemoryCache(skip);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    return (ImageRequestOptions)super.diskCacheStrategy(strategy);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions optionalCenterCrop() {
    return (ImageRequestOptions)super.optionalCenterCrop();
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions priority(@NonNull Priority priority) {
    return (ImageRequestOptions)super.priority(priority);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return (ImageRequestOptions)super.transform(transformation);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions theme(@Nullable Resources.Theme theme) {
    return (ImageRequestOptions)super.theme(theme);
  }
  
  @Override
  @Deprecated
  @SafeVarargs
  @NonNull
  @CheckResult
  public final ImageRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
    return (ImageRequestOptions)super.transforms(transformations);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions override(int width, int height) {
    return (ImageRequestOptions)super.override(width, height);
  }
  
  /**
   * The generic Y ties the transformation to the resource class, so a Transformation for one type
   * cannot be paired with another.
   */
  @Override
  @NonNull
  @CheckResult
  public <Y> ImageRequestOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    return (ImageRequestOptions)super.transform(resourceClass, transformation);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions signature(@NonNull Key signature) {
    return (ImageRequestOptions)super.signature(signature);
  }
  
  /**
   * Same type pairing as the static option() factory. This instance form is the one that factory
   * calls.
   */
  @Override
  @NonNull
  @CheckResult
  public <Y> ImageRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
    return (ImageRequestOptions)super.set(option, value);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions decode(@NonNull Class<?> resourceClass) {
    return (ImageRequestOptions)super.decode(resourceClass);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return (ImageRequestOptions)super.encodeFormat(format);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions encodeQuality(@androidx.annotation.IntRange(from = 0L, to = 100L) int quality) {
    return (ImageRequestOptions)super.encodeQuality(quality);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions frame(@androidx.annotation.IntRange(from = 0L) long frameTimeMicros) {
    return (ImageRequestOptions)super.frame(frameTimeMicros);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions format(@NonNull DecodeFormat format) {
    return (ImageRequestOptions)super.format(format);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (ImageRequestOptions)super.downsample(strategy);
  }
  
  @Override
  @SafeVarargs
  @NonNull
  @CheckResult
  public final ImageRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
    return (ImageRequestOptions)super.transform(transformations);
  }
  
  /**
   * Optional counterpart of transform(Transformation), wrapped so that it returns the subclass.
   */
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
    return (ImageRequestOptions)super.optionalTransform(transformation);
  }
  
  @Override
  @NonNull
  @CheckResult
  public <Y> ImageRequestOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
    return (ImageRequestOptions)super.optionalTransform(resourceClass, transformation);
  }
  
  /**
   * Merges another options object into this one. Any BaseRequestOptions is accepted, and the
   * result is still cast to this subclass so the chain can go on.
   */
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions apply(@NonNull BaseRequestOptions<?> requestOptions) {
    return (ImageRequestOptions)super.apply(requestOptions);
  }
  
  /**
   * This is the final step of every preset builder above. After it, setters act on a copy, which
   * keeps the cached presets unchanged.
   */
  @Override
  @NonNull
  public ImageRequestOptions autoClone() {
    return (ImageRequestOptions)super.autoClone();
  }
}
