/*
 * Holds one advertisement entry: image, link, sort order, display position and an elasticFrame
 * string. Lists of entries sort by sort through compareTo, and equals and hashCode both use all
 * five fields.
 */
package com.evterel.common.entity;

public class AdvInfo implements Comparable<AdvInfo> {

    public String advertisementImg;

    public String urlAddress;

    public int sort;

    public int displayPosition;

    public String elasticFrame;

    /**
     * Orders by sort; two entries with equal sort compare as 0, which does not match equals.
     */
    @Override
    public int compareTo(AdvInfo item) {
        return Integer.compare(sort, item.sort);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdvInfo advInfo = (AdvInfo) o;

        if (sort != advInfo.sort) return false;
        if (displayPosition != advInfo.displayPosition) return false;
        // Null-safe string check: two nulls match, but null against a value fails, and so does any
        // differing value.
        if (advertisementImg != null ? !advertisementImg.equals(advInfo.advertisementImg) : advInfo.advertisementImg != null)
            return false;
        if (urlAddress != null ? !urlAddress.equals(advInfo.urlAddress) : advInfo.urlAddress != null)
            return false;
        return elasticFrame != null ? elasticFrame.equals(advInfo.elasticFrame) : advInfo.elasticFrame == null;

    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal entries hash alike; a null string adds 0.
        int result = advertisementImg != null ? advertisementImg.hashCode() : 0;
        result = 31 * result + (urlAddress != null ? urlAddress.hashCode() : 0);
        result = 31 * result + sort;
        result = 31 * result + displayPosition;
        result = 31 * result + (elasticFrame != null ? elasticFrame.hashCode() : 0);
        return result;
    }
}
