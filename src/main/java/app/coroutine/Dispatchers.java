/*
 * Holds the shared dispatcher instances, with the choice of Default fixed once at class
 * initialization.
 */
package app.coroutine;

import java.util.Objects;

import scheduling.DefaultScheduler;

/**
 * Groups various implementations of [CoroutineDispatcher].
 */
public final class Dispatchers {
    /**
     * The scheduler is used only when DebugFlags.useScheduler is set at class load.
     */
    public static final CoroutineDispatcher Default = DebugFlags.useScheduler ? DefaultScheduler.INSTANCE :
            DispatcherDefaults.INSTANCE;

    public static final CoroutineDispatcher Main;

    static {
        // forces initialization of EventLoopHolder
        EventLoopHolder holder = EventLoopHolder.INSTANCE;
        Objects.requireNonNull(DefaultScheduler.INSTANCE);
        // Main is assigned the IO dispatcher only after EventLoopHolder and DefaultScheduler have
        // been initialized.
        Main = DefaultScheduler.IO;
    }
}
