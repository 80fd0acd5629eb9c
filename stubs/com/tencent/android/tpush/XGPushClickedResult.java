/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): no push server is reached.
 * Registration answers with a local token on the main thread; no message ever arrives.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    public static final long NOTIFACTION_CLICKED_TYPE = 0L;
    public static final long NOTIFACTION_DELETED_TYPE = 2L;

    private long actionType;
    private String customContent;

    public XGPushClickedResult(long actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + actionType + ", customContent=" + customContent + "]";
    }
}
