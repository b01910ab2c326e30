/*
 * Kinds of notification, each with a fixed numeric id; the away reminders use the consecutive ids
 * 400 to 403.
 */
package lv.yarr.defence.notifications;

public enum NotificationType {
    TECH_UNLOCKED(100),
    FREE_CHEST(200),
    FREE_PREMIUM(300),
    AWAY_24h(400),
    AWAY_4h(401),
    AWAY_36h(402),
    AWAY_48h(403),
    ;

    public final int id;
    NotificationType(int pushId) {
        this.id = pushId;
    }
}
