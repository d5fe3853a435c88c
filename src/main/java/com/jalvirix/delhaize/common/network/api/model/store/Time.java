/*
 * Holds a time of day as read from JSON: the hour, the minute, and a text form. equals and
 * hashCode are both based on all three fields.
 */
package com.jalvirix.delhaize.common.network.api.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents the time information in a opening hour day interval.
 *
 * e.g. <strong>hour</strong>:<strong>minute</strong> -  <strong>hour</strong>:<strong>minute</strong>
 *
 */
public class Time {

    /**
     * Kept alongside hour and minute and included in equality. Two Times with the same hour and
     * minute but different text are therefore unequal.
     */
    @JsonProperty("formattedHour")
    private String formattedHour;
    @JsonProperty("hour")
    private int hour;
    @JsonProperty("minute")
    private int minute;

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getFormattedHour() {
        return formattedHour;
    }

    /**
     * Combines the three fields with multiplier 31. For example, a null text, hour 9 and minute 30
     * give 31, then 970, then 30100.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((formattedHour == null) ? 0 : formattedHour.hashCode());
        result = prime * result + hour;
        result = prime * result + minute;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass never equals a plain Time.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Time other = (Time) obj;
        // Null-safe text comparison: two null values count as equal, and null never equals a
        // non-null value.
        if (formattedHour == null) {
            if (other.formattedHour != null) {
                return false;
            }
        } else if (!formattedHour.equals(other.formattedHour)) {
            return false;
        }
        if (hour != other.hour) {
            return false;
        }
        if (minute != other.minute) {
            return false;
        }
        return true;
    }
}
