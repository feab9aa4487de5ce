/*
 * Links a member user id to a group id, with a join time and status, as a mutable BaseBean with no
 * logic beyond its accessors.
 */
package com.solnovik.confpal.c.model;

public class GroupMember extends BaseBean {

    private static final long serialVersionUID = -353661689844388317L;

    /**
     * joinTime is text and is not parsed or checked here, so any String, or null, is accepted.
     */
    private String joinTime;
    private int groupId;
    private int memberUserId;
    private int status;

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getMemberUserId() {
        return memberUserId;
    }

    public void setMemberUserId(int memberUserId) {
        this.memberUserId = memberUserId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
