// Stand-in for the NUBOMEDIA Android utilities (LooperExecutor): runs tasks in order on one background
// thread, started by requestStart(); only the members the app calls.
package fi.vtt.nubomedia.utilitiesandroid;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LooperExecutor implements Executor {
    private ExecutorService thread;

    public void requestStart() {
        if (thread != null) {
            return;
        }
        thread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "LooperExecutor");
                t.setDaemon(true);
                return t;
            }
        });
    }

    @Override
    public void execute(Runnable command) {
        thread.execute(command);
    }
}
