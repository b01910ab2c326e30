/*
 * Platform-neutral contract for scheduling and clearing local notifications and for handling push
 * permission, with a shared app title constant.
 */
package lv.yarr.defence.notifications;

public interface NotificationService {

    String APP_TITLE = "Color Defence";

    void showNotification(long delaySec, String message, NotificationType notificationType);

    void clearLocalNotifications();

    void askForPermission();

    boolean hasPushPermissions();

}
