// Stand-in for MobPush's MobPushCustomMessage: a pass-through (not shown) message.
package com.mob.pushsdk;

public class MobPushCustomMessage {

    private String messageId;
    private String content;

    public MobPushCustomMessage() {
    }

    public MobPushCustomMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MobPushCustomMessage{messageId=" + messageId + ", content=" + content + "}";
    }
}
