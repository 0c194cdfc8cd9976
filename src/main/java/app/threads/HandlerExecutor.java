/*
 * Adapts a Looper's thread to the Executor interface: every task is posted to a Handler built on
 * that looper and runs there.
 */
package app.threads;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.common.zzg;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {

    private final Handler handler;

    public HandlerExecutor(@NonNull Looper looper) {
        handler = new zzg(looper);
    }

    @Override
    public final void execute(@NonNull Runnable runnable) {
        // Returns at once; the task runs later on the looper thread, in posting order.
        handler.post(runnable);
    }
}
