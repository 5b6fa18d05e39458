/*
 * Receives Firebase Cloud Messaging messages, stores each notification payload's title and body
 * through DbManager and posts it as a system notification. onMessageReceived does the storing and
 * passes the title and body to mostrarNotificacion. That method builds a notification whose tap
 * opens the Notificaciones activity with the two texts as extras.
 */
package mx.valdenia.recargacelchiapas.GoogleServices;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import mx.valdenia.recargacelchiapas.Databases.DbManager;
import mx.valdenia.recargacelchiapas.Notificaciones;
import mx.valdenia.recargacelchiapas.R;

public class MiFirebaseMessagingService extends FirebaseMessagingService{

    DbManager dbManager;

    public MiFirebaseMessagingService() {
        super();
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The manager is fetched again from the application context on each message.
        dbManager = DbManager.getInstance(getApplicationContext());
        // Messages without a notification payload, such as data-only ones, are neither stored nor
        // shown.
        if(remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String description = remoteMessage.getNotification().getBody();

            // The fallback title goes only into the stored record; the posted notification below
            // reads the message's own title again, so there it may be null.
            if(title == null) {
                title = "Notificacion " + getString(R.string.app_name);
            }

            dbManager.InsertNotice(title, description);
            Log.d("RestAp", "Notificacion: "+remoteMessage.getNotification().getBody());
            Log.d("RestAp", "Inserto en la base de datos: "+remoteMessage.getNotification().getTitle());
            mostrarNotificacion(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    private void mostrarNotificacion(String title, String body) {
        Intent mIntent = new Intent(this, Notificaciones.class);

        mIntent.putExtra("Titulo", title);
        mIntent.putExtra("Mensaje", body);

        // With CLEAR_TOP, if Notificaciones is already in the task, the activities above it are
        // closed and it receives this intent.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this intent be sent only once. FLAG_UPDATE_CURRENT puts this message's
        // extras into one still waiting from an earlier message, so a tap opens Notificaciones with
        // this message's title and body.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , mIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the one posted before, so at most one
        // from this service is shown at a time.
        notificationManager.notify(0, notificationBuilder.build());

    }
}
