/*
 * Binds the registration screen's layout, activity_regist, to typed fields so callers reach its
 * views without their own ID lookups. Both inflate overloads inflate that layout and hand its root
 * to bind, and callers with an already inflated root can call bind directly. bind looks up every
 * required child in turn and calls the private constructor only if all were found; the first
 * missing view aborts binding with an exception that names its resource ID. The resulting object
 * holds just the root and one final reference per view, so it has no state beyond the hierarchy it
 * was built from.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

/**
 * Every public field is final and non-null because bind only constructs an instance once each view
 * has been found; the root stays private and is exposed through getRoot.
 */
public final class ActivityRegistBinding implements ViewBinding {
  /**
   * Same object as rootLayout: bind passes the root view, cast to ScrollView, for both.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialCheckBox broadcastCheckBox;

  @NonNull
  public final TextInputEditText hostEditText;

  @NonNull
  public final TextInputLayout hostTextInputLayout;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final TextInputEditText pinEditText;

  @NonNull
  public final MaterialTextView pinHelpAfterTextView;

  @NonNull
  public final MaterialTextView pinHelpBeforeTextView;

  @NonNull
  public final MaterialTextView pinHelpNavigationTextView;

  @NonNull
  public final TextInputLayout pinTextInputLayout;

  @NonNull
  public final MaterialRadioButton ps4VersionGE7RadioButton;

  @NonNull
  public final MaterialRadioButton ps4VersionGE8RadioButton;

  @NonNull
  public final MaterialRadioButton ps4VersionLT7RadioButton;

  @NonNull
  public final RadioGroup ps4VersionRadioGroup;

  @NonNull
  public final MaterialRadioButton ps5RadioButton;

  /**
   * A ConstraintLayout Group helper; a visibility change on it is applied to every view it
   * references in the layout.
   */
  @NonNull
  public final Group psnAccountIdHelpGroup;

  @NonNull
  public final MaterialTextView psnAccountIdHelpTextView;

  @NonNull
  public final MaterialTextView psnAccountIdHelpURLTextView;

  @NonNull
  public final TextInputEditText psnIdEditText;

  @NonNull
  public final TextInputLayout psnIdTextInputLayout;

  @NonNull
  public final MaterialButton registButton;

  /**
   * Not found by ID: bind fills it with the root view itself, so it is the same ScrollView that
   * getRoot returns.
   */
  @NonNull
  public final ScrollView rootLayout;

  @NonNull
  public final MaterialTextView titleTextView;

