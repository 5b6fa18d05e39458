/*
 * Robolectric tests that drive the sub-user registration screen through its ViewPager pages: 0 for
 * the information form, 1 for the commission list, 2 for the applications and 3 for the summary. A
 * shared path, `informacion` then a click on next then `commissions`, fills the form, moves to
 * page 1 and waits for the list the server sends. On that page the tests check the refusals, the
 * server's replies and a rebuilt page. Two further tests check `ComisionAdapter` and
 * `InputFilterMinMax` without the screen, writing into the static `Global.gCommissionTransaction`.
 */
package mx.valdenia.recargacelchiapas;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import mx.valdenia.recargacelchiapas.Adapters.ComisionAdapter;
import mx.valdenia.recargacelchiapas.Objects.Comision;
import mx.valdenia.recargacelchiapas.Utils.Global;
import mx.valdenia.recargacelchiapas.Utils.InputFilterMinMax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a sub-user (RegistrarUsuario: information, commissions, applications, summary). */
public class RegistrarUsuarioTest extends AppHarness {

    /**
     * Ten characters long, because the information page refuses any other length, as the
     * nine-digit case further down shows.
     */
    private static final String NEW_USER = "5599887766";

    /** Opens the screen from the menu and fills the information page. */
    private static RegistrarUsuario informacion(Principal principal, String user, String pass) throws Exception {
        // The screen is reached through the menu entry's label, just as a user would open it.
        RegistrarUsuario screen = fromMenu(principal, "Registrar Usuario", RegistrarUsuario.class);
        type(screen, R.id.ruser_edit_usuario, user);
        type(screen, R.id.ruser_edit_nombre, "Tienda Nueva");
        // The same password goes into both fields, so the page's match check passes.
        type(screen, R.id.ruser_edit_pass, pass);
        type(screen, R.id.ruser_edit_repass, pass);
        return screen;
    }

