/*
 * Describes a badge by two names and an icon, with iconFilePath kept as a separate string; the
 * setters store values unchanged, and the id comes from BaseBean.
 */
package com.solnovik.confpal.c.model;

public class Badges extends BaseBean {

    private static final long serialVersionUID = 1741635140394624357L;

    private String dname;
    private String sname;
    /**
     * Nothing here keeps icon and iconFilePath in step; each is set on its own.
     */
    private String icon;
    private String iconFilePath;

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconFilePath() {
        return iconFilePath;
    }

    public void setIconFilePath(String iconFilePath) {
        this.iconFilePath = iconFilePath;
    }
}
