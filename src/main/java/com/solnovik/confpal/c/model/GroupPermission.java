/*
 * Ties a group id to an object, named by objectId and objectType, with an int action and
 * permission plus status, as a mutable BaseBean whose setters store values unchanged.
 */
package com.solnovik.confpal.c.model;

public class GroupPermission extends BaseBean {

    private static final long serialVersionUID = -4797578925536004904L;

    private int groupId;
    /**
     * objectId and objectType are set independently; nothing here checks that the pair names a
     * real object or that both were set.
     */
    private int objectId;
    private int objectType;
    private int action;
    private int permission;
    private int status;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
