package mx.valdenia.recargacelchiapas.Fragments.Dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Spinning progress dialog with a title and a message, shown while a request runs. The user cannot
 * close it; the screen dismisses it when the reply arrives.
 */
public class ProgressFragment extends DialogFragment {

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";

    /**
     * True from show until the first dismiss. Screens dismiss it without having shown it, or more
     * than once, and those calls must do nothing.
     */
    private boolean mostrado = false;

    /**
     * The title comes first here, unlike DialogAlert.newInstance.
     */
    public static ProgressFragment newInstance(String title, String message) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither back nor a touch outside closes it.
        this.setCancelable(false);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(args.getString(TITLE));
        dialog.setMessage(args.getString(MESSAGE));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        mostrado = true;
        super.show(manager, tag);
    }

    /**
     * Closes the dialog if it is showing. The stock dismiss throws on a fragment that was never
     * added, so a dialog never shown, or already dismissed, is left alone. State loss is allowed
     * because the reply may arrive after the screen has been stopped.
     */
    @Override
    public void dismiss() {
        if (!mostrado || getFragmentManager() == null) {
            return;
        }
        mostrado = false;
        dismissAllowingStateLoss();
    }

    /**
     * Same as dismiss(); the manager is the one the screen showed it with.
     */
    public void dismiss(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        dismiss();
    }
}
