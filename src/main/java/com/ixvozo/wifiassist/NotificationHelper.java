/*
 * Builds and posts the app's single status-bar notification from a numeric state code and an
 * optional network name, or cancels it when the code is 0. While AssistantService reports paused,
 * the paused title, text and icons are used whatever code is passed, and the tap intent carries an
 * extra marking the pause. Otherwise a switch picks the title, text and icons per code, and codes
 * with no case, such as 7 or 9, get the default not-connected content. Every call posts under the
 * shared notificationId, so each post replaces the previous notification.
 */
package com.ixvozo.wifiassist;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixvozo.wifiassist.activities.AssistantActivity;

public class NotificationHelper {

    /**
     * Shared id for every notify and cancel; changing it at runtime would leave a notification
     * posted under the old id that cancel no longer reaches.
     */
    public static int notificationId = 1;
    /**
     * Holds the last built notification and is written only inside this class.
     */
    private static Notification notification = null;
    /**
     * Fetched again from the context at the start of each call, before the cancel check, so the
     * cancel path also has a manager.
     */
    private static NotificationManager notificationManager;


    /**
     * Generates the notification in status bar according to the current Wifi connection state
     *
     * @param context
     * @param notificationTextId
     * @param ssid
     */

    public static void showNotification(Context context, int notificationTextId, String ssid) {
		String text ="";

        String title ="";


        // Assigned in every switch case and in the paused branch, so the builder always receives
        // an icon.
        int smallIconResId;

        BitmapDrawable bitmap;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Code 0 is the only way to remove the notification, and it returns before the pause
        // check, so it cancels even while paused.
        if (notificationTextId == 0) {
            notificationManager.cancel(NotificationHelper.notificationId);
            return;
        }

        Intent intent = new Intent(context, AssistantActivity.class);

        // The fixed action is part of the intent's identity when PendingIntent matches an existing
        // pending intent.
        intent.setAction("Open App with Action");


        // The pause state outranks notificationTextId: while paused, every code other than 0
        // yields the same paused notification.
        if (!AssistantService.isPaused()) {
            switch (notificationTextId) {
                case 1:
                    // Both branches format the connected title with ssid; the _null string variant
                    // is used when no ssid is known.
                    if (ssid != null) {
                        title = String.format(context.getString(R.string.notification_title_connected), ssid);
                    }
                    else{
                        title = String.format(context.getString(R.string.notification_title_connected_null), ssid);
                    }


                    text = context.getString(R.string.notification_text_connected);
                    context.getString(R.string.notification_btn_vpn_on);

                    bitmap = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_notify_big_location);
                    smallIconResId = R.drawable.ic_notify_small_location;

                    break;

                case 2:
                    // Cases 2 and 4 put ssid into the title, while cases 3, 5, 6 and 8 use fixed
                    // titles.
                    title = String.format(context.getString(R.string.notification_title_near), ssid);
                    text = context.getString(R.string.notification_text_near);
                    context.getString(R.string.notification_btn_new_wifi);

                    bitmap = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_notify_big_wifion);
                    smallIconResId = R.drawable.ic_notify_small_location;

                    break;

                case 3:
                    title = context.getString(R.string.notification_title_not_connected);
                    text = context.getString(R.string.notification_text_not_connected);
                    context.getString(R.string.notification_btn_new_wifi);

                    bitmap = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_notify_big_noconnection);
                    smallIconResId = R.drawable.ic_notify_small_location;

                    break;
                case 4:
                    title = String.format(context.getString(R.string.notification_title_away), ssid);
                    text = context.getString(R.string.notification_text_away);
                    context.getString(R.string.notification_btn_wifi_on);

                    bitmap = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_notify_big_noconnection);
                    smallIconResId = R.drawable.ic_notify_small_location;

                    break;
                case 5:
                    title = context.getString(R.string.notification_title_wifi_off);
                    text = context.getString(R.string.notification_text_wifi_off);
                    context.getString(R.string.notification_btn_wifi_on);

                    bitmap = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_notify_big_wifioff);
                    // Code 5 is the only switch case with its own status-bar icon; every other
                    // case shares the location icon.
                    smallIconResId = R.drawable.ic_stat_notify_wifi_off;

                    break;
                case 6:
                    // Code 6 reuses the Wi-Fi-off title but shows the adapter-on text.
                    title = context.getString(R.string.notification_title_wifi_off);
                    text = context.getString(R.string.notification_text_adapter_on);
                    context.getString(R.string.notification_btn_adapter_off);

                    bitmap = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_notify_big_noconnection);
                    smallIconResId = R.drawable.ic_notify_small_location;

                    break;
                case 8:
                    title = context.getString(R.string.upgrade_notification_title);
                    text = context.getString(R.string.upgrade_notification_line);
                    context.getString(R.string.notification_btn_adapter_off);

                    bitmap = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_notify_big_vpn);
                    smallIconResId = R.drawable.ic_notify_small_location;
                    break;
                case 10:
                    // Code 10 gives a paused title with empty text and no intent extra; the full
                    // paused notification below comes only from AssistantService's pause state.
                    title = "WiFi-Assistant paused";
                    text = "";
                    context.getString(R.string.notification_btn_adapter_off);
                    bitmap = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_notify_big_vpn);
                    smallIconResId = R.drawable.ic_notify_small_location;
                    break;

                default:
                    title = context.getString(R.string.notification_title_not_connected);
                    text = context.getString(R.string.notification_text_not_connected);
                    context.getString(R.string.notification_btn_new_wifi);

                    bitmap = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_notify_big_noconnection);
                    smallIconResId = R.drawable.ic_notify_small_location;

                    break;
            }
        }
        else {
            title = "WiFi Automation paused";
            text = "Tap to start automation again";
            context.getString(R.string.notification_btn_adapter_off);

            bitmap = (BitmapDrawable) context.getResources().getDrawable(R.drawable.icn_notification_paused);
            // Only the paused notification carries this extra, with value 10; notifications from
            // the switch carry none.
            intent.putExtra("Action_performed", 10);
            smallIconResId = R.drawable.icn_statusbar_paused;
        }


        //Set the intent flags for opening AssistantActivity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras on each call, so a later non-paused post drops the paused extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(smallIconResId);  //Set notification's small icon


        builder.setContentIntent(pendingIntent);
        // Each branch loaded the large icon as a BitmapDrawable, so a drawable resource of another
        // type fails the cast before this point.
        builder.setLargeIcon(bitmap.getBitmap());



        if (isJellyBeanOrNewer()) {  //Set in case of Android 4.1 and newer devices
            // BigTextStyle lets long text expand and PRIORITY_MAX asks for top placement; both
            // exist only from API 16.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            builder.setPriority(Notification.PRIORITY_MAX);
        }


        notification = builder.build();
        // The timestamp is set on the built object after build, so it marks the moment of posting.
        notification.when = System.currentTimeMillis();

        // Posting under an id that is already shown updates that notification in place rather than
        // adding another.
        notificationManager.notify(NotificationHelper.notificationId, notification);

    }

    /**
     * Check if the API level is 16 (Android 4.1, Jelly Bean) or higher
     */

    public static boolean isJellyBeanOrNewer() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    }

}
