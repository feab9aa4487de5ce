/*
 * Parses a chat reply into one Group and its list of GroupMember beans. Each is filled from the
 * matching JSON object through JSONUtil.setMethodsValue. Any failure is logged and ends parsing at
 * that point, so the object can hold a group with no member list, or neither.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupMember;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "ChatWS";
    /**
     * Stays null unless a "members" array was found.
     */
    private List<GroupMember> memberList = null;
    private Group chatGroup = null;

    /**
     * { "response": { "group": { "id":"3", "name":"Group name",
     * "conferenceId":"1", "type":"0", "scope":"0", "status":"0",
     * "creatorId":"2", "creatorType":"5", "exhibitorId":"0", "timestamp":"0"
     * }, "members": [ { "id":"3", "groupId":"3", "userId":"1", "userType":"1",
     * "attendeeId":"0", "organNumber":"", "managerId":"0", "status":"0",
     * "deleted":"0", "brandId":"184", "userId2":"1" } ] } }
     */
    public ChatWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        try {
            if (obj != null) {
                // With org.json, a missing key throws rather than returning null, so a missing
                // "response" or "group" goes straight to the catch.
                JSONObject respObj = obj.getJSONObject("response");
                if (respObj != null) {

                    JSONObject groupObj = respObj.getJSONObject("group");
                    if (groupObj != null) {
                        // The group is stored before the members are read. If "members" is absent,
                        // getGroup returns a group while getGroupMembers returns null.
                        chatGroup = new Group();
                        JSONUtil.setMethodsValue(chatGroup, groupObj);
                    }
                    JSONArray memberArray = respObj.getJSONArray("members");
                    // An empty "members" array gives an empty list, not null.
                    memberList = new ArrayList<GroupMember>();
                    for (int i = 0; i < memberArray.length(); i++) {
                        JSONObject sObj = memberArray.getJSONObject(i);
                        GroupMember bean = new GroupMember();
                        // If one element fails, the members read before it stay in the list.
                        JSONUtil.setMethodsValue(bean, sObj);
                        memberList.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged, not the reply text.
            Log.e(LOG_PREFIX_CONFPAL, "json exception: " + e.getMessage());
        }
    }

    public Group getGroup() {
        return chatGroup;
    }

    public List<GroupMember> getGroupMembers() {
        return memberList;
    }

}
