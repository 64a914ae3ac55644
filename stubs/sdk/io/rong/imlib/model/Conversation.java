// Stand-in for the RongCloud IMLib SDK: conversation types.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE
    }
}
