/*
 * Picks a style resource for an activity from a theme name stored in preferences. loadTheme reads
 * the string preference whose key comes from getThemeKey and maps it to a Theme constant by exact
 * name. applyTheme then sets one of that constant's five style ids on the activity, chosen by
 * which screen flag is set. Each Theme constant holds one style id per kind of screen.
 */
package net.garvotec.android.apps.focustimer.utils;

import android.app.Activity;
import android.content.Context;

import net.garvotec.android.apps.focustimer.R;

public class ThemeUtils {

	public static void applyTheme(
	        Activity activity,
	        boolean isTimer,
	        boolean isBreak,
	        boolean isLongBreak,
	        boolean isNoActionBar
    ) {
		// The flags are tested in the order no-action-bar, timer, break, long break, so when
		// several are true the earliest wins; when none is true the base style is used.
		Theme theme = loadTheme(activity);
		if (isNoActionBar) {
			activity.setTheme(theme.getNoActionBarStyle());
		} else if (isTimer) {
			activity.setTheme(theme.getTimerStyle());
		} else if (isBreak) {
			activity.setTheme(theme.getBreakStyle());
		} else if (isLongBreak) {
			activity.setTheme(theme.getLongBreakStyle());
		} else {
			activity.setTheme(theme.getBaseStyle());
		}
	}

	public static String getThemeKey(Context context) {
		return context.getString(R.string.prefs_theme_key);
	}

	public static Theme loadTheme(Context context) {
		// Enum.valueOf needs the stored string to match a constant name exactly, such as "TOMATO";
		// any other string makes it throw IllegalArgumentException.
		return Theme.valueOf(ConfigUtils.getStringPrefByKey(context, getThemeKey(context)));
	}

	public enum Theme {
		TOMATO(
		        R.style.AppTheme_NoActionBar,
				R.style.AppTheme_PomodoroTimer,
				R.style.AppTheme_PomodoroTimer_Break,
				R.style.AppTheme_PomodoroTimer_LongBreak,
				R.style.AppTheme_PomodoroTimer_NoActionBar,
		        false);

		private int timerStyle;
		private int breakStyle;
		private final int baseStyle;
		private final int longBreakStyle;
		private int noActionBarStyle;
        private final boolean dark;

        /**
         * Arguments are matched by position, so each constant must list its style ids in the order
         * base, timer, break, long break, no-action-bar.
         */
        Theme(int baseStyle, int timerStyle, int breakStyle, int longBreakStyle, int noActionBarStyle, boolean dark) {
            this.baseStyle = baseStyle;
            this.timerStyle = timerStyle;
            this.breakStyle = breakStyle;
            this.longBreakStyle = longBreakStyle;
            this.noActionBarStyle = noActionBarStyle;
            this.dark = dark;
		}

		public int getBaseStyle() {
			return baseStyle;
		}

		int getTimerStyle() {
			return timerStyle;
		}

		int getBreakStyle() {
			return breakStyle;
		}

		int getLongBreakStyle() {
			return longBreakStyle;
		}

		public int getNoActionBarStyle() {
			return noActionBarStyle;
		}
	}
}
