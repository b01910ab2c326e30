/*
 * NotificationService implementation that schedules nothing. It only logs show and clear requests,
 * ignores permission requests, and always reports push permission as granted, so callers proceed
 * as if notifications were allowed.
 */
package lv.yarr.defence.notifications;

import com.badlogic.gdx.Gdx;

public class EmptyNotificationService implements NotificationService {
    private final String TAG = EmptyNotificationService.class.getSimpleName();

    @Override
    public void showNotification(long displayAfterSec, String message, NotificationType type) {
        Gdx.app.log(TAG, "Notification: " + message + " after " + displayAfterSec + " seconds");
    }

    @Override
    public boolean hasPushPermissions() {
        return true;
    }

    @Override
    public void clearLocalNotifications() {
        Gdx.app.log(TAG, "Clear local notifications");
    }

    @Override
    public void askForPermission() {
    }
}
