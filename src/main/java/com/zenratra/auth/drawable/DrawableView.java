/*
 * Adds to the drawable callbacks one method that returns an Android View.
 */
package com.zenratra.auth.drawable;

import android.view.View;

public interface DrawableView extends DrawableListener {
  View getView();
}
