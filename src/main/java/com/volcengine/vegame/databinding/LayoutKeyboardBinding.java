/*
 * Inflates or wraps the keyboard layout and looks up its constraint container and eight guideline
 * views once, keeping them in final fields. Both inflate methods end in bind. bind throws a
 * NullPointerException naming the first required view it cannot find, so a binding that is built
 * never holds a null view.
 */
package com.volcengine.vegame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.vegame.R;

public final class LayoutKeyboardBinding implements ViewBinding {
  /**
   * The layout's root, cast to FrameLayout in bind. getRoot returns it so a caller can place the
   * whole layout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clKeyboard;

  @NonNull
  public final Guideline kbLine0;

  @NonNull
  public final Guideline kbLine1;

  @NonNull
  public final Guideline kbLine2;

  @NonNull
  public final Guideline kbLine3;

  @NonNull
  public final Guideline kbLine4;

  @NonNull
  public final Guideline kbLine5;

  @NonNull
  public final Guideline kbVLineLeft;

  @NonNull
  public final Guideline kbVLineRight;

  private LayoutKeyboardBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clKeyboard, @NonNull Guideline kbLine0,
      @NonNull Guideline kbLine1, @NonNull Guideline kbLine2, @NonNull Guideline kbLine3,
      @NonNull Guideline kbLine4, @NonNull Guideline kbLine5, @NonNull Guideline kbVLineLeft,
      @NonNull Guideline kbVLineRight) {
    this.rootView = rootView;
    this.clKeyboard = clKeyboard;
    this.kbLine0 = kbLine0;
    this.kbLine1 = kbLine1;
    this.kbLine2 = kbLine2;
    this.kbLine3 = kbLine3;
    this.kbLine4 = kbLine4;
    this.kbLine5 = kbLine5;
    this.kbVLineLeft = kbVLineLeft;
    this.kbVLineRight = kbVLineRight;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root takes no layout parameters from a container and is not
   * attached.
   */
  @NonNull
  public static LayoutKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for its layout parameters, and attaching is done by addView
    // afterwards. So attachToParent set to true requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup stores its ID in id before searching. When a lookup fails and breaks out of the
   * block, id still names the missing view. Example: if kb_line3 is absent, the checks stop there
   * and the message ends with that ID's resource name. The root must be a FrameLayout, or the cast
   * throws.
   */
  @NonNull
  public static LayoutKeyboardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.cl_keyboard;
      ConstraintLayout clKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (clKeyboard == null) {
        break missingId;
      }

      id = R.id.kb_line0;
      Guideline kbLine0 = ViewBindings.findChildViewById(rootView, id);
      if (kbLine0 == null) {
        break missingId;
      }

      id = R.id.kb_line1;
      Guideline kbLine1 = ViewBindings.findChildViewById(rootView, id);
      if (kbLine1 == null) {
        break missingId;
      }

      id = R.id.kb_line2;
      Guideline kbLine2 = ViewBindings.findChildViewById(rootView, id);
      if (kbLine2 == null) {
        break missingId;
      }

      id = R.id.kb_line3;
      Guideline kbLine3 = ViewBindings.findChildViewById(rootView, id);
      if (kbLine3 == null) {
        break missingId;
      }

      id = R.id.kb_line4;
      Guideline kbLine4 = ViewBindings.findChildViewById(rootView, id);
      if (kbLine4 == null) {
        break missingId;
      }

      id = R.id.kb_line5;
      Guideline kbLine5 = ViewBindings.findChildViewById(rootView, id);
      if (kbLine5 == null) {
        break missingId;
      }

      id = R.id.kb_v_line_left;
      Guideline kbVLineLeft = ViewBindings.findChildViewById(rootView, id);
      if (kbVLineLeft == null) {
        break missingId;
      }

      id = R.id.kb_v_line_right;
      Guideline kbVLineRight = ViewBindings.findChildViewById(rootView, id);
      if (kbVLineRight == null) {
        break missingId;
      }

      return new LayoutKeyboardBinding((FrameLayout) rootView, clKeyboard, kbLine0, kbLine1, kbLine2,
          kbLine3, kbLine4, kbLine5, kbVLineLeft, kbVLineRight);
    }
    // Reached only through a break, so id holds the ID of the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
