/*
 * Creates threads from the platform default factory and gives every one the same fixed name. Each
 * task is wrapped so that it first sets its thread to default priority.
 */
package app.threads;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory
        implements ThreadFactory {

    private final String name;

    private final ThreadFactory factory;

    public NamedThreadFactory(@NonNull String name) {
        this.factory = Executors.defaultThreadFactory();
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    @NonNull
    public final Thread newThread(@NonNull Runnable runnable) {
        // The wrapper sets priority 0 from inside the new thread when it starts, so the caller's
        // thread is never changed.
        Thread thread = factory.newThread(new PriorityRunnable(runnable, 0));
        // Names are not unique; every thread from this factory shares this one.
        thread.setName(name);
        return thread;
    }
}
