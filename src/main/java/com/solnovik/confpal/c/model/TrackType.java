/*
 * Holds a track type's name, a weight, a ttsname string and a status code. All four are stored and
 * returned unchanged with no checks, so unset ints read 0 and unset strings read null.
 */
package com.solnovik.confpal.c.model;

public class TrackType extends BaseBean {

    private static final long serialVersionUID = -8351555717142256199L;

    private String name;
    private int weight;
    private String ttsname;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getTtsname() {
        return ttsname;
    }

    public void setTtsname(String ttsname) {
        this.ttsname = ttsname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
