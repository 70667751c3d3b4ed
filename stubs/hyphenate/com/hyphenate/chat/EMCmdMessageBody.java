// Stand-in for the Hyphenate chat SDK's EMCmdMessageBody (com.hyphenate.chat): a command (pass-through)
// message's action; toString gives cmd:"<action>".
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
