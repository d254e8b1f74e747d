/*
 * Stand-in for the push SDK's SptDataMessage (com.heytap.mcssdk.mode): a push message and its content.
 */
package com.heytap.mcssdk.mode;

public class SptDataMessage {
    private final String content;

    public SptDataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
