package belrinex;

import java.util.Vector;

/**
 * Frame jobs of the SDK screen: runFrame, called once a frame, asks every queued job isDone() and
 * drops the jobs that answer true.
 */
public final class TaskRunner {
    public static final TaskRunner queue = new TaskRunner();
    /** The frame clock; the same runner. */
    public static final TaskRunner timer = queue;

    private final Vector jobs = new Vector();

    public synchronized void add(Task job) {
        if (!jobs.contains(job)) {
            jobs.addElement(job);
        }
    }

    public synchronized void remove(Task job) {
        jobs.removeElement(job);
    }

    /** Milliseconds a frame. */
    public int getFrameRate() {
        return 50;
    }

    public void runFrame() {
        Task[] now;
        synchronized (this) {
            now = new Task[jobs.size()];
            jobs.copyInto(now);
        }
        for (int i = 0; i < now.length; i++) {
            if (now[i].isDone()) {
                remove(now[i]);
            }
        }
    }
}
