/*
 * Binds the activity_regist_execute layout, whose top view is a ConstraintLayout, to five typed
 * view fields. The inflate methods inflate that layout and hand the root to bind. bind resolves
 * each child by ID in turn and constructs the binding only when all five exist; otherwise it
 * throws, naming the first ID it could not find.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class ActivityRegistExecuteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final MaterialTextView logTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton shareLogButton;

  /**
   * Reached only from bind once all five lookups have succeeded; it stores the references
   * unchanged.
   */
  private ActivityRegistExecuteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconImageView, @NonNull TextView infoTextView,
      @NonNull MaterialTextView logTextView, @NonNull ProgressBar progressBar,
      @NonNull MaterialButton shareLogButton) {
    this.rootView = rootView;
    this.iconImageView = iconImageView;
    this.infoTextView = infoTextView;
    this.logTextView = logTextView;
    this.progressBar = progressBar;
    this.shareLogButton = shareLogButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistExecuteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater means the inflated ConstraintLayout, not the parent, is returned
   * and bound, and the parent only supplies layout params. When attachToParent is true, addView is
   * called on the parent, so the parent must then be non-null.
   */
  @NonNull
  public static ActivityRegistExecuteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_regist_execute, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistExecuteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it naming the missing view; with logTextView
    // absent, for example, the exception text ends in id/logTextView.
    missingId: {
      id = R.id.iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.infoTextView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.logTextView;
      MaterialTextView logTextView = ViewBindings.findChildViewById(rootView, id);
      if (logTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.shareLogButton;
      MaterialButton shareLogButton = ViewBindings.findChildViewById(rootView, id);
      if (shareLogButton == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new ActivityRegistExecuteBinding((ConstraintLayout) rootView, iconImageView,
          infoTextView, logTextView, progressBar, shareLogButton);
    }
    // getResourceName turns the numeric ID into a readable package:type/entry string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
