// Stand-in for the Hyphenate chat SDK's EMChatRoom (com.hyphenate.chat): a chat room's owner and members
// (a snapshot; the owner is a member too).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatRoom {
    private final String id;
    private final String owner;
    private final List<String> members;

    EMChatRoom(String id, String owner, List<String> members) {
        this.id = id;
        this.owner = owner;
        this.members = new ArrayList<>(members);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public int getMemberCount() {
        return members.size();
    }

    public List<String> getMemberList() {
        return new ArrayList<>(members);
    }
}
