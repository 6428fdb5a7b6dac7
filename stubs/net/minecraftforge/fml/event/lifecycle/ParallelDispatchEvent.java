// Stand-in for FML's ParallelDispatchEvent: setup event whose enqueued work runs after dispatch.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class ParallelDispatchEvent extends Event implements IModBusEvent {
    private record Work(Runnable task, CompletableFuture<Void> future) {
    }

    private final List<Work> queue = new ArrayList<>();

    public ParallelDispatchEvent() {
    }

    public synchronized CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        queue.add(new Work(work, future));
        return future;
    }

    /**
     * Loader hook (not Forge API): runs the queued work in order on this thread. Every task runs;
     * the first failure is then rethrown with the others suppressed, as FML fails loading then.
     */
    public void runEnqueuedWork() {
        RuntimeException failure = null;
        while (true) {
            Work work;
            synchronized (this) {
                if (queue.isEmpty()) {
                    break;
                }
                work = queue.remove(0);
            }
            try {
                work.task().run();
                work.future().complete(null);
            } catch (RuntimeException | Error e) {
                work.future().completeExceptionally(e);
                if (failure == null) {
                    failure = new IllegalStateException("Enqueued work of " + getClass().getSimpleName() + " failed", e);
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
