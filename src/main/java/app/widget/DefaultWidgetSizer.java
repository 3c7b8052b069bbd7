/*
 * Singleton of a MenuWrapper subclass that adds no members of its own.
 */
package app.widget;

import menu.MenuWrapper;

public final class DefaultWidgetSizer extends MenuWrapper {
   public static final DefaultWidgetSizer  INSTANCE = new DefaultWidgetSizer();
}
