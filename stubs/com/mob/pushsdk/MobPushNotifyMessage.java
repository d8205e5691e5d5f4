// Stand-in for MobPush's MobPushNotifyMessage: a notification with a title and text.
package com.mob.pushsdk;

public class MobPushNotifyMessage {

    private String messageId;
    private String title;
    private String content;

    public MobPushNotifyMessage() {
    }

    public MobPushNotifyMessage(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MobPushNotifyMessage{messageId=" + messageId + ", title=" + title
                + ", content=" + content + "}";
    }
}
