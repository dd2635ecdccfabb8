/*
 * Holds typed references to the views of the registered-hosts settings layout, so callers do not
 * repeat id lookups. The inflate methods build the view tree from the layout resource and pass its
 * root to bind. bind can also wrap a tree that was inflated elsewhere. It resolves each required
 * child by id in a fixed order and fails on the first one that is missing. Every reference is set
 * once in the private constructor, and getRoot returns the top ConstraintLayout.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

public final class FragmentSettingsRegisteredHostsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group, which applies its visibility to the views it references in the
   * layout.
   */
  @NonNull
  public final Group emptyInfoGroup;

  @NonNull
  public final ImageView emptyInfoImageView;

  @NonNull
  public final MaterialTextView emptyInfoTextView;

  @NonNull
  public final FloatingActionButton floatingActionButton;

  @NonNull
  public final RecyclerView hostsRecyclerView;

  /**
   * Same object as rootView, because bind casts the one root view for both, so this public field
   * exposes the root that rootView keeps private.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  private FragmentSettingsRegisteredHostsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group emptyInfoGroup, @NonNull ImageView emptyInfoImageView,
      @NonNull MaterialTextView emptyInfoTextView,
      @NonNull FloatingActionButton floatingActionButton,
      @NonNull RecyclerView hostsRecyclerView, @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.emptyInfoGroup = emptyInfoGroup;
    this.emptyInfoImageView = emptyInfoImageView;
    this.emptyInfoTextView = emptyInfoTextView;
    this.floatingActionButton = floatingActionButton;
    this.hostsRecyclerView = hostsRecyclerView;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the layout params of the root in the layout file are not resolved against
   * any container, and the view is left detached.
   */
  @NonNull
  public static FragmentSettingsRegisteredHostsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so that the inflater returns the layout's own root rather than
   * parent; a given parent still supplies layout params for that root. The root is added
   * afterwards when attachToParent is true, so parent must then be non-null.
   */
  @NonNull
  public static FragmentSettingsRegisteredHostsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings_registered_hosts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every child looked up here is required, and the first lookup that returns null ends the
   * search. The root must be a ConstraintLayout, or the cast throws ClassCastException.
   */
  @NonNull
  public static FragmentSettingsRegisteredHostsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.emptyInfoGroup;
      Group emptyInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (emptyInfoGroup == null) {
        break missingId;
      }

      id = R.id.emptyInfoImageView;
      ImageView emptyInfoImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyInfoImageView == null) {
        break missingId;
      }

      id = R.id.emptyInfoTextView;
      MaterialTextView emptyInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyInfoTextView == null) {
        break missingId;
      }

      id = R.id.floatingActionButton;
      FloatingActionButton floatingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButton == null) {
        break missingId;
      }

      id = R.id.hostsRecyclerView;
      RecyclerView hostsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (hostsRecyclerView == null) {
        break missingId;
      }

      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new FragmentSettingsRegisteredHostsBinding((ConstraintLayout) rootView, emptyInfoGroup,
          emptyInfoImageView, emptyInfoTextView, floatingActionButton, hostsRecyclerView,
          rootLayout);
    }
    // getResourceName gives the package-qualified name, for example
    // app.sysario.pro:id/hostsRecyclerView, so the view is reported by name rather than by integer
    // id. If two views are absent, only the earlier one in the lookup order is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
