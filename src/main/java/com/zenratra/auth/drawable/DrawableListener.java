/*
 * Declares optional callbacks for a drawable being shown, hidden or changed; each default does
 * nothing.
 */
package com.zenratra.auth.drawable;

import android.graphics.drawable.Drawable;

public interface DrawableListener {
  default void onDrawableShown(Drawable drawable) {}

  default void onDrawableHidden(Drawable drawable) {}

  default void onDrawableChanged(Drawable drawable) {}
}
