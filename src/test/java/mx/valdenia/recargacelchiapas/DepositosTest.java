/*
 * These tests work the deposit screens against the replacement server: ReportarDeposito,
 * MisDepositos, AyudaDepositos and CuentasBancarias. The helpers open a screen from the main menu
 * and wait for its spinners to get adapters, which marks that their lists have arrived. The choose
 * helper fills the form spinners in order and waits for Query_Clients after the client is picked.
 * The tests follow one deposit from the report to its detail in MisDepositos. They also check the
 * picker dialogs across recreation, each refused or failed step, the help screen, a client with no
 * deposits, a reply without a list and screens left before their replies come.
 */
package mx.valdenia.recargacelchiapas;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reporting a deposit (ReportarDeposito), my deposits (MisDepositos), bank accounts. */
public class DepositosTest extends AppHarness {

    /** Waits until these spinners have their lists. */
    private static void loaded(final Spinner... spinners) throws Exception {
        // A spinner has no adapter until its list reply is handled, so any null adapter means the
        // lists are still loading.
        waitFor("the lists", new Callable<Boolean>() {
            public Boolean call() {
                for (Spinner spinner : spinners) {
                    if (spinner.getAdapter() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Opens ReportarDeposito and waits for its clients and banks. */
    private static ReportarDeposito reportar(Principal principal) throws Exception {
        ReportarDeposito screen = fromMenu(principal, "Reportar Depósito", ReportarDeposito.class);
        loaded((Spinner) screen.findViewById(R.id.depositos_clientField),
                (Spinner) screen.findViewById(R.id.depositos_bancoField));
        return screen;
    }

    /** Picks on the form page the client (then waits for Query_Clients), bank, transfer type and account. */
    private static void choose(ReportarDeposito screen, int client, int bank, int type, int account) throws Exception {
        select((Spinner) screen.findViewById(R.id.depositos_clientField), client);
        // Picking a client starts Query_Clients; answered() drains the serial AsyncTask queue so
        // the other spinners are picked after its reply.
        answered();
        select((Spinner) screen.findViewById(R.id.depositos_bancoField), bank);
        select((Spinner) screen.findViewById(R.id.depositos_tipoTField), type);
        select((Spinner) screen.findViewById(R.id.depositos_accountField), account);
    }

    private static void pickDate(ReportarDeposito screen, int year, int month, int day) {
        screen.findViewById(R.id.depositos_fechaField).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from zero, as Calendar does, so (2024, 2, 5) is 5 March and the
        // field shows "05/03/2024".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(ReportarDeposito screen, int hour, int minute) {
        screen.findViewById(R.id.depositos_horaField).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The field shows hour and minute with two digits each, so (9, 30) becomes "09:30".
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens MisDepositos and waits for its clients. */
    private static MisDepositos misDepositos(Principal principal) throws Exception {
        MisDepositos screen = fromMenu(principal, "Mis Depósitos", MisDepositos.class);
        loaded((Spinner) screen.findViewById(R.id.rtraspasos_client));
        return screen;
    }

    /**
     * This overload reads a view inside a list row, where AppHarness.text reads one from an
     * Activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens from the menu the screen that `label` starts, under a controller, so the user can leave it. */
    private static <A extends Activity> ActivityController<A> start(Principal principal, String label, Class<A> screen) {
        tapEntry((RecyclerView) principal.findViewById(R.id.principal_recycler), label);
        // Unlike next, this does not wait for the screen or check its class; it builds the
        // activity from the intent already started and returns the controller so a test can
        // recreate or destroy it.
        return Robolectric.buildActivity(screen, shadowOf(principal).getNextStartedActivity()).setup();
    }

    /** Waits for the 3-second reveal of the MisDepositos search form, which it logs. */
    private static void revealed() throws Exception {
        waitFor("the form", new Callable<Boolean>() {
            public Boolean call() {
                // The screen logs a line under the tag "RestAp" that starts with "Si entro aqui"
                // when its form is revealed; tests wait for it before tapping the form's button.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RestAp")) {
                    if (item.msg.startsWith("Si entro aqui")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aReportedDepositShowsInMyDepositsWithItsDetail() throws Exception {
        Principal principal = login(USER, PASS);
        ReportarDeposito screen = reportar(principal);
        // The spinner positions give the choices named here, which the asserts on the detail page
        // and in MisDepositos depend on.
        choose(screen, 2, 2, 1, 1); // Miscelanea El Sol; BANCOMER, Transferencia SPEI, 0198765432
        screen.findViewById(R.id.depositos_form_next).performClick();
        assertEquals(1, page(screen));
        assertEquals("Miscelanea El Sol\nReferencia: 100102", text(screen, R.id.depositos_detalle_cliente));
        assertEquals("Indicaciones: Captura la cuenta o tarjeta de origen (10 a 18 digitos)",
                text(screen, R.id.depositos_detalle_validaciones));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.depositos_cuentaCliente_layout).getVisibility());
        type(screen, R.id.depositos_montoField, "1234.56");
        pickDate(screen, 2024, 2, 5);
        pickTime(screen, 14, 7);
        assertEquals("05/03/2024", text(screen, R.id.depositos_fechaField));
        assertEquals("14:07", text(screen, R.id.depositos_horaField));
        type(screen, R.id.depositos_cuentaClienteField, "4152313012345678");
        screen.findViewById(R.id.depositos_detalle_enviar).performClick();
        assertEquals("El depósito se reportó correctamente con el folio 1204. Se aplicará cuando sea validado.",
                answer(screen, "deposit_dialog"));
        assertEquals(0, page(screen));

        final MisDepositos mine = misDepositos(principal);
        select((Spinner) mine.findViewById(R.id.rtraspasos_client), 2);
        mine.findViewById(R.id.rtraspasos_accept).performClick();
        waitFor("the deposits", new Callable<Boolean>() {
            public Boolean call() {
                return page(mine) == 1;
            }
        });
        assertEquals("Miscelanea El Sol", text(mine, R.id.usuario_c));
        assertEquals("100102", text(mine, R.id.referencia_c));
        // The client's total adds the seed's rejected deposit: 1234.56 + 500.00 = 1734.56.
        assertEquals("$ 1734.56", text(mine, R.id.total_c)); // with the seed's rejected 500.00
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.rtraspasos_fragment_recycler);
        list.measure(0, 0);
        // Measuring and laying out with a tall area makes the RecyclerView create a view for every
        // row, so getChildCount gives the number of deposits.
        list.layout(0, 0, 1000, 100000);
        // There are two rows, the new deposit and the seed's; the new one is first.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("En Espera", text(row, R.id.deposito_status));
        assertEquals("$ 1234.56", text(row, R.id.deposito_monto));
        assertEquals("BANCOMER", text(row, R.id.deposito_banco));
        row.performClick();
        // Only the start and end of the detail are compared; the lines between them are not
        // checked.
        String detail = dialogMessage();
        assertTrue(detail, detail.startsWith("Id depósito: 1204\nBanco: BANCOMER\nCuenta: BANCOMER 0198765432\n"
                + "Fecha: 05/03/2024 14:07\nMonto: 1234.56\nTipo Movimiento: Transferencia SPEI\n"));
        assertTrue(detail, detail.endsWith("Estado: En Espera\n"));
    }

    @Test
    public void theDatePickerAndTimePickerOutliveARotation() throws Exception {
        ActivityController<ReportarDeposito> controller = start(login(USER, PASS), "Reportar Depósito", ReportarDeposito.class);
        ReportarDeposito screen = controller.get();
        loaded((Spinner) screen.findViewById(R.id.depositos_clientField),
                (Spinner) screen.findViewById(R.id.depositos_bancoField));
        choose(screen, 1, 2, 1, 1);
        screen.findViewById(R.id.depositos_form_next).performClick();
        screen.findViewById(R.id.depositos_fechaField).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a rotation does; afterwards no fragment
        // is left under the picker's tag, and the date and time can still be picked.
        screen = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("datepicker"));
        screen.findViewById(R.id.depositos_horaField).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("timepicker"));
        pickDate(screen, 2024, 2, 5);
        pickTime(screen, 9, 30);
        assertEquals("05/03/2024", text(screen, R.id.depositos_fechaField));
        assertEquals("09:30", text(screen, R.id.depositos_horaField));
    }

    @Test
    public void theClientAccountFollowsTheTypeChosenLast() throws Exception {
        ReportarDeposito screen = reportar(login(USER, PASS));
        choose(screen, 1, 2, 1, 1); // Transferencia SPEI asks for the client account
        // Changing the type afterwards shows a dialog_alert, and the client-account field on the
        // next page follows this last choice and is hidden.
        select((Spinner) screen.findViewById(R.id.depositos_tipoTField), 2); // Deposito en ventanilla does not
        assertTrue(answer(screen, "dialog_alert").startsWith("Solicita al ejecutivo que agregue tu número de referencia"));
        screen.findViewById(R.id.depositos_form_next).performClick();
        assertEquals(1, page(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.depositos_cuentaCliente_layout).getVisibility());
    }

    @Test
    public void missingChoicesOrDetailsAreRefusedAndALostServerReported() throws Exception {
        ReportarDeposito screen = reportar(login(USER, PASS));
        View next = screen.findViewById(R.id.depositos_form_next);
        next.performClick();
        // Nothing is chosen, so the pager stays on the form page after the dialog is closed.
        assertEquals("Selecciona todos los campos antes de continuar", dialogMessage());
        pressOk();
        assertEquals(0, page(screen));

        choose(screen, 1, 2, 1, 1);
        next.performClick();
        View send = screen.findViewById(R.id.depositos_detalle_enviar);
        // The send button checks the amount, date, time and client account in that order, each
        // with its own toast; the test fills one field at a time to see each message.
        send.performClick();
        assertEquals("Escribe el monto del depósito", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.depositos_montoField, "500");
        send.performClick();
        assertEquals("Selecciona la fecha del depósito", ShadowToast.getTextOfLatestToast());
        pickDate(screen, 2024, 2, 5);
        send.performClick();
        assertEquals("Selecciona la hora del depósito", ShadowToast.getTextOfLatestToast());
        pickTime(screen, 9, 30);
        send.performClick();
        assertEquals("Escribe la cuenta del cliente", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.depositos_cuentaClienteField, "4152313012345678");
        // The server is stopped only after every field is filled, so the failure comes from the
        // report request itself and the screen stays on the detail page.
        server.stop();
        send.performClick();
        assertEquals("Error al conectar con el servidor", answer(screen, "error_dialog"));
        assertEquals(1, page(screen));
    }

    @Test
    public void theHelpButtonOpensAyudaDepositos() throws Exception {
        ReportarDeposito screen = reportar(login(USER, PASS));
        screen.findViewById(R.id.fab_info_depositos).performClick();
        AyudaDepositos help = next(screen, AyudaDepositos.class);
        assertTrue(text(help, R.id.textoInfo).startsWith("¿Cómo reportar un depósito?\n\n1. Deposita o transfiere"));
        // The help screen's button closes it and goes back to the form.
        help.findViewById(R.id.showdepositsform).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void myDepositsNeedsAClientAndTellsWhenItHasNone() throws Exception {
        MisDepositos screen = misDepositos(login(USER, PASS));
        View accept = screen.findViewById(R.id.rtraspasos_accept);
        accept.performClick();
        assertEquals("Selecciona todos los campos antes de continuar", dialogMessage());
        pressOk();
        // This client has no deposits, so the reply gives the alert_form dialog and the pager
        // stays on the form.
        select((Spinner) screen.findViewById(R.id.rtraspasos_client), 3); // Papeleria Chiapas
        accept.performClick();
        assertEquals("No se encontraron registros para este usuario", answer(screen, "alert_form"));
        assertEquals(0, page(screen));
    }

    @Test
    public void aDepositsReplyWithoutItsListBringsTheFormBack() throws Exception {
        MisDepositos screen = misDepositos(login(USER, PASS));
        select((Spinner) screen.findViewById(R.id.rtraspasos_client), 2);
        revealed();
        // The fixed reply is switched on only after the client list and the reveal, so just the
        // deposits query gets a status without a list.
        replyAll("{\"status\":\"ok\"}");
        screen.findViewById(R.id.rtraspasos_accept).performClick();
        answered();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.form_Layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void leavingAScreenBeforeItsRepliesComeIsQuiet() throws Exception {
        final Principal principal = login(USER, PASS);
        // The serial queue is held, so the start-up requests of both screens wait until the
        // screens are destroyed. The test has no asserts after this; it passes as long as handling
        // the late replies throws nothing.
        beforeTheReplies(new Runnable() {
            public void run() {
                start(principal, "Reportar Depósito", ReportarDeposito.class).pause().stop().destroy();
                start(principal, "Mis Depósitos", MisDepositos.class).pause().stop().destroy();
            }
        });
        final ActivityController<MisDepositos> controller = start(principal, "Mis Depósitos", MisDepositos.class);
        loaded((Spinner) controller.get().findViewById(R.id.rtraspasos_client));
        select((Spinner) controller.get().findViewById(R.id.rtraspasos_client), 2);
        revealed();
        // This time the deposits query is held back while its screen is destroyed.
        beforeTheReplies(new Runnable() {
            public void run() {
                controller.get().findViewById(R.id.rtraspasos_accept).performClick();
                controller.pause().stop().destroy();
            }
        });
    }

    @Test
    public void cuentasBancariasShowsTheThreeBanksAndTheUser() throws Exception {
        CuentasBancarias screen = fromMenu(login(USER, PASS), "Cuentas Bancarias", CuentasBancarias.class);
        // Only each bank's name and label are compared; the account numbers are not checked.
        assertTrue(text(screen, R.id.banortetext).startsWith("BANORTE\nCuenta: "));
        assertTrue(text(screen, R.id.bancomertext).startsWith("BANCOMER\nCuenta: "));
        assertTrue(text(screen, R.id.santandertext).startsWith("SANTANDER\nCuenta: "));
        // This is the seed's name for USER.
        assertEquals("Abarrotes La Esperanza", text(screen, R.id.traspaso_textview_usuario));
        screen.findViewById(R.id.traspaso_button_drawermenu).performClick();
        // The drawer-menu button of this screen finishes it.
        assertTrue(screen.isFinishing());
    }
}
