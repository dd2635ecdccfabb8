/*
 * Wraps the touchpad-only layout, whose single required child is a TouchpadView, behind a typed
 * reference. inflate builds the tree from the layout resource and passes its root to bind. bind
 * looks up the TouchpadView by id and pairs it with the root ConstraintLayout, and getRoot returns
 * that root.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;
import app.sysario.pro.touchcontrols.TouchpadView;

public final class FragmentTouchpadOnlyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TouchpadView touchpadView;

  private FragmentTouchpadOnlyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TouchpadView touchpadView) {
    this.rootView = rootView;
    this.touchpadView = touchpadView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTouchpadOnlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used only for the root's layout params during inflation, and attaching happens
   * separately, so parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static FragmentTouchpadOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_touchpad_only, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTouchpadOnlyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.touchpadView;
      TouchpadView touchpadView = ViewBindings.findChildViewById(rootView, id);
      if (touchpadView == null) {
        break missingId;
      }

      return new FragmentTouchpadOnlyBinding((ConstraintLayout) rootView, touchpadView);
    }
    // Reached only when the TouchpadView lookup returns null; the message names the resource, for
    // example app.sysario.pro:id/touchpadView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
