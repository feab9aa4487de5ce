/*
 * Mutable bean on BaseBean holding a name and three int values that pass through their setters
 * unchanged.
 */
package com.solnovik.confpal.c.model;

public class CategoryType extends BaseBean {

    /**
     * Fixed so that serialized instances keep deserializing while this value is left as it is,
     * even after fields change.
     */
    private static final long serialVersionUID = 3852621814550160803L;

    private String name;
    private int value;
    private int target;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
