/*
 * Holds typed references to the three views of one log file row. inflate creates the row detached,
 * attaches it only on request, and passes the root to bind. bind finds each child by id, in a
 * fixed order, and throws NullPointerException with the resource name of the first child that is
 * missing. The root is cast to LinearLayout, so the row layout's top view must be of that type.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;

/**
 * Binds item_log_file: the log's date as its name, the file name as its summary, and a share
 * button.
 */
public final class ItemLogFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final TextView summaryTextView;

  private ItemLogFileBinding(@NonNull LinearLayout rootView, @NonNull TextView nameTextView,
      @NonNull ImageButton shareButton, @NonNull TextView summaryTextView) {
    this.rootView = rootView;
    this.nameTextView = nameTextView;
    this.shareButton = shareButton;
    this.summaryTextView = summaryTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLogFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached row with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLogFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. A true attachToParent needs a non-null parent, because addView is
    // called on it.
    View root = inflater.inflate(R.layout.item_log_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLogFileBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // If more than one child is missing, the first one checked, in this order, is the one named
      // in the error.
      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.summaryTextView;
      TextView summaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (summaryTextView == null) {
        break missingId;
      }

      // Built only after every child has been found.
      return new ItemLogFileBinding((LinearLayout) rootView, nameTextView, shareButton,
          summaryTextView);
    }
    // Uses the readable resource name in the message rather than the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
