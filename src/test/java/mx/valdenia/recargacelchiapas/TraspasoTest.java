/*
 * Tests the balance-transfer screen and the transfer report against the test server. An abono
 * moves money from the user's 5000.00 to a client, and a retiro brings it back within the client's
 * balance. Refusals are checked for a zero amount, an amount over the balance, an unknown client
 * balance and a lost server. A clients list with a row lacking its id is also tested, along with
 * the report's checks on type and dates and leaving the report before its replies arrive. Private
 * helpers hold the shared steps: opening a screen and waiting for its spinners to fill, waiting on
 * a view's text, picking dates, reading a snackbar, and starting the report under a controller.
 */
package mx.valdenia.recargacelchiapas;

import android.app.Activity;
import android.app.DatePickerDialog;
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

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import mx.valdenia.recargacelchiapas.Utils.Global;

import org.json.JSONArray;
import org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Balance transfer (Traspaso) and the transfer report (ReporteTraspasos). */
public class TraspasoTest extends AppHarness {

    /** Waits until the view `id` shows `expected`. */
    private static void shows(final Activity screen, final int id, final String expected) throws Exception {
        // If waitFor gives up with an AssertionError, the assertEquals replaces it with a failure
        // that names both the expected and the actual text.
        try {
            waitFor(expected, new Callable<Boolean>() {
                public Boolean call() {
                    return expected.equals(text(screen, id));
                }
            });
        } catch (AssertionError timedOut) {
            assertEquals(expected, text(screen, id));
        }
    }

    /** Opens Traspaso, waits for the user's balance and the clients, picks a client and waits for its balance. */
    private static Traspaso traspaso(Principal principal, int client, String clientBalance) throws Exception {
        Traspaso screen = fromMenu(principal, "Traspaso", Traspaso.class);
        // The user's own balance is waited for first, so the screen's first load is over before a
        // client is picked.
        shows(screen, R.id.traspaso_value_Balance, "5000.00");
        pick(screen, client, clientBalance);
        return screen;
    }

    private static void pick(Traspaso screen, int client, String clientBalance) throws Exception {
        final Spinner clients = (Spinner) screen.findViewById(R.id.clientCbox);
        // The spinner has no adapter until the clients reply has been turned into entries, so
        // select must wait for one.
        waitFor("the clients", new Callable<Boolean>() {
            public Boolean call() {
                return clients.getAdapter() != null;
            }
        });
        // Choosing a position starts the lookup of that client's balance, and shows then waits for
        // its text.
        select(clients, client);
        shows(screen, R.id.traspaso_value_clientBalance, clientBalance);
    }

    /** Types the amount and comment and taps the transfer button; gives the dialog it shows. */
    private static String transfer(Traspaso screen, String amount) {
        type(screen, R.id.traspaso_amount, amount);
        type(screen, R.id.traspaso_comment, "Prueba " + amount);
        screen.findViewById(R.id.traspaso_button_traspaso).performClick();
        // This returns whichever dialog the tap opened, a confirmation or a refusal, so callers
        // check both through it.
        return dialogMessage();
    }

