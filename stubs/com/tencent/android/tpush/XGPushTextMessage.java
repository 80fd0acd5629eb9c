/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): no push server is reached.
 * Registration answers with a local token on the main thread; no message ever arrives.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private String title;
    private String content;
    private String customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
