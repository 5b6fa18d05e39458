/*
 * Robolectric tests of the balance screen (Saldo) and the dated sales report (ReporteVentas),
 * using SalesHarness helpers over the harness's local server. The balance test sells a top-up
 * between two visits and checks that the figures move. The report tests pick a day through the
 * date-picker fragment, which `pickDate` drives, and check rows, the count, the total, an empty
 * day and a stopped server. Figures arrive asynchronously, so each check first waits for a known
 * text.
 */
package mx.valdenia.recargacelchiapas;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The balance (Saldo) and the sales report of a date (ReporteVentas). */
public class SaldoTest extends SalesHarness {

    @Test
    public void saldoShowsTheNameAndTheFourFiguresAndASaleMovesThem() throws Exception {
        // A second account, whose balance figures and empty sales for today give the test its
        // starting numbers.
        Principal principal = login("5534567890", "Papel#789");
        Saldo saldo = fromMenu(principal, "Consulta de Saldo", Saldo.class);
        assertEquals("Papeleria Chiapas", text(saldo, R.id.balance_textview_usuario));
        // The total is waited for because it is filled in from the server's reply. The expected
        // values agree with 150.00 + 200.00 − 0.00 = 350.00.
        waitForText(saldo, R.id.balance_totalBalance_amount, "$ 350.00");
        assertEquals("$ 150.00", text(saldo, R.id.balance_init_amount));
        assertEquals("$ 200.00", text(saldo, R.id.balance_today_amount));
        assertEquals("$ 0.00", text(saldo, R.id.balance_todaySales_amount));

        // A 50 TELCEL top-up. Reopening the screen then shows 150.00 + 200.00 − 50.00 = 300.00,
        // with today's sales at 50.00 and the other two figures unchanged.
        sell(fromMenu(principal, "Recarga Electrónica", TAE.class), "TELCEL", "50", "9612223344");
        saldo = fromMenu(principal, "Consulta de Saldo", Saldo.class);
        waitForText(saldo, R.id.balance_totalBalance_amount, "$ 300.00");
        assertEquals("$ 150.00", text(saldo, R.id.balance_init_amount));
        assertEquals("$ 200.00", text(saldo, R.id.balance_today_amount));
        assertEquals("$ 50.00", text(saldo, R.id.balance_todaySales_amount));
    }

    @Test
    public void aPickedDayListsItsSalesWithTheirCountAndTotal() throws Exception {
        final ReporteVentas report = fromMenu(login(USER, PASS), "Reporte de ventas", ReporteVentas.class);
        assertEquals("Abarrotes La Esperanza", text(report, R.id.balance_textview_usuario));
        final RecyclerView list = (RecyclerView) report.findViewById(R.id.recycler_ventas);
        Calendar day = Calendar.getInstance();
        // Yesterday, which holds a single 200.0 sale in the server's data.
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(report, day);
        waitForText(report, R.id.total_quantity, "$ 200.0");
        assertEquals("1", text(report, R.id.total_sales_quantity));
        assertEquals(Arrays.asList("9619876543"), rows(list, R.id.venta_numero));

        pickDate(report, Calendar.getInstance());
        // Today's three sales add up as 50.0 + 100.0 + 350.5 = 500.5, listed in that order.
        waitForText(report, R.id.total_quantity, "$ 500.5");
        assertEquals("3", text(report, R.id.total_sales_quantity));
        assertEquals(Arrays.asList("9611234567", "9617654321", "012345678901234567890123456789"), rows(list, R.id.venta_numero));
        assertEquals(Arrays.asList("$ 50.0", "$ 100.0", "$ 350.5"), rows(list, R.id.venta_monto));
        assertEquals(Arrays.asList("TELCEL", "MOVISTAR", "CFE"), rows(list, R.id.venta_carrier));
        assertEquals(View.VISIBLE, report.findViewById(R.id.layout_results_rsales).getVisibility());
    }

    @Test
    public void aDayWithoutSalesGivesTheMessage() throws Exception {
        // Its progress dialog, never shown, is dismissed twice on this path.
        ReporteVentas report = fromMenu(login(USER, PASS), "Reporte de ventas", ReporteVentas.class);
        Calendar day = Calendar.getInstance();
        // Ten days back is a day with no sales.
        day.add(Calendar.DAY_OF_MONTH, -10);
        pickDate(report, day);
        waitFor("the message", new Callable<Boolean>() {
            public Boolean call() {
                return "Esta fecha no tiene ventas registradas.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The results layout stays hidden, and no connection-error dialog appears on an empty day.
        assertEquals(View.GONE, report.findViewById(R.id.layout_results_rsales).getVisibility());
        assertNull(report.getSupportFragmentManager().findFragmentByTag("error_conect"));
    }

    @Test
    public void theServerDownGivesTheConnectionError() throws Exception {
        final ReporteVentas report = fromMenu(login(USER, PASS), "Reporte de ventas", ReporteVentas.class);
        // The server is stopped before a date is picked, so the report request cannot connect.
        server.stop();
        pickDate(report, Calendar.getInstance());
        waitFor("the connection error", new Callable<Boolean>() {
            public Boolean call() {
                return report.getSupportFragmentManager().findFragmentByTag("error_conect") != null;
            }
        });
        assertEquals("Hubo un problema al conectar con el servicio web", dialogMessage());
    }

    /** Taps the date field and picks the day in the date picker it opens. */
    private static void pickDate(ReporteVentas report, Calendar day) {
        // Focusing the date field opens the picker as a fragment tagged "datepicker". Idling the
        // main looper lets that fragment be added before it is looked up.
        report.findViewById(R.id.rventas_edit_datepicker).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) report.getSupportFragmentManager().findFragmentByTag("datepicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // `Calendar.MONTH` is zero-based, which is the form `DatePickerDialog.updateDate` takes.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Only the positive button delivers the date, which starts the report request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
