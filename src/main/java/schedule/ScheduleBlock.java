/*
 * Describes one calendar block; all fields are final except splitPart, which stays 0 until a
 * caller sets it after construction.
 */
package schedule;

import java.util.Arrays;

/**
 * One block of the week calendar: minutes since midnight on the given days (0 = Monday to
 * 6 = Sunday), with the object it stands for and its colour. A session crossing midnight gives two
 * blocks, told apart by splitPart.
 */
public class ScheduleBlock {

    public final String uuid;
    public final int startMinute;
    public final int endMinute;
    public final int[] days;
    public final Object data;
    public final int color;
    public int splitPart;

    public ScheduleBlock(String uuid, int startMinute, int endMinute, int[] days, Object data, int color) {
        this.uuid = uuid;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        // The days array is stored as given, not copied, so later changes to the caller's array
        // show in the block.
        this.days = days;
        this.data = data;
        this.color = color;
    }

    @Override
    public String toString() {
        // Gives text such as ScheduleBlock{u1, 480-540, days=[0, 2], splitPart=0}, which is 08:00
        // to 09:00 on Monday and Wednesday.
        return "ScheduleBlock{" + uuid + ", " + startMinute + "-" + endMinute + ", days=" + Arrays.toString(days)
                + ", splitPart=" + splitPart + '}';
    }
}
