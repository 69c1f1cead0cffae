/*
 * Stand-in for the MobFox banner ad view. No ad service is reached: every load answers no fill.
 */
package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {
  private BannerListener listener;

  public Banner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setListener(BannerListener listener) {
    this.listener = listener;
  }

  public void setInventoryHash(String hash) {
  }

  public void load() {
    if (listener != null) {
      listener.onNoFill(this);
    }
  }
}
