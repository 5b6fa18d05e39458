package mx.valdenia.recargacelchiapas.Fragments.Dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * ValidFragment is suppressed because the listener arrives through a constructor. The no-argument
 * one is for the fragment manager, which re-creates the dialog after a rotation or a restored
 * process without its listener.
 */
@SuppressLint("ValidFragment")
public class DialogTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {


    public interface ListenDataSet {
        void callback(View view,int hour, int minute);
        void cancel();
    }

    private ListenDataSet listenDataSet ;

    public DialogTimePicker()
    {
    }

    @SuppressLint("ValidFragment")
    public DialogTimePicker(ListenDataSet listener)
    {
        listenDataSet = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close this dialog. Only its own buttons can end
        // it.
        this.setCancelable(false);
        // Re-created without a listener, nobody would get the time: the dialog closes.
        if (listenDataSet == null) {
            dismiss();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is 0 to 23 whatever the display mode, and the picker reports the hour in
        // that same range.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * The hour is 0 to 23 even when the picker showed a 12-hour clock.
     */
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Pass the selected hour and minute to the listener
        listenDataSet.callback(view,hour,minute);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listenDataSet.cancel();
    }

}
