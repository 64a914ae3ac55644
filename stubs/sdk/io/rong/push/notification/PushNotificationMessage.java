// Stand-in for the RongCloud push SDK: a push notification (a parameter type only).
package io.rong.push.notification;

public class PushNotificationMessage {
}
