/*
 * Builds threads from the platform default factory, each running its task at default priority.
 * Each thread is named with the given prefix plus a sequence number that counts up from 0 within
 * this factory.
 */
package app.threads;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NumberedThreadFactory implements ThreadFactory {

    private final String name;

    private final ThreadFactory factory;

    /**
     * Atomic so that concurrent newThread calls never receive the same number.
     */
    private final AtomicInteger counter = new AtomicInteger();

    public NumberedThreadFactory(@NonNull String name) {
        this.factory = Executors.defaultThreadFactory();
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    @NonNull
    public final Thread newThread(@NonNull Runnable runnable) {
        Thread thread = factory.newThread(new PriorityRunnable(runnable, 0));

        int count = counter.getAndIncrement();
        // With the name "io", threads become "io[0]", "io[1]", and so on.
        thread.setName(name + "[" + count + "]");
        return thread;
    }
}