    /** Focuses a date field of the report, which opens DialogDate, and picks the day `daysAgo` days before today. */
    private static void pickDate(Activity report, int field, int daysAgo) {
        // The picker opens on focus, not on a click, so requestFocus must succeed or no dialog
        // follows.
        assertTrue(report.findViewById(field).requestFocus());
        shadowOf(Looper.getMainLooper()).idle();
        Calendar day = Calendar.getInstance();
        // For example, daysAgo 3 gives the calendar day three before today. Calendar carries the
        // count back across month and year ends.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // The date picker must be the latest dialog; if focusing opened none, this cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so it is passed on unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle lets the picker's date listener write the chosen day into the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens ReporteTraspasos and waits for its clients. */
    private static ReporteTraspasos report(Principal principal) throws Exception {
        ReporteTraspasos report = fromMenu(principal, "Reporte de Traspasos", ReporteTraspasos.class);
        final Spinner clients = (Spinner) report.findViewById(R.id.rtraspasos_client);
        waitFor("the clients", new Callable<Boolean>() {
            public Boolean call() {
                return clients.getAdapter() != null;
            }
        });
        return report;
    }

    /** The text of the snackbar shown last; time runs on until it has gone. */
    private static String snackbar(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar's text view uses the support design library's own id, not one from the app.
        String shown = text(screen, android.support.design.R.id.snackbar_text);
        // Idling five seconds of looper time lets this snackbar leave, so the next call reads the
        // new message rather than this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shown;
    }

    /**
     * This overload works on any view, such as a list row. The screen-level lookups use
     * text(Activity, int).
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens ReporteTraspasos from the menu under a controller, so the user can leave it. */
    private static ActivityController<ReporteTraspasos> start(Principal principal) {
        // Opening the report by hand, instead of through fromMenu, yields an ActivityController
        // the test can pause, stop and destroy.
        tapEntry((RecyclerView) principal.findViewById(R.id.principal_recycler), "Reporte de Traspasos");
        return Robolectric.buildActivity(ReporteTraspasos.class, shadowOf(principal).getNextStartedActivity()).setup();
    }

    @Test
    public void anAbonoMovesBothBalancesAndShowsInTheReport() throws Exception {
        Principal principal = login(USER, PASS);
        Traspaso screen = traspaso(principal, 1, "800.00"); // Miscelanea El Sol
        screen.findViewById(R.id.traspaso_btn_abono).performClick();
        assertEquals("Abono de $150 al usuario: \"Miscelanea El Sol\"\n¿Los datos de la transferencia son correctos?",
                transfer(screen, "150"));
        // pressOk accepts the confirmation, which sends the transfer.
        pressOk();
        assertEquals("La transferencia se realizo correctamente.", answer(screen, "error_deposit_dialog"));
        // The user's balance becomes 5000.00 − 150 = 4850.00.
        shows(screen, R.id.traspaso_value_Balance, "4850.00");
        // The client's balance becomes 800.00 + 150 = 950.00, and picking the client again reloads
        // it.
        pick(screen, 1, "950.00");

        final ReporteTraspasos report = report(principal);
        // The report's client spinner lists the same client at position 2, not at the 1 used on
        // the Traspaso screen.
        select((Spinner) report.findViewById(R.id.rtraspasos_client), 2); // Miscelanea El Sol
        select((Spinner) report.findViewById(R.id.rtraspasos_tipo), 1); // Abono
        // The range runs from three days ago through today, which covers the older row and today's
        // abono.
        pickDate(report, R.id.rtraspasos_dateI_edit, 3);
        pickDate(report, R.id.rtraspasos_dateF_edit, 0);
        report.findViewById(R.id.rtraspasos_accept).performClick();
        waitFor("the transfers", new Callable<Boolean>() {
            public Boolean call() {
                return page(report) == 1;
            }
        });
        RecyclerView list = (RecyclerView) report.findViewById(R.id.rtraspasos_fragment_recycler);
        // RecyclerView only creates child views once it has been measured and laid out. The
        // 100000-pixel height gives room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        assertEquals(2, list.getChildCount()); // the seed's 300.00 three days ago, not its -50.00 Retiro
        assertEquals("Saldo inicial", text(list.getChildAt(0), R.id.traspaso_descripcion));
        View row = list.getChildAt(1);
        assertEquals("Prueba 150", text(row, R.id.traspaso_descripcion));
        assertEquals("Valor: $ 150.00", text(row, R.id.traspaso_valor));
        row.performClick();
        String detail = dialogMessage();
        // Tapping a row opens a detail dialog with the client id, name, value, description and
        // supervisor.
        assertTrue(detail, detail.contains("\nCliente: 5523456789\nNombre: Miscelanea El Sol\nValor: $ 150.00\n"));
        assertTrue(detail, detail.contains("\nDescripción: Prueba 150\nSupervisor: 5512345678\n"));
    }

    @Test
    public void aRetiroTakesBalanceBackWithinTheClientsBalance() throws Exception {
        Traspaso screen = traspaso(login(USER, PASS), 2, "350.00"); // Papeleria Chiapas
        screen.findViewById(R.id.traspaso_btn_retiro).performClick();
        // 400 is over the client's 350.00, so this retiro is refused before any confirmation;
        // pressOk then dismisses the refusal.
        assertEquals("El usuario no tiene saldo suficiente para realizar el retiro.", transfer(screen, "400"));
        pressOk();
        assertEquals("Retiro de $100 del usuario: \"Papeleria Chiapas\"\n¿Los datos de la transferencia son correctos?",
                transfer(screen, "100"));
        pressOk();
        assertEquals("La transferencia se realizo correctamente.", answer(screen, "error_deposit_dialog"));
        // A retiro moves money back to the user, so 5000.00 + 100 = 5100.00, and the client drops
        // from 350.00 to 250.00.
        shows(screen, R.id.traspaso_value_Balance, "5100.00");
        pick(screen, 2, "250.00");
    }

    @Test
    public void aSecondRetiroIsCheckedAgainstTheNewClientsBalance() throws Exception {
        Traspaso screen = traspaso(login(USER, PASS), 2, "350.00"); // Papeleria Chiapas
        screen.findViewById(R.id.traspaso_btn_retiro).performClick();
        transfer(screen, "100");
        pressOk();
        assertEquals("La transferencia se realizo correctamente.", answer(screen, "error_deposit_dialog"));
        shows(screen, R.id.traspaso_value_Balance, "5100.00");
        // After switching clients, Miscelanea El Sol shows its 800.00, and the 900 asked below is
        // more than that.
        pick(screen, 1, "800.00"); // Miscelanea El Sol
        screen.findViewById(R.id.traspaso_btn_retiro).performClick();
        assertEquals("El usuario no tiene saldo suficiente para realizar el retiro.", transfer(screen, "900"));
    }

    @Test
    public void aRetiroWhileTheClientsBalanceIsUnknownIsRefused() throws Exception {
        Traspaso screen = fromMenu(login(USER, PASS), "Traspaso", Traspaso.class);
        shows(screen, R.id.traspaso_value_Balance, "5000.00");
        final Spinner clients = (Spinner) screen.findViewById(R.id.clientCbox);
        waitFor("the clients", new Callable<Boolean>() {
            public Boolean call() {
                return clients.getAdapter() != null;
            }
        });
        // The server stops after the clients have loaded, so the client's balance lookup fails and
        // the screen shows N/A.
        server.stop();
        select(clients, 1);
        assertEquals("N/A", text(screen, R.id.traspaso_value_clientBalance));
        screen.findViewById(R.id.traspaso_btn_retiro).performClick();
        // With the client's balance unknown, the retiro is refused with the same message as a
        // shortfall.
        assertEquals("El usuario no tiene saldo suficiente para realizar el retiro.", transfer(screen, "100"));
    }

    @Test
    public void aClientRowWithoutItsIdIsLeftOutOfTheList() throws Exception {
        Principal principal = login(USER, PASS);
        // Five rows are built: the placeholder, the user's own PADRE row, two clients, and one row
        // with a Nombre but no Id_Punto_Venta.
        JSONArray rows = new JSONArray()
                .put(new JSONObject().put("Id_Punto_Venta", "TODOS").put("Nombre", "Todos los clientes"))
                .put(new JSONObject().put("Id_Punto_Venta", "PADRE-" + USER).put("Nombre", "Abarrotes La Esperanza"))
                .put(new JSONObject().put("Id_Punto_Venta", "5523456789").put("Nombre", "Miscelanea El Sol"))
                .put(new JSONObject().put("Nombre", "Sin identificador"))
                .put(new JSONObject().put("Id_Punto_Venta", "5534567890").put("Nombre", "Papeleria Chiapas"));
        replyAll("<string xmlns=\"http://tempuri.org/\">" + new JSONObject().put("combobox_clients", rows.toString())
                + "</string>");
        Traspaso screen = fromMenu(principal, "Traspaso", Traspaso.class);
        // Global.URL is pointed at the server's service path again before a client is picked, so
        // the balance lookup for Papeleria Chiapas returns 350.00.
        Global.URL = "http://127.0.0.1:" + server.port() + "/service.asmx/";
        pick(screen, 2, "350.00");
        Spinner clients = (Spinner) screen.findViewById(R.id.clientCbox);
        // Of the five rows in the reply, the spinner ends up with three entries, and the row
        // without an id is not among them.
        assertEquals(3, clients.getCount());
        assertEquals("Papeleria Chiapas", clients.getSelectedItem());
    }

    @Test
    public void zeroOrOverTheBalanceIsRefusedAndALostServerReported() throws Exception {
        Traspaso screen = traspaso(login(USER, PASS), 1, "800.00");
        screen.findViewById(R.id.traspaso_btn_abono).performClick();
        // Zero is refused before anything is sent. So is 5000.01, one cent over the 5000.00
        // balance.
        assertEquals("Es necesario asignar un monto mayor a cero", transfer(screen, "0"));
        pressOk();
        assertEquals("No tienes saldo suficiente para realizar la transferencia.", transfer(screen, "5000.01"));
        pressOk();
        // Exactly 5000 passes the local checks, so once the server is stopped, sending it produces
        // the connection error.
        server.stop();
        transfer(screen, "5000");
        pressOk();
        assertEquals("Error en la conexión", answer(screen, "error_deposit_dialog"));
    }

    @Test
    public void theReportRefusesNoTypeNoDatesAStartAfterTheEndOrOverFifteenDays() throws Exception {
        ReporteTraspasos report = report(login(USER, PASS));
        View accept = report.findViewById(R.id.rtraspasos_accept);
        // The first tap comes with no type chosen and no dates set, so the type check is the first
        // one met.
        accept.performClick();
        assertEquals("Debes seleccionar el tipo de reporte antes de continuar", snackbar(report));
        select((Spinner) report.findViewById(R.id.rtraspasos_tipo), 3); // Todos
        accept.performClick();
        assertEquals("Debes seleccionar un rango de fechas antes de continuar", snackbar(report));
        pickDate(report, R.id.rtraspasos_dateI_edit, 0);
        // A start of today and an end of yesterday puts the start after the end.
        pickDate(report, R.id.rtraspasos_dateF_edit, 1);
        accept.performClick();
        assertEquals("La fecha inicial no puede ser mayor a la fecha final", snackbar(report));
        // Sixteen days ago through today spans more than the 15 days allowed.
        pickDate(report, R.id.rtraspasos_dateI_edit, 16);
        pickDate(report, R.id.rtraspasos_dateF_edit, 0);
        accept.performClick();
        assertEquals("El periodo de fecha no debe de ser mayor a 15 dias", snackbar(report));
        // After all four refusals the report is still on its form page, 0.
        assertEquals(0, page(report));
    }

    @Test
    public void leavingTheReportBeforeItsRepliesComeIsQuiet() throws Exception {
        final Principal principal = login(USER, PASS);
        beforeTheReplies(new Runnable() {
            public void run() {
                // The first report is destroyed straight after it starts, before the replies to
                // its opening requests come in.
                start(principal).pause().stop().destroy();
            }
        });
        // A second report, started under its own controller, fills its form normally.
        final ActivityController<ReporteTraspasos> controller = start(principal);
        final ReporteTraspasos report = controller.get();
        final Spinner clients = (Spinner) report.findViewById(R.id.rtraspasos_client);
        waitFor("the clients", new Callable<Boolean>() {
            public Boolean call() {
                return clients.getAdapter() != null;
            }
        });
        select((Spinner) report.findViewById(R.id.rtraspasos_tipo), 1);
        pickDate(report, R.id.rtraspasos_dateI_edit, 3);
        pickDate(report, R.id.rtraspasos_dateF_edit, 0);
        beforeTheReplies(new Runnable() {
            public void run() {
                // Accept is tapped and the screen destroyed at once, so the transfer list's reply
                // finds no screen. The test passes if nothing throws.
                report.findViewById(R.id.rtraspasos_accept).performClick();
                controller.pause().stop().destroy();
            }
        });
    }
}
