/*
 * Robolectric tests of the bill-payment screen (Servicios) and its help picture
 * (AyudaVisualServicios). The `pay` helper fills a CFE payment of 120.50 and answers "Si". After
 * that, `secondsToSummary` advances the app's clock until the pager reaches the summary page.
 * `replyAll` swaps the server's answer so the tests can produce pending or incomplete replies.
 * Other tests cover the form's refusals, the Transacciones report, a screen destroyed mid-payment,
 * and recreating the payment and help screens.
 */
package mx.valdenia.recargacelchiapas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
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

/** Bill payment (Servicios), its summary page and help picture; today's SERVICIO transactions. */
public class ServiciosTest extends SalesHarness {

    @Test
    public void aPaymentIsMadeShownListedAndLowersTheHeaderBalance() throws Exception {
        final Servicios servicios = fromMenu(login(USER, PASS), "Pago de Servicios", Servicios.class);
        // The header balance is loaded asynchronously. After the payment it drops to 5000.00 −
        // 120.50 = 4879.50.
        waitForText(servicios, R.id.servicios_textview_cantidad, "5000.00");
        pick(servicios, R.id.services_carrier, "CFE");
        assertEquals("Pago CFE: captura la referencia de 30 digitos del recibo", text(servicios, R.id.services_text_message));
        type(servicios, R.id.servicios_reference, "123456789012");
        type(servicios, R.id.servicios_amount, "120.50");
        servicios.findViewById(R.id.service_button_submit).performClick();
        // The confirmation repeats the company, reference and amount; `confirm` presses "Si" and
        // returns this text.
        assertEquals("Compañía: CFE\nReferencia: 123456789012\nCantidad: 120.50\n\n¿Los datos son correctos?", confirm());
        waitFor("the summary page", new Callable<Boolean>() {
            public Boolean call() {
                return page(servicios) == 1;
            }
        });
        TextView status = (TextView) servicios.findViewById(R.id.transaction_status_txt);
        assertEquals("Transacción Exitosa.", status.getText().toString());
        assertEquals(Color.GREEN, status.getCurrentTextColor());
        assertEquals("Pago aplicado", text(servicios, R.id.description_tae));
        assertEquals("CFE", text(servicios, R.id.resume_carrier_name));
        assertEquals("123456789012", text(servicios, R.id.resume_number_text));
        assertEquals("120.50", text(servicios, R.id.resume_amount_number));
        assertTrue(text(servicios, R.id.resume_folio_number).matches("\\d+"));
        // The summary's date starts with today as dd/MM/yyyy.
        assertTrue(text(servicios, R.id.resume_date_today).startsWith(today()));
        waitForText(servicios, R.id.servicios_textview_cantidad, "4879.50");

        servicios.findViewById(R.id.resume_goback).performClick();
        assertEquals(0, page(servicios));
        // The report button opens Transacciones filtered to SERVICIO transactions.
        servicios.findViewById(R.id.tae_report).performClick();
        Transacciones report = next(servicios, Transacciones.class);
        assertEquals("Transacciones/SERVICIO.", text(report, R.id.rventas_text_message));
        // 350.5 from the earlier payment plus 120.5 from this one gives 471.0, over two rows.
        waitForText(report, R.id.total_quantity, "$ 471.0");
        assertEquals("2", text(report, R.id.total_sales_quantity));
        assertEquals(Arrays.asList("012345678901234567890123456789", "123456789012"),
                rows((RecyclerView) report.findViewById(R.id.recycler_ventas), R.id.venta_numero));
    }

    @Test
    public void aPendingPaymentIsCheckedEveryEightSecondsAndEndsAsAnErrorEachTime() throws Exception {
        Servicios servicios = fromMenu(login(USER, PASS), "Pago de Servicios", Servicios.class);
        // The first payment gets the server's normal answer and succeeds. `replyAll(PENDING)` then
        // makes every later answer "En proceso".
        pay(servicios);
        secondsToSummary(servicios);
        assertEquals("Transacción Exitosa.", text(servicios, R.id.transaction_status_txt));
        servicios.findViewById(R.id.resume_goback).performClick();
        replyAll(PENDING);
        for (int payment = 1; payment <= 2; payment++) {
            pay(servicios);
            // While each reply stays pending, the summary takes at least 80 seconds of app clock
            // and then shows the timed-out error. A second round getting the same full wait shows
            // the first round's checking did not carry over.
            assertTrue(secondsToSummary(servicios) >= 80);
            assertTimedOut(servicios, R.id.service_button_layout);
        }
    }

    @Test
    public void aPaymentReplyLackingItsFolioIsCheckedUntilItEndsAsAnError() throws Exception {
        Servicios servicios = fromMenu(login(USER, PASS), "Pago de Servicios", Servicios.class);
        // A reply with Confirmation "00" and "Pago aplicado" but no folio is not taken as success;
        // it is checked until it ends as the timed-out error.
        replyAll("<string xmlns=\"http://tempuri.org/\">{\"Confirmation\":\"00\",\"Description\":\"Pago aplicado\"}</string>");
        pay(servicios);
        secondsToSummary(servicios);
        assertTimedOut(servicios, R.id.service_button_layout);
    }

