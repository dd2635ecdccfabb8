/*
 * Gives typed access to the child views of a host entry laid out inside a CardView. inflate turns
 * the item_display_host layout into a view tree, optionally adds it to a parent, and passes the
 * root to bind. bind resolves nine required children by id in a fixed order, throws on the first
 * that is absent, and hands them with the root to the private constructor. All fields are final
 * and set once, so a binding stays tied to the one view tree it was built from.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;

public final class ItemDisplayHostBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatTextView bottomInfoTextView;

  @NonNull
  public final FrameLayout discoveredIndicatorLayout;

  @NonNull
  public final AppCompatTextView hostTextView;

  @NonNull
  public final AppCompatTextView nameTextView;

  @NonNull
  public final ImageView stateIndicatorImageView;

  @NonNull
  public final AppCompatTextView statusTextView;

  @NonNull
  public final ImageView subscriptionClockIcon;

  @NonNull
  public final LinearLayout subscriptionTimeLayout;

  @NonNull
  public final AppCompatTextView subscriptionTimeTextView;

  private ItemDisplayHostBinding(@NonNull CardView rootView,
      @NonNull AppCompatTextView bottomInfoTextView,
      @NonNull FrameLayout discoveredIndicatorLayout, @NonNull AppCompatTextView hostTextView,
      @NonNull AppCompatTextView nameTextView, @NonNull ImageView stateIndicatorImageView,
      @NonNull AppCompatTextView statusTextView, @NonNull ImageView subscriptionClockIcon,
      @NonNull LinearLayout subscriptionTimeLayout,
      @NonNull AppCompatTextView subscriptionTimeTextView) {
    this.rootView = rootView;
    this.bottomInfoTextView = bottomInfoTextView;
    this.discoveredIndicatorLayout = discoveredIndicatorLayout;
    this.hostTextView = hostTextView;
    this.nameTextView = nameTextView;
    this.stateIndicatorImageView = stateIndicatorImageView;
    this.statusTextView = statusTextView;
    this.subscriptionClockIcon = subscriptionClockIcon;
    this.subscriptionTimeLayout = subscriptionTimeLayout;
    this.subscriptionTimeTextView = subscriptionTimeTextView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDisplayHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so that the returned view is the CardView root rather than parent, then adds
   * it only if asked. Passing true with a null parent fails at addView.
   */
  @NonNull
  public static ItemDisplayHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_display_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, which matters only for which id is reported when several are
   * missing. Each result is cast to the type of its variable, so a view that has the right id but
   * another class fails with ClassCastException rather than with the missing-view error.
   */
  @NonNull
  public static ItemDisplayHostBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.bottomInfoTextView;
      AppCompatTextView bottomInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (bottomInfoTextView == null) {
        break missingId;
      }

      id = R.id.discoveredIndicatorLayout;
      FrameLayout discoveredIndicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (discoveredIndicatorLayout == null) {
        break missingId;
      }

      id = R.id.hostTextView;
      AppCompatTextView hostTextView = ViewBindings.findChildViewById(rootView, id);
      if (hostTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      AppCompatTextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.stateIndicatorImageView;
      ImageView stateIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (stateIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      AppCompatTextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.subscriptionClockIcon;
      ImageView subscriptionClockIcon = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionClockIcon == null) {
        break missingId;
      }

      id = R.id.subscriptionTimeLayout;
      LinearLayout subscriptionTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTimeLayout == null) {
        break missingId;
      }

      id = R.id.subscriptionTimeTextView;
      AppCompatTextView subscriptionTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTimeTextView == null) {
        break missingId;
      }

      // The root must be a CardView; any other root type fails here, after all nine children were
      // found.
      return new ItemDisplayHostBinding((CardView) rootView, bottomInfoTextView,
          discoveredIndicatorLayout, hostTextView, nameTextView, stateIndicatorImageView,
          statusTextView, subscriptionClockIcon, subscriptionTimeLayout, subscriptionTimeTextView);
    }
    // Example: a layout lacking statusTextView passes the first five lookups and arrives here with
    // id set to R.id.statusTextView, so the message ends in app.sysario.pro:id/statusTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
