/*
 * Robolectric tests of the MacAddress screen reached through Principal's Identificador menu entry.
 * With READ_PHONE_STATE already granted, the screen reads the device identifier from the shadow
 * TelephonyManager and shows it with the business name. Without the permission, it asks for it and
 * shows an explanatory text when the request is denied.
 */
package mx.valdenia.recargacelchiapas;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device identifier ("Identificador"). */
public class MacAddressTest extends AppHarness {

    /**
     * The runtime permission the screen needs before it can read the device identifier.
     */
    private static final String PHONE_STATE = android.Manifest.permission.READ_PHONE_STATE;

    @Test
    public void withThePermissionItShowsTheDeviceIdentifier() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The grant is made on the application before the screen opens, so the screen finds the
        // permission already held and does not ask.
        shadowOf(app).grantPermissions(PHONE_STATE);
        // A fixed identifier set on the shadow TelephonyManager is what the screen should display
        // verbatim.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        MacAddress screen = fromMenu(login(USER, PASS), "Identificador", MacAddress.class);
        assertEquals("356938035643809", text(screen, R.id.macaddress_init));
        assertEquals("Abarrotes La Esperanza", text(screen, R.id.macaddress_textview_usuario));
    }

    @Test
    public void itAsksForThePermissionAndRefusedShowsItsMessage() throws Exception {
        MacAddress screen = fromMenu(login(USER, PASS), "Identificador", MacAddress.class);
        // With no grant, the screen must have requested exactly READ_PHONE_STATE. The request code
        // is taken from that recorded request.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{PHONE_STATE}, asked.requestedPermissions);
        // The denial is fed back by calling the result callback directly with the screen's own
        // request code, as the system would.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permite a la aplicación acceder a la información del teléfono", text(screen, R.id.macaddress_init));
    }
}
