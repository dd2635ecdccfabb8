/*
 * Gathers the nineteen child views of the fragment_controls layout under a ConstraintLayout root:
 * button views, a d-pad, two analog sticks, a touchpad, a guideline and a nested face-buttons
 * layout, typed with the classes imported from touchcontrols. Callers obtain a binding through
 * either inflate overload or through bind on an existing tree; every path ends in bind, which
 * resolves the children one by one in alphabetical id order and either returns a fully populated
 * binding or throws naming the first id it could not find. The public fields are final and
 * non-null once constructed, so code using them need not re-check for absent views.
 */
package app.sysario.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.sysario.pro.R;
import app.sysario.pro.touchcontrols.AnalogStickView;
import app.sysario.pro.touchcontrols.ButtonView;
import app.sysario.pro.touchcontrols.DPadView;
import app.sysario.pro.touchcontrols.TouchpadView;

public final class FragmentControlsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ButtonView boxButtonView;

    /**
     * A Guideline is a ConstraintLayout helper used to position other views; it is bound like any
     * child, so the layout must contain it even if no caller reads this field.
     */
    @NonNull
    public final Guideline centerGuideline;

    @NonNull
    public final ButtonView crossButtonView;

    @NonNull
    public final DPadView dpadView;

    @NonNull
    public final ConstraintLayout faceButtonsLayout;

    @NonNull
    public final ButtonView l1ButtonView;

    @NonNull
    public final ButtonView l2ButtonView;

    @NonNull
    public final ButtonView l3ButtonView;

    @NonNull
    public final AnalogStickView leftAnalogStickView;

    @NonNull
    public final ButtonView moonButtonView;

    @NonNull
    public final ButtonView optionsButtonView;

    @NonNull
    public final ButtonView psButtonView;

    @NonNull
    public final ButtonView pyramidButtonView;

    @NonNull
    public final ButtonView r1ButtonView;

    @NonNull
    public final ButtonView r2ButtonView;

    @NonNull
    public final ButtonView r3ButtonView;

    @NonNull
    public final AnalogStickView rightAnalogStickView;

    @NonNull
    public final ButtonView shareButtonView;

    @NonNull
    public final TouchpadView touchpadView;

    /**
     * Private so that instances come only from bind, which guarantees every argument was found;
     * the parameter order matches the order of the lookups.
     */
    private FragmentControlsBinding(@NonNull ConstraintLayout rootView, @NonNull ButtonView boxButtonView,
            @NonNull Guideline centerGuideline, @NonNull ButtonView crossButtonView, @NonNull DPadView dpadView,
            @NonNull ConstraintLayout faceButtonsLayout, @NonNull ButtonView l1ButtonView,
            @NonNull ButtonView l2ButtonView, @NonNull ButtonView l3ButtonView,
            @NonNull AnalogStickView leftAnalogStickView, @NonNull ButtonView moonButtonView,
            @NonNull ButtonView optionsButtonView, @NonNull ButtonView psButtonView,
            @NonNull ButtonView pyramidButtonView, @NonNull ButtonView r1ButtonView, @NonNull ButtonView r2ButtonView,
            @NonNull ButtonView r3ButtonView, @NonNull AnalogStickView rightAnalogStickView,
            @NonNull ButtonView shareButtonView, @NonNull TouchpadView touchpadView) {
        this.rootView = rootView;
        this.boxButtonView = boxButtonView;
        this.centerGuideline = centerGuideline;
        this.crossButtonView = crossButtonView;
        this.dpadView = dpadView;
        this.faceButtonsLayout = faceButtonsLayout;
        this.l1ButtonView = l1ButtonView;
        this.l2ButtonView = l2ButtonView;
        this.l3ButtonView = l3ButtonView;
        this.leftAnalogStickView = leftAnalogStickView;
        this.moonButtonView = moonButtonView;
        this.optionsButtonView = optionsButtonView;
        this.psButtonView = psButtonView;
        this.pyramidButtonView = pyramidButtonView;
        this.r1ButtonView = r1ButtonView;
        this.r2ButtonView = r2ButtonView;
        this.r3ButtonView = r3ButtonView;
        this.rightAnalogStickView = rightAnalogStickView;
        this.shareButtonView = shareButtonView;
        this.touchpadView = touchpadView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the same ConstraintLayout that bind received, narrowed from the View type of the
        // interface so callers need no cast.
        return rootView;
    }

    @NonNull
    public static FragmentControlsBinding inflate(@NonNull LayoutInflater inflater) {
        // Used when the caller attaches the view itself later; with no parent the root's layout
        // attributes cannot be turned into container-specific params at inflation time.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is fixed at false so inflate returns the layout's own root, which bind
        // requires; attaching, if asked, happens through addView next.
        View root = inflater.inflate(R.layout.fragment_controls, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, as addView is called on it
            // without a check.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentControlsBinding bind(@NonNull View rootView) {
        // Breaks out of the block with the ID of the first missing view.
        int id;
        missingId: {
            // id is assigned before each lookup so that, when the block is left early, it names
            // the failed view; views after the first missing one are never looked up.
            id = R.id.boxButtonView;
            ButtonView boxButtonView = ViewBindings.findChildViewById(rootView, id);
            if (boxButtonView == null) {
                break missingId;
            }

            id = R.id.centerGuideline;
            // The generic result of findChildViewById takes its type from the variable, so a view
            // with this id but another class fails with ClassCastException at this assignment
            // rather than being reported as missing.
            Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
            if (centerGuideline == null) {
                break missingId;
            }

            id = R.id.crossButtonView;
            ButtonView crossButtonView = ViewBindings.findChildViewById(rootView, id);
            if (crossButtonView == null) {
                break missingId;
            }

            id = R.id.dpadView;
            DPadView dpadView = ViewBindings.findChildViewById(rootView, id);
            if (dpadView == null) {
                break missingId;
            }

            id = R.id.faceButtonsLayout;
            // faceButtonsLayout is bound as a plain child view; no separate binding is created for
            // the views it contains.
            ConstraintLayout faceButtonsLayout = ViewBindings.findChildViewById(rootView, id);
            if (faceButtonsLayout == null) {
                break missingId;
            }

            id = R.id.l1ButtonView;
            ButtonView l1ButtonView = ViewBindings.findChildViewById(rootView, id);
            if (l1ButtonView == null) {
                break missingId;
            }

            id = R.id.l2ButtonView;
            ButtonView l2ButtonView = ViewBindings.findChildViewById(rootView, id);
            if (l2ButtonView == null) {
                break missingId;
            }

            id = R.id.l3ButtonView;
            ButtonView l3ButtonView = ViewBindings.findChildViewById(rootView, id);
            if (l3ButtonView == null) {
                break missingId;
            }

            id = R.id.leftAnalogStickView;
            // Both analog sticks share the AnalogStickView type and differ only in id, so swapping
            // their ids in the layout would swap the fields without any error.
            AnalogStickView leftAnalogStickView = ViewBindings.findChildViewById(rootView, id);
            if (leftAnalogStickView == null) {
                break missingId;
            }

            id = R.id.moonButtonView;
            ButtonView moonButtonView = ViewBindings.findChildViewById(rootView, id);
            if (moonButtonView == null) {
                break missingId;
            }

            id = R.id.optionsButtonView;
            ButtonView optionsButtonView = ViewBindings.findChildViewById(rootView, id);
            if (optionsButtonView == null) {
                break missingId;
            }

            id = R.id.psButtonView;
            ButtonView psButtonView = ViewBindings.findChildViewById(rootView, id);
            if (psButtonView == null) {
                break missingId;
            }

            id = R.id.pyramidButtonView;
            ButtonView pyramidButtonView = ViewBindings.findChildViewById(rootView, id);
            if (pyramidButtonView == null) {
                break missingId;
            }

            id = R.id.r1ButtonView;
            ButtonView r1ButtonView = ViewBindings.findChildViewById(rootView, id);
            if (r1ButtonView == null) {
                break missingId;
            }

            id = R.id.r2ButtonView;
            ButtonView r2ButtonView = ViewBindings.findChildViewById(rootView, id);
            if (r2ButtonView == null) {
                break missingId;
            }

            id = R.id.r3ButtonView;
            ButtonView r3ButtonView = ViewBindings.findChildViewById(rootView, id);
            if (r3ButtonView == null) {
                break missingId;
            }

            id = R.id.rightAnalogStickView;
            AnalogStickView rightAnalogStickView = ViewBindings.findChildViewById(rootView, id);
            if (rightAnalogStickView == null) {
                break missingId;
            }

            id = R.id.shareButtonView;
            ButtonView shareButtonView = ViewBindings.findChildViewById(rootView, id);
            if (shareButtonView == null) {
                break missingId;
            }

            id = R.id.touchpadView;
            TouchpadView touchpadView = ViewBindings.findChildViewById(rootView, id);
            if (touchpadView == null) {
                break missingId;
            }

            // Reached only after all nineteen lookups succeed; the cast to ConstraintLayout fails
            // with ClassCastException if the root passed to bind is some other view.
            return new FragmentControlsBinding((ConstraintLayout) rootView, boxButtonView, centerGuideline,
                    crossButtonView, dpadView, faceButtonsLayout, l1ButtonView, l2ButtonView, l3ButtonView,
                    leftAnalogStickView, moonButtonView, optionsButtonView, psButtonView, pyramidButtonView,
                    r1ButtonView, r2ButtonView, r3ButtonView, rightAnalogStickView, shareButtonView, touchpadView);
        }
        // Converts the numeric id into its full resource name, for example one ending in
        // id/touchpadView when only the last lookup failed, so the exception points at the layout
        // entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
