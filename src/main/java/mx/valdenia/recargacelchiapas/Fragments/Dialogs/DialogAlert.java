package mx.valdenia.recargacelchiapas.Fragments.Dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Message dialog with an icon, an optional title and an "Aceptar" button that closes it.
 */
public class DialogAlert extends DialogFragment {

    private static final String MESSAGE = "message";
    private static final String TITLE = "title";
    private static final String ICON = "icon";

    /**
     * The title may be null; the dialog then shows no title bar, and so no icon either.
     */
    public static DialogAlert newInstance(String message, String title, int iconRes) {
        DialogAlert fragment = new DialogAlert();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(TITLE, title);
        args.putInt(ICON, iconRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args.getString(MESSAGE);
        String title = args.getString(TITLE);
        int iconRes = args.getInt(ICON);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(iconRes);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // A dialog button closes the dialog by itself, so no listener is needed.
        builder.setPositiveButton("Aceptar", null);
        return builder.create();
    }
}
