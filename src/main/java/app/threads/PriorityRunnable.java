package app.threads;

import android.os.Process;

/** Runs the wrapped task with the default thread priority. */
final class PriorityRunnable implements Runnable {

    private final Runnable runnable;

    /**
     * The priority argument is ignored; run always sets priority zero.
     */
    public PriorityRunnable(Runnable task, int priority) {
        runnable = task;
    }

    @Override
    public final void run() {
        // Set on the running thread before the task starts.
        Process.setThreadPriority(0);
        runnable.run();

    }
}