  /**
   * Reached only from bind after every lookup succeeded, so no argument arrives null; the
   * references are stored unchanged.
   */
  private ActivityRegistBinding(@NonNull ScrollView rootView,
      @NonNull MaterialCheckBox broadcastCheckBox, @NonNull TextInputEditText hostEditText,
      @NonNull TextInputLayout hostTextInputLayout, @NonNull ImageView iconImageView,
      @NonNull TextInputEditText pinEditText, @NonNull MaterialTextView pinHelpAfterTextView,
      @NonNull MaterialTextView pinHelpBeforeTextView,
      @NonNull MaterialTextView pinHelpNavigationTextView,
      @NonNull TextInputLayout pinTextInputLayout,
      @NonNull MaterialRadioButton ps4VersionGE7RadioButton,
      @NonNull MaterialRadioButton ps4VersionGE8RadioButton,
      @NonNull MaterialRadioButton ps4VersionLT7RadioButton,
      @NonNull RadioGroup ps4VersionRadioGroup, @NonNull MaterialRadioButton ps5RadioButton,
      @NonNull Group psnAccountIdHelpGroup, @NonNull MaterialTextView psnAccountIdHelpTextView,
      @NonNull MaterialTextView psnAccountIdHelpURLTextView,
      @NonNull TextInputEditText psnIdEditText, @NonNull TextInputLayout psnIdTextInputLayout,
      @NonNull MaterialButton registButton, @NonNull ScrollView rootLayout,
      @NonNull MaterialTextView titleTextView) {
    this.rootView = rootView;
    this.broadcastCheckBox = broadcastCheckBox;
    this.hostEditText = hostEditText;
    this.hostTextInputLayout = hostTextInputLayout;
    this.iconImageView = iconImageView;
    this.pinEditText = pinEditText;
    this.pinHelpAfterTextView = pinHelpAfterTextView;
    this.pinHelpBeforeTextView = pinHelpBeforeTextView;
    this.pinHelpNavigationTextView = pinHelpNavigationTextView;
    this.pinTextInputLayout = pinTextInputLayout;
    this.ps4VersionGE7RadioButton = ps4VersionGE7RadioButton;
    this.ps4VersionGE8RadioButton = ps4VersionGE8RadioButton;
    this.ps4VersionLT7RadioButton = ps4VersionLT7RadioButton;
    this.ps4VersionRadioGroup = ps4VersionRadioGroup;
    this.ps5RadioButton = ps5RadioButton;
    this.psnAccountIdHelpGroup = psnAccountIdHelpGroup;
    this.psnAccountIdHelpTextView = psnAccountIdHelpTextView;
    this.psnAccountIdHelpURLTextView = psnAccountIdHelpURLTextView;
    this.psnIdEditText = psnIdEditText;
    this.psnIdTextInputLayout = psnIdTextInputLayout;
    this.registButton = registButton;
    this.rootLayout = rootLayout;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * unattached.
   */
  @NonNull
  public static ActivityRegistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lets the inflater build layout params suited to it. Passing false keeps the
    // return value the inflated root: with true the inflater would return the parent, and bind
    // would receive the parent instead of the ScrollView.
    View root = inflater.inflate(R.layout.activity_regist, parent, false);
    // Attaching is done by hand after inflation, and addView is called on parent here, so a
    // non-null parent is required whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its resource ID into id before searching and breaks out of this block on
    // null. After the block, id therefore names the first missing view in the order checked; the
    // block itself always ends in a return.
    missingId: {
      id = R.id.broadcastCheckBox;
      // findChildViewById searches beneath rootView and returns null when no view carries the ID.
      // The result is assigned to the declared type without a check, so a view of another class
      // under this ID throws ClassCastException.
      MaterialCheckBox broadcastCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (broadcastCheckBox == null) {
        break missingId;
      }

      id = R.id.hostEditText;
      TextInputEditText hostEditText = ViewBindings.findChildViewById(rootView, id);
      if (hostEditText == null) {
        break missingId;
      }

      id = R.id.hostTextInputLayout;
      TextInputLayout hostTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (hostTextInputLayout == null) {
        break missingId;
      }

      id = R.id.iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.pinEditText;
      TextInputEditText pinEditText = ViewBindings.findChildViewById(rootView, id);
      if (pinEditText == null) {
        break missingId;
      }

      id = R.id.pinHelpAfterTextView;
      MaterialTextView pinHelpAfterTextView = ViewBindings.findChildViewById(rootView, id);
      if (pinHelpAfterTextView == null) {
        break missingId;
      }

      id = R.id.pinHelpBeforeTextView;
      MaterialTextView pinHelpBeforeTextView = ViewBindings.findChildViewById(rootView, id);
      if (pinHelpBeforeTextView == null) {
        break missingId;
      }

      id = R.id.pinHelpNavigationTextView;
      MaterialTextView pinHelpNavigationTextView = ViewBindings.findChildViewById(rootView, id);
      if (pinHelpNavigationTextView == null) {
        break missingId;
      }

      id = R.id.pinTextInputLayout;
      TextInputLayout pinTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (pinTextInputLayout == null) {
        break missingId;
      }

      id = R.id.ps4VersionGE7RadioButton;
      MaterialRadioButton ps4VersionGE7RadioButton = ViewBindings.findChildViewById(rootView, id);
      if (ps4VersionGE7RadioButton == null) {
        break missingId;
      }

      id = R.id.ps4VersionGE8RadioButton;
      MaterialRadioButton ps4VersionGE8RadioButton = ViewBindings.findChildViewById(rootView, id);
      if (ps4VersionGE8RadioButton == null) {
        break missingId;
      }

      id = R.id.ps4VersionLT7RadioButton;
      MaterialRadioButton ps4VersionLT7RadioButton = ViewBindings.findChildViewById(rootView, id);
      if (ps4VersionLT7RadioButton == null) {
        break missingId;
      }

      id = R.id.ps4VersionRadioGroup;
      RadioGroup ps4VersionRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (ps4VersionRadioGroup == null) {
        break missingId;
      }

      id = R.id.ps5RadioButton;
      MaterialRadioButton ps5RadioButton = ViewBindings.findChildViewById(rootView, id);
      if (ps5RadioButton == null) {
        break missingId;
      }

      id = R.id.psnAccountIdHelpGroup;
      // Group is a View subclass, so it is found by ID like the other children even though it only
      // acts on other views.
      Group psnAccountIdHelpGroup = ViewBindings.findChildViewById(rootView, id);
      if (psnAccountIdHelpGroup == null) {
        break missingId;
      }

      id = R.id.psnAccountIdHelpTextView;
      MaterialTextView psnAccountIdHelpTextView = ViewBindings.findChildViewById(rootView, id);
      if (psnAccountIdHelpTextView == null) {
        break missingId;
      }

      id = R.id.psnAccountIdHelpURLTextView;
      MaterialTextView psnAccountIdHelpURLTextView = ViewBindings.findChildViewById(rootView, id);
      if (psnAccountIdHelpURLTextView == null) {
        break missingId;
      }

      id = R.id.psnIdEditText;
      TextInputEditText psnIdEditText = ViewBindings.findChildViewById(rootView, id);
      if (psnIdEditText == null) {
        break missingId;
      }

      id = R.id.psnIdTextInputLayout;
      TextInputLayout psnIdTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (psnIdTextInputLayout == null) {
        break missingId;
      }

      id = R.id.registButton;
      MaterialButton registButton = ViewBindings.findChildViewById(rootView, id);
      if (registButton == null) {
        break missingId;
      }

      // No lookup or null check is needed here; the cast throws ClassCastException if
      // activity_regist's top view is not a ScrollView.
      ScrollView rootLayout = (ScrollView) rootView;

      // Lookups follow field-name order, so if an earlier view is also missing, only that earlier
      // ID is reported.
      id = R.id.titleTextView;
      MaterialTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ActivityRegistBinding((ScrollView) rootView, broadcastCheckBox, hostEditText,
          hostTextInputLayout, iconImageView, pinEditText, pinHelpAfterTextView,
          pinHelpBeforeTextView, pinHelpNavigationTextView, pinTextInputLayout,
          ps4VersionGE7RadioButton, ps4VersionGE8RadioButton, ps4VersionLT7RadioButton,
          ps4VersionRadioGroup, ps5RadioButton, psnAccountIdHelpGroup, psnAccountIdHelpTextView,
          psnAccountIdHelpURLTextView, psnIdEditText, psnIdTextInputLayout, registButton,
          rootLayout, titleTextView);
    }
    // getResourceName turns the numeric ID into its package:type/entry name; a missing
    // registButton, for example, is reported with a name ending in id/registButton.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned; a layout lacking any required view fails here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
