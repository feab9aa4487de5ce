/*
 * Gives the model beans one shared int id and makes them Serializable, so subclasses inherit both.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

/**
 * Common base of the model beans: the record id.
 */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1888289328042104478L;

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
