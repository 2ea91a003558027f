package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Hyphenate chat SDK's EMGroup: a group made by EMGroupManager.createGroup, in memory.
 * Written from this app's callers; not the vendor's code.
 */
public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final String description;
    private final String owner;
    private final List<String> members;

    EMGroup(String groupId, String groupName, String description, String owner, List<String> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
        this.members = members;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    /** The members other than the owner (a copy the caller may change). */
    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public List<String> getAdminList() {
        return new ArrayList<>();
    }

    boolean has(String user) {
        return owner.equals(user) || members.contains(user);
    }
}
