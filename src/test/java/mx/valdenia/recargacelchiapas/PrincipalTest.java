/*
 * Robolectric tests of Principal's main menu, the side drawer hosted by other screens, the Salir
 * logout and the daily catalogue refresh. ENTRIES, SCREENS and ICONS are parallel arrays in menu
 * order. Each tap is checked with assertOpens against the next started Intent. Logout is checked
 * through Global's session fields, the DbManager notices and the server's gcmClients field, read
 * by reflection. Dialog buttons are clicked through the latest AlertDialog, with the main looper
 * drained afterwards.
 */
package mx.valdenia.recargacelchiapas;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import mx.valdenia.recargacelchiapas.Databases.DbManager;
import mx.valdenia.recargacelchiapas.Fragments.Drawer_menu;
import mx.valdenia.recargacelchiapas.Objects.Product;
import mx.valdenia.recargacelchiapas.Utils.Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Principal's menu, the side drawer and Salir; the daily refresh of the catalogue. */
public class PrincipalTest extends AppHarness {

    /**
     * The fourteen menu labels in display order. Each is also the Titulo extra its screen
     * receives.
     */
    private static final String[] ENTRIES = {"Recarga Electrónica", "Pago de Servicios", "Consulta de Saldo",
            "Registrar Usuario", "Reporte de ventas", "Reportar Depósito", "Mis Depósitos", "Cuentas Bancarias",
            "Reporte de Traspasos", "Cambio de Contraseña", "Traspaso", "Notificaciones", "Identificador", "Salir"};
    /**
     * Thirteen screens, one fewer than ENTRIES, because Salir opens a confirmation and no screen.
     * Index i matches ENTRIES[i].
     */
    private static final Class<?>[] SCREENS = {TAE.class, Servicios.class, Saldo.class, RegistrarUsuario.class,
            ReporteVentas.class, ReportarDeposito.class, MisDepositos.class, CuentasBancarias.class,
            ReporteTraspasos.class, CambioCredenciales.class, Traspaso.class, Notificaciones.class, MacAddress.class};
    /**
     * One drawable per entry, Salir included, in the same order as ENTRIES.
     */
    private static final int[] ICONS = {R.drawable.tae, R.drawable.servicios, R.drawable.saldo, R.drawable.nuevousuario,
            R.drawable.reporteventas, R.drawable.depositos, R.drawable.misdepositos, R.drawable.baccounts,
            R.drawable.reportetraspasos, R.drawable.credenciales, R.drawable.traspaso, R.drawable.notificaciones,
            R.drawable.mac, R.drawable.salir};

