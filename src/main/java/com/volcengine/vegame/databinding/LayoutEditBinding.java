/*
 * Wraps the view tree of the layout_edit resource in a holder that exposes each required child
 * view as a typed final field. Callers either inflate the layout through one of the two inflate
 * methods or hand an already inflated root to bind. Both paths end in bind, which looks up every
 * child by its R.id and stops at the first id it cannot find. Otherwise it passes the root and all
 * the children to the private constructor. The constructor only stores references, so the object
 * shares the same view instances as the live hierarchy and holds no other state. getRoot returns
 * the root ConstraintLayout so callers can use it as a content view or as a child of another
 * container.
 */
package com.volcengine.vegame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.vegame.R;
import com.volcengine.vegame.virtualinputsuite.core.widget.FlowBar;
import com.volcengine.vegame.virtualinputsuite.keyboardview.KeyboardView;
import com.volcengine.vegame.virtualinputsuite.keyboardview.SmallKeyBoardView;
import com.volcengine.vegame.virtualinputsuite.keyboardview.view.DragProgressView;

/**
 * Every field is final and set once in the private constructor, so a binding keeps pointing at the
 * views of the tree it was built from. Calling inflate again yields a new instance over a new
 * tree, while calling bind twice on one root yields two instances over the same views.
 */
