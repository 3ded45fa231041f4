/*
 * Ties the small keyboard layout to typed fields. inflate builds the view tree from the layout
 * resource, and bind looks up the keyboard container and its six guidelines by id, failing at the
 * first one that is absent. The root must be a FrameLayout, because bind casts it to one. The
 * resulting object only holds these view references, exposed through getRoot and the public
 * fields.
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

public final class LayoutSmallKeyboardBinding implements ViewBinding {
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
  public final Guideline kbVLineLeft;

  @NonNull
  public final Guideline kbVLineRight;

  private LayoutSmallKeyboardBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clKeyboard, @NonNull Guideline kbLine0, @NonNull Guideline kbLine1,
      @NonNull Guideline kbLine2, @NonNull Guideline kbLine3, @NonNull Guideline kbVLineLeft,
      @NonNull Guideline kbVLineRight) {
    this.rootView = rootView;
    this.clKeyboard = clKeyboard;
    this.kbLine0 = kbLine0;
    this.kbLine1 = kbLine1;
    this.kbLine2 = kbLine2;
    this.kbLine3 = kbLine3;
    this.kbVLineLeft = kbVLineLeft;
    this.kbVLineRight = kbVLineRight;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSmallKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSmallKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout parameters resolve against it, while attaching is done
    // separately by addView, only when attachToParent asks for it.
    View root = inflater.inflate(R.layout.layout_small_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSmallKeyboardBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before the null check, so a break leaves the id of the first
    // missing view for the error message. Views are checked in field order.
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

      // Reached only when all seven views were found.
      return new LayoutSmallKeyboardBinding((FrameLayout) rootView, clKeyboard, kbLine0, kbLine1,
          kbLine2, kbLine3, kbVLineLeft, kbVLineRight);
    }
    // Turns the numeric id into its resource name and reports it in a NullPointerException, so the
    // message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
