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
  
  private static ImageRequestOptions fitCenterOptions;
  
  private static ImageRequestOptions dontTransformOptions;
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions optionalCenterCropOptions() {
    // The first call builds this preset and stores it in the static field. Every later call
    // returns that same instance, so all callers share one object.
    if (optionalCenterCropOptions == null) {
      optionalCenterCropOptions = new ImageRequestOptions()
        .optionalCenterCrop()
        .autoClone();
    } 
    return optionalCenterCropOptions;
  }
  
  /**
   * Declared after its getter. That is legal for fields in Java, and the getter reads it only when
   * called, after class setup.
   */
  private static ImageRequestOptions optionalCenterCropOptions;
  
  private static ImageRequestOptions circleCropOptions;
  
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
   * Each static factory below returns a new instance on every call, unlike the cached presets
   * above. Callers may change the result without affecting anyone else. The value must be 0 or
   * more, as the range annotation declares.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions timeout2(@androidx.annotation.IntRange(from = 0L) int requestOptions) {
    return new ImageRequestOptions().timeout(requestOptions);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions placeholder2(@DrawableRes int imageRequestOptions) {
    return new ImageRequestOptions().placeholder(imageRequestOptions);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions overrideOf(@androidx.annotation.IntRange(from = 0L) int imageRequestOptions) {
    return new ImageRequestOptions().override(imageRequestOptions);
  }
  
  /**
   * The annotation limits the value to 0 through 100. Values outside that range are not checked
   * here and are passed straight to the superclass.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions quality2(@androidx.annotation.IntRange(from = 0L, to = 100L) int requestOptions) {
    return new ImageRequestOptions().encodeQuality(requestOptions);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions error3(@DrawableRes int requestOptions) {
    return new ImageRequestOptions().error(requestOptions);
  }
  
  /**
   * Each override below only narrows the return type. The cast keeps chained calls typed as
   * ImageRequestOptions, so subclass-only methods stay reachable in a chain. The cast holds only
   * while the superclass method returns this object or an object of the same runtime class.
   */
  @Override
  @NonNull
  public ImageRequestOptions lock() {
    return (ImageRequestOptions)super.lock();
  }
  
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
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions placeholder2(@Nullable Drawable requestOptions) {
    return new ImageRequestOptions().placeholder(requestOptions);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions error2(@Nullable Drawable requestOptions) {
    return new ImageRequestOptions().error(requestOptions);
  }
  
  /**
   * The cast works because Object.clone keeps the runtime class, so a clone of this type is still
   * this type.
   */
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
  public static ImageRequestOptions skipCache(boolean requestOptions) {
    return new ImageRequestOptions().skipMemoryCache(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions timeout(@androidx.annotation.IntRange(from = 0L) int requestOptions) {
    return (ImageRequestOptions)super.timeout(requestOptions);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions transformOf(@NonNull Transformation<Bitmap> imageRequestOptions) {
    return new ImageRequestOptions().transform(imageRequestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions onlyRetrieveFromCache(boolean requestOptions) {
    return (ImageRequestOptions)super.onlyRetrieveFromCache(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions placeholder(@DrawableRes int requestOptions) {
    return (ImageRequestOptions)super.placeholder(requestOptions);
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
  public ImageRequestOptions useAnimationPool(boolean requestOptions) {
    return (ImageRequestOptions)super.useAnimationPool(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions fallback(@Nullable Drawable requestOptions) {
    return (ImageRequestOptions)super.fallback(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions error(@Nullable Drawable requestOptions) {
    return (ImageRequestOptions)super.error(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions optionalCircleCrop() {
    return (ImageRequestOptions)super.optionalCircleCrop();
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions override(int requestOptions) {
    return (ImageRequestOptions)super.override(requestOptions);
  }
  
  /**
   * The annotation limits the float to the range 0.0 through 1.0. Other values are passed through
   * unchecked.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions sizeMultiplier2(@androidx.annotation.FloatRange(from = 0.0D, to = 1.0D) float imageRequestOptions) {
    return new ImageRequestOptions().sizeMultiplier(imageRequestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions fallback(@DrawableRes int requestOptions) {
    return (ImageRequestOptions)super.fallback(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions fitCenter() {
    return (ImageRequestOptions)super.fitCenter();
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions diskCacheStrategy2(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy imageRequestOptions) {
    return new ImageRequestOptions().diskCacheStrategy(imageRequestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions centerCrop() {
    return (ImageRequestOptions)super.centerCrop();
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions priority2(@NonNull Priority imageRequestOptions) {
    return new ImageRequestOptions().priority(imageRequestOptions);
  }
  
  /**
   * Width comes first, then height, and both must be 0 or more.
   */
  @NonNull
  @CheckResult
  public static ImageRequestOptions overrideDimensions2(@androidx.annotation.IntRange(from = 0L) int imageRequestOptions, @androidx.annotation.IntRange(from = 0L) int height) {
    return new ImageRequestOptions().override(imageRequestOptions, height);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions option2(@NonNull Key imageRequestOptions) {
    return new ImageRequestOptions().signature(imageRequestOptions);
  }
  
  /**
   * The generic T ties the value's type to the Option key, so a mismatched pair fails at compile
   * time.
   */
  @NonNull
  @CheckResult
  public static <T> ImageRequestOptions option2(@NonNull Option<T> imageRequestOptions, @NonNull T requestOptions) {
    return new ImageRequestOptions().set(imageRequestOptions, requestOptions);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions decodeType2(@NonNull Class<?> imageRequestOptions) {
    return new ImageRequestOptions().decode(imageRequestOptions);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions option2(@NonNull DecodeFormat imageRequestOptions) {
    return new ImageRequestOptions().format(imageRequestOptions);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions frame2(@androidx.annotation.IntRange(from = 0L) long imageRequestOptions) {
    return new ImageRequestOptions().frame(imageRequestOptions);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions downsample2(@NonNull DownsampleStrategy imageRequestOptions) {
    return new ImageRequestOptions().downsample(imageRequestOptions);
  }
  
  @NonNull
  @CheckResult
  public static ImageRequestOptions encodeFormat2(@NonNull Bitmap.CompressFormat imageRequestOptions) {
    return new ImageRequestOptions().encodeFormat(imageRequestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions placeholder(@Nullable Drawable requestOptions) {
    return (ImageRequestOptions)super.placeholder(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions sizeMultiplier(@androidx.annotation.FloatRange(from = 0.0D, to = 1.0D) float requestOptions) {
    return (ImageRequestOptions)super.sizeMultiplier(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions error(@DrawableRes int requestOptions) {
    return (ImageRequestOptions)super.error(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions useUnlimitedSourceGeneratorsPool(boolean requestOptions) {
    return (ImageRequestOptions)super.useUnlimitedSourceGeneratorsPool(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions skipMemoryCache(boolean requestOptions) {
    return (ImageRequestOptions)super.skipMemoryCache(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy requestOptions) {
    return (ImageRequestOptions)super.diskCacheStrategy(requestOptions);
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
  public ImageRequestOptions priority(@NonNull Priority requestOptions) {
    return (ImageRequestOptions)super.priority(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions transform(@NonNull Transformation<Bitmap> requestOptions) {
    return (ImageRequestOptions)super.transform(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions theme(@Nullable Resources.Theme requestOptions) {
    return (ImageRequestOptions)super.theme(requestOptions);
  }
  
  @Override
  @Deprecated
  @SafeVarargs
  @NonNull
  @CheckResult
  public final ImageRequestOptions transforms(@NonNull Transformation<Bitmap>... requestOptions) {
    return (ImageRequestOptions)super.transforms(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions override(int requestOptions, int height) {
    return (ImageRequestOptions)super.override(requestOptions, height);
  }
  
  @Override
  @NonNull
  @CheckResult
  public <Y> ImageRequestOptions transform(@NonNull Class<Y> requestOptions, @NonNull Transformation<Y> height) {
    return (ImageRequestOptions)super.transform(requestOptions, height);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions signature(@NonNull Key requestOptions) {
    return (ImageRequestOptions)super.signature(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public <Y> ImageRequestOptions set(@NonNull Option<Y> requestOptions, @NonNull Y height) {
    return (ImageRequestOptions)super.set(requestOptions, height);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions decode(@NonNull Class<?> requestOptions) {
    return (ImageRequestOptions)super.decode(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat requestOptions) {
    return (ImageRequestOptions)super.encodeFormat(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions encodeQuality(@androidx.annotation.IntRange(from = 0L, to = 100L) int requestOptions) {
    return (ImageRequestOptions)super.encodeQuality(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions frame(@androidx.annotation.IntRange(from = 0L) long requestOptions) {
    return (ImageRequestOptions)super.frame(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions format(@NonNull DecodeFormat requestOptions) {
    return (ImageRequestOptions)super.format(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions downsample(@NonNull DownsampleStrategy requestOptions) {
    return (ImageRequestOptions)super.downsample(requestOptions);
  }
  
  @Override
  @SafeVarargs
  @NonNull
  @CheckResult
  public final ImageRequestOptions transform(@NonNull Transformation<Bitmap>... requestOptions) {
    return (ImageRequestOptions)super.transform(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions optionalTransform(@NonNull Transformation<Bitmap> requestOptions) {
    return (ImageRequestOptions)super.optionalTransform(requestOptions);
  }
  
  @Override
  @NonNull
  @CheckResult
  public <Y> ImageRequestOptions optionalTransform(@NonNull Class<Y> requestOptions, @NonNull Transformation<Y> height) {
    return (ImageRequestOptions)super.optionalTransform(requestOptions, height);
  }
  
  @Override
  @NonNull
  @CheckResult
  public ImageRequestOptions apply(@NonNull BaseRequestOptions<?> requestOptions) {
    return (ImageRequestOptions)super.apply(requestOptions);
  }
  
  @Override
  @NonNull
  public ImageRequestOptions autoClone() {
    return (ImageRequestOptions)super.autoClone();
  }
}