public final class LayoutEditBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot. bind casts it to
   * ConstraintLayout, so the layout's top element must be a ConstraintLayout or a subclass.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from R.id.bg_delete and declared as plain View, like bgSelectSure, so a caller needs
   * its own cast for any subclass method.
   */
  @NonNull
  public final View bgDelete;

  @NonNull
  public final View bgSelectSure;

  @NonNull
  public final TextView btnA;

  @NonNull
  public final ImageView btnAddBack;

  @NonNull
  public final TextView btnB;

  @NonNull
  public final TextView btnLB;

  @NonNull
  public final TextView btnLT;

  /**
   * Filled from R.id.btn_ls, and btnRs from R.id.btn_rs, while btnLB, btnLT, btnRB and btnRT come
   * from the upper-case ids btn_LB, btn_LT, btn_RB and btn_RT. Search the layout by these exact
   * ids, not by the camel-case field names.
   */
  @NonNull
  public final TextView btnLs;

  @NonNull
  public final TextView btnRB;

  @NonNull
  public final TextView btnRT;

  @NonNull
  public final TextView btnRs;

  @NonNull
  public final TextView btnSelect;

  @NonNull
  public final TextView btnSelectDelete;

  @NonNull
  public final TextView btnSelectSure;

  @NonNull
  public final TextView btnStart;

  /**
   * Filled from R.id.btn_X with an upper-case X, whereas btnA, btnB and btnY come from the
   * lower-case ids btn_a, btn_b and btn_y.
   */
  @NonNull
  public final TextView btnX;

  @NonNull
  public final TextView btnY;

  /**
   * One of six cl-prefixed ConstraintLayout fields, which together with transparentBar make seven
   * ConstraintLayouts besides the root. Each is looked up by its own id and cast to
   * ConstraintLayout when bind assigns it.
   */
  @NonNull
  public final ConstraintLayout clAddCache;

  @NonNull
  public final ConstraintLayout clEditView;

  @NonNull
  public final ConstraintLayout clExtraWidget;

  @NonNull
  public final ConstraintLayout clGamepadSelect;

  @NonNull
  public final ConstraintLayout clMouseRockerSelect;

  @NonNull
  public final ConstraintLayout clSmallKeyboard;

  /**
   * Filled from R.id.dragBar_trainsParent. The view with that id must be a DragProgressView or a
   * subclass, otherwise the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final DragProgressView dragBarTrainsParent;

  /**
   * Filled from R.id.edit_menu, which must resolve to the project's FlowBar class or a subclass.
   */
  @NonNull
  public final FlowBar editMenu;

  /**
   * The only EditText among the fields, filled from R.id.et_key_name.
   */
  @NonNull
  public final EditText etKeyName;

  /**
   * The five imageMouse fields use the image_ prefix in their ids, for example image_mouse_down,
   * while every other image field uses img_.
   */
  @NonNull
  public final ImageView imageMouseDown;

  @NonNull
  public final ImageView imageMouseLeft;

  @NonNull
  public final ImageView imageMouseMedium;

  @NonNull
  public final ImageView imageMouseRight;

  @NonNull
  public final ImageView imageMouseUp;

  @NonNull
  public final ImageView imgDirectionCross;

  @NonNull
  public final ImageView imgDirectionRocker;

  @NonNull
  public final ImageView imgGamepadDDown;

  @NonNull
  public final ImageView imgGamepadDLeft;

  @NonNull
  public final ImageView imgGamepadDRight;

  @NonNull
  public final ImageView imgGamepadDUp;

  @NonNull
  public final ImageView imgGamepadDirection;

  @NonNull
  public final ImageView imgGamepadLeftRocker;

  @NonNull
  public final ImageView imgGamepadRightRocker;

  @NonNull
  public final ImageView imgRockerMouse;

  @NonNull
  public final ImageView imgWasdCross;

  @NonNull
  public final ImageView imgWasdRocker;

  /**
   * Filled from R.id.kb_select, which must be a KeyboardView or a subclass for the assignment in
   * bind to succeed.
   */
  @NonNull
  public final KeyboardView kbSelect;

  /**
   * Filled from R.id.ll_addCombBtn, and llAddSingleBtn from R.id.ll_addSingleBtn. These ids mix
   * camel case into the underscore style, so match them exactly when editing the layout.
   */
  @NonNull
  public final LinearLayout llAddCombBtn;

  @NonNull
  public final LinearLayout llAddSingleBtn;

  @NonNull
  public final LinearLayout llContainerAddBtn;

  @NonNull
  public final LinearLayout llEditMenuNormal;

  @NonNull
  public final LinearLayout llMenu;

  @NonNull
  public final LinearLayout llMenuChose;

  /**
   * Declared as a TextView, although the other ll-prefixed fields are LinearLayouts. bind assigns
   * whatever view has R.id.ll_rest_config to a TextView, so that view must be a TextView or a
   * subclass.
   */
  @NonNull
  public final TextView llRestConfig;

  @NonNull
  public final LinearLayout llSave;

  /**
   * Filled from R.id.ll_seleact_add. bind looks it up by that exact resource name, so the id in
   * the layout must keep this spelling.
   */
  @NonNull
  public final LinearLayout llSeleactAdd;

  /**
   * Filled from R.id.ll_setAlpha, another id written with camel case after the prefix.
   */
  @NonNull
  public final LinearLayout llSetAlpha;

  /**
   * Filled from R.id.progress_size, the second field typed as DragProgressView alongside
   * dragBarTrainsParent.
   */
  @NonNull
  public final DragProgressView progressSize;

  @NonNull
  public final LinearLayout showRawName;

  @NonNull
  public final TextView showRawNameText;

  /**
   * Filled from R.id.small_keyboard, which must be a SmallKeyBoardView. It is a different id from
   * cl_small_keyboard, which backs the ConstraintLayout field clSmallKeyboard.
   */
  @NonNull
  public final SmallKeyBoardView smallKeyboard;

  @NonNull
  public final ConstraintLayout transparentBar;

  @NonNull
  public final TextView tvAddHint;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvKeyName;

  @NonNull
  public final TextView tvKeySize;

  @NonNull
  public final TextView tvMenuExtraWidget;

  @NonNull
  public final TextView tvMenuGamepadChoose;

  @NonNull
  public final TextView tvMenuKeyboard;

  @NonNull
  public final TextView tvMenuMouse;

  @NonNull
  public final TextView tvMenuSmallKeyboard;

  @NonNull
  public final TextView tvSelectClear;

  /**
   * The five tvTransparent fields come from tv_transparent_20 through tv_transparent_100. They are
   * declared, assigned and looked up with 100 first, so their order follows the id names sorted as
   * text, not by number.
   */
  @NonNull
  public final TextView tvTransparent100;

  @NonNull
  public final TextView tvTransparent20;

  @NonNull
  public final TextView tvTransparent40;

  @NonNull
  public final TextView tvTransparent60;

  @NonNull
  public final TextView tvTransparent80;

  /**
   * Private, so every instance comes from bind. It takes the root and one argument per field, in
   * the same order as the field declarations. It does no null checks of its own and relies on bind
   * having rejected every missing view.
   */
  private LayoutEditBinding(@NonNull ConstraintLayout rootView, @NonNull View bgDelete,
      @NonNull View bgSelectSure, @NonNull TextView btnA, @NonNull ImageView btnAddBack,
      @NonNull TextView btnB, @NonNull TextView btnLB, @NonNull TextView btnLT,
      @NonNull TextView btnLs, @NonNull TextView btnRB, @NonNull TextView btnRT,
      @NonNull TextView btnRs, @NonNull TextView btnSelect, @NonNull TextView btnSelectDelete,
      @NonNull TextView btnSelectSure, @NonNull TextView btnStart, @NonNull TextView btnX,
      @NonNull TextView btnY, @NonNull ConstraintLayout clAddCache,
      @NonNull ConstraintLayout clEditView, @NonNull ConstraintLayout clExtraWidget,
      @NonNull ConstraintLayout clGamepadSelect, @NonNull ConstraintLayout clMouseRockerSelect,
      @NonNull ConstraintLayout clSmallKeyboard, @NonNull DragProgressView dragBarTrainsParent,
      @NonNull FlowBar editMenu, @NonNull EditText etKeyName, @NonNull ImageView imageMouseDown,
      @NonNull ImageView imageMouseLeft, @NonNull ImageView imageMouseMedium,
      @NonNull ImageView imageMouseRight, @NonNull ImageView imageMouseUp,
      @NonNull ImageView imgDirectionCross, @NonNull ImageView imgDirectionRocker,
      @NonNull ImageView imgGamepadDDown, @NonNull ImageView imgGamepadDLeft,
      @NonNull ImageView imgGamepadDRight, @NonNull ImageView imgGamepadDUp,
      @NonNull ImageView imgGamepadDirection, @NonNull ImageView imgGamepadLeftRocker,
      @NonNull ImageView imgGamepadRightRocker, @NonNull ImageView imgRockerMouse,
      @NonNull ImageView imgWasdCross, @NonNull ImageView imgWasdRocker,
      @NonNull KeyboardView kbSelect, @NonNull LinearLayout llAddCombBtn,
      @NonNull LinearLayout llAddSingleBtn, @NonNull LinearLayout llContainerAddBtn,
      @NonNull LinearLayout llEditMenuNormal, @NonNull LinearLayout llMenu,
      @NonNull LinearLayout llMenuChose, @NonNull TextView llRestConfig, @NonNull LinearLayout llSave,
      @NonNull LinearLayout llSeleactAdd, @NonNull LinearLayout llSetAlpha,
      @NonNull DragProgressView progressSize, @NonNull LinearLayout showRawName,
      @NonNull TextView showRawNameText, @NonNull SmallKeyBoardView smallKeyboard,
      @NonNull ConstraintLayout transparentBar, @NonNull TextView tvAddHint,
      @NonNull TextView tvCancel, @NonNull TextView tvKeyName, @NonNull TextView tvKeySize,
      @NonNull TextView tvMenuExtraWidget, @NonNull TextView tvMenuGamepadChoose,
      @NonNull TextView tvMenuKeyboard, @NonNull TextView tvMenuMouse,
      @NonNull TextView tvMenuSmallKeyboard, @NonNull TextView tvSelectClear,
      @NonNull TextView tvTransparent100, @NonNull TextView tvTransparent20,
      @NonNull TextView tvTransparent40, @NonNull TextView tvTransparent60,
      @NonNull TextView tvTransparent80) {
    // Plain reference assignments: no view is copied, detached or configured here, so changes made
    // through any field show up in the live hierarchy.
    this.rootView = rootView;
    this.bgDelete = bgDelete;
    this.bgSelectSure = bgSelectSure;
    this.btnA = btnA;
    this.btnAddBack = btnAddBack;
    this.btnB = btnB;
    this.btnLB = btnLB;
    this.btnLT = btnLT;
    this.btnLs = btnLs;
    this.btnRB = btnRB;
    this.btnRT = btnRT;
    this.btnRs = btnRs;
    this.btnSelect = btnSelect;
    this.btnSelectDelete = btnSelectDelete;
    this.btnSelectSure = btnSelectSure;
    this.btnStart = btnStart;
    this.btnX = btnX;
    this.btnY = btnY;
    this.clAddCache = clAddCache;
    this.clEditView = clEditView;
    this.clExtraWidget = clExtraWidget;
    this.clGamepadSelect = clGamepadSelect;
    this.clMouseRockerSelect = clMouseRockerSelect;
    this.clSmallKeyboard = clSmallKeyboard;
    this.dragBarTrainsParent = dragBarTrainsParent;
    this.editMenu = editMenu;
    this.etKeyName = etKeyName;
    this.imageMouseDown = imageMouseDown;
    this.imageMouseLeft = imageMouseLeft;
    this.imageMouseMedium = imageMouseMedium;
    this.imageMouseRight = imageMouseRight;
    this.imageMouseUp = imageMouseUp;
    this.imgDirectionCross = imgDirectionCross;
    this.imgDirectionRocker = imgDirectionRocker;
    this.imgGamepadDDown = imgGamepadDDown;
    this.imgGamepadDLeft = imgGamepadDLeft;
    this.imgGamepadDRight = imgGamepadDRight;
    this.imgGamepadDUp = imgGamepadDUp;
    this.imgGamepadDirection = imgGamepadDirection;
    this.imgGamepadLeftRocker = imgGamepadLeftRocker;
    this.imgGamepadRightRocker = imgGamepadRightRocker;
    this.imgRockerMouse = imgRockerMouse;
    this.imgWasdCross = imgWasdCross;
    this.imgWasdRocker = imgWasdRocker;
    this.kbSelect = kbSelect;
    this.llAddCombBtn = llAddCombBtn;
    this.llAddSingleBtn = llAddSingleBtn;
    this.llContainerAddBtn = llContainerAddBtn;
    this.llEditMenuNormal = llEditMenuNormal;
    this.llMenu = llMenu;
    this.llMenuChose = llMenuChose;
    this.llRestConfig = llRestConfig;
    this.llSave = llSave;
    this.llSeleactAdd = llSeleactAdd;
    this.llSetAlpha = llSetAlpha;
    this.progressSize = progressSize;
    this.showRawName = showRawName;
    this.showRawNameText = showRawNameText;
    this.smallKeyboard = smallKeyboard;
    this.transparentBar = transparentBar;
    this.tvAddHint = tvAddHint;
    this.tvCancel = tvCancel;
    this.tvKeyName = tvKeyName;
    this.tvKeySize = tvKeySize;
    this.tvMenuExtraWidget = tvMenuExtraWidget;
    this.tvMenuGamepadChoose = tvMenuGamepadChoose;
    this.tvMenuKeyboard = tvMenuKeyboard;
    this.tvMenuMouse = tvMenuMouse;
    this.tvMenuSmallKeyboard = tvMenuSmallKeyboard;
    this.tvSelectClear = tvSelectClear;
    this.tvTransparent100 = tvTransparent100;
    this.tvTransparent20 = tvTransparent20;
    this.tvTransparent40 = tvTransparent40;
    this.tvTransparent60 = tvTransparent60;
    this.tvTransparent80 = tvTransparent80;
  }

  /**
   * Returns the stored root with its ConstraintLayout type instead of plain View, which the
   * ViewBinding interface allows through a covariant return type.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false). With no parent, the root element's layout
   * attributes are not resolved against any container, and the returned tree is attached nowhere.
   */
  @NonNull
  public static LayoutEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates R.layout.layout_edit and binds it. parent may be null only when attachToParent is
   * false, because attaching calls parent.addView.
   */
  @NonNull
  public static LayoutEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from it, but
    // attaching is always left to the step below. That way inflate returns the layout's own root
    // view rather than the parent, which is what bind needs.
    View view = inflater.inflate(R.layout.layout_edit, parent, false);
    if (attachToParent) {
      // Adds the root as the last child of parent, keeping the layout params the inflater built
      // above.
      parent.addView(view);
    }
    // The binding is built from the inflated view in both branches, so getRoot returns that view
    // whether or not it was attached.
    return bind(view);
  }

  /**
   * Looks up each required child under rootView in a fixed order and returns a binding only if all
   * of them are present, so it also works on a root inflated elsewhere from this layout. It throws
   * NullPointerException naming the first missing id. It throws ClassCastException if a found view
   * or the root has an incompatible type.
   */
  @NonNull
  public static LayoutEditBinding bind(@NonNull View rootView) {
    // These locals mirror the fields one for one. Java's definite-assignment rules accept their
    // use in the constructor call because that call is reached only after every lookup has
    // assigned and checked its variable.
    View bgDelete;
    View bgSelectSure;
    TextView btnA;
    ImageView btnAddBack;
    TextView btnB;
    TextView btnLB;
    TextView btnLT;
    TextView btnLs;
    TextView btnRB;
    TextView btnRT;
    TextView btnRs;
    TextView btnSelect;
    TextView btnSelectDelete;
    TextView btnSelectSure;
    TextView btnStart;
    TextView btnX;
    TextView btnY;
    ConstraintLayout clAddCache;
    ConstraintLayout clEditView;
    ConstraintLayout clExtraWidget;
    ConstraintLayout clGamepadSelect;
    ConstraintLayout clMouseRockerSelect;
    ConstraintLayout clSmallKeyboard;
    DragProgressView dragBarTrainsParent;
    FlowBar editMenu;
    EditText etKeyName;
    ImageView imageMouseDown;
    ImageView imageMouseLeft;
    ImageView imageMouseMedium;
    ImageView imageMouseRight;
    ImageView imageMouseUp;
    ImageView imgDirectionCross;
    ImageView imgDirectionRocker;
    ImageView imgGamepadDDown;
    ImageView imgGamepadDLeft;
    ImageView imgGamepadDRight;
    ImageView imgGamepadDUp;
    ImageView imgGamepadDirection;
    ImageView imgGamepadLeftRocker;
    ImageView imgGamepadRightRocker;
    ImageView imgRockerMouse;
    ImageView imgWasdCross;
    ImageView imgWasdRocker;
    KeyboardView kbSelect;
    LinearLayout llAddCombBtn;
    LinearLayout llAddSingleBtn;
    LinearLayout llContainerAddBtn;
    LinearLayout llEditMenuNormal;
    LinearLayout llMenu;
    LinearLayout llMenuChose;
    TextView llRestConfig;
    LinearLayout llSave;
    LinearLayout llSeleactAdd;
    LinearLayout llSetAlpha;
    DragProgressView progressSize;
    LinearLayout showRawName;
    TextView showRawNameText;
    SmallKeyBoardView smallKeyboard;
    ConstraintLayout transparentBar;
    TextView tvAddHint;
    TextView tvCancel;
    TextView tvKeyName;
    TextView tvKeySize;
    TextView tvMenuExtraWidget;
    TextView tvMenuGamepadChoose;
    TextView tvMenuKeyboard;
    TextView tvMenuMouse;
    TextView tvMenuSmallKeyboard;
    TextView tvSelectClear;
    TextView tvTransparent100;
    TextView tvTransparent20;
    TextView tvTransparent40;
    TextView tvTransparent60;
    TextView tvTransparent80;
    // Holds the id of the lookup in progress. After a break it still names the view that was not
    // found, which the error message after the block depends on.
    int id;
    // A labelled block used as a forward jump: any failed lookup breaks out of it and skips the
    // return, leaving only the exception path. The label shares its spelling with the String
    // declared after the block, which Java allows because labels and variables live in separate
    // namespaces.
    missingId: {
      // Each step assigns id before its lookup; with the two lines swapped, a failure would report
      // the previous view's id instead. ViewBindings.findChildViewById searches the tree under
      // rootView and returns null when no view has the id.
      id = R.id.bg_delete;
      bgDelete = ViewBindings.findChildViewById(rootView, id);
      if (bgDelete == null) {
        break missingId;
      }

      id = R.id.bg_select_sure;
      bgSelectSure = ViewBindings.findChildViewById(rootView, id);
      if (bgSelectSure == null) {
        break missingId;
      }

      id = R.id.btn_a;
      // The generic lookup returns the declared type of the receiving variable. A view of another
      // class under this id therefore raises ClassCastException at this assignment rather than
      // yielding null, so the break below only handles absence.
      btnA = ViewBindings.findChildViewById(rootView, id);
      if (btnA == null) {
        break missingId;
      }

      id = R.id.btn_add_back;
      btnAddBack = ViewBindings.findChildViewById(rootView, id);
      if (btnAddBack == null) {
        break missingId;
      }

      id = R.id.btn_b;
      btnB = ViewBindings.findChildViewById(rootView, id);
      if (btnB == null) {
        break missingId;
      }

      id = R.id.btn_LB;
      btnLB = ViewBindings.findChildViewById(rootView, id);
      if (btnLB == null) {
        break missingId;
      }

      id = R.id.btn_LT;
      btnLT = ViewBindings.findChildViewById(rootView, id);
      if (btnLT == null) {
        break missingId;
      }

      id = R.id.btn_ls;
      btnLs = ViewBindings.findChildViewById(rootView, id);
      if (btnLs == null) {
        break missingId;
      }

      id = R.id.btn_RB;
      btnRB = ViewBindings.findChildViewById(rootView, id);
      if (btnRB == null) {
        break missingId;
      }

      id = R.id.btn_RT;
      btnRT = ViewBindings.findChildViewById(rootView, id);
      if (btnRT == null) {
        break missingId;
      }

      id = R.id.btn_rs;
      btnRs = ViewBindings.findChildViewById(rootView, id);
      if (btnRs == null) {
        break missingId;
      }

      id = R.id.btn_select;
      btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.btn_select_delete;
      btnSelectDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectDelete == null) {
        break missingId;
      }

      id = R.id.btn_select_sure;
      btnSelectSure = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectSure == null) {
        break missingId;
      }

      id = R.id.btn_start;
      btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btn_X;
      btnX = ViewBindings.findChildViewById(rootView, id);
      if (btnX == null) {
        break missingId;
      }

      id = R.id.btn_y;
      btnY = ViewBindings.findChildViewById(rootView, id);
      if (btnY == null) {
        break missingId;
      }

      id = R.id.cl_add_cache;
      clAddCache = ViewBindings.findChildViewById(rootView, id);
      if (clAddCache == null) {
        break missingId;
      }

      id = R.id.cl_edit_view;
      clEditView = ViewBindings.findChildViewById(rootView, id);
      if (clEditView == null) {
        break missingId;
      }

      id = R.id.cl_extra_widget;
      clExtraWidget = ViewBindings.findChildViewById(rootView, id);
      if (clExtraWidget == null) {
        break missingId;
      }

      id = R.id.cl_gamepad_select;
      clGamepadSelect = ViewBindings.findChildViewById(rootView, id);
      if (clGamepadSelect == null) {
        break missingId;
      }

      id = R.id.cl_mouse_rocker_select;
      clMouseRockerSelect = ViewBindings.findChildViewById(rootView, id);
      if (clMouseRockerSelect == null) {
        break missingId;
      }

      id = R.id.cl_small_keyboard;
      clSmallKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (clSmallKeyboard == null) {
        break missingId;
      }

      id = R.id.dragBar_trainsParent;
      dragBarTrainsParent = ViewBindings.findChildViewById(rootView, id);
      if (dragBarTrainsParent == null) {
        break missingId;
      }

      id = R.id.edit_menu;
      // As with the other project widget types, a view found here that is not a FlowBar fails at
      // this assignment before the null check runs.
      editMenu = ViewBindings.findChildViewById(rootView, id);
      if (editMenu == null) {
        break missingId;
      }

      id = R.id.et_key_name;
      etKeyName = ViewBindings.findChildViewById(rootView, id);
      if (etKeyName == null) {
        break missingId;
      }

      id = R.id.image_mouse_down;
      imageMouseDown = ViewBindings.findChildViewById(rootView, id);
      if (imageMouseDown == null) {
        break missingId;
      }

      id = R.id.image_mouse_left;
      imageMouseLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageMouseLeft == null) {
        break missingId;
      }

      id = R.id.image_mouse_medium;
      imageMouseMedium = ViewBindings.findChildViewById(rootView, id);
      if (imageMouseMedium == null) {
        break missingId;
      }

      id = R.id.image_mouse_right;
      imageMouseRight = ViewBindings.findChildViewById(rootView, id);
      if (imageMouseRight == null) {
        break missingId;
      }

      id = R.id.image_mouse_up;
      imageMouseUp = ViewBindings.findChildViewById(rootView, id);
      if (imageMouseUp == null) {
        break missingId;
      }

      id = R.id.img_direction_cross;
      imgDirectionCross = ViewBindings.findChildViewById(rootView, id);
      if (imgDirectionCross == null) {
        break missingId;
      }

      id = R.id.img_direction_rocker;
      imgDirectionRocker = ViewBindings.findChildViewById(rootView, id);
      if (imgDirectionRocker == null) {
        break missingId;
      }

      id = R.id.img_gamepad_d_down;
      imgGamepadDDown = ViewBindings.findChildViewById(rootView, id);
      if (imgGamepadDDown == null) {
        break missingId;
      }

      id = R.id.img_gamepad_d_left;
      imgGamepadDLeft = ViewBindings.findChildViewById(rootView, id);
      if (imgGamepadDLeft == null) {
        break missingId;
      }

      id = R.id.img_gamepad_d_right;
      imgGamepadDRight = ViewBindings.findChildViewById(rootView, id);
      if (imgGamepadDRight == null) {
        break missingId;
      }

      id = R.id.img_gamepad_d_up;
      imgGamepadDUp = ViewBindings.findChildViewById(rootView, id);
      if (imgGamepadDUp == null) {
        break missingId;
      }

      id = R.id.img_gamepad_direction;
      imgGamepadDirection = ViewBindings.findChildViewById(rootView, id);
      if (imgGamepadDirection == null) {
        break missingId;
      }

      id = R.id.img_gamepad_left_rocker;
      imgGamepadLeftRocker = ViewBindings.findChildViewById(rootView, id);
      if (imgGamepadLeftRocker == null) {
        break missingId;
      }

      id = R.id.img_gamepad_right_rocker;
      imgGamepadRightRocker = ViewBindings.findChildViewById(rootView, id);
      if (imgGamepadRightRocker == null) {
        break missingId;
      }

      id = R.id.img_rocker_mouse;
      imgRockerMouse = ViewBindings.findChildViewById(rootView, id);
      if (imgRockerMouse == null) {
        break missingId;
      }

      id = R.id.img_wasd_cross;
      imgWasdCross = ViewBindings.findChildViewById(rootView, id);
      if (imgWasdCross == null) {
        break missingId;
      }

      id = R.id.img_wasd_rocker;
      imgWasdRocker = ViewBindings.findChildViewById(rootView, id);
      if (imgWasdRocker == null) {
        break missingId;
      }

      id = R.id.kb_select;
      kbSelect = ViewBindings.findChildViewById(rootView, id);
      if (kbSelect == null) {
        break missingId;
      }

      id = R.id.ll_addCombBtn;
      llAddCombBtn = ViewBindings.findChildViewById(rootView, id);
      if (llAddCombBtn == null) {
        break missingId;
      }

      id = R.id.ll_addSingleBtn;
      llAddSingleBtn = ViewBindings.findChildViewById(rootView, id);
      if (llAddSingleBtn == null) {
        break missingId;
      }

      id = R.id.ll_container_add_btn;
      llContainerAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (llContainerAddBtn == null) {
        break missingId;
      }

      id = R.id.ll_edit_menu_normal;
      llEditMenuNormal = ViewBindings.findChildViewById(rootView, id);
      if (llEditMenuNormal == null) {
        break missingId;
      }

      id = R.id.ll_menu;
      llMenu = ViewBindings.findChildViewById(rootView, id);
      if (llMenu == null) {
        break missingId;
      }

      id = R.id.ll_menu_chose;
      llMenuChose = ViewBindings.findChildViewById(rootView, id);
      if (llMenuChose == null) {
        break missingId;
      }

      id = R.id.ll_rest_config;
      // The TextView type of this variable is what enforces the type of ll_rest_config; the null
      // check below catches only a missing id.
      llRestConfig = ViewBindings.findChildViewById(rootView, id);
      if (llRestConfig == null) {
        break missingId;
      }

      id = R.id.ll_save;
      llSave = ViewBindings.findChildViewById(rootView, id);
      if (llSave == null) {
        break missingId;
      }

      id = R.id.ll_seleact_add;
      llSeleactAdd = ViewBindings.findChildViewById(rootView, id);
      if (llSeleactAdd == null) {
        break missingId;
      }

      id = R.id.ll_setAlpha;
      llSetAlpha = ViewBindings.findChildViewById(rootView, id);
      if (llSetAlpha == null) {
        break missingId;
      }

      id = R.id.progress_size;
      progressSize = ViewBindings.findChildViewById(rootView, id);
      if (progressSize == null) {
        break missingId;
      }

      id = R.id.show_raw_name;
      showRawName = ViewBindings.findChildViewById(rootView, id);
      if (showRawName == null) {
        break missingId;
      }

      id = R.id.show_raw_name_text;
      showRawNameText = ViewBindings.findChildViewById(rootView, id);
      if (showRawNameText == null) {
        break missingId;
      }

      id = R.id.small_keyboard;
      smallKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (smallKeyboard == null) {
        break missingId;
      }

      id = R.id.transparent_bar;
      transparentBar = ViewBindings.findChildViewById(rootView, id);
      if (transparentBar == null) {
        break missingId;
      }

      id = R.id.tv_add_hint;
      tvAddHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAddHint == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_key_name;
      tvKeyName = ViewBindings.findChildViewById(rootView, id);
      if (tvKeyName == null) {
        break missingId;
      }

      id = R.id.tv_key_size;
      tvKeySize = ViewBindings.findChildViewById(rootView, id);
      if (tvKeySize == null) {
        break missingId;
      }

      id = R.id.tv_menu_extra_widget;
      tvMenuExtraWidget = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuExtraWidget == null) {
        break missingId;
      }

      id = R.id.tv_menu_gamepad_choose;
      tvMenuGamepadChoose = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuGamepadChoose == null) {
        break missingId;
      }

      id = R.id.tv_menu_keyboard;
      tvMenuKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuKeyboard == null) {
        break missingId;
      }

      id = R.id.tv_menu_mouse;
      tvMenuMouse = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuMouse == null) {
        break missingId;
      }

      id = R.id.tv_menu_small_keyboard;
      tvMenuSmallKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuSmallKeyboard == null) {
        break missingId;
      }

      id = R.id.tv_select_clear;
      tvSelectClear = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectClear == null) {
        break missingId;
      }

      id = R.id.tv_transparent_100;
      tvTransparent100 = ViewBindings.findChildViewById(rootView, id);
      if (tvTransparent100 == null) {
        break missingId;
      }

      id = R.id.tv_transparent_20;
      tvTransparent20 = ViewBindings.findChildViewById(rootView, id);
      if (tvTransparent20 == null) {
        break missingId;
      }

      id = R.id.tv_transparent_40;
      tvTransparent40 = ViewBindings.findChildViewById(rootView, id);
      if (tvTransparent40 == null) {
        break missingId;
      }

      id = R.id.tv_transparent_60;
      tvTransparent60 = ViewBindings.findChildViewById(rootView, id);
      if (tvTransparent60 == null) {
        break missingId;
      }

      id = R.id.tv_transparent_80;
      // Last of the required lookups; reaching the return below means every one of them found its
      // view.
      tvTransparent80 = ViewBindings.findChildViewById(rootView, id);
      if (tvTransparent80 == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups. A layout missing a child therefore reports
      // the missing id even when its root is not a ConstraintLayout. A wrong root type with all
      // children present fails with ClassCastException.
      return new LayoutEditBinding((ConstraintLayout) rootView, bgDelete, bgSelectSure, btnA,
          btnAddBack, btnB, btnLB, btnLT, btnLs, btnRB, btnRT, btnRs, btnSelect, btnSelectDelete,
          btnSelectSure, btnStart, btnX, btnY, clAddCache, clEditView, clExtraWidget,
          clGamepadSelect, clMouseRockerSelect, clSmallKeyboard, dragBarTrainsParent, editMenu,
          etKeyName, imageMouseDown, imageMouseLeft, imageMouseMedium, imageMouseRight, imageMouseUp,
          imgDirectionCross, imgDirectionRocker, imgGamepadDDown, imgGamepadDLeft, imgGamepadDRight,
          imgGamepadDUp, imgGamepadDirection, imgGamepadLeftRocker, imgGamepadRightRocker,
          imgRockerMouse, imgWasdCross, imgWasdRocker, kbSelect, llAddCombBtn, llAddSingleBtn,
          llContainerAddBtn, llEditMenuNormal, llMenu, llMenuChose, llRestConfig, llSave,
          llSeleactAdd, llSetAlpha, progressSize, showRawName, showRawNameText, smallKeyboard,
          transparentBar, tvAddHint, tvCancel, tvKeyName, tvKeySize, tvMenuExtraWidget,
          tvMenuGamepadChoose, tvMenuKeyboard, tvMenuMouse, tvMenuSmallKeyboard, tvSelectClear,
          tvTransparent100, tvTransparent20, tvTransparent40, tvTransparent60, tvTransparent80);
    }
    // For example, if every view up to btn_select_delete is found but btn_select_sure is not, id
    // equals R.id.btn_select_sure here. getResourceName turns it into the
    // package:id/btn_select_sure form, and the views after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown rather than returning null, since the return type and every field are @NonNull. A
    // caller binding an unknown view can catch it, but the message carries only the first missing
    // id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
