/*
 * Binds the fragment_settings_logs layout, whose ConstraintLayout root holds a RecyclerView for
 * logs plus an empty-state image and text alongside a ConstraintLayout Group. bind looks up the
 * four children and then reuses the root itself as rootLayout, so that field and getRoot() refer
 * to the same object. As in the other bindings, the first missing child ends binding with an
 * exception naming its id.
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

import com.google.android.material.textview.MaterialTextView;

public final class FragmentSettingsLogsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A Group is a ConstraintLayout helper that applies its visibility to the views it references,
     * so those views can be shown or hidden through this one field.
     */
    @NonNull
    public final Group emptyInfoGroup;

    @NonNull
    public final ImageView emptyInfoImageView;

    @NonNull
    public final MaterialTextView emptyInfoTextView;

    @NonNull
    public final RecyclerView logsRecyclerView;

    /**
     * Same instance as rootView, exposed publicly; it is not a separate child and needs no lookup.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    private FragmentSettingsLogsBinding(@NonNull ConstraintLayout rootView, @NonNull Group emptyInfoGroup,
            @NonNull ImageView emptyInfoImageView, @NonNull MaterialTextView emptyInfoTextView,
            @NonNull RecyclerView logsRecyclerView, @NonNull ConstraintLayout rootLayout) {
        this.rootView = rootView;
        this.emptyInfoGroup = emptyInfoGroup;
        this.emptyInfoImageView = emptyInfoImageView;
        this.emptyInfoTextView = emptyInfoTextView;
        this.logsRecyclerView = logsRecyclerView;
        this.rootLayout = rootLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingsLogsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingsLogsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_settings_logs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSettingsLogsBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the ID of the first missing view.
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
            // The declared type is MaterialTextView; a plain TextView with this id would fail with
            // ClassCastException at this assignment.
            MaterialTextView emptyInfoTextView = ViewBindings.findChildViewById(rootView, id);
            if (emptyInfoTextView == null) {
                break missingId;
            }

            id = R.id.logsRecyclerView;
            RecyclerView logsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (logsRecyclerView == null) {
                break missingId;
            }

            // rootLayout is the root itself, so no lookup or null check is made for it; the cast
            // throws ClassCastException if the root is not a ConstraintLayout.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            // The same root object is passed twice, once as rootView and once as rootLayout.
            return new FragmentSettingsLogsBinding((ConstraintLayout) rootView, emptyInfoGroup, emptyInfoImageView,
                    emptyInfoTextView, logsRecyclerView, rootLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
