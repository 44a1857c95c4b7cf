package com.tellerel.flnews.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.h0;
import androidx.annotation.i0;
import androidx.annotation.j;
import androidx.annotation.q;

import com.bumptech.glide.l;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.q.c.n;
import com.bumptech.glide.v.a_2;
import com.bumptech.glide.v.h_2;

// Request options whose chained calls return this type; the shared presets are built once and locked.
public final class ImageRequestOptions extends h_2 implements Cloneable {
  /**
   * Cached preset, null until centerCrop() first runs. The getter builds it once and then returns
   * it on every later call.
   */
  private static ImageRequestOptions centerCropOptions;
  
  private static ImageRequestOptions fitCenterOptions;
  
  private static ImageRequestOptions dontTransformOptions;
  
  @h0
  @j
  public static ImageRequestOptions optionalCenterCropOptions() {
    // The first call builds this preset and stores it in the static field. Every later call
    // returns that same instance, so all callers share one object.
    if (optionalCenterCropOptions == null) {
      optionalCenterCropOptions = new ImageRequestOptions()
        .b()
        .a();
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
  
  @h0
  @j
  public static ImageRequestOptions centerCrop() {
    // Same build-once pattern as the other presets. The chained calls before a() decide what the
    // cached object holds.
    if (centerCropOptions == null) {
      centerCropOptions = new ImageRequestOptions()
        .c()
        .a();
    } 
    return centerCropOptions;
  }
  
  @h0
  @j
  public static ImageRequestOptions fitCenter() {
    if (fitCenterOptions == null) {
      fitCenterOptions = new ImageRequestOptions()
        .d()
        .a();
    } 
    return fitCenterOptions;
  }
  
  @h0
  @j
  public static ImageRequestOptions dontTransform() {
    if (dontTransformOptions == null) {
      dontTransformOptions = new ImageRequestOptions()
        .h()
        .a();
    } 
    return dontTransformOptions;
  }
  
  @h0
  @j
  public static ImageRequestOptions circleCrop() {
    if (circleCropOptions == null) {
      circleCropOptions = new ImageRequestOptions()
        .f()
        .a();
    } 
    return circleCropOptions;
  }
  
  @h0
  @j
  public static ImageRequestOptions dontAnimate() {
    if (dontAnimateOptions == null) {
      dontAnimateOptions = new ImageRequestOptions()
        .g()
        .a();
    } 
    return dontAnimateOptions;
  }
  
  /**
   * Each static factory below returns a new instance on every call, unlike the cached presets
   * above. Callers may change the result without affecting anyone else. The value must be 0 or
   * more, as the range annotation declares.
   */
  @h0
  @j
  public static ImageRequestOptions timeout2(@androidx.annotation.z(from = 0L) int requestOptions) {
    return new ImageRequestOptions().d(requestOptions);
  }
  
  @h0
  @j
  public static ImageRequestOptions placeholder2(@q int imageRequestOptions) {
    return new ImageRequestOptions().e(imageRequestOptions);
  }
  
  @h0
  @j
  public static ImageRequestOptions override(@androidx.annotation.z(from = 0L) int imageRequestOptions) {
    return new ImageRequestOptions().f(imageRequestOptions);
  }
  
  /**
   * The annotation limits the value to 0 through 100. Values outside that range are not checked
   * here and are passed straight to the superclass.
   */
  @h0
  @j
  public static ImageRequestOptions quality2(@androidx.annotation.z(from = 0L, to = 100L) int requestOptions) {
    return new ImageRequestOptions().a(requestOptions);
  }
  
  @h0
  @j
  public static ImageRequestOptions error3(@q int requestOptions) {
    return new ImageRequestOptions().b(requestOptions);
  }
  
  /**
   * Each override below only narrows the return type. The cast keeps chained calls typed as
   * ImageRequestOptions, so subclass-only methods stay reachable in a chain. The cast holds only
   * while the superclass method returns this object or an object of the same runtime class.
   */
  @Override
  @h0
  public ImageRequestOptions M() {
    return (ImageRequestOptions)super.M();
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions N() {
    return (ImageRequestOptions)super.N();
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions O() {
    return (ImageRequestOptions)super.O();
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions P() {
    return (ImageRequestOptions)super.P();
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions Q() {
    return (ImageRequestOptions)super.Q();
  }
  
  @h0
  @j
  public static ImageRequestOptions placeholder2(@i0 Drawable requestOptions) {
    return new ImageRequestOptions().b(requestOptions);
  }
  
  @h0
  @j
  public static ImageRequestOptions error2(@i0 Drawable requestOptions) {
    return new ImageRequestOptions().d(requestOptions);
  }
  
  /**
   * The cast works because Object.clone keeps the runtime class, so a clone of this type is still
   * this type.
   */
  @Override
  @j
  public ImageRequestOptions clone() {
    return (ImageRequestOptions)super.clone();
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions g() {
    return (ImageRequestOptions)super.g();
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions h() {
    return (ImageRequestOptions)super.h();
  }
  
  /**
   * Static factory that wraps the boolean overload b, the same one overridden further down.
   */
  @h0
  @j
  public static ImageRequestOptions skipCache(boolean requestOptions) {
    return new ImageRequestOptions().b(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions f(@androidx.annotation.z(from = 0L) int requestOptions) {
    return (ImageRequestOptions)super.f(requestOptions);
  }
  
  @h0
  @j
  public static ImageRequestOptions transformOf(@androidx.annotation.h0 m<Bitmap> imageRequestOptions) {
    return new ImageRequestOptions().b(imageRequestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions d(boolean requestOptions) {
    return (ImageRequestOptions)super.d(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions e(@q int requestOptions) {
    return (ImageRequestOptions)super.e(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions f() {
    return (ImageRequestOptions)super.f();
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions c(boolean requestOptions) {
    return (ImageRequestOptions)super.c(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions c(@i0 Drawable requestOptions) {
    return (ImageRequestOptions)super.c(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions d(@i0 Drawable requestOptions) {
    return (ImageRequestOptions)super.d(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions e() {
    return (ImageRequestOptions)super.e();
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions d(int requestOptions) {
    return (ImageRequestOptions)super.d(requestOptions);
  }
  
  /**
   * The annotation limits the float to the range 0.0 through 1.0. Other values are passed through
   * unchecked.
   */
  @h0
  @j
  public static ImageRequestOptions sizeMultiplier2(@androidx.annotation.r(from = 0.0D, to = 1.0D) float imageRequestOptions) {
    return new ImageRequestOptions().a(imageRequestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions c(@q int requestOptions) {
    return (ImageRequestOptions)super.c(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions d() {
    return (ImageRequestOptions)super.d();
  }
  
  @h0
  @j
  public static ImageRequestOptions diskCacheStrategy2(@androidx.annotation.h0 com.bumptech.glide.load.o.j imageRequestOptions) {
    return new ImageRequestOptions().a(imageRequestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions c() {
    return (ImageRequestOptions)super.c();
  }
  
  @h0
  @j
  public static ImageRequestOptions priority2(@androidx.annotation.h0 l imageRequestOptions) {
    return new ImageRequestOptions().a(imageRequestOptions);
  }
  
  /**
   * Width comes first, then height, and both must be 0 or more.
   */
  @h0
  @j
  public static ImageRequestOptions overrideDimensions2(@androidx.annotation.z(from = 0L) int imageRequestOptions, @androidx.annotation.z(from = 0L) int height) {
    return new ImageRequestOptions().a(imageRequestOptions, height);
  }
  
  @h0
  @j
  public static ImageRequestOptions option2(@androidx.annotation.h0 g_2 imageRequestOptions) {
    return new ImageRequestOptions().a(imageRequestOptions);
  }
  
  /**
   * The generic T ties the value's type to the i_2 key, so a mismatched pair fails at compile
   * time.
   */
  @h0
  @j
  public static <T> ImageRequestOptions option2(@androidx.annotation.h0 i_2<T> imageRequestOptions, @androidx.annotation.h0 T requestOptions) {
    return new ImageRequestOptions().a(imageRequestOptions, requestOptions);
  }
  
  @h0
  @j
  public static ImageRequestOptions decodeType2(@androidx.annotation.h0 Class<?> imageRequestOptions) {
    return new ImageRequestOptions().a(imageRequestOptions);
  }
  
  @h0
  @j
  public static ImageRequestOptions option2(@androidx.annotation.h0 b_2 imageRequestOptions) {
    return new ImageRequestOptions().a(imageRequestOptions);
  }
  
  @h0
  @j
  public static ImageRequestOptions frame2(@androidx.annotation.z(from = 0L) long imageRequestOptions) {
    return new ImageRequestOptions().a(imageRequestOptions);
  }
  
  @h0
  @j
  public static ImageRequestOptions downsample2(@androidx.annotation.h0 n imageRequestOptions) {
    return new ImageRequestOptions().a(imageRequestOptions);
  }
  
  @h0
  @j
  public static ImageRequestOptions encodeFormat2(@androidx.annotation.h0 Bitmap.CompressFormat imageRequestOptions) {
    return new ImageRequestOptions().a(imageRequestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions b(@i0 Drawable requestOptions) {
    return (ImageRequestOptions)super.b(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@androidx.annotation.r(from = 0.0D, to = 1.0D) float requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions b(@q int requestOptions) {
    return (ImageRequestOptions)super.b(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(boolean requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions b(boolean requestOptions) {
    return (ImageRequestOptions)super.b(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@androidx.annotation.h0 com.bumptech.glide.load.o.j requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions b() {
    return (ImageRequestOptions)super.b();
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@androidx.annotation.h0 l requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions b(@androidx.annotation.h0 m<Bitmap> requestOptions) {
    return (ImageRequestOptions)super.b(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@i0 Resources.Theme requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @Deprecated
  @SafeVarargs
  @h0
  @j
  public final ImageRequestOptions b(@androidx.annotation.h0 m<Bitmap>... requestOptions) {
    return (ImageRequestOptions)super.b(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(int requestOptions, int height) {
    return (ImageRequestOptions)super.a(requestOptions, height);
  }
  
  @Override
  @h0
  @j
  public <Y> ImageRequestOptions b(@androidx.annotation.h0 Class<Y> requestOptions, @androidx.annotation.h0 m<Y> height) {
    return (ImageRequestOptions)super.b(requestOptions, height);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@androidx.annotation.h0 g_2 requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  @j
  public <Y> ImageRequestOptions a(@androidx.annotation.h0 i_2<Y> requestOptions, @androidx.annotation.h0 Y height) {
    return (ImageRequestOptions)super.a(requestOptions, height);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@androidx.annotation.h0 Class<?> requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@androidx.annotation.h0 Bitmap.CompressFormat requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@androidx.annotation.z(from = 0L, to = 100L) int requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@androidx.annotation.z(from = 0L) long requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@androidx.annotation.h0 b_2 requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@androidx.annotation.h0 n requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @SafeVarargs
  @h0
  @j
  public final ImageRequestOptions a(@androidx.annotation.h0 m<Bitmap>... requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@androidx.annotation.h0 m<Bitmap> requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  @j
  public <Y> ImageRequestOptions a(@androidx.annotation.h0 Class<Y> requestOptions, @androidx.annotation.h0 m<Y> height) {
    return (ImageRequestOptions)super.a(requestOptions, height);
  }
  
  @Override
  @h0
  @j
  public ImageRequestOptions a(@androidx.annotation.h0 a_2<?> requestOptions) {
    return (ImageRequestOptions)super.a(requestOptions);
  }
  
  @Override
  @h0
  public ImageRequestOptions a() {
    return (ImageRequestOptions)super.a();
  }
}
