// Stand-in for the RongCloud IM message (io.rong.imlib.model.Message): the app only learns that one
// arrived, so it carries nothing.
package io.rong.imlib.model;

public class Message {

    public Message(String targetId, String content) {
    }
}
