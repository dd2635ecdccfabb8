/*
 * Holds typed references to the eight views of the dialog_auto_config layout beneath a
 * LinearLayout root: close and start buttons, login and password fields with their labels, and
 * error and status texts. Both inflate overloads end in bind, which looks each view up by id in a
 * fixed order and either returns a complete binding or throws naming the first id it could not
 * find. The fields are final and set only through the private constructor, so a returned binding
 * never holds an absent view.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;

public final class DialogAutoConfigBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final TextView errorTextView;

    @NonNull
    public final EditText loginField;

    @NonNull
    public final TextView loginLabel;

    @NonNull
    public final EditText passwordField;

    @NonNull
    public final TextView passwordLabel;

    @NonNull
    public final Button startButton;

    @NonNull
    public final TextView statusTextView;

    private DialogAutoConfigBinding(@NonNull LinearLayout rootView, @NonNull Button closeButton,
            @NonNull TextView errorTextView, @NonNull EditText loginField, @NonNull TextView loginLabel,
            @NonNull EditText passwordField, @NonNull TextView passwordLabel, @NonNull Button startButton,
            @NonNull TextView statusTextView) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.errorTextView = errorTextView;
        this.loginField = loginField;
        this.loginLabel = loginLabel;
        this.passwordField = passwordField;
        this.passwordLabel = passwordLabel;
        this.startButton = startButton;
        this.statusTextView = statusTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAutoConfigBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root gets no container-specific layout params and stays
        // detached until the caller adds getRoot() somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAutoConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the call returns the layout's own root rather than parent,
        // which is what bind needs; parent only shapes the root's layout params, and attaching
        // happens through the addView below.
        View root = inflater.inflate(R.layout.dialog_auto_config, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAutoConfigBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the ID of the first missing view.
        int id;
        missingId: {
            // id is set before each lookup so a break leaves it naming the failed view; views
            // after the first missing one are never checked, so with closeButton absent only
            // closeButton is reported.
            id = R.id.closeButton;
            Button closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.errorTextView;
            TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
            if (errorTextView == null) {
                break missingId;
            }

            id = R.id.loginField;
            EditText loginField = ViewBindings.findChildViewById(rootView, id);
            if (loginField == null) {
                break missingId;
            }

            id = R.id.loginLabel;
            TextView loginLabel = ViewBindings.findChildViewById(rootView, id);
            if (loginLabel == null) {
                break missingId;
            }

            id = R.id.passwordField;
            EditText passwordField = ViewBindings.findChildViewById(rootView, id);
            if (passwordField == null) {
                break missingId;
            }

            id = R.id.passwordLabel;
            TextView passwordLabel = ViewBindings.findChildViewById(rootView, id);
            if (passwordLabel == null) {
                break missingId;
            }

            id = R.id.startButton;
            Button startButton = ViewBindings.findChildViewById(rootView, id);
            if (startButton == null) {
                break missingId;
            }

            id = R.id.statusTextView;
            TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
            if (statusTextView == null) {
                break missingId;
            }

            // Reached only after all eight lookups succeed; the cast throws ClassCastException if
            // the root is not a LinearLayout.
            return new DialogAutoConfigBinding((LinearLayout) rootView, closeButton, errorTextView, loginField,
                    loginLabel, passwordField, passwordLabel, startButton, statusTextView);
        }
        // getResourceName turns the numeric id into its full resource name, for example one ending
        // in id/startButton when only that view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
