/*
 * Glide-based image loading for views through one lazily created instance. loadImage
 * percent-encodes the URL with encodeUrl before loading it into an ImageView; loadDrawable loads
 * at a fixed size and sets the result as the TextView's top compound drawable. Both show
 * default_rom as the placeholder and on error.
 */
package com.garteza.tvshuajitool.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garteza.tvshuajitool.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageLoader {

  private static ImageLoader instance;

  /**
   * The constructor writes the static appContext, so creating any new ImageLoader changes the
   * context every instance uses.
   */
  public ImageLoader(Context context) {
    appContext = context.getApplicationContext();
  }

  public static ImageLoader getInstance(Context context) {

    if (instance == null) {
      instance = new ImageLoader(context);
    }

    return instance;
  }

  private static Context appContext;

  /*
   * 对除 ':' 和 '/' 以外的字符逐个进行URL编码
   * */
  public static String encodeUrl(String url) {
    // Encodes one character at a time as UTF-8, keeping ':' and '/' and characters with code 0 or
    // 1 as they are; e.g. "a b?" becomes "a+b%3F", since URLEncoder turns a space into '+'.
    String encodeUrl = "";
    try {
      for (int i = 0; i < url.length(); i++) {
        char c = url.charAt(i);
        if (c > 1 && c != ':' && c != '/') {
          String encode = URLEncoder.encode("" + c, "utf-8");
          encodeUrl += encode;
        } else {
          encodeUrl += c;
        }
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return encodeUrl;
  }

  public void loadImage(String imgUrl, ImageView imgView) {

    //从转换后的url加载图片
    imgUrl = encodeUrl(imgUrl);
    Glide.with(appContext)
            .load(imgUrl)
            .placeholder(R.mipmap.default_rom)
            .error(R.mipmap.default_rom)
            .into(imgView);
  }

  public void loadDrawable(String imgUrl, final TextView textView, final int[] size) {

    Glide.with(appContext)
            .load(imgUrl)
            .override(size[0], size[1])
            .placeholder(R.mipmap.default_rom)
            .error(R.mipmap.default_rom)
            .into(new SimpleTarget<GlideDrawable>() {

              @Override
              public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // setBounds is required because setCompoundDrawables, unlike its
                // WithIntrinsicBounds form, draws using the drawable's own bounds.
                resource.setBounds(0, 0, size[0], size[1]);
                textView.setCompoundDrawables(null, resource, null, null);
              }
            });

  }


}
