/*
 * Wraps the add-host button layout, whose root CardView is the only view it exposes, since bind
 * looks up no children. inflate builds the layout and hands its root to bind, which checks it for
 * null and casts it.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import app.sysario.pro.R;

public final class ItemAddHostButtonBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  private ItemAddHostButtonBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddHostButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddHostButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_add_host_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddHostButtonBinding bind(@NonNull View rootView) {
    // With no children to check, this null test on the root is the only validation; a root that is
    // not a CardView still fails in the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemAddHostButtonBinding((CardView) rootView);
  }
}
