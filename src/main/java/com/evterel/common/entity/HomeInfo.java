/*
 * Holds an icon, a label and a value string, each with a getter and setter. Getters turn null into
 * "", so callers need no null checks.
 */
package com.evterel.common.entity;

public class HomeInfo {
    private String icon;
    private String label;
    private String value;

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the raw fields, not the getters: a null label and "" are unequal here, even
        // though getLabel returns "" for both.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HomeInfo homeInfo = (HomeInfo) o;

        if (icon != null ? !icon.equals(homeInfo.icon) : homeInfo.icon != null) return false;
        if (label != null ? !label.equals(homeInfo.label) : homeInfo.label != null) return false;
        return value != null ? value.equals(homeInfo.value) : homeInfo.value == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same raw fields as equals, with 0 for null, which keeps equal objects hashing
        // alike.
        int result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
