/*
 * Stand-in for the push SDK's CommandMessage (com.heytap.mcssdk.mode): a push message and its content.
 */
package com.heytap.mcssdk.mode;

public class CommandMessage {
    private final String content;

    public CommandMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
