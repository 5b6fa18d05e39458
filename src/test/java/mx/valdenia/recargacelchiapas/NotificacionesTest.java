/*
 * Robolectric tests of push messages and the Notificaciones screen. A RemoteMessage is built from
 * a Bundle and handed to MiFirebaseMessagingService. The test then checks both the notice stored
 * in DbManager and the notification posted to the shadow NotificationManager. The notification's
 * tap Intent is opened as Notificaciones, whose RecyclerView rows are read back as "title |
 * relative date" strings. Notice dates are rewritten in the database so the relative-date text is
 * predictable.
 */
package mx.valdenia.recargacelchiapas;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import mx.valdenia.recargacelchiapas.Databases.DbManager;
import mx.valdenia.recargacelchiapas.GoogleServices.MiFirebaseMessagingService;
import mx.valdenia.recargacelchiapas.Objects.Notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages stored and notified; the Notificaciones screen. */
public class NotificacionesTest extends AppHarness {

    @Test
    public void aPushMessageIsStoredAndItsNotificationOpensNotificaciones() throws Exception {
        // One message with a notification payload must give exactly one stored notice with its
        // title and body.
        receive(notification("Deposito validado", "Su deposito de $500.00 fue abonado"));
        ArrayList<Notice> notices = DbManager.getInstance(RuntimeEnvironment.getApplication()).getAllNotices();
        assertEquals(1, notices.size());
        assertEquals("Deposito validado", notices.get(0).getTitulo());
        assertEquals("Su deposito de $500.00 fue abonado", notices.get(0).getContenido());

        Notification posted = notifications().getNotification(0);
        assertEquals("Deposito validado", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The PendingIntent's saved Intent is the one a tap would fire, so it can be checked for
        // its target class and then opened directly.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Notificaciones.class.getName(), tap.getComponent().getClassName());
        Notificaciones screen = open(Notificaciones.class, tap);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_notificaciones);
        // Only the prefix is compared because the date part depends on when the notice was stored.
        assertTrue(rows(list).get(0).startsWith("Deposito validado | "));
    }

    @Test
    public void aSecondMessageNotYetTappedOpensWithItsOwnTitleAndBody() throws Exception {
        receive(notification("Deposito validado", "Su deposito de $500.00 fue abonado"));
        receive(notification("Mantenimiento", "El servicio se suspende el domingo"));
        // After two messages, the notification at index 0 must carry the second message's Titulo
        // and Mensaje extras, so a tap opens with the latest text.
        Intent tap = shadowOf(notifications().getNotification(0).contentIntent).getSavedIntent();
        assertEquals("Mantenimiento", tap.getStringExtra("Titulo"));
        assertEquals("El servicio se suspende el domingo", tap.getStringExtra("Mensaje"));
    }

    @Test
    public void aMessageWithoutATitleGetsTheFallbackAndOneWithoutANotificationIsNotStored() throws Exception {
        // A data-only message has no notification payload, so nothing may be stored or posted.
        receive(new RemoteMessage.Builder("123456@gcm.googleapis.com").addData("saldo", "800.00").build());
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(0, db.getAllNotices().size());
        assertEquals(0, notifications().size());

        // A notification with no title must be stored under the fixed fallback title, with the
        // body unchanged.
        receive(notification(null, "Mantenimiento el domingo"));
        assertEquals("Notificacion Recarga Cel Chiapas", db.getAllNotices().get(0).getTitulo());
        assertEquals("Mantenimiento el domingo", db.getAllNotices().get(0).getContenido());
    }

    @Test
    public void notificacionesListsTheNoticesNewestFirstAndATapShowsTheBody() throws Exception {
        Principal principal = login(USER, PASS);
        DbManager db = DbManager.getInstance(principal);
        db.InsertNotice("Corte de servicio", "El servicio se suspende el domingo");
        db.InsertNotice("Nueva promocion", "Recargas dobles hoy");
        // 74 hours back is 3 days and 2 hours, shown as "3 days ago". The 2-hour stamp shows as "2
        // hours ago" and puts that notice first.
        stamp(db, "Corte de servicio", 74);
        stamp(db, "Nueva promocion", 2);

        Notificaciones screen = fromMenu(principal, "Notificaciones", Notificaciones.class);
        // With notices present, the empty-state layout is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_first).getVisibility());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_notificaciones);
        assertEquals(Arrays.asList("Nueva promocion | 2 hours ago", "Corte de servicio | 3 days ago"), rows(list));

        // Tapping the first row opens a dialog showing the body, a blank line, then the same
        // relative date.
        list.getChildAt(0).performClick();
        assertEquals("Recargas dobles hoy\n\n2 hours ago", dialogMessage());
    }

    @Test
    public void notificacionesWithNoNoticesShowsItsEmptyState() throws Exception {
        Notificaciones screen = fromMenu(login(USER, PASS), "Notificaciones", Notificaciones.class);
        // With no notices, the empty-state layout and its message are shown and the list is
        // hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_first).getVisibility());
        assertEquals("No tienes notificaciones", text(screen, R.id.notification_title));
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_notificaciones).getVisibility());
    }

    /**
     * Builds a RemoteMessage the way an incoming bundle would be laid out, so getNotification()
     * sees a title and body.
     */
    private static RemoteMessage notification(String title, String body) {
        Bundle bundle = new Bundle();
        // Without "gcm.n.e" = "1" RemoteMessage.getNotification() gives null.
        bundle.putString("gcm.n.e", "1");
        // Leaving the title out when null lets the fallback-title case be exercised.
        if (title != null) {
            bundle.putString("gcm.notification.title", title);
        }
        bundle.putString("gcm.notification.body", body);
        return new RemoteMessage(bundle);
    }

    /** Hands the message to the service as its host creates it. */
    private static void receive(RemoteMessage message) {
        // Building the service through Robolectric and calling create() gives it a context before
        // the message is delivered.
        Robolectric.buildService(MiFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    private static ShadowNotificationManager notifications() {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow of the system NotificationManager records every notification the service
        // posts.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Dates a stored notice `hours` hours back, in the form InsertNotice writes. */
    private static void stamp(DbManager db, String title, int hours) {
        Calendar when = Calendar.getInstance();
        // Subtracting hours through Calendar rolls back across day and month boundaries, for
        // example 74 hours from a Monday noon lands on Friday 10:00.
        when.add(Calendar.HOUR_OF_DAY, -hours);
        // The update matches by title, so every notice with that title gets the new date. The
        // format has minute precision only.
        db.getWritableDatabase().execSQL("update notice set date = ? where title = ?",
                new Object[]{new SimpleDateFormat("dd-MM-yyyy HH:mm").format(when.getTime()), title});
    }

    /** The rows shown, each as "title | relative date". */
    private static ArrayList<String> rows(RecyclerView list) {
        // Zero is MeasureSpec UNSPECIFIED. Without a measure and a layout the RecyclerView has no
        // children, so getChildCount() would be 0.
        list.measure(0, 0);
        // The 100000-pixel height is tall enough that every row is bound as a child, not just the
        // first screenful.
        list.layout(0, 0, 1000, 100000);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.item_notice_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.item_notice_date)).getText());
        }
        return rows;
    }
}
