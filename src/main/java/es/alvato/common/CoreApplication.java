/*
 * Keeps an ongoing status-bar notification in step with the media server's state. On creation the
 * application gets the shared MediaServerCoreManager, sets the feature level to PRO and registers
 * itself as a server listener. After that, the started callback posts the notification, and the
 * stopped and error callbacks cancel it, all under one fixed ID. On termination the manager is
 * shut down before the listener is removed.
 */
package es.alvato.common;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.alvato.R;
import es.alvato.newui.activities.MainActivity;

public class CoreApplication  extends Application implements IMediaServerListener {

    private static final String TAG = CoreApplication.class.getSimpleName();

    /**
     * The post call and both cancel calls share this ID, and they must use the same one for a
     * cancel to remove the posted notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private MediaServerCoreManager mediaServerCoreManager = null;

    @Override
    public void onCreate() {
        super.onCreate();

        mediaServerCoreManager = MediaServerCoreManager.getInstance(getApplicationContext());
        FeatureManager.getInstance(getApplicationContext()).setApplicationVersion(FeatureManager.APPLICATION_VERSION.PRO);
        mediaServerCoreManager.addMediaServerListener(this);
    }

    @Override
    public void onTerminate() {
        mediaServerCoreManager.terminate();
        mediaServerCoreManager.removeMediaServerListener(this);

        super.onTerminate();
    }

    protected NotificationManager getNotificationManager() {
        return (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected void showNotification(int id) {
        NotificationManager notificationManager = getNotificationManager();
        String channelId = "default";

        // Android 8.0 and later drop notifications whose channel does not exist, so the channel is
        // created first. Creating it again with the same ID on later calls does not add a second
        // channel.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, getApplicationContext().getString(R.string.app_name), importance));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.ic_stat_media_server)
                .setTicker(getApplicationContext().getString(R.string.app_name))
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setContentText(getApplicationContext().getString(R.string.new_label_on));

        // Tapping the notification opens MainActivity. Request code 0 and no flags mean repeated
        // calls get back the same PendingIntent for this Intent.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), MainActivity.class), 0));

        Notification notification = builder.build();
        // The ongoing and no-clear flags keep the notification from being swiped away or removed
        // by clear-all, so only the stop and error callbacks take it down.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;

        notificationManager.notify(id, notification);
    }

    @Override
    public void onServerStarting() {
    }

    @Override
    public void onServerStarted() {
        showNotification(NOTIFICATION_ID);
    }

    @Override
    public void onServerStoped() {
        getNotificationManager().cancel(NOTIFICATION_ID);
    }

    @Override
    public void onServerError() {
        getNotificationManager().cancel(NOTIFICATION_ID);
    }

    @Override
    public void onServerStopping() {
    }
}
