// Stand-in for the chat SDK's conversation kinds.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, CHATROOM
    }
}