    @Test
    public void theMenuListsItsFourteenEntriesWithIconsAndEachOpensItsScreen() throws Exception {
        Principal principal = login(USER, PASS);
        RecyclerView menu = (RecyclerView) principal.findViewById(R.id.principal_recycler);
        // Looping over SCREENS rather than ENTRIES leaves Salir out, since it starts no activity.
        for (int i = 0; i < SCREENS.length; i++) {
            tapEntry(menu, ENTRIES[i]);
            assertOpens(principal, SCREENS[i], ENTRIES[i]);
        }
        // Every menu entry must be a laid-out child, which is what lets the icon loop read all
        // fourteen rows by position.
        assertEquals(ENTRIES.length, menu.getChildCount());
        for (int i = 0; i < ENTRIES.length; i++) {
            ImageView icon = (ImageView) menu.getChildAt(i).findViewById(R.id.iconButton);
            // getCreatedFromResId gives the resource the icon's drawable was loaded from, so each
            // row must use its own drawable.
            assertEquals(ICONS[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aCatalogueStoredOnAnotherDayIsFetchedAgain() throws Exception {
        Principal principal = login(USER, PASS);
        DbManager db = DbManager.getInstance(principal);
        // Moving every stored catalogue date to a past day makes the reopened Principal treat the
        // catalogue as stale.
        db.getWritableDatabase().execSQL("update product set dateI = '28/02/2000'");
        Principal reopened = open(Principal.class, new Intent());
        // Reopening with a stale catalogue ends in a new Principal, after the catalogue has been
        // fetched again.
        Principal restarted = next(reopened, Principal.class);
        Product stored = db.getAllProducts().get(0);
        // The refresh must replace the stored row rather than add one, leaving a single product.
        assertEquals(1, db.getAllProducts().size());
        // The new row is dated today in dd/MM/yyyy, the same form the staleness check compares.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), stored.getFecha());
        assertTrue(stored.getArray().toString().contains("TELCEL"));
        // Stored today: no second fetch.
        assertNull(restarted.getSupportFragmentManager().findFragmentByTag("load_deposit"));
        assertNull(shadowOf(restarted).getNextStartedActivity());
    }

    @Test
    public void theDrawerListsItsEntriesAndOpensThem() throws Exception {
        MacAddress screen = fromMenu(login(USER, PASS), "Identificador", MacAddress.class);
        assertEquals(USER, text(screen, R.id.drawer_text_user));
        RecyclerView drawer = (RecyclerView) screen.findViewById(R.id.menu_aside);
        // The drawer holds thirteen entries, the main menu minus Notificaciones, which the loop
        // below skips for that reason.
        assertEquals(13, drawer.getAdapter().getItemCount());
        for (int i = 0; i < SCREENS.length; i++) {
            if (SCREENS[i] != Notificaciones.class) {
                tapEntry(drawer, ENTRIES[i]);
                assertOpens(screen, SCREENS[i], ENTRIES[i]);
            }
        }
    }

    @Test
    public void theDrawerTakesTheColourItsScreenGivesIt() throws Exception {
        MacAddress screen = fromMenu(login(USER, PASS), "Identificador", MacAddress.class);
        Drawer_menu drawer = (Drawer_menu) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        // Calling setUp again with a colour resource recolours the drawer's header.
        drawer.setUp((DrawerLayout) screen.findViewById(R.id.drawer_layout), R.color.Orange);
        View header = (View) screen.findViewById(R.id.drawer_text_user).getParent();
        // The header is the parent of the user text, and its background must be the solid colour
        // resolved from R.color.Orange.
        assertEquals(0xFFEF6C00, ((ColorDrawable) header.getBackground()).getColor());
    }

    @Test
    public void salirFromTheMenuAsksThenLogsOutAndANewLoginWorks() throws Exception {
        Principal principal = login(USER, PASS);
        DbManager.getInstance(principal).InsertNotice("Aviso", "Deposito validado");
        RecyclerView menu = (RecyclerView) principal.findViewById(R.id.principal_recycler);
        tapEntry(menu, "Salir");
        // Salir first asks for confirmation.
        assertEquals("¿Estas seguro de que quieres cerrar sesion?", dialogMessage());
        // Answering no must keep the session and start nothing.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Global.SESION(principal));
        assertNull(shadowOf(principal).getNextStartedActivity());

        tapEntry(menu, "Salir");
        // Answering yes must open Login, finish Principal, empty the user and name, and delete
        // stored notices.
        click(DialogInterface.BUTTON_POSITIVE);
        next(principal, Login.class);
        assertTrue(principal.isFinishing());
        assertFalse(Global.SESION(principal));
        assertEquals("", Global.USUARIO(principal));
        assertEquals("", Global.NOMBRE(principal));
        assertEquals(0, DbManager.getInstance(principal).getAllNotices().size());

        // A fresh login after logout must fill the session again from the server.
        Principal again = login(USER, PASS);
        assertTrue(Global.SESION(again));
        assertEquals("Abarrotes La Esperanza", Global.NOMBRE(again));
    }

    @Test
    public void salirFromTheDrawerLogsOutAndDeletesTheSalesPoint() throws Exception {
        MacAddress screen = fromMenu(login(USER, PASS), "Identificador", MacAddress.class);
        tapEntry((RecyclerView) screen.findViewById(R.id.menu_aside), "Salir");
        next(screen, Login.class);
        assertTrue(screen.isFinishing());
        assertFalse(Global.SESION(screen));
        assertEquals("", Global.USUARIO(screen));
        // The server's record of this user is removed asynchronously after logout, so the test
        // waits until it disappears.
        waitFor("delete_sales_point", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !pushClients().contains(USER);
            }
        });
        // The other registered number must still be present, showing only the logged-out user's
        // entry was removed.
        assertTrue(pushClients().contains("5523456789"));
    }

    private static void assertOpens(Activity from, Class<?> screen, String title) {
        // Reads and consumes the next started Intent, so successive calls see successive taps.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("Titulo"));
    }

    /**
     * Clicks a button of the most recent AlertDialog and then drains the main looper, so the work
     * posted by the click has run before the assertions.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sales points the deposits API keeps for push messages. */
    private String pushClients() throws Exception {
        // gcmClients is a private field of the server, made readable by reflection. Its toString()
        // is searched for user numbers.
        Field clients = server.getClass().getDeclaredField("gcmClients");
        clients.setAccessible(true);
        return clients.get(server).toString();
    }
}
