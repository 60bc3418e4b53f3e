/*
 * Builds an event reminder notification off the main thread: doInBackground fetches the poster
 * through ImageLoader.getBitmap, and onPostExecute, back on the main thread, builds and posts the
 * notification with or without it.
 */
package com.obvara.btt;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

/**
 * Baixa el cartell de l'event i publica la notificació que el recorda. En tocar-la s'obre
 * MainActivity amb notificationID i Event, que obre la descripció de l'event.
 */
public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {
    /**
     * Always the same id, so a new reminder replaces the one already shown.
     */
    public static final int NOTIFICACIO_ID = 1;

    private Context mContext;
    private String sTitol;
    private Dades_Comunitat_App dEvent;

    public generatePictureStyleNotification(Context context, String titol, Dades_Comunitat_App event) {
        mContext = context;
        sTitol = titol;
        dEvent = event;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // A null result means the poster could not be read or downloaded.
        return new ImageLoader(mContext).getBitmap(dEvent.Data[Dades_Comunitat_App.DATO_INT_SRC]);
    }

    @Override
    protected void onPostExecute(Bitmap cartell) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("notificationID", NOTIFICACIO_ID);
        intent.putExtra("Event", dEvent);
        // Needed because mContext need not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent keeps its
        // identity but gets this event's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(sTitol)
                .setContentText(dEvent.Data[Dades_Comunitat_App.DATO_INT_NOM])
                .setSmallIcon(android.R.drawable.ic_menu_my_calendar)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Without a poster the notification shows title and text only.
        if (cartell != null)
            builder.setLargeIcon(cartell)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(cartell).setSummaryText(dEvent.Data[Dades_Comunitat_App.DATO_INT_NOM]));

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICACIO_ID, builder.build());
    }
}
