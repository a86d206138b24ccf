package unnamed;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

// Hands its work and its shutdown to delegate. It is a ForkJoinPool so that it can stand
// where the common pool may be asked for (CompatUtils.shutdownPool).
public class DelegatingExecutorService extends ForkJoinPool {
    /**
     * Only the overridden calls reach delegate; other ForkJoinPool methods keep the pool's own
     * behaviour.
     */
    public final ExecutorService delegate;

    public DelegatingExecutorService(ExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        delegate.execute(task);
    }

    @Override
    public void shutdown() {
        // Shutting down this pool shuts down delegate.
        delegate.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return delegate.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        // Reports delegate's state, not that of this pool's own workers.
        return delegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }
}
