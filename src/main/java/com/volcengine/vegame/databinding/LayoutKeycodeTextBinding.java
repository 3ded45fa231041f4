/*
 * Binds the key-code text layout, whose root frame also serves as the background view and holds
 * one text view. inflate creates the root and hands it to bind, which throws a
 * NullPointerException naming tv_code if that child is missing.
 */
package com.volcengine.vegame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.vegame.R;

public final class LayoutKeycodeTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flBg;

  @NonNull
  public final TextView tvCode;

  private LayoutKeycodeTextBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flBg,
      @NonNull TextView tvCode) {
    this.rootView = rootView;
    this.flBg = flBg;
    this.tvCode = tvCode;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutKeycodeTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation is done detached and then attached with addView, so attachToParent set to true
   * requires a non-null parent.
   */
  @NonNull
  public static LayoutKeycodeTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_keycode_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutKeycodeTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // flBg is the root itself, so both fields hold the same FrameLayout, and only tv_code has to
      // be found among the children.
      FrameLayout flBg = (FrameLayout) rootView;

      id = R.id.tv_code;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      return new LayoutKeycodeTextBinding((FrameLayout) rootView, flBg, tvCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
