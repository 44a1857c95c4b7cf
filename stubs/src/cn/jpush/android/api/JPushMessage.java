// Stand-in for JPush (not served): the result of an alias operation.
package cn.jpush.android.api;

public class JPushMessage {
    private String alias;

    /**
     * Always null in this stub, since nothing sets it.
     */
    public String getAlias() {
        return alias;
    }
}
