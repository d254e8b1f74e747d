/*
 * Stand-in for the push SDK's AppMessage (com.heytap.mcssdk.mode): a push message and its content.
 */
package com.heytap.mcssdk.mode;

public class AppMessage {
    private final String content;

    public AppMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
