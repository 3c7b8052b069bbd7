/*
 * Draws a week schedule as one row per day against columns of hours from startHour to endHour,
 * with hour labels in the header, quarter-hour ticks, a filled rectangle for each ScheduleBlock on
 * each of its days, and an outline around the selection. setWeekViewModel registers the view with
 * the Schedule, so model changes drop a stale selection and redraw. A tap, counted as a down/up
 * pair that moves less than moveThreshold, is turned into a minute and a day of the week and
 * matched against the blocks. A hit selects the block and asks the listener's fragment for that
 * session's tags. Column widths come from the view width through updateHourWidth, which is posted
 * after init.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.LogFragment;
import net.garvotec.android.apps.focustimer.fragment.WorkingBlockTagsCallback;
import net.garvotec.android.apps.focustimer.model.Session;

import schedule.ScheduleBlock;
import schedule.Schedule;

import app.util2.CommonUtils;
import app.focustimer.core.ThemeUtils;

import app.ui.BaseGridView;
import ui.LayoutChangeListener;

import timber.log.Timber;

public class CalendarGridView extends BaseGridView implements Schedule.Listener {
    /**
     * Zero passed as both defStyleAttr and defStyleRes means no default style.
     */
    public static final int DEFAULT_STYLE = 0;
    public OnEntryClickedListener onEntryClickedListener;

    public interface OnEntryClickedListener {

    }

    /**
     * Decides row order in rowTop and in touch mapping: row index equals the day when true;
     * otherwise day 6 (Sunday) takes row 0 and the other days move down one row.
     */
    public boolean mondayFirst;
    /**
     * When false (the default), taps on empty space select nothing.
     */
    public boolean emptyCellSelectionAllowed;

    public void setMondayIsFirstDayOfTheWeek(final boolean mondayIsFirstDayOfTheWeek) {
        this.mondayFirst = mondayIsFirstDayOfTheWeek;
    }

    /**
     * One Paint per block color, keyed by the color int and created lazily in drawGrid; it is
     * never cleared, so it grows with the number of distinct colors drawn.
     */
    public final SparseArray<Paint> blockPaints = new SparseArray<>();

    public Locale locale = Locale.getDefault();

    /**
     * Maximum distance in pixels between down and up for the pair to count as a tap.
     */
    public float moveThreshold;

    /**
     * Boxed so that null means no pending ACTION_DOWN; both are reset after a handled tap.
     */
    public Float downX;
    public Float downY;

    public void setLocale(final Locale locale) {
        this.locale = locale;
        // Hour labels are formatted with this locale, so they must be redrawn.
        invalidate();
    }

    public Locale getLocale() {
        return locale;
    }

    public int fullHoursWidth;

    public int startHour = 0; //0 .. 23
    public int endHour = 24; //0 .. 24, exclusive

    public TextPaint hoursTextPaint;
    public Paint hourLinePaint;
    public Paint entryPaint;

    /**
     * Preferred width, used by onMeasure unless the parent sets an exact width.
     */
    public int calendarWidth;

    /**
     * Zero until updateHourWidth runs, because the view has no width during init.
     */
    public float hourWidth;

    public float quarterWidth;

    /**
     * -1 means no empty cell is selected; a tap sets either the cell or selectedWeekEntry and
     * clears the other.
     */
    public int selectedRow = -1;
    public int selectedColumn = -1;
    public ScheduleBlock selectedWeekEntry = null;

    /**
     * Only setWeekViewModel registers this view as a listener, so this initial instance does not
     * trigger onModelChanged.
     */
    public Schedule weekViewModel = new Schedule();

    public CalendarGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, DEFAULT_STYLE, DEFAULT_STYLE);
    }

    @Override
    public void onModelChanged() {
        // Drops the selection when the model no longer contains the selected block, so a removed
        // block is not outlined.
        if (!weekViewModel.weekEntries.contains(selectedWeekEntry)) {
            selectedWeekEntry = null;
        }
        invalidate();
    }

    public float hoursTextPaddingLeft;


    @Override
    public void init(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        // Must run first, because the paints below copy dimPaint from the base class.
        super.init(context, attrs, defStyleAttr, defStyleRes);

        final Resources resources = context.getResources();
        calendarWidth = resources.getDimensionPixelSize(R.dimen.calendar_width);

        //init paints
        hoursTextPaddingLeft = resources.getDimensionPixelSize(R.dimen.calendar_view_hours_text_padding_left);

        // Copies dimPaint's settings and changes only the color.
        hourLinePaint = new Paint(dimPaint);
        hourLinePaint.setColor(ThemeUtils.getThemeAttributeValue(context, R.attr.colorGrayExtraLight));

        hoursTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        hoursTextPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.calendar_view_hours_text_size));
        int textColorCalendarHours = ThemeUtils.getThemeAttributeValue(context, R.attr.textColorCalendarHours);
        hoursTextPaint.setColor(textColorCalendarHours);

        entryPaint = new Paint(dimPaint);
        entryPaint.setColor(ThemeUtils.getThemeAttributeValue(context, R.attr.colorAccent));
        entryPaint.setStyle(Paint.Style.FILL);

        moveThreshold = resources.getDimensionPixelSize(R.dimen.move_threshold);

        // Deferred with post because getWidth() is still 0 here; the widths are recomputed once
        // the view has been laid out.
        post(this::updateHourWidth);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.CalendarGridView, DEFAULT_STYLE, DEFAULT_STYLE);

            try {
                // Indices follow R.styleable.CalendarGridView: 0 is the width, 2 the start hour
                // and 1 the end hour.
                fullHoursWidth = typedArray.getDimensionPixelSize(R.styleable.CalendarGridView_calendarWidth,
                        context.getResources().getDimensionPixelSize(R.dimen.calendar_width));
                // startHour must stay below endHour, since the visible hour count is used as a
                // divisor in updateHourWidth and minuteToX.
                startHour = typedArray.getInt(R.styleable.CalendarGridView_startHour, 0);
                endHour = typedArray.getInt(R.styleable.CalendarGridView_endHour, 24);
            } finally {
                typedArray.recycle();
            }
        } else {
            fullHoursWidth = context.getResources().getDimensionPixelSize(R.dimen.calendar_width);
            startHour = 0;
            endHour = 24;
        }

        addOnLayoutChangeListener(new LayoutChangeListener(this));
    }

    /**
     * Monday first, day 2 sits at headerHeight + 2*rowHeight + lineWidth. Sunday first, day 6 sits
     * at headerHeight and day 0 at headerHeight + rowHeight, with no lineWidth offset.
     */
    public final float rowTop(int day, boolean mondayIsFirstDayOfTheWeek) {
        if (mondayIsFirstDayOfTheWeek) {
            return headerHeight + day * rowHeight + lineWidth;
        } else {
            if (day == 6) {
                return headerHeight;
            } else {
                return headerHeight + (day + 1) * rowHeight;
            }
        }
    }

    /**
     * For example, hours 8 to 20 give 12 visible hours, or 720 minutes.
     */
    public final int getVisibleHours() {
        return endHour - startHour;
    }

    public int getVisibleMinutes() {
        return getVisibleHours() * 60;
    }

    /**
     * Integer arithmetic truncates to whole pixels. With startHour 8, width 1440 and 720 visible
     * minutes, minute 570 (9:30) gives (570-480)*1440/720 = 180. Minutes before startHour give
     * negative x.
     */
    public final float minuteToX(final int minute) {
        final int gridWidth = getWidth();
        return (minute - startHour * 60) * gridWidth / getVisibleMinutes();
    }

    @Override
    public void drawGrid(Canvas canvas,
                         final float width,
                         final float height,
                         final float separatorYStart,
                         final float separatorYEnd) {
        // The base grid is drawn first, so hour lines and blocks appear over it.
        super.drawGrid(canvas, width, height, separatorYStart, separatorYEnd);

        // For each hour: a full-height line at its start, three quarter ticks between the
        // separator bounds, and a label in the header.
        for (int h = startHour; h < endHour; h++) {
            float x = hourWidth * (h - startHour);
            canvas.drawLine(x, 0, x, height, lightPaint);
            {
                float xq = x + quarterWidth;
                // Ticks go at x+q, x+2q and x+3q; the next hour's own line covers x+4q.
                while (xq < x + quarterWidth * 4) {
                    canvas.drawLine(xq, separatorYStart, xq, separatorYEnd, hourLinePaint);
                    xq += quarterWidth;
                }
            }
            final String hoursText;
            Context context = getContext();
            int minute = h * 60;
            if (DateFormat.is24HourFormat(context)) {
                // In 24-hour mode, hour 9 becomes "9:00".
                hoursText = String.format(locale, "%d:%02d", minute / 60 >= 24 ? 0 : minute / 60, minute % 60);
            } else {
                // Lenient Calendar rolls MINUTE 540 over into 9:00 of today, which "hh:mm aa"
                // formats as "09:00 AM" in an English locale.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.set(Calendar.MINUTE, minute);

                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa", locale);
                hoursText = dateFormat.format(c.getTime());
            }


            // The label is padded from the hour line and centered vertically in the header: the
            // baseline is the header middle minus the text bounds' center.
            float px = x + hoursTextPaddingLeft;
            float py = headerHeight / 2;
            hoursTextPaint.getTextBounds(hoursText, 0, hoursText.length(), textBounds);
            canvas.drawText(hoursText, px, py - textBounds.exactCenterY(), hoursTextPaint);
        }

        canvas.drawLine(width, 0, width, height, gridPaint);

        Paint blockPaint;
        // Each block is drawn once for every day it lists; later blocks paint over earlier ones
        // where they overlap.
        for (ScheduleBlock entry : weekViewModel.weekEntries) {
            for (int day : entry.days) {
                float top = rowTop(day, mondayFirst);
                float x0 = minuteToX(entry.startMinute);
                float xn = minuteToX(entry.endMinute);
                float bottom = top + rowHeight;
                int color = entry.color;
                {
                    blockPaint = blockPaints.get(color);
                    if (blockPaint == null) {
                        blockPaint = new Paint(entryPaint);
                        blockPaint.setColor(color);
                        blockPaints.put(color, blockPaint);
                    }
                }
                canvas.drawRect(x0, top, xn, bottom, blockPaint);
            }
        }

        // The highlight uses the raw touched row, not rowTop, so it covers the cell on screen in
        // either row order.
        if (selectedRow != -1 && emptyCellSelectionAllowed) {
            canvas.drawRect(selectedColumn * quarterWidth,
                    selectedRow * rowHeight + headerHeight,
                    (selectedColumn + 1) * quarterWidth,
                    (selectedRow + 1) * rowHeight + headerHeight,
                    gridPaint);
        }

        // A local copy keeps the field read once for the whole outline pass.
        ScheduleBlock selectedWeekEntry = this.selectedWeekEntry;
        if (selectedWeekEntry != null) {
            int[] days = selectedWeekEntry.days;
            // Consecutive days are merged into one outline. With Monday first, days {0,1,2,4} draw
            // one rectangle over rows 0 to 2 and another over row 4. Adjacency is tested as
            // prevDay+1 == day, so only ascending runs join.
            int prevDay = -1;
            RectF rect = new RectF();
            // with Sunday as the first row, Sunday is drawn first and joined with the following days
            boolean handleSunday = CommonUtils.containsInt(6, days) && !mondayFirst;
            // Sunday occupies row 0 here, so its rectangle is started first. Day 0 then continues
            // it, because prevDay+1 == 0: days {0,1,6} give one rectangle over rows 0 to 2.
            if (handleSunday) {
                float top = rowTop(6, false);
                float bottom = top + rowHeight;
                float x0 = minuteToX(selectedWeekEntry.startMinute);
                float xn = minuteToX(selectedWeekEntry.endMinute);
                // Union with an empty RectF simply takes the given bounds.
                rect.union(x0, top, xn, bottom);
            }

            for (int day : days) {
                if (handleSunday && day == 6) {
                    continue;
                }
                float top = rowTop(day, mondayFirst);
                float bottom = top + rowHeight;
                float x0 = minuteToX(selectedWeekEntry.startMinute);
                float xn = minuteToX(selectedWeekEntry.endMinute);

                if (prevDay + 1 != day) {
                    canvas.drawRect(rect, selectedPaint);
                    rect = new RectF();
                }

                rect.union(x0, top, xn, bottom);

                prevDay = day;
            }
            // Flushes the last open run.
            canvas.drawRect(rect, selectedPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Ignores an ACTION_UP that has no recorded ACTION_DOWN.
                if (downX != null && downY != null) {
                    float upX = event.getX();
                    float upY = event.getY();
                    double moveDistance = Math.hypot(upX - downX, upY - downY);
                    if (moveDistance < moveThreshold) {
                        // With quarterWidth 30, upX 95 gives column 3. With width 1440, 720
                        // visible minutes and startHour 8, upX 180 gives minute 90, then 570
                        // (9:30) below.
                        int column = (int) (upX / quarterWidth); //15 minutes
                        int row = (int) ((upY - headerHeight) / rowHeight); //week day
                        int minute = (int) (upX * getVisibleMinutes() / getWidth());


                        minute = this.startHour * 60 + minute;
                        int dayOfTheWeek;
                        // Inverts rowTop's mapping: with Sunday first, row 0 is day 6 and row r is
                        // day r-1.
                        if (mondayFirst) {
                            dayOfTheWeek = (int) ((upY - headerHeight) / rowHeight);
                        } else {
                            if ((int) ((upY - headerHeight) / rowHeight) == 0) {
                                dayOfTheWeek = 6;
                            } else {
                                dayOfTheWeek = (int) ((upY - headerHeight) / rowHeight) - 1;
                            }
                        }

                        Timber.d("minute, day=%d:%2d, day of the week: %d", minute / 60, minute % 60, dayOfTheWeek);
                        ScheduleBlock foundEntry = null;
                        // The first block in model order wins. Its range counts as a hit at both
                        // endpoints, and it must list the tapped day.
                        for (ScheduleBlock weekEntry : weekViewModel.weekEntries) {
                            if (weekEntry.startMinute <= minute && weekEntry.endMinute >= minute
                                    && CommonUtils.containsInt(dayOfTheWeek, weekEntry.days)) {
                                foundEntry = weekEntry;
                                break;
                            }
                        }

                        Timber.d("week entry found: %s", foundEntry);

                        // On a miss, a quarter-hour cell is selected only when allowed; the
                        // listener is not called, the cell is only logged.
                        if (foundEntry == null) {
                            if (emptyCellSelectionAllowed) {
                                Timber.d("cell selected: %d, %d", column, row);

                                selectedColumn = column;
                                selectedRow = row;
                                selectedWeekEntry = null;
                                if (onEntryClickedListener != null) {
                                    Timber.d("Empty cell selected: %d - %d, %d", column * 15, column * 15 + 15, dayOfTheWeek);
                                }
                            }
                        } else {
                            // A hit clears any cell selection, so only the block outline is drawn.
                            selectedColumn = -1;
                            selectedRow = -1;

                            selectedWeekEntry = foundEntry;

                            Timber.d("Selected week entry: %s", selectedWeekEntry);

                            OnEntryClickedListener listener = onEntryClickedListener;
                            if (listener != null) {
                                // The listener must be a LogFragment.SessionClickListener and the
                                // block data a Session, or a ClassCastException follows. The
                                // session's tags are read once and handed to
                                // WorkingBlockTagsCallback.
                                LogFragment.SessionClickListener entryClickListener = (LogFragment.SessionClickListener) listener;
                                Session session = (Session) selectedWeekEntry.data;
                                entryClickListener.logFragment.sessionsReference.child(session.getUuid()).child("tags")
                                        .addListenerForSingleValueEvent(new WorkingBlockTagsCallback(entryClickListener, session));
                            }
                        }

                        // Redraws, clears the pending down and consumes the event; taps that moved
                        // too far fall through to the superclass.
                        invalidate();
                        downX = downY = null;
                        return true; // event handled
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setEmptyCellSelectionAllowed(boolean emptyCellSelectionAllowed) {
        this.emptyCellSelectionAllowed = emptyCellSelectionAllowed;
    }

    public Schedule getWeekViewModel() {
        return weekViewModel;
    }

    /**
     * Unregisters from the old model before registering with the new one, so only the current
     * model triggers onModelChanged; the current selection is kept.
     */
    public void setWeekViewModel(Schedule weekViewModel) {
        if (this.weekViewModel != null) {
            this.weekViewModel.listeners.remove(this);
        }
        this.weekViewModel = weekViewModel;
        if (this.weekViewModel != null) {
            this.weekViewModel.listeners.add(this);
        }
        invalidate();
    }

    public void setFullHoursWidth(int fullHoursWidth) {
        this.fullHoursWidth = fullHoursWidth;
    }

    public void setOnEntryClickedListener(OnEntryClickedListener onEntryClickedListener) {
        this.onEntryClickedListener = onEntryClickedListener;
    }

    public int getStartHour() {
        return startHour;
    }

    /**
     * The entry is not checked against the model; onModelChanged clears it on the next model
     * change if the model lacks it.
     */
    public void setSelectedWeekEntry(ScheduleBlock selectedWeekEntry) {
        this.selectedWeekEntry = selectedWeekEntry;
        invalidate();
    }

    public void updateHourWidth() {
        // Integer division: width 1000 over 24 hours gives hourWidth 41, dropping the remainder,
        // and quarterWidth 10.25.
        hourWidth = getWidth() / getVisibleHours();
        quarterWidth = hourWidth / 4;

        invalidate();
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int calculatedWidth;
        // The parent's exact width wins; AT_MOST caps the preferred width, so a limit of 800 with
        // calendarWidth 1200 gives 800; UNSPECIFIED uses calendarWidth.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                calculatedWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                calculatedWidth = Math.min(calendarWidth, widthSize);
                break;
            default:
                calculatedWidth = calendarWidth;
        }

        // The grid has no height of its own, so every mode takes the height offered.
        final int calculatedHeight;
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                calculatedHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                calculatedHeight = heightSize;
                break;
            default:
                calculatedHeight = heightSize;
                break;
        }
        setMeasuredDimension(calculatedWidth, calculatedHeight);
    }

}