    /** Waits for products_and_commissions to fill the commission list and lays all its rows out. */
    private static RecyclerView commissions(Activity screen) throws Exception {
        // The adapter is set only once the server's product and commission reply has arrived, so
        // its presence is the signal to wait for.
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_ventas);
        waitFor("the commissions", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // RecyclerView only creates child views for rows inside its bounds, so the 100000-pixel
        // height makes every row a child and `getChildCount` the row count.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper lets a Snackbar that was posted but not yet shown attach its text
     * view before it is read.
     */
    private static String snackbar(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void registersASubUserWhoCanThenLogIn() throws Exception {
        Principal principal = login(USER, PASS);
        RegistrarUsuario screen = informacion(principal, NEW_USER, "Nueva#123");
        screen.findViewById(R.id.ruser_button_next).performClick();
        // Page 1 holds the commissions: the information page was accepted.
        assertEquals(1, page(screen));
        RecyclerView list = commissions(screen);
        assertEquals(7, list.getChildCount());
        assertEquals("TELCEL", text(list.getChildAt(0), R.id.c_name_txt));
        // The parent's TELCEL commission of 6.0 is the ceiling a child value is checked against in
        // the refusal test.
        assertEquals("6.0", text(list.getChildAt(0), R.id.c_father_txt));
        assertEquals("SERVICIOS", text(list.getChildAt(6), R.id.c_name_txt));
        // The parent's special parameter is DIFERENCIAL: its value shows, the field to change it does not.
        assertEquals("0.0000", text(screen, R.id.c_general_txt));
        assertEquals(View.GONE, screen.findViewById(R.id.c_general_edit).getVisibility());

        // The add button sends the new user to the server; a success reply shows the
        // "chido_dialog" and moves the pager to page 2.
        screen.findViewById(R.id.rcomision_button_add).performClick();
        assertEquals("El PDV se registro correctamente", answer(screen, "chido_dialog"));
        assertEquals(2, page(screen));
        screen.findViewById(R.id.raplicaciones_button_next).performClick();
        assertEquals(3, page(screen));
        assertEquals(NEW_USER, text(screen, R.id.rresume_user_value));
        assertEquals("Nueva#123", text(screen, R.id.rresume_pass_value));
        // Tapping the password on the summary copies it to the system clipboard and shows a toast,
        // which the next three lines check.
        screen.findViewById(R.id.rresume_pass_value).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Nueva#123", clipboard.getText().toString());
        assertEquals("Contraseña copiada", ShadowToast.getTextOfLatestToast());
        // `buttonFuga` ends the flow by finishing the registration screen, leaving the Principal
        // from which the test logs out.
        screen.findViewById(R.id.buttonFuga).performClick();
        assertTrue(screen.isFinishing());

        // Logging out needs the "Salir" entry and then OK in its confirmation dialog before a
        // Login screen starts.
        tapEntry((RecyclerView) principal.findViewById(R.id.principal_recycler), "Salir");
        pressOk();
        Login logout = next(principal, Login.class);
        type(logout, R.id.login_edit_user, NEW_USER);
        type(logout, R.id.login_edit_password, "Nueva#123");
        logout.findViewById(R.id.login_btn_login).performClick();
        Principal again = next(logout, Principal.class);
        // The new user's values come from the new Principal, so the account the server just
        // created is the one now logged in.
        assertEquals(NEW_USER, Global.USUARIO(again));
        assertEquals("Tienda Nueva", Global.NOMBRE(again));
    }

    @Test
    public void theInformationPageRefusesBadInputButNotAnAutomaticPassword() throws Exception {
        // The user has nine digits, so the first check to fail is the length check. Each later
        // step repairs one field, which shows the order of the checks: length, empty fields,
        // password match, then password strength.
        RegistrarUsuario screen = informacion(login(USER, PASS), "559988776", "Nueva#123");
        View next = screen.findViewById(R.id.ruser_button_next);
        next.performClick();
        assertEquals("El usuario debe tener 10 caracteres", dialogMessage());
        pressOk();
        type(screen, R.id.ruser_edit_usuario, NEW_USER);
        type(screen, R.id.ruser_edit_nombre, "");
        next.performClick();
        assertEquals("Todos los campos son obligatorios", dialogMessage());
        pressOk();
        type(screen, R.id.ruser_edit_nombre, "Tienda Nueva");
        type(screen, R.id.ruser_edit_repass, "Nueva#124");
        next.performClick();
        assertEquals("Las contraseñas no coinciden o estan vacias", dialogMessage());
        pressOk();
        // "nueva123" has no capital letter, so it fails the strength rule even though both fields
        // match.
        type(screen, R.id.ruser_edit_pass, "nueva123");
        type(screen, R.id.ruser_edit_repass, "nueva123");
        next.performClick();
        assertTrue(dialogMessage().startsWith("La contraseña debe tener al menos 6 caracteres, 1 letra mayúscula"));
        pressOk();
        // None of the four refusals moved the pager.
        assertEquals(0, page(screen));

        ((CompoundButton) screen.findViewById(R.id.ruser_switch_auto)).setChecked(true);
        // With the automatic password on, the password fields are hidden and the weak "nueva123"
        // still in them no longer blocks the next step.
        assertEquals(View.GONE, screen.findViewById(R.id.ruser_ilayout_pass).getVisibility());
        next.performClick();
        assertEquals(1, page(screen));
    }

    @Test
    public void theCommissionPageRefusesAChildOverItsParentAnExistingUserAndALostServer() throws Exception {
        // This number belongs to a user the server already knows, which produces the "ya se habia
        // registrado" reply below.
        RegistrarUsuario screen = informacion(login(USER, PASS), "5523456789", "Nueva#123");
        screen.findViewById(R.id.ruser_button_next).performClick();
        View telcel = commissions(screen).getChildAt(0);
        EditText child = (EditText) telcel.findViewById(R.id.c_hijo_edit);
        // The field takes focus first, as it would under a typing user, before its text changes.
        assertTrue(child.requestFocus());
        // 7.5 is above the parent's 6.0, so the row shows its validation message and the add
        // button is refused locally with a Snackbar.
        child.setText("7.5");
        assertEquals("La comision debe ser menor a la del padre", text(telcel, R.id.validation_text));
        View add = screen.findViewById(R.id.rcomision_button_add);
        add.performClick();
        assertEquals("Hay un error en las comisiones, revisa el formularo antes de continuar.", snackbar(screen));

        // 5.5 is below 6.0, so the row's message is hidden and the request goes to the server.
        child.setText("5.5");
        assertEquals(View.GONE, telcel.findViewById(R.id.validation_text).getVisibility());
        add.performClick();
        assertEquals("El PDV ya se habia registrado", answer(screen, "error_dialog"));
        assertEquals(1, page(screen));

        // With the server stopped, the add fails with a connection error. The page, the enabled
        // button and the visible list all stay, so the user can try again.
        server.stop();
        add.performClick();
        assertEquals("Error al conectar con el servidor", answer(screen, "error_dialog"));
        assertEquals(1, page(screen));
        assertTrue(add.isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recycler_ventas).getVisibility());
    }

    @Test
    public void theCommissionPageBuiltAgainListsEachProductOnce() throws Exception {
        RegistrarUsuario screen = informacion(login(USER, PASS), NEW_USER, "Nueva#123");
        screen.findViewById(R.id.ruser_button_next).performClick();
        commissions(screen);
        // The ViewPager keeps one page on each side of the current one by default. Going to 3
        // drops page 1's view, and going back to 1 builds it again.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(3, false); // the commission page's view is dropped
        pager.setCurrentItem(1, false); // and built again
        shadowOf(Looper.getMainLooper()).idle();
        // Still seven rows after the rebuild, not fourteen: filling the list a second time does
        // not append the products again.
        assertEquals(7, commissions(screen).getChildCount());
    }

    @Test
    public void leavingWhileTheSubUserIsCreatedIsQuiet() throws Exception {
        Principal principal = login(USER, PASS);
        tapEntry((RecyclerView) principal.findViewById(R.id.principal_recycler), "Registrar Usuario");
        // The controller is built from the Intent that Principal started, so the test holds the
        // lifecycle and can destroy the screen itself.
        final ActivityController<RegistrarUsuario> controller =
                Robolectric.buildActivity(RegistrarUsuario.class, shadowOf(principal).getNextStartedActivity()).setup();
        final RegistrarUsuario screen = controller.get();
        type(screen, R.id.ruser_edit_usuario, NEW_USER);
        type(screen, R.id.ruser_edit_nombre, "Tienda Nueva");
        type(screen, R.id.ruser_edit_pass, "Nueva#123");
        type(screen, R.id.ruser_edit_repass, "Nueva#123");
        screen.findViewById(R.id.ruser_button_next).performClick();
        commissions(screen);
        // The add click and the teardown both run inside `beforeTheReplies`, so the screen is
        // destroyed while its request is still out. The test asserts nothing; it passes when the
        // later reply raises nothing.
        beforeTheReplies(new Runnable() {
            public void run() {
                screen.findViewById(R.id.rcomision_button_add).performClick();
                controller.pause().stop().destroy();
            }
        });
    }

    @Test
    public void aSwitchStoresItsStatusUnderItsRowsOwnEntry() throws Exception {
        // The adapter reads these statics directly, so the test sets them in place of a server
        // reply.
        Global.gTipoComision = "DIFERENCIAL";
        Global.gCommissionTransaction = new JSONArray()
                .put(new JSONObject().put("carrier", "01").put("commission", "0.0").put("status", "true"))
                .put(new JSONObject().put("carrier", "02").put("commission", "1.5").put("status", "true"));
        // The list shows only the second entry, so the row's position (0) is not its index (1).
        ArrayList<Comision> shown = new ArrayList<>();
        // The first argument, 1, is this row's index into `gCommissionTransaction`. The list shows
        // only the "02" entry, at position 0.
        shown.add(new Comision(1, "MOVISTAR", "6.5", "02", "TAE"));
        Context app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new ComisionAdapter(app, shown));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Tapping the switch turns the row off. The status goes to entry 1 ("02", now "false"),
        // and entry 0 keeps "true", so the adapter indexes by the Comision and not by the row
        // position.
        list.getChildAt(0).findViewById(R.id.c_status_s).performClick();
        assertEquals("{\"carrier\":\"01\",\"commission\":\"0.0\",\"status\":\"true\"}",
                Global.gCommissionTransaction.get(0).toString());
        assertEquals("{\"carrier\":\"02\",\"commission\":\"1.5\",\"status\":\"false\"}",
                Global.gCommissionTransaction.get(1).toString());
    }

    @Test
    public void theCommissionLimitChecksTheTextAnEditLeaves() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // The filter allows values from 0.0 to 10.0.
        field.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 10.0)});
        field.setText("5");
        // Inserting "0." before "5" gives "0.5", which is within the range and is kept. The filter
        // judges the whole text the edit would leave, not just the inserted characters.
        field.getText().insert(0, "0.");
        assertEquals("0.5", field.getText().toString());
        // A "9" at the front would make "90.5", which is above 10.0, so the edit is dropped and
        // the text stays "0.5".
        field.getText().insert(0, "9");
        assertEquals("0.5", field.getText().toString());
    }
}
