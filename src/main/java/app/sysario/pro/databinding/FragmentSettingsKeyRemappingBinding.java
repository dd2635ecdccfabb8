/*
 * Binds the fragment_settings_key_remapping layout: a LinearLayout root with apply and reset
 * buttons, an instruction text and a RecyclerView. Every path ends in bind, which resolves the
 * four children in the order applyButton, buttonsRecyclerView, instructionText, resetButton and
 * throws on the first absent one. The binding only holds references; it sets no adapter, listeners
 * or text, so all of that is left to the caller.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;

public final class FragmentSettingsKeyRemappingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button applyButton;

    @NonNull
    public final RecyclerView buttonsRecyclerView;

    @NonNull
    public final TextView instructionText;

    @NonNull
    public final Button resetButton;

    private FragmentSettingsKeyRemappingBinding(@NonNull LinearLayout rootView, @NonNull Button applyButton,
            @NonNull RecyclerView buttonsRecyclerView, @NonNull TextView instructionText,
            @NonNull Button resetButton) {
        this.rootView = rootView;
        this.applyButton = applyButton;
        this.buttonsRecyclerView = buttonsRecyclerView;
        this.instructionText = instructionText;
        this.resetButton = resetButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingsKeyRemappingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingsKeyRemappingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attachToRoot false gives back the layout's own root with
        // params fitted to parent, which is what bind expects.
        View root = inflater.inflate(R.layout.fragment_settings_key_remapping, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSettingsKeyRemappingBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the ID of the first missing view.
        int id;
        missingId: {
            id = R.id.applyButton;
            Button applyButton = ViewBindings.findChildViewById(rootView, id);
            if (applyButton == null) {
                break missingId;
            }

            id = R.id.buttonsRecyclerView;
            // The RecyclerView lookup follows the same rule as the others: a missing id ends the
            // block here, and instructionText and resetButton are not checked.
            RecyclerView buttonsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (buttonsRecyclerView == null) {
                break missingId;
            }

            id = R.id.instructionText;
            TextView instructionText = ViewBindings.findChildViewById(rootView, id);
            if (instructionText == null) {
                break missingId;
            }

            id = R.id.resetButton;
            Button resetButton = ViewBindings.findChildViewById(rootView, id);
            if (resetButton == null) {
                break missingId;
            }

            // The root view is cast rather than looked up, so it is never reported as missing; a
            // non-LinearLayout root throws ClassCastException.
            return new FragmentSettingsKeyRemappingBinding((LinearLayout) rootView, applyButton, buttonsRecyclerView,
                    instructionText, resetButton);
        }
        // The message carries the resource name, not the raw integer, for example one ending in
        // id/resetButton.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
