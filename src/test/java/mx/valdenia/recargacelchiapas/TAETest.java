/*
 * Drives the TAE top-up screen through its form, confirmation dialog and summary page against the
 * test server. It covers a sale that succeeds, replies that are pending or lack a folio and end as
 * errors, screens closed or recreated while a sale is out, a price over the balance, the form's
 * checks and per-carrier number rules, and the reports screen. Each test logs in first, with USER
 * holding 5000.00 or the second account holding 350.00. It then opens TAE from the menu or builds
 * it directly under an ActivityController. Tests that call replyAll hand it the reply body they
 * need, such as PENDING or a confirmation without a Folio.
 */
package mx.valdenia.recargacelchiapas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone top-up (TAE), its summary page and the header balance; today's TAE transactions. */
public class TAETest extends SalesHarness {

    @Test
    public void aTopUpSellsShowsItsSummaryAndLowersTheHeaderBalance() throws Exception {
        TAE tae = fromMenu(login(USER, PASS), "Recarga Electrónica", TAE.class);
        // The test waits for the opening 5000.00 before selling, so the later 4950.00 can be read
        // as 5000.00 − 50.
        waitForText(tae, R.id.tae_textview_cantidad, "5000.00");
        String asked = sell(tae, "TELCEL", "50", "9612223344");
        // sell returns the confirmation dialog's text: carrier, number and amount on separate
        // lines, then the question.
        assertEquals("Compañía: TELCEL\nTelefono: 9612223344\nCantidad: 50\n\n¿Los datos son correctos?", asked);
        TextView status = (TextView) tae.findViewById(R.id.transaction_status_txt);
        assertEquals("Transacción Exitosa.", status.getText().toString());
        // A successful sale colours the status text green, and a failed one turns it red, as the
        // shortfall test checks.
        assertEquals(Color.GREEN, status.getCurrentTextColor());
        assertEquals("Recarga aplicada", text(tae, R.id.description_tae));
        assertEquals("TELCEL", text(tae, R.id.resume_carrier_name));
        assertEquals("9612223344", text(tae, R.id.resume_number_text));
        assertEquals("50", text(tae, R.id.resume_amount_number));
        // The folio must be digits only, and the date must begin with today's date in the form
        // today() gives.
        assertTrue(text(tae, R.id.resume_folio_number).matches("\\d+"));
        assertTrue(text(tae, R.id.resume_date_today).startsWith(today()));
        // The header balance is waited for rather than read at once, because it only changes after
        // the summary has shown. The new value is 5000.00 − 50 = 4950.00.
        waitForText(tae, R.id.tae_textview_cantidad, "4950.00");
    }

    @Test
    public void aPendingTopUpIsCheckedEveryEightSecondsAndEndsAsAnError() throws Exception {
        TAE tae = fromMenu(login(USER, PASS), "Recarga Electrónica", TAE.class);
        // A first sale goes through and goback returns to the form, so the second sale is
        // submitted once every reply has become PENDING.
        sell(tae, "TELCEL", "50", "9612223344");
        tae.findViewById(R.id.resume_goback).performClick();
        replyAll(PENDING);
        submit(tae, "TELCEL", "50", "9612223344");
        // At least 80 seconds of looper time must pass before the pending sale reaches its
        // summary.
        assertTrue(secondsToSummary(tae) >= 80);
        // assertTimedOut checks the outcome on the tae_button_layout view.
        assertTimedOut(tae, R.id.tae_button_layout);
    }

    @Test
    public void aSaleReplyLackingItsFolioIsCheckedUntilItEndsAsAnError() throws Exception {
        TAE tae = fromMenu(login(USER, PASS), "Recarga Electrónica", TAE.class);
        // This reply carries Confirmation 00 and a Description but has no Folio key at all.
        replyAll("<string xmlns=\"http://tempuri.org/\">{\"Confirmation\":\"00\",\"Description\":\"Recarga aplicada\"}</string>");
        submit(tae, "TELCEL", "50", "9612223344");
        // Here only reaching the summary matters, so the time taken is not checked.
        secondsToSummary(tae);
        assertTimedOut(tae, R.id.tae_button_layout);
    }

