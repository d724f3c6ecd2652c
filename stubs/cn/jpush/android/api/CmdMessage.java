// Stand-in for the JPush SDK's CmdMessage.
package cn.jpush.android.api;

/**
 * Has no fields, unlike the JPush class it imitates.
 */
public class CmdMessage {
}
