/*
 * Binds the key-code image layout, whose root frame also serves as the background view and holds
 * one image view. inflate creates the root and hands it to bind, which throws a
 * NullPointerException naming img_code if that child is missing.
 */
package com.volcengine.vegame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.vegame.R;

public final class LayoutKeycodeImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flBg;

  @NonNull
  public final ImageView imgCode;

  private LayoutKeycodeImageBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flBg,
      @NonNull ImageView imgCode) {
    this.rootView = rootView;
    this.flBg = flBg;
    this.imgCode = imgCode;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutKeycodeImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true requires a non-null parent, because inflation is done detached and
   * attaching is done by addView.
   */
  @NonNull
  public static LayoutKeycodeImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_keycode_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutKeycodeImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // flBg is the root view itself, so it needs no lookup, and the same object is stored in both
      // rootView and flBg. The cast fails if the root is not a FrameLayout.
      FrameLayout flBg = (FrameLayout) rootView;

      id = R.id.img_code;
      ImageView imgCode = ViewBindings.findChildViewById(rootView, id);
      if (imgCode == null) {
        break missingId;
      }

      return new LayoutKeycodeImageBinding((FrameLayout) rootView, flBg, imgCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
