/*
 * Binds the log-line item layout, a FrameLayout root that holds one TextView. inflate builds it
 * from the layout resource, and bind finds the TextView by id and throws if it is absent; getRoot
 * returns the FrameLayout.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;

public final class ItemLogLineBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView logLineText;

  private ItemLogLineBinding(@NonNull FrameLayout rootView, @NonNull TextView logLineText) {
    this.rootView = rootView;
    this.logLineText = logLineText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLogLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so that the returned view is the FrameLayout root, then adds it to parent if
   * asked. attachToParent true with a null parent fails at addView.
   */
  @NonNull
  public static ItemLogLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_log_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLogLineBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.logLineText;
      TextView logLineText = ViewBindings.findChildViewById(rootView, id);
      if (logLineText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; the TextView was matched among the
      // root's descendants, not the root itself.
      return new ItemLogLineBinding((FrameLayout) rootView, logLineText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
