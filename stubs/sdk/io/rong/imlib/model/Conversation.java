// Stand-in for the RongCloud IM conversation model (io.rong.imlib.model.Conversation): its type enum.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE, DISCUSSION, GROUP, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE
    }
}
