// Stand-in for the JPush SDK's JPushMessage.
package cn.jpush.android.api;

/**
 * Has no fields, unlike the JPush class it imitates.
 */
public class JPushMessage {
}
