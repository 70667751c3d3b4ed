// Stand-in for the Hyphenate chat SDK's EMMessageListener (com.hyphenate): messages arriving at the client.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/** Listeners implement what they need; the other calls do nothing. */
public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    default void onCmdMessageReceived(List<EMMessage> messages) {
    }

    default void onMessageRead(List<EMMessage> messages) {
    }

    default void onMessageDelivered(List<EMMessage> messages) {
    }

    default void onMessageChanged(EMMessage message, Object change) {
    }
}