    @Test
    public void closingTheScreenWhileAPaymentIsOutLetsItsRepliesGoBy() throws Exception {
        login(USER, PASS);
        // The screen is built directly with an empty Intent; `login` has already run, so the
        // account is in place.
        ActivityController<Servicios> screen = Robolectric.buildActivity(Servicios.class, new Intent()).setup();
        pay(screen.get());
        // The first screen is destroyed before the server has answered, so its reply arrives with
        // no screen to show on.
        screen.pause().stop().destroy();
        answered();

        replyAll(PENDING);
        screen = Robolectric.buildActivity(Servicios.class, new Intent()).setup();
        pay(screen.get());
        answered();
        screen.pause().stop().destroy();
        // The second screen is destroyed after a pending answer. Eight seconds of idle clock then
        // let queued work run against it. The test asserts nothing and passes when nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    }

    @Test
    public void theSummaryPageOutlivesTheScreenBeingMadeAnew() throws Exception {
        login(USER, PASS);
        ActivityController<Servicios> screen = Robolectric.buildActivity(Servicios.class, new Intent()).setup();
        pay(screen.get());
        secondsToSummary(screen.get());
        // After the Activity is recreated the pager is still on the summary page, but the status
        // shows the layout's default text, not the earlier result.
        screen.recreate();
        assertEquals(1, page(screen.get()));
        assertEquals("Estado de la transacción", text(screen.get(), R.id.transaction_status_txt));
        screen.get().findViewById(R.id.resume_goback).performClick();
        assertEquals(0, page(screen.get()));
    }

    /** Pays a CFE bill of 120.50, answering "Si". */
    private static void pay(Servicios servicios) {
        // A 12-digit reference passes the form for CFE.
        pick(servicios, R.id.services_carrier, "CFE");
        type(servicios, R.id.servicios_reference, "123456789012");
        type(servicios, R.id.servicios_amount, "120.50");
        servicios.findViewById(R.id.service_button_submit).performClick();
        confirm();
    }

    @Test
    public void theFormRefusesAShortReferenceOrNoCompany() throws Exception {
        Servicios servicios = fromMenu(login(USER, PASS), "Pago de Servicios", Servicios.class);
        // TELMEX with a 5-digit reference: the reference field shows an error and a Snackbar names
        // the problem.
        pick(servicios, R.id.services_carrier, "TELMEX");
        type(servicios, R.id.servicios_reference, "96122");
        type(servicios, R.id.servicios_amount, "100");
        servicios.findViewById(R.id.service_button_submit).performClick();
        assertEquals("La referencia no es valida",
                ((TextInputLayout) servicios.findViewById(R.id.servicios_layout_reference)).getError().toString());
        assertTrue(snackbars(servicios).contains("Hay campos vacios, o cadenas incorrectas, verifica el formulario antes de continuar"));

        // "Compañía" is the spinner's no-choice entry, which gets its own Snackbar. Since the form
        // is refused both times, no confirmation dialog is ever shown.
        pick(servicios, R.id.services_carrier, "Compañía");
        type(servicios, R.id.servicios_reference, "9612223344");
        servicios.findViewById(R.id.service_button_submit).performClick();
        assertTrue(snackbars(servicios).contains("Debes seleccionar una compañía antes de continuar"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theHelpButtonShowsTheChosenCompanysBill() throws Exception {
        Servicios servicios = fromMenu(login(USER, PASS), "Pago de Servicios", Servicios.class);
        pick(servicios, R.id.services_carrier, "CFE");
        servicios.findViewById(R.id.fab_info_servicios).performClick();
        AyudaVisualServicios help = next(servicios, AyudaVisualServicios.class);
        // The help screen receives the chosen company's code, "16" for CFE, as an Intent extra.
        assertEquals("16", help.getIntent().getStringExtra("carrierCode"));
        assertEquals("Ayuda visual. \nEjemplo de recibo CFE", text(help, R.id.text_va_services));
        assertEquals(R.drawable.cfe, picture(help));

        pick(servicios, R.id.services_carrier, "Compañía");
        servicios.findViewById(R.id.fab_info_servicios).performClick();
        help = next(servicios, AyudaVisualServicios.class);
        assertEquals("Ayuda visual. \nNo disponible", text(help, R.id.text_va_services));
        // With no company chosen, the help screen shows the missing-picture drawable.
        assertEquals(R.drawable.filemissing, picture(help));
    }

    @Test
    public void theHelpPictureStaysWhenTheScreenIsRecreated() throws Exception {
        // The help screen is started straight from an Intent carrying "16". The test checks that
        // the text and picture survive recreation.
        Intent intent = new Intent().putExtra("carrierCode", "16");
        ActivityController<AyudaVisualServicios> controller =
                Robolectric.buildActivity(AyudaVisualServicios.class, intent).setup();
        controller.recreate();
        assertEquals("Ayuda visual. \nEjemplo de recibo CFE", text(controller.get(), R.id.text_va_services));
        assertEquals(R.drawable.cfe, picture(controller.get()));
    }

    private static int picture(AyudaVisualServicios help) {
        // The Robolectric shadow of the drawable tells which resource it was loaded from, so the
        // picture can be compared by resource id.
        return shadowOf(((ImageView) help.findViewById(R.id.image_va_services)).getDrawable()).getCreatedFromResId();
    }
}
