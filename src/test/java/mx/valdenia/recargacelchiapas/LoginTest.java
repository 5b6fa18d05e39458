/*
 * Robolectric tests of the entry flow: Splash hands over to Login, and Login either stores a
 * session and a catalogue and moves on to Principal, or stays put and shows why. Each test types
 * into the real views, clicks the login button and waits for a dialog or a started activity. It
 * then checks what the app kept in Global and in the DbManager database. The test server stands in
 * for the web service, so stopping it or changing its replies decides which path Login takes.
 */
package mx.valdenia.recargacelchiapas;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import mx.valdenia.recargacelchiapas.Databases.DbManager;
import mx.valdenia.recargacelchiapas.Utils.Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, Login and the catalogue stored at login. */
public class LoginTest extends AppHarness {

    @Test
    public void splashShowsItsLoaderThenOpensLogin() throws Exception {
        // setup() runs the whole create, start and resume sequence, so the loader must already be
        // visible once the activity is ready.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.avi_loader).getVisibility());
        next(splash, Login.class);
        // Splash is expected to finish itself after starting Login, so Back cannot return to the
        // splash screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginStoresTheSessionAndTheCatalogueThenOpensPrincipal() throws Exception {
        // A successful login must leave every session field in Global filled with the server's
        // user, profile type and business name, not just the flag.
        Principal principal = login(USER, PASS);
        assertTrue(Global.SESION(principal));
        assertEquals(USER, Global.USUARIO(principal));
        assertEquals(PASS, Global.CONTRA(principal));
        assertEquals("PDV", Global.TIPOP(principal));
        assertEquals("Abarrotes La Esperanza", Global.NOMBRE(principal));
        // The catalogue is read as the first stored product's array, and must hold both a carrier
        // entry and a service entry from the reply.
        String catalogue = DbManager.getInstance(principal).getAllProducts().get(0).getArray().toString();
        assertTrue(catalogue.contains("TELCEL") && catalogue.contains("SERVICIO"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        // The harness helpers are used instead of login() because the password is wrong and no
        // Principal is expected.
        final Login login = open(Login.class, new Intent());
        type(login, R.id.login_edit_user, USER);
        type(login, R.id.login_edit_password, "Otra#999");
        login.findViewById(R.id.login_btn_login).performClick();
        // The refusal arrives asynchronously, so the test polls until the fragment tagged
        // dialog_alert exists before reading its message.
        waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return login.getSupportFragmentManager().findFragmentByTag("dialog_alert") != null;
            }
        });
        assertEquals("Usuario o contraseña incorrecta", dialogMessage());
        assertFalse(Global.SESION(login));
        // A refused login must leave the session closed and start no other activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldIsNotSent() throws Exception {
        Login login = open(Login.class, new Intent());
        type(login, R.id.login_edit_user, USER);
        // Only the user field is filled, so the click must be rejected locally.
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("Debes llenar todos los campos.", ShadowToast.getTextOfLatestToast());
        // The progress layout staying GONE shows no request was started for the incomplete form.
        assertEquals(View.GONE, login.findViewById(R.id.tae_process_layout).getVisibility());
    }

    @Test
    public void theServerDownGivesTheConnectionError() throws Exception {
        // The server is stopped before Login opens, so the request cannot connect and the generic
        // connection message is expected.
        server.stop();
        final Login login = open(Login.class, new Intent());
        type(login, R.id.login_edit_user, USER);
        type(login, R.id.login_edit_password, PASS);
        login.findViewById(R.id.login_btn_login).performClick();
        waitFor("the connection error", new Callable<Boolean>() {
            public Boolean call() {
                return login.getSupportFragmentManager().findFragmentByTag("dialog_alert") != null;
            }
        });
        assertEquals("Hubo un problema al conectar con el servicio web", dialogMessage());
    }

    @Test
    public void aCatalogueReplyWithoutProductsIsReportedAndASecondLoginWorks() throws Exception {
        // Login_User's answer and no pos_prices_products: the login passes, the catalogue fails.
        replyAll("<string xmlns=\"http://tempuri.org/\">{\"Response\":\"1\",\"User\":\"" + USER + "\","
                + "\"Id_Padre\":\"1000\",\"reference\":\"100101\",\"Tipo_Perfil\":\"PDV\","
                + "\"Name\":\"Abarrotes La Esperanza\"}</string>");
        // With a login reply but no product data, the login itself succeeds and the catalogue step
        // then fails.
        Login login = open(Login.class, new Intent());
        type(login, R.id.login_edit_user, USER);
        type(login, R.id.login_edit_password, PASS);
        login.findViewById(R.id.login_btn_login).performClick();
        // The catalogue failure reuses the connection-error text in the dialog tagged
        // dialog_alert.
        assertEquals("Hubo un problema al conectar con el servicio web", answer(login, "dialog_alert"));
        // The login button being visible again shows the form was restored after the failure,
        // which the retry below relies on.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn_login).getVisibility());

        // The second click goes to the server's service path on its own port, where both the login
        // and the catalogue answer normally.
        Global.URL = "http://127.0.0.1:" + server.port() + "/service.asmx/";
        login.findViewById(R.id.login_btn_login).performClick();
        Principal principal = next(login, Principal.class);
        assertTrue(Global.SESION(principal));
        // After the retry Principal must be the final screen, with no further activity started
        // from it.
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    @Test
    public void anOpenSessionGoesStraightToPrincipal() throws Exception {
        Principal principal = login(USER, PASS);
        // With a session already stored, Login should forward to Principal without the user typing
        // anything, and finish itself.
        Login again = open(Login.class, new Intent());
        next(again, Principal.class);
        assertTrue(again.isFinishing());
    }
}
