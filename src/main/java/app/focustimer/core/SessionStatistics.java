/*
 * Turns a snapshot of stored sessions into per-day figures for a fixed window that ends today.
 * collectDayStats creates the empty DayStats array and hands each session to accumulateSession.
 * accumulateSession finds the session's calendar day through dayIndexOf and daysBetween, and
 * fillDayLabels then gives every slot a date and a short weekday name. All three steps share one
 * value of now, so indices and labels refer to the same day. countDays gives the array size that
 * reaches back to a chosen start day.
 */
package app.focustimer.core;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util2.CommonUtils;

import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionType;

import timber.log.Timber;

public class SessionStatistics {
	/**
	 * One slot of the window. sessionCount counts finished sessions only, while totalMillis also
	 * includes stopwatch time.
	 */
	public static class DayStats {
		public int sessionCount = 0;
		/**
		 * Only raised by accumulateSession for ABORTED sessions.
		 */
		private int abortedCount;
		/**
		 * Stays null until fillDayLabels runs. A slot that already has a non-empty label keeps it,
		 * and its date is then not set either.
		 */
		public String dayLabel = null;
		public long totalMillis = 0;
        /**
         * Set by fillDayLabels to now minus a whole number of 24-hour periods, so it keeps the
         * time of day of now rather than the start of the day.
         */
        public long dayMillis;

        public int getFinishedCount() {
			return sessionCount;
		}

		private void setFinishedCount(int finishedCount) {
			this.sessionCount = finishedCount;
		}

		int getAbortedCount() {
			return abortedCount;
		}

		private void setAbortedCount(int abortedCount) {
			this.abortedCount = abortedCount;
		}

		public String getDayLabel() {
			return dayLabel;
		}

		private void setDayLabel(String dayLabel) {
			this.dayLabel = dayLabel;
		}

		/**
		 * Adds the raw value without checks. accumulateSession passes finishedAt minus startedAt.
		 */
		public void addTotalTime(long sessionTime) {
			totalMillis += sessionTime;
		}

		public long getTotalTime() {
			return totalMillis;
		}

        public void setDate(long date) {
            this.dayMillis = date;
        }

        public long getDate() {
            return dayMillis;
        }
    }

	/**
	 * Returns numberOfDays entries with today at the last index. "now" is read once so that every
	 * session and every label is placed against the same moment. When data is null, the result
	 * still has numberOfDays entries, each labelled and empty.
	 */
	public static DayStats[] collectDayStats(final Context context, DataSnapshot data, final int numberOfDays) {
		final long nowInMillis = System.currentTimeMillis();
		// Every slot starts with zero counts and a null label, so days without sessions still
		// appear.
		DayStats[] resultData = createDayStats(numberOfDays);

		if (data != null) {
            for (DataSnapshot child : data.getChildren()) {
                Session session = child.getValue(Session.class);
                SessionStatistics.accumulateSession(nowInMillis, resultData, session);
            }
        }

		fillDayLabels(context, nowInMillis, resultData);

		return resultData;
	}

	public static void fillDayLabels(Context context, long nowInMillis, DayStats[] resultData) {
        // "EEE" gives the abbreviated weekday name in this locale, such as Tue for English.
        Locale locale = CommonUtils.getLocale(context);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", locale);

        // Slots that already carry a label are skipped, including their date.
        for (int i = 0; i < resultData.length; i++) {
            final String dayLabel = resultData[i].getDayLabel();
            if (dayLabel == null || dayLabel.isEmpty()) {
                // Steps back whole 24-hour periods rather than calendar days. With length 7, i=0
                // is 6 days back and i=6 is now. The 24L keeps the product in long, so 30 days
                // (2,592,000,000 ms) does not overflow int.
                final long date = nowInMillis - (resultData.length - i - 1) * 24L * 60 * 60 * 1000;
                resultData[i].setDate(date);
                resultData[i].setDayLabel(dateFormat.format(date));
            }
        }
    }

    /**
	 * Creates array with initialized instances of {@link DayStats}
	 */
	public static DayStats[] createDayStats(int numberOfDays) {
		// With numberOfDays 0 the array is empty and collectDayStats returns no slots. A negative
		// size throws NegativeArraySizeException.
		DayStats[] result = new DayStats[numberOfDays];
		for (int i = 0; i < result.length; i++) {
			result[i] = new DayStats();
		}
		return result;
	}

