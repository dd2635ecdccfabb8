/*
 * Wraps the dialog_login_pin layout, whose LinearLayout root holds a single pinEditText, so
 * callers read or fill that field through a typed reference. The inflate overloads build the tree
 * and pass its root to bind, which performs the only lookup and throws if the field is absent.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;

public final class DialogLoginPinBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText pinEditText;

    private DialogLoginPinBinding(@NonNull LinearLayout rootView, @NonNull EditText pinEditText) {
        this.rootView = rootView;
        this.pinEditText = pinEditText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogLoginPinBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): the root is detached and has no
        // parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogLoginPinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_login_pin, parent, false);
        // attachToParent true needs a non-null parent, since addView is invoked on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogLoginPinBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the ID of the first missing view.
        int id;
        missingId: {
            id = R.id.pinEditText;
            EditText pinEditText = ViewBindings.findChildViewById(rootView, id);
            if (pinEditText == null) {
                break missingId;
            }

            return new DialogLoginPinBinding((LinearLayout) rootView, pinEditText);
        }
        // Reached only when pinEditText was not found; id still holds its value, so the message
        // names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
