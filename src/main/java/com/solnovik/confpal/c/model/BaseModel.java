/*
 * Generic row model. It carries a section, a type, an id, display text, a free string, a
 * description and an extra string. Type 1 is the default row; type 0 marks a separator, and
 * getSeperator builds such rows in one call. Code that reads these rows can test bmType to tell
 * separators from data rows.
 */
package com.solnovik.confpal.c.model;

public class BaseModel extends BaseBean {

    private static final long serialVersionUID = -8967779912728633706L;

    private int bmSection;
    /**
     * Starts at 1, so every new instance is a data row until bmType is set to 0.
     */
    private int bmType = 1;  // 0: separator
    private int bmId;
    private String bmText;
    /**
     * No fixed meaning here; callers decide what it holds.
     */
    private String bmString;  // generic string field
    private String bmDescription;
    private String other;

    public int getBmSection() {
        return bmSection;
    }

    public void setBmSection(int bmSection) {
        this.bmSection = bmSection;
    }

    public int getBmType() {
        return bmType;
    }

    public void setBmType(int bmType) {
        this.bmType = bmType;
    }

    public String getBmText() {
        return bmText;
    }

    public int getBmId() {
        return bmId;
    }

    public void setBmText(String bmText) {
        this.bmText = bmText;
    }

    public void setBmId(int bmId) {
        this.bmId = bmId;
    }

    public String getBmString() {
        return bmString;
    }

    public void setBmString(String bmString) {
        this.bmString = bmString;
    }

    public String getBmDescription() {
        return bmDescription;
    }

    public void setBmDescription(String bmDescription) {
        this.bmDescription = bmDescription;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    /**
     * Example: getSeperator("Today") gives bmText "Today", bmType 0, bmSection -1 and bmId 0. The
     * section of -1 and id of 0 place the separator outside any real section or record.
     */
    public static BaseModel getSeperator(String bmText) {
        BaseModel bm = new BaseModel();
        bm.setBmText(bmText);
        bm.setBmType(0);
        bm.setBmSection(-1);
        bm.setBmId(0);
        return bm;
    }
}
