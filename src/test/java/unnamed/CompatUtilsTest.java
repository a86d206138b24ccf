package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompatUtilsTest {
    @Test
    public void shutdownExecutorWaitsForRunningWork() {
        AtomicBoolean done = new AtomicBoolean();
        ExecutorService executor = workingFor200Ms(done);
        CompatUtils.shutdownExecutor(executor);
        assertTrue(done.get());
        assertTrue(executor.isTerminated());
    }

    @Test
    public void shutdownPoolWaitsForTheDelegatesWork() {
        AtomicBoolean done = new AtomicBoolean();
        ExecutorService executor = workingFor200Ms(done);
        // Shutting down the wrapper must wait for work queued on the wrapped executor.
        CompatUtils.shutdownPool(new DelegatingExecutorService(executor));
        assertTrue(done.get());
    }

    /**
     * The task is still sleeping when shutdown starts, so done being true shows that shutdown
     * waited.
     */
    private static ExecutorService workingFor200Ms(AtomicBoolean done) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // An interrupt only cuts the sleep short, and done is still set.
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            done.set(true);
        });
        return executor;
    }

    @Test
    public void shutdownExecutorStopsTheWorkAndKeepsTheInterrupt() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch interrupted = new CountDownLatch(1);
        executor.execute(() -> {
            running.countDown();
            try {
                Thread.sleep(60_000);
            } catch (InterruptedException stopped) {
                interrupted.countDown();
            }
        });
        // Waiting here ensures the worker is inside its sleep before shutdown, so the interrupt
        // reaches it there.
        running.await();
        // With the flag preset, the wait inside shutdownExecutor is interrupted, and it must then
        // stop the work and restore the flag.
        Thread.currentThread().interrupt();
        CompatUtils.shutdownExecutor(executor);
        // Thread.interrupted also clears the flag, so it does not carry into later tests.
        assertTrue(Thread.interrupted());
        // There is no await here, so the worker must already have been interrupted when
        // shutdownExecutor returned.
        assertEquals(0, interrupted.getCount());
    }
}
