/*
 * Binds the selectable item layout: a FrameLayout root holding a content image, a delete image and
 * a key-code text view. inflate creates the root and passes it to bind, which finds each child
 * once. If one is missing, bind throws a NullPointerException naming it, so the fields are never
 * null.
 */
package com.volcengine.vegame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.vegame.R;

public final class LayoutSelectItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imgContent;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final TextView tvKeyCode;

  private LayoutSelectItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView imgContent,
      @NonNull ImageView imgDelete, @NonNull TextView tvKeyCode) {
    this.rootView = rootView;
    this.imgContent = imgContent;
    this.imgDelete = imgDelete;
    this.tvKeyCode = tvKeyCode;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation. attachToParent set to true
    // therefore requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSelectItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in the order img_content, img_delete, tv_key_code and stop at the first miss.
    // With two views absent, only the earlier one is named in the message.
    missingId: {
      id = R.id.img_content;
      ImageView imgContent = ViewBindings.findChildViewById(rootView, id);
      if (imgContent == null) {
        break missingId;
      }

      id = R.id.img_delete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.tv_key_code;
      TextView tvKeyCode = ViewBindings.findChildViewById(rootView, id);
      if (tvKeyCode == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout.
      return new LayoutSelectItemBinding((FrameLayout) rootView, imgContent, imgDelete, tvKeyCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
