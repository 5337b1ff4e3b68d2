package threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Where background work and UI work run: one shared pool for disk and network work (I/O), and
 * the main thread for anything that touches views.
 */
public final class ThreadUtils {

    private static final int IO_THREADS = 4;
    private static final long KEEP_ALIVE_SECONDS = 30L;

    private static volatile ThreadUtils instance;
    private static Handler mainHandler;

    private final ThreadPoolExecutor ioExecutor;

    private ThreadUtils() {
        ioExecutor = new ThreadPoolExecutor(IO_THREADS, IO_THREADS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), new NamedFactory("io"));
        // Idle I/O threads end after the keep-alive, so an idle app holds none.
        ioExecutor.allowCoreThreadTimeOut(true);
    }

    public static ThreadUtils getInstance() {
        if (instance == null) {
            synchronized (ThreadUtils.class) {
                if (instance == null) {
                    instance = new ThreadUtils();
                }
            }
        }
        return instance;
    }

    /** The shared pool for disk and network work. */
    public ThreadPoolExecutor getIoExecutor() {
        return ioExecutor;
    }

    /** Runs r on the main thread: at once when called there, else posted to it. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            postToMainThread(r);
        }
    }

    /** Posts r to the main thread (it runs after the current main-thread work). */
    public static void runOnMainThread(Runnable r) {
        postToMainThread(r);
    }

    /** Runs r on the shared I/O pool. */
    public static void runOnBackground(Runnable r) {
        getInstance().ioExecutor.execute(r);
    }

    private static synchronized void postToMainThread(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    /** Names the pool's threads (name-1, name-2, ...) so they can be told apart in traces. */
    private static final class NamedFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }
}
