package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Hyphenate chat SDK's EMGroupManager: groups kept in memory in this process; the
 * logged-in user sees the groups they own or belong to. Written from this app's callers; not the vendor's code.
 */
public class EMGroupManager {
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();

    public void loadAllGroups() {
    }

    public List<EMGroup> getAllGroups() {
        List<EMGroup> mine = new ArrayList<>();
        for (EMGroup g : groups.values()) {
            if (g.has(EMClient.getInstance().getCurrentUser())) {
                mine.add(g);
            }
        }
        return mine;
    }

    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /** Makes a group owned by the logged-in user with these other members; its id is new. */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers) {
        String id = "group" + (groups.size() + 1);
        EMGroup g = new EMGroup(id, groupName, desc, EMClient.getInstance().getCurrentUser(),
                new ArrayList<>(Arrays.asList(allMembers)));
        groups.put(id, g);
        return g;
    }
}
