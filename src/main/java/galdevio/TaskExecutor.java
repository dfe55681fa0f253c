package galdevio;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread pool on which the shell commands' output readers run.
 */
public final class TaskExecutor {
    private static ExecutorService sExecutor;

    private TaskExecutor() {
    }

    /**
     * Synchronized so two first calls cannot create two pools. This class never shuts the pool
     * down, so one pool serves the whole process.
     */
    public static synchronized ExecutorService getExecutor() {
        if (sExecutor == null) {
            sExecutor = Executors.newCachedThreadPool();
        }
        return sExecutor;
    }
}
