package mx.valdenia.recargacelchiapas.Fragments.Dialogs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * ValidFragment is suppressed because this fragment receives its listener through a constructor.
 * The no-argument one is for the fragment manager, which re-creates the dialog after a rotation or
 * a restored process without its listener.
 */
@SuppressLint("ValidFragment")
public class DialogDate extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface ListenDataSet {
        void callback(View view, int año, int mes, int dia);
        void cancel();
    }

    private ListenDataSet listenDataSet ;

    public DialogDate()
    {
    }

    public DialogDate(ListenDataSet listener)
    {
        listenDataSet = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created without a listener, nobody would get the date: the dialog closes.
        if (listenDataSet == null) {
            dismiss();
        }
    }

    /**
     * This factory wires a listener that ignores both the picked date and cancellation.
     */
    public static DialogDate newInstance() {
        Bundle args = new Bundle();
        DialogDate fragment = new DialogDate(new ListenDataSet() {
            @Override
            public void callback(View view, int año, int mes, int dia) {

            }

            @Override
            public void cancel() {

            }
        });
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and DatePickerDialog uses the same range, so the month
        // passed to callback is 0 to 11.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        listenDataSet.callback(view,year,month,day);
        // Once a date has been delivered, the dialog can no longer be cancelled.
        this.setCancelable(false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling reports to the listener. Picking a date goes through callback instead.
        listenDataSet.cancel();
    }
}
