// Stand-in for the RongCloud IM message (io.rong.imlib.model.Message): sender/target id and text.
package io.rong.imlib.model;

public class Message {

    private final String targetId;
    private final String content;

    public Message(String targetId, String content) {
        this.targetId = targetId;
        this.content = content;
    }
}
