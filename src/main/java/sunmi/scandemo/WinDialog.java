/*
 * Shows a caller-chosen dialog layout, optionally loading a drawable resource into one ImageView
 * of it with Glide. The factories pack the settings into the arguments, and show() and onCreate()
 * read them back into fields. Each lifecycle override checks the same three conditions before
 * acting: a layout is given, and the image view and photo ids are not split with one positive and
 * the other negative. The host activity must implement OnDestroyWinDialog, which onDestroy
 * notifies. show() skips tags already in use and saves the manager that getDialogStatus later
 * queries.
 */
package sunmi.scandemo;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;

public class WinDialog extends DialogFragment {

    /**
     * Leaves imageview and photo out of the arguments, so they read back as -1 and pass the checks
     * with no image loaded.
     */
    public static WinDialog newWinDialog(boolean dialogstate, int layout) {
        WinDialog winDialog = new WinDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("dialogstate", dialogstate);
        bundle.putInt("layout", layout);
        winDialog.setArguments(bundle);
        return winDialog;
    }

    /**
     * Both ids must be positive for onCreateView to load the photo into the view found by the
     * imageview id.
     */
    public static WinDialog newWinDialog(boolean dialogstate, int layout, int imageview, int photo) {
        WinDialog winDialog = new WinDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("dialogstate", dialogstate);
        bundle.putInt("layout", layout);
        bundle.putInt("imageview", imageview);
        bundle.putInt("photo", photo);
        winDialog.setArguments(bundle);
        return winDialog;
    }

    /**
     * -1 marks a value that was not given, matching the defaults used when the arguments are read
     * back.
     */
    private int photo = -1;
    private int layout = -1;
    private int imageview = -1;

    private boolean dialogstate = false;
    private Unbinder unbinder = null;
    /**
     * Set only when show() actually shows the dialog, and cleared by Destroy so that
     * getDialogStatus then returns false.
     */
    private FragmentManager manager = null;

    private OnDestroyWinDialog callback = null;

    public interface OnDestroyWinDialog {
        void onDestroyWinDialog();
    }

    /**
     * The manager is cleared first so status checks stop reporting a shown dialog;
     * dismissAllowingStateLoss does not throw after the activity state is saved.
     */
    public void Destroy() {
        manager = null;
        dismissAllowingStateLoss();
    }

    /**
     * Returns true only after a successful show() while that manager still holds some fragment
     * under the tag, which need not be this dialog.
     */
    public boolean getDialogStatus(String tag) {
        if (manager == null) {
            return false;
        }
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for any activity that does not implement the interface, and the
            // rethrow names that activity.
            callback = (OnDestroyWinDialog) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implementon callbackListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The fields are filled again from the arguments, as show() does, because a dialog that the
        // system recreates after a restart gets no show() call.
        dialogstate = this.getArguments().getBoolean("dialogstate", false);
        layout = this.getArguments().getInt("layout", -1);
        imageview = this.getArguments().getInt("imageview", -1);
        photo = this.getArguments().getInt("photo", -1);
        if (layout < 0) {
            return;
        }

        if (imageview < 0 && photo > 0) {
            return;
        }

        if (photo < 0 && imageview > 0) {
            return;
        }

        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (layout < 0) {
            return null;
        }

        if (imageview < 0 && photo > 0) {
            return null;
        }

        if (photo < 0 && imageview > 0) {
            return null;
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layout < 0) {
            return null;
        }

        if (imageview < 0 && photo > 0) {
            return null;
        }

        if (photo < 0 && imageview > 0) {
            return null;
        }

        // The title feature must be requested before the content view is set, so it is done here
        // before the inflated view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // dialogstate decides whether a touch outside the dialog cancels it.
        getDialog().setCanceledOnTouchOutside(dialogstate);

        View view = inflater.inflate(layout, container, false);

        // With the photo 5 and imageview -1 the checks above have already returned, so here both
        // ids are positive or neither is.
        if (imageview > 0 && photo > 0) {
            ImageView imageView = (ImageView) view.findViewById(imageview);
            Glide.with(view.getContext()).load(photo).into(imageView);
        }

        // The Unbinder is kept so onDestroyView can release these bindings.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        dialogstate = this.getArguments().getBoolean("dialogstate", false);
        layout = this.getArguments().getInt("layout", -1);
        imageview = this.getArguments().getInt("imageview", -1);
        photo = this.getArguments().getInt("photo", -1);

        // A layout is required; image view and photo must be given together
        if (layout < 0) {
            return;
        }

        if (imageview < 0 && photo > 0) {
            return;
        }

        if (photo < 0 && imageview > 0) {
            return;
        }

        // A fragment already under this tag stops a second copy from being added, and the manager
        // is then left unchanged.
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            super.show(manager, tag);
            this.manager = manager;
        }
    }

    @Override
    public void onResume() {
        if (layout < 0) {
            return;
        }

        if (imageview < 0 && photo > 0) {
            return;
        }

        if (photo < 0 && imageview > 0) {
            return;
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (layout < 0) {
            return;
        }

        if (imageview < 0 && photo > 0) {
            return;
        }

        if (photo < 0 && imageview > 0) {
            return;
        }

        // The host is told once, and the field is cleared so a later call cannot reach a destroyed
        // activity.
        if(callback != null)
            callback.onDestroyWinDialog();
        callback = null;
        dismissAllowingStateLoss();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (layout < 0) {
            return;
        }

        if (imageview < 0 && photo > 0) {
            return;
        }

        if (photo < 0 && imageview > 0) {
            return;
        }

        // Releases the views bound in onCreateView before the view hierarchy goes away.
        unbinder.unbind();
        super.onDestroyView();
    }

}
