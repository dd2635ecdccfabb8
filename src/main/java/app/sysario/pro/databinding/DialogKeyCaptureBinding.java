/*
 * Binds the dialog_key_capture layout: a LinearLayout root holding cancel and OK buttons and an
 * instruction text. inflate creates the view tree without attaching it through the inflater,
 * optionally adds it to a parent, and hands it to bind, which resolves the three children in the
 * order cancelButton, instructionText, okButton and throws on the first one absent.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;

public final class DialogKeyCaptureBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final TextView instructionText;

    @NonNull
    public final Button okButton;

    private DialogKeyCaptureBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
            @NonNull TextView instructionText, @NonNull Button okButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.instructionText = instructionText;
        this.okButton = okButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogKeyCaptureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogKeyCaptureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false and then calling addView yields the layout's own root
        // rather than the parent, which bind needs as its argument.
        View root = inflater.inflate(R.layout.dialog_key_capture, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogKeyCaptureBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the ID of the first missing view.
        int id;
        missingId: {
            // If both cancelButton and okButton are missing, only cancelButton is reported,
            // because the block is left at the first failed lookup.
            id = R.id.cancelButton;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.instructionText;
            TextView instructionText = ViewBindings.findChildViewById(rootView, id);
            if (instructionText == null) {
                break missingId;
            }

            id = R.id.okButton;
            Button okButton = ViewBindings.findChildViewById(rootView, id);
            if (okButton == null) {
                break missingId;
            }

            // The root is cast, not looked up, so a layout whose top view is not a LinearLayout
            // fails here with ClassCastException.
            return new DialogKeyCaptureBinding((LinearLayout) rootView, cancelButton, instructionText, okButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
