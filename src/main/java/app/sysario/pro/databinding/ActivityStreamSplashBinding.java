/*
 * Binds the activity_stream_splash layout to its root ConstraintLayout and four child views. Both
 * inflate overloads funnel into bind, which looks up the children one by one. It builds the object
 * only when none is missing and otherwise throws with the missing view's resource name. The fields
 * are final, so a binding always refers to the hierarchy it was created from.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;

public final class ActivityStreamSplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView consoleIconImageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView stageTextView;

  @NonNull
  public final AppCompatTextView statusTextView;

  private ActivityStreamSplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView consoleIconImageView, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView stageTextView, @NonNull AppCompatTextView statusTextView) {
    this.rootView = rootView;
    this.consoleIconImageView = consoleIconImageView;
    this.progressBar = progressBar;
    this.stageTextView = stageTextView;
    this.statusTextView = statusTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStreamSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false keeps the returned view the inflated root rather than the parent. Attaching
   * happens afterwards through addView, which needs a non-null parent.
   */
  @NonNull
  public static ActivityStreamSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_stream_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStreamSplashBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field-name order and stop at the first null, so only that view's ID reaches
    // the exception, even if later views are missing too.
    missingId: {
      id = R.id.consoleIconImageView;
      ImageView consoleIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (consoleIconImageView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.stageTextView;
      AppCompatTextView stageTextView = ViewBindings.findChildViewById(rootView, id);
      if (stageTextView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      AppCompatTextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a ConstraintLayout.
      return new ActivityStreamSplashBinding((ConstraintLayout) rootView, consoleIconImageView,
          progressBar, stageTextView, statusTextView);
    }
    // A missing stageTextView, for example, yields a message ending in id/stageTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
