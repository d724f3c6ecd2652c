// Stand-in for the OPPO (ColorOS) push SDK's CommandMessage.
package com.coloros.mcssdk.mode;

public class CommandMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
