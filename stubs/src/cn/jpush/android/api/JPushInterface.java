// Stand-in for JPush (not served): no push server can be reached, so nothing is pushed by itself; the alias is only kept here,
// and deliver() hands a message to the app's receivers as the SDK's broadcast does.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /**
     * Only keeps the alias here; JPush registers it with its push server and reports the result to
     * JPushMessageReceiver.
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void getAlias(Context context, int sequence) {
    }

    /**
     * What the SDK does when a push arrives or its notification is opened: broadcasts the action (e.g.
     * ACTION_NOTIFICATION_OPENED) in the app's category, with the message's extras JSON (null: none) as EXTRA_EXTRA.
     */
    public static void deliver(Context context, String action, String extras) {
        Intent intent = new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
        if (extras != null) intent.putExtra(EXTRA_EXTRA, extras);
        context.sendBroadcast(intent);
    }
}