	/**
	 * Accumulate session to daily stats
	 * 
	 * @param nowInMillis
	 *            time of now
	 * @param resultData
	 *            the result
	 * @param session
	 *            the session
	 */
	public static void accumulateSession(long nowInMillis, DayStats[] resultData, Session session) {
		// daysBetween is never negative, so dayIdx is at most length-1. It is negative only for
		// sessions older than the window.
		int dayIdx = dayIndexOf(nowInMillis, session.getStartedAt(), resultData.length);
		if (dayIdx >= 0) {
			DayStats dayInfo = resultData[dayIdx];

			switch (session.getState()) {
				case FINISHED :
					// A missing type counts as work. Stopwatch sessions add time but not to the
					// finished count. Time is credited to the day the session started.
					if (session.getSessionTypeEx() == null || session.getSessionTypeEx() == SessionType.WORK || session.getSessionTypeEx() == SessionType.STOPWATCH) {
						if (session.getSessionTypeEx() != SessionType.STOPWATCH) {
							dayInfo.setFinishedCount(dayInfo.getFinishedCount() + 1);
						}
						// Example: a session started at 10:00:00 and finished at 10:25:00 adds
						// 1,500,000 ms.
						long addedTime = session.getFinishedAt() - session.getStartedAt();
						dayInfo.addTotalTime(addedTime);
                        // The log shows the finish time, although the slot was chosen by the start
                        // time.
                        Timber.d("Added time %d for date %s, total is %d", addedTime, new Date(session.getFinishedAt()), dayInfo.getTotalTime());
					}
					break;
				case ABORTED :
					// Aborted sessions are counted for every type and add no time.
					dayInfo.setAbortedCount(dayInfo.getAbortedCount() + 1);
					break;
				// States other than FINISHED and ABORTED leave the slot unchanged.
				default :
					break;
			}
		} else {
            // Sessions from before the window's first day are skipped and only logged, with their
            // negative index.
            Timber.d("Invalid record: %s, day=%d, started at %s", session, dayIdx, new Date(session.getStartedAt()));
		}
	}

	/**
	 * Returns index of given day in the resultArray.
	 * Today maps to the last index, yesterday to the one before it;
	 * days that do not fit into the array give a negative index.
	 *
	 * <b>Note: uses localtime</b>
	 *
	 * @param nowInMillis
	 *            time of now, used to calculate offset of related date
	 * @param resultArraySize
	 * 			size of the result array
	 */
	public static int dayIndexOf(long nowInMillis, long dateInMillis, int resultArraySize) {
		// With size 7: the same day gives 6, six days ago gives 0, and seven days ago gives -1.
		final int numberOfDays = daysBetween(nowInMillis, dateInMillis);

		return resultArraySize - numberOfDays - 1;
	}

	/**
	 * Number of days between the two given times, regardless of their order
	 */
	public static int daysBetween(long date1, long date2) {
		// Compares calendar dates in the default time zone and ignores time of day, so 23:59 and
		// 00:01 the next day give 1.
		int result = 0;

		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(date1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(date2);

		// short circuit if same year
		if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
			// Within one year the difference of day numbers is exact. For example, Mar 1 (day 60
			// in a common year) and Feb 27 (day 58) give 2.
			result = Math.abs(cal1.get(Calendar.DAY_OF_YEAR)
					- cal2.get(Calendar.DAY_OF_YEAR));
		} else {
			// After the swap, cal2 is in the later year.
			if (cal2.get(Calendar.YEAR) <= cal1.get(Calendar.YEAR)) {
				Calendar tempA = cal1; // swap the two calendars
				cal1 = cal2;
				cal2 = tempA;
			}

			// Read before the loop, because the loop moves cal2 back by years.
			final int late = cal2.get(Calendar.DAY_OF_YEAR);

			// Example: from day 10 of one year to day 5 two years later, when both years stepped
			// into are common years, this gives 365 + 365 - 10 + 5 = 725.
			while (cal2.get(Calendar.YEAR) > cal1.get(Calendar.YEAR)) {
				cal2.add(Calendar.YEAR, -1);
				// After stepping back, cal2 is in the earlier year, so this adds that year's
				// length (365 or 366). For Dec 31 (day 365) to Jan 1: 365 - 365 + 1 = 1.
				result += cal2.getActualMaximum(Calendar.DAY_OF_YEAR);
			}

			// Subtracting the earlier day number and adding the later one turns the sum of
			// whole-year lengths into the exact gap.
			result -= cal1.get(Calendar.DAY_OF_YEAR);
			result += late;
		}

		return result;
	}

	/**
	 * Number of calendar days from rangeStart to rangeEnd, both days included, so an array of
	 * that size given to collectDayStats reaches back to the day of rangeStart.
	 */
	public static int countDays(long rangeStart, long rangeEnd) {
		// The same day gives 1, and Monday to Sunday of the same week gives 7.
		return daysBetween(rangeStart, rangeEnd) + 1;
	}

}