    @Test
    public void closingTheScreenWhileASaleIsOutLetsItsRepliesGoBy() throws Exception {
        login(USER, PASS);
        ActivityController<TAE> screen = Robolectric.buildActivity(TAE.class, new Intent()).setup();
        submit(screen.get(), "TELCEL", "50", "9612223344");
        // The screen is destroyed while its sale's reply is still out. answered() then lets that
        // reply arrive, and nothing may throw when it finds no live screen.
        screen.pause().stop().destroy();
        answered();

        replyAll(PENDING);
        screen = Robolectric.buildActivity(TAE.class, new Intent()).setup();
        submit(screen.get(), "TELCEL", "50", "9612223344");
        answered();
        // The second screen goes away with a PENDING sale. The eight further seconds of looper
        // time below then cover any check it had scheduled.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    }

    @Test
    public void theSummaryPageOutlivesTheScreenBeingMadeAnew() throws Exception {
        login(USER, PASS);
        ActivityController<TAE> screen = Robolectric.buildActivity(TAE.class, new Intent()).setup();
        sell(screen.get(), "TELCEL", "50", "9612223344");
        // recreate builds a new TAE instance from the saved state. The page index must still be 1
        // afterwards.
        screen.recreate();
        assertEquals(1, page(screen.get()));
        // After recreation the status view holds this text rather than the sale's outcome, which
        // was "Transacción Exitosa." in the sale test.
        assertEquals("Estado de la transacción", text(screen.get(), R.id.transaction_status_txt));
        screen.get().findViewById(R.id.resume_goback).performClick();
        assertEquals(0, page(screen.get()));
    }

    @Test
    public void aPriceOverTheBalanceFailsInRedAndBackReturnsToTheForm() throws Exception {
        // This second account starts at 350.00, which is below the 500 asked for here.
        TAE tae = fromMenu(login("5534567890", "Papel#789"), "Recarga Electrónica", TAE.class);
        waitForText(tae, R.id.tae_textview_cantidad, "350.00");
        sell(tae, "TELCEL", "500", "9612223344");
        TextView status = (TextView) tae.findViewById(R.id.transaction_status_txt);
        assertEquals("Error en Transacción.", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());
        // Both sums are printed with two decimals: 350 becomes $350.00 and 500 becomes $500.00.
        // The amount field still shows the 500 as it was typed.
        assertEquals("Saldo insuficiente: saldo $350.00, monto $500.00", text(tae, R.id.description_tae));
        assertEquals("500", text(tae, R.id.resume_amount_number));

        tae.findViewById(R.id.resume_goback).performClick();
        assertEquals(0, page(tae));
        assertEquals(View.VISIBLE, tae.findViewById(R.id.tae_button_layout).getVisibility());
        // Going back to the form empties the number field, and the submit buttons show again.
        assertEquals("", text(tae, R.id.tae_number));
    }

    @Test
    public void theFormRefusesNoCarrierShortOrMismatchedNumbers() throws Exception {
        TAE tae = fromMenu(login(USER, PASS), "Recarga Electrónica", TAE.class);
        type(tae, R.id.tae_number, "9612223344");
        type(tae, R.id.tae_re_number, "9612223344");
        tae.findViewById(R.id.tae_button_submit).performClick();
        // With no carrier or amount picked, this check fires even though both numbers are valid
        // and equal.
        assertTrue(snackbars(tae).contains("Debes seleccionar una Compañía y un monto antes de continuar"));

        pick(tae, R.id.tae_carrier, "MOVISTAR");
        pick(tae, R.id.tae_monto, "20");
        // Nine digits, one short of ten, fail the number field's own check and also raise the
        // general form snackbar.
        type(tae, R.id.tae_number, "961222334");
        type(tae, R.id.tae_re_number, "961222334");
        tae.findViewById(R.id.tae_button_submit).performClick();
        assertEquals("El telefono no es valido", ((TextInputLayout) tae.findViewById(R.id.tae_layout_number)).getError().toString());
        assertTrue(snackbars(tae).contains("Hay campos vacíos, o cadenas incorrectas, verifica el formulario antes de continuar"));

        type(tae, R.id.tae_number, "9612223344");
        // The two numbers differ only in their last digit.
        type(tae, R.id.tae_re_number, "9612223345");
        tae.findViewById(R.id.tae_button_submit).performClick();
        assertTrue(snackbars(tae).contains("El numero de teléfono debe ser igual."));
        // None of the three refused attempts opened a confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theNumberIsCheckedAsTheCarrierChosenLastAsksIt() throws Exception {
        TAE tae = fromMenu(login(USER, PASS), "Recarga Electrónica", TAE.class);
        // One TELCEL sale first, so the checks below run after the chosen carrier has been changed
        // from an earlier sale.
        sell(tae, "TELCEL", "50", "9612223344");
        tae.findViewById(R.id.resume_goback).performClick();
        // The dialog count is taken before the TELEVIA attempt, so the equality further down
        // proves that neither the ten-digit TELEVIA number nor the eleven-digit TELCEL one opened
        // a dialog.
        int asked = ShadowDialog.getShownDialogs().size();
        pick(tae, R.id.tae_carrier, "TELEVIA");
        pick(tae, R.id.tae_monto, "100");
        type(tae, R.id.tae_number, "9612223344");
        type(tae, R.id.tae_re_number, "9612223344");
        tae.findViewById(R.id.tae_button_submit).performClick();

        pick(tae, R.id.tae_carrier, "TELCEL");
        pick(tae, R.id.tae_monto, "50");
        // Eleven digits are refused for TELCEL, since the last carrier chosen decides the rule.
        type(tae, R.id.tae_number, "96122233445");
        type(tae, R.id.tae_re_number, "96122233445");
        tae.findViewById(R.id.tae_button_submit).performClick();
        assertTrue(snackbars(tae).contains("Hay campos vacíos, o cadenas incorrectas, verifica el formulario antes de continuar"));
        assertEquals(asked, ShadowDialog.getShownDialogs().size());

        pick(tae, R.id.tae_carrier, "TELEVIA");
        pick(tae, R.id.tae_monto, "100");
        type(tae, R.id.tae_number, "IMDM1234567");
        type(tae, R.id.tae_re_number, "IMDM1234567");
        tae.findViewById(R.id.tae_button_submit).performClick();
        // An eleven-character code with letters is accepted for TELEVIA, the opposite of the
        // ten-digit number it refused above.
        assertEquals("Compañía: TELEVIA\nTelefono: IMDM1234567\nCantidad: 100\n\n¿Los datos son correctos?", dialogMessage());
    }

    @Test
    public void itsReportsButtonListsTodaysTopUpsWithTheirCountAndTotal() throws Exception {
        TAE tae = fromMenu(login(USER, PASS), "Recarga Electrónica", TAE.class);
        tae.findViewById(R.id.tae_reports).performClick();
        // next returns the Transacciones screen that tapping tae_reports started.
        final Transacciones report = next(tae, Transacciones.class);
        assertEquals("Transacciones/TAE.", text(report, R.id.rventas_text_message));
        final RecyclerView list = (RecyclerView) report.findViewById(R.id.recycler_ventas);
        // The adapter is null until the reply has been turned into rows, so its presence marks the
        // list as ready.
        waitFor("the list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(Arrays.asList("9611234567", "9617654321"), rows(list, R.id.venta_numero));
        // Amounts show as "$ " followed by Java's text for a double, so 50 appears as 50.0 rather
        // than 50.00.
        assertEquals(Arrays.asList("$ 50.0", "$ 100.0"), rows(list, R.id.venta_monto));
        assertEquals(Arrays.asList("TELCEL", "MOVISTAR"), rows(list, R.id.venta_carrier));
        // The day also has a bill payment: the count is of the listed top-ups only.
        assertEquals("2", text(report, R.id.total_sales_quantity));
        // The total is 50.0 + 100.0 = 150.0, over the two listed rows.
        assertEquals("$ 150.0", text(report, R.id.total_quantity));
        assertEquals(View.VISIBLE, report.findViewById(R.id.layout_results_rsales).getVisibility());
    }

    @Test
    public void theReportKeepsItsTopUpsWhenTheScreenIsRecreated() throws Exception {
        TAE tae = fromMenu(login(USER, PASS), "Recarga Electrónica", TAE.class);
        tae.findViewById(R.id.tae_reports).performClick();
        // The report is built from its captured intent under a controller, because fromMenu gives
        // no handle that can call recreate.
        ActivityController<Transacciones> controller =
                Robolectric.buildActivity(Transacciones.class, shadowOf(tae).getNextStartedActivity()).setup();
        controller.recreate();
        final Transacciones report = controller.get();
        assertEquals("Transacciones/TAE.", text(report, R.id.rventas_text_message));
        final RecyclerView list = (RecyclerView) report.findViewById(R.id.recycler_ventas);
        waitFor("the list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // The recreated screen shows the same two numbers in the same order.
        assertEquals(Arrays.asList("9611234567", "9617654321"), rows(list, R.id.venta_numero));
    }
}
