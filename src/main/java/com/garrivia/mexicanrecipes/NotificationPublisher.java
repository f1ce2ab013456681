/*
 * Runs when an alarm's broadcast arrives: it takes the Notification parcelled in the intent and
 * posts it through the system NotificationManager.
 */
package com.garrivia.mexicanrecipes;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Posts the notification that an alarm carries, under the id it carries. */
public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra("notification");
        // An intent without notification-id posts under id 0; posting again under an id already
        // shown replaces that notification.
        notificationManager.notify(intent.getIntExtra("notification-id", 0), notification);
    }
}
