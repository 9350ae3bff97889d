package com.vallalix.android.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
  // Returns the drawable at assetPath in the app's assets, or null if it
  // can't be read.
  public static Drawable loadDrawableAsset(Context context, String assetPath) {
    try {
      InputStream stream = context.getAssets().open(assetPath);
      try {
        return Drawable.createFromStream(stream, assetPath);
      } finally {
        stream.close();
      }
    } catch (IOException e) {
      return null;
    }
  }
}
