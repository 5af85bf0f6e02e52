/*
 * Builds and posts status-bar notifications whose tap opens a given activity class. Each public
 * method fills a fresh Notification with sound as its default, an icon, the current time, a title
 * and text. It wraps an Intent for the target class in a PendingIntent and posts the result under
 * the caller's id, so posting again with the same id replaces the earlier notification. All
 * instances share one static NotificationManager, while each instance keeps its own context and
 * default icon. The overloads differ in icon source, request code, notification and pending-intent
 * flags, extras, and whether a ticker is set.
 */
package com.welterio.app.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class NotificationSender {

    /**
     * Static, so it is shared by every instance and comes from the first context passed to the
     * constructor.
     */
    private static NotificationManager notificationMgr = null;
    private int iconId = 0;
    /**
     * Context used to build every Intent and PendingIntent this instance creates.
     */
    private Context ctx = null;
    /**
     * Private, so callers must supply a context and a default icon through the public constructor.
     */
    private NotificationSender() {
    }

    public NotificationSender(Context context, int iconId) {
        this();
        this.iconId = iconId;
        this.ctx = context;
        // The service is looked up only on the first construction; later contexts don't replace
        // the shared manager.
        if (notificationMgr == null) {
            notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Only this overload sets the title as ticker text, and extras are attached only when bundle
     * is non-null.
     */
    public void NotifySystemOneShot(int id, String title, String context, Class<?> clazz, Bundle bundle) {

        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Sound is the only default requested; lights come from FLAG_SHOW_LIGHTS rather than the
        // defaults.
        notification.defaults = Notification.DEFAULT_SOUND;

        notification.icon = iconId;
        notification.when = System.currentTimeMillis();
        notification.tickerText = title;

        Intent mainIntent = new Intent(ctx, clazz);
        if (bundle != null) {
            mainIntent.putExtras(bundle);
        }

        // FLAG_ONE_SHOT means the tap action can fire once. The notification id is the request
        // code, so each notification keeps its own extras.
        PendingIntent pe = PendingIntent.getActivity(ctx, id, mainIntent, PendingIntent.FLAG_ONE_SHOT);
        notification.setLatestEventInfo(ctx, title, context, pe);

        notificationMgr.notify(id, notification);
    }

    /**
     * Uses request code 0, so for the same target class its pending intent matches those of every
     * overload except the first, which uses id.
     */
    public void NotifySystemOneShot(int id, String title, String context, Class<?> clazz) {

        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        notification.icon = iconId;
        notification.when = System.currentTimeMillis();

        Intent mainIntent = new Intent(ctx, clazz);
        PendingIntent pe = PendingIntent.getActivity(ctx, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
        notification.setLatestEventInfo(ctx, title, context, pe);

        notificationMgr.notify(id, notification);
    }

    /**
     * Same as the overload above, except that the icon comes from resIconId instead of the
     * instance's default.
     */
    public void NotifySystemOneShot(int id, String title, String context, Class<?> clazz, int resIconId) {

        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        notification.icon = resIconId;
        notification.when = System.currentTimeMillis();

        Intent mainIntent = new Intent(ctx, clazz);
        PendingIntent pe = PendingIntent.getActivity(ctx, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
        notification.setLatestEventInfo(ctx, title, context, pe);

        notificationMgr.notify(id, notification);
    }
    /**
     * Shows lights and auto-cancels like the one-shot variants. The pending intent is built with
     * PendingFlag (a PendingIntent.FLAG_* value).
     */
    public void NotifySystemWithPendingFlag(int id, String title, String context, Class<?> clazz, int PendingFlag) {

        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        notification.icon = iconId;
        notification.when = System.currentTimeMillis();

        Intent mainIntent = new Intent(ctx, clazz);
        // With FLAG_CANCEL_CURRENT, any matching earlier pending intent for this class is cancelled,
        // so older notifications lose their tap action; FLAG_UPDATE_CURRENT keeps it.
        PendingIntent pe = PendingIntent.getActivity(ctx, 0, mainIntent, PendingFlag);
        notification.setLatestEventInfo(ctx, title, context, pe);

        notificationMgr.notify(id, notification);
    }

    /**
     * Combines an explicit icon with a caller-chosen pending-intent flag, while still forcing
     * lights and auto-cancel.
     */
    public void NotifySystemWithPendingFlag(int id, String title, String context, Class<?> clazz, int resIconId, int PendingFlag) {

        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        notification.icon = resIconId;
        notification.when = System.currentTimeMillis();

        Intent mainIntent = new Intent(ctx, clazz);
        PendingIntent pe = PendingIntent.getActivity(ctx, 0, mainIntent, PendingFlag);
        notification.setLatestEventInfo(ctx, title, context, pe);

        notificationMgr.notify(id, notification);
    }
    /**
     * No flags are forced here: the notification's flags are exactly notifyType, so lights and
     * auto-cancel happen only if the caller includes them. For example, passing only
     * Notification.FLAG_AUTO_CANCEL removes the notification on tap but sets no lights flag.
     */
    public void NotifySystem(int id, String title, String context, Class<?> clazz, int notifyType, int PendingFlag) {

        Notification notification = new Notification();

        notification.flags |= notifyType;
        notification.defaults = Notification.DEFAULT_SOUND;

        notification.icon = iconId;
        notification.when = System.currentTimeMillis();

        Intent mainIntent = new Intent(ctx, clazz);
        PendingIntent pe = PendingIntent.getActivity(ctx, 0, mainIntent, PendingFlag);
        notification.setLatestEventInfo(ctx, title, context, pe);

        notificationMgr.notify(id, notification);
    }

    /**
     * The fully caller-controlled variant: the icon, the notification flags and the pending-intent
     * flag all come from arguments.
     */
    public void NotifySystem(int id, String title, String context, Class<?> clazz, int resIconId, int notifyType, int PendingFlag) {

        Notification notification = new Notification();

        notification.flags |= notifyType;
        notification.defaults = Notification.DEFAULT_SOUND;

        notification.icon = resIconId;
        notification.when = System.currentTimeMillis();

        Intent mainIntent = new Intent(ctx, clazz);
        PendingIntent pe = PendingIntent.getActivity(ctx, 0, mainIntent, PendingFlag);
        notification.setLatestEventInfo(ctx, title, context, pe);

        notificationMgr.notify(id, notification);
    }
}
