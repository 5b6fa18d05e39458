package mx.valdenia.recargacelchiapas;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the sale screens' tests share: spinners, the confirmation, Snackbars, lists and a sale. */
public abstract class SalesHarness extends AppHarness {

    /** What the top-up service says of a sale still in process. */
    protected static final String PENDING = "<string xmlns=\"http://tempuri.org/\">{\"Confirmation\":\"24\",\"Description\":\"En proceso\"}</string>";

    protected static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
        waitFor("\"" + expected + "\"", new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        });
    }

    /** Chooses the entry that shows `label` in a spinner, as a user would. */
    protected static void pick(Activity activity, int id, String label) {
        Spinner spinner = (Spinner) activity.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No choice " + label);
    }

    /** Answers "Si" in the confirmation dialog; gives what it asked. */
    protected static String confirm() {
        String asked = dialogMessage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return asked;
    }

    /** The texts of the Snackbars shown on the screen. */
    protected static List<String> snackbars(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The text at `id` of each row of a list. */
    protected static List<String> rows(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    protected static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    /** Fills the TAE form and answers "Si"; gives what the confirmation asked. */
    protected static String submit(TAE tae, String carrier, String amount, String number) {
        pick(tae, R.id.tae_carrier, carrier);
        pick(tae, R.id.tae_monto, amount);
        type(tae, R.id.tae_number, number);
        type(tae, R.id.tae_re_number, number);
        tae.findViewById(R.id.tae_button_submit).performClick();
        return confirm();
    }

    /** Sells a top-up on the TAE form and waits for its summary page; gives what the confirmation asked. */
    protected static String sell(final TAE tae, String carrier, String amount, String number) throws Exception {
        String asked = submit(tae, carrier, amount, number);
        waitFor("the summary page", new Callable<Boolean>() {
            public Boolean call() {
                return page(tae) == 1;
            }
        });
        return asked;
    }

    /** Lets the app's clock run a second at a time until the summary page shows; gives the seconds. */
    protected static long secondsToSummary(final Activity screen) throws Exception {
        final long start = SystemClock.uptimeMillis();
        waitFor("the summary page", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return page(screen) == 1;
            }
        });
        return (SystemClock.uptimeMillis() - start) / 1000;
    }

    /** The summary of a sale whose outcome never came, and the form given back. */
    protected static void assertTimedOut(Activity screen, int buttons) {
        TextView status = (TextView) screen.findViewById(R.id.transaction_status_txt);
        assertEquals("Error en Transacción.", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());
        assertEquals("Error en transacción, verificar corte.", text(screen, R.id.description_tae));
        assertEquals("00000", text(screen, R.id.resume_folio_number));
        screen.findViewById(R.id.resume_goback).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(buttons).getVisibility());
    }
}
