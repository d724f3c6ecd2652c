// Stand-in for the JPush SDK's NotificationMessage: a notification and its extras (JSON text).
package cn.jpush.android.api;

/**
 * Holds only the extras field, where the JPush class carries many more.
 */
public class NotificationMessage {
    public String notificationExtras;
}
