/*
 * Each test logs in through the replacement server, opens the password-change screen from the main
 * menu and works it in two stages: verify types the current password and waits for the Login_User
 * reply, and only a right answer shows the new-password fields and turns the button into "Cambiar
 * contraseña". The tests cover an empty or wrong current password, a server lost during
 * verification, new passwords that differ or break the format rule, and a successful change. After
 * a successful change the session is closed, the old password is refused and the new one logs in.
 */
package mx.valdenia.recargacelchiapas;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import mx.valdenia.recargacelchiapas.Utils.Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The password change, checked with Login_User, sent with credentials_update. */
public class CambioCredencialesTest extends AppHarness {

    /**
     * The dialog must show this text word for word, because assertEquals compares the whole
     * message.
     */
    private static final String RULE = "La contraseña debe tener al menos 6 caracteres, 1 letra mayúscula, "
            + "1 letra minúscula, 1 número y debe finalizar con al menos 1 signo de puntuación ( ! @ # $ % & * . _ )";

    @Test
    public void anEmptyOrWrongCurrentPasswordIsRefused() throws Exception {
        CambioCredenciales screen = fromMenu(login(USER, PASS), "Cambio de Contraseña", CambioCredenciales.class);
        assertEquals("Usuario: " + USER, text(screen, R.id.current_user_text));
        // The empty field is refused before any request is sent, so dialogMessage reads the dialog
        // at once without waiting.
        screen.findViewById(R.id.updatePass).performClick();
        assertEquals("El campo de contraseña no debe estar vacio", dialogMessage());

        // A wrong password must leave the screen in its first stage: the new-password layout stays
        // hidden, the button still reads Verificar and the current field can still be edited.
        verify(screen, "Otra#999");
        assertEquals("La contraseña que ingresaste es incorrecta.", dialogMessage());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_new_pass).getVisibility());
        assertEquals("Verificar", text(screen, R.id.updatePass));
        assertTrue(screen.findViewById(R.id.currentPassword).isEnabled());
    }

    @Test
    public void aLostServerDuringVerificationLeavesVerificarToTryAgain() throws Exception {
        CambioCredenciales screen = fromMenu(login(USER, PASS), "Cambio de Contraseña", CambioCredenciales.class);
        // With the server stopped the request fails, so the reply handed back is null and the
        // screen shows its generic error instead of a refusal.
        server.stop();
        verify(screen, PASS);
        assertEquals("Ocurrio un error insesperado, intenta nuevamente mas tarde.", dialogMessage());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.updatePass).getVisibility());
        assertTrue(screen.findViewById(R.id.currentPassword).isEnabled());
    }

    @Test
    public void theNewPasswordMustMatchAndFollowTheScreensRule() throws Exception {
        CambioCredenciales screen = fromMenu(login(USER, PASS), "Cambio de Contraseña", CambioCredenciales.class);
        verify(screen, PASS);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_new_pass).getVisibility());
        assertEquals("Cambiar contraseña", text(screen, R.id.updatePass));

        screen.findViewById(R.id.updatePass).performClick();
        assertEquals("Hay campos vacios, verifica el formulario antes de continuar", snackbar(screen));
        // Idling the looper for ten seconds lets the first snackbar's display time run out before
        // the next one is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        type(screen, R.id.newPass, "Nueva#456");
        type(screen, R.id.newRePass, "Nueva#457");
        screen.findViewById(R.id.updatePass).performClick();
        assertEquals("Las contraseñas no coinciden, verifica el formulario antes de continuar", snackbar(screen));

        // Both fields now match, so the check moves on to the format rule, which refuses this
        // password because it has no upper-case letter.
        type(screen, R.id.newPass, "nueva#456");
        type(screen, R.id.newRePass, "nueva#456");
        screen.findViewById(R.id.updatePass).performClick();
        assertEquals(RULE, dialogMessage());
    }

    @Test
    public void aChangedPasswordLogsOutAndOnlyTheNewOneLogsIn() throws Exception {
        CambioCredenciales screen = fromMenu(login(USER, PASS), "Cambio de Contraseña", CambioCredenciales.class);
        verify(screen, PASS);
        type(screen, R.id.newPass, "Nueva#456");
        type(screen, R.id.newRePass, "Nueva#456");
        screen.findViewById(R.id.updatePass).performClick();
        // The confirmation appears only after credentials_update replies, so the test polls until
        // a dialog is showing.
        waitFor("the confirmation", new Callable<Boolean>() {
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown != null && shown.isShowing();
            }
        });
        assertEquals("Se actualizó correctamente la contraseña, es necesario iniciar sesión nuevamente.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        next(screen, Login.class);
        assertTrue(screen.isFinishing());
        assertFalse(Global.SESION(screen));
        assertEquals("", Global.USUARIO(screen));

        // The login helper cannot be used here because it expects Principal to open; a refusal
        // instead shows up as the dialog_alert fragment.
        final Login old = open(Login.class, new Intent());
        type(old, R.id.login_edit_user, USER);
        type(old, R.id.login_edit_password, PASS);
        old.findViewById(R.id.login_btn_login).performClick();
        waitFor("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return old.getSupportFragmentManager().findFragmentByTag("dialog_alert") != null;
            }
        });
        assertEquals("Usuario o contraseña incorrecta", dialogMessage());

        // The new password logs in, and Global keeps it as the current password.
        Principal principal = login(USER, "Nueva#456");
        assertEquals("Nueva#456", Global.CONTRA(principal));
    }

    /** Types the current password, taps Verificar and waits for Login_User's answer. */
    private static void verify(final CambioCredenciales screen, String current) throws Exception {
        type(screen, R.id.currentPassword, current);
        screen.findViewById(R.id.updatePass).performClick();
        // The process layout is visible right after the click while the request runs; its return
        // to GONE marks the reply, whether right or wrong.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.process_layout_cont).getVisibility());
        waitFor("Login_User", new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.process_layout_cont).getVisibility() == View.GONE;
            }
        });
    }

    private static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar text is looked up by the design library's id anywhere in the window.
        View text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull("no snackbar shown", text);
        return ((android.widget.TextView) text).getText().toString();
    }
}
