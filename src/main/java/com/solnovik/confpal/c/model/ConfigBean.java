/*
 * Pairs one key with one value as a mutable BaseBean; both are plain Strings stored as given and
 * null until set.
 */
package com.solnovik.confpal.c.model;

public class ConfigBean extends BaseBean {

    private static final long serialVersionUID = -7793042245164002193L;

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
