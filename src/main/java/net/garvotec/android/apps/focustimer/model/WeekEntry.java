/*
 * Describes a time slot repeated on some days of the week, with a tag and a color. Identity rests
 * on the UUID and the priority alone, because equals and hashCode ignore times, days, tag and
 * color. The days array is copied and sorted on construction. The copy constructor assigns a fresh
 * random UUID, so a copy does not equal its source.
 */
package net.garvotec.android.apps.focustimer.model;

import java.util.Arrays;
import java.util.UUID;

public class WeekEntry {

    private String uuid;
    private int[] daysOfWeek;
    /**
     * Bounds in minutes since midnight; findEntry in WeekViewModel treats both of them as
     * inclusive.
     */
    private int startMinutes;
    private int endMinutes;
    private Object tag;
    private int color;
    private int priority;

    public int[] getDaysOfWeek() {
        return daysOfWeek;
    }

    public int getStartMinutes() {
        return startMinutes;
    }

    public int getEndMinutes() {
        return endMinutes;
    }

    public Object getTag() {
        return tag;
    }

    public int getColor() {
        return color;
    }

    public WeekEntry(String uuid, int startMinutes, int endMinutes, int[] daysOfWeek, Object tag, int color) {
        this.uuid = uuid;
        this.startMinutes = startMinutes;
        this.endMinutes = endMinutes;
        this.tag = tag;
        this.color = color;
        setDaysOfWeek(daysOfWeek);
    }

    /**
     * Priority is not carried over, so the copy starts at priority 0.
     */
    public WeekEntry(WeekEntry toCopy) {
        this(
                UUID.randomUUID().toString(),
                toCopy.startMinutes,
                toCopy.endMinutes,
                toCopy.daysOfWeek,
                toCopy.getTag(),
                toCopy.getColor()
        );
    }


    /**
     * Copying keeps later changes to the caller's array from affecting this entry; a null array
     * fails here when its length is read.
     */
    private void setDaysOfWeek(int[] newArray) {
        this.daysOfWeek = new int[newArray.length];
        System.arraycopy(newArray, 0, this.daysOfWeek, 0, newArray.length);
        Arrays.sort(this.daysOfWeek);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeekEntry that = (WeekEntry) o;

        if (priority != that.priority) return false;
        return uuid != null ? uuid.equals(that.uuid) : that.uuid == null;

    }

    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + priority;
        return result;
    }

    @Override
    public String toString() {
        return "WeekEntry{" +
                "mUuid='" + uuid + '\'' +
                ", daysOfWeek=" + Arrays.toString(daysOfWeek) +
                ", mStartMinutesSinceMidnight=" + startMinutes +
                ", mEndMinutesSinceMidnight=" + endMinutes +
                ", mColor=" + color +
                ", mTag=" + tag +
                '}';
    }

    /**
     * Priority takes part in equals and hashCode, so changing it while the entry sits in a hashed
     * set or map makes it unfindable there.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
}
