package belrinex;

/**
 * A widget shown for a while: started, it hides itself after 2 seconds (TimeoutCheck) and, with a
 * target, sends that event once (DeferredAction). Display2.showMessage shows messages in one.
 */
public final class Timer2 extends Widget {
    private final String target;
    private long startTime;

    Timer2(String target) {
        super("message");
        this.target = target;
    }

    void start() {
        startTime = System.currentTimeMillis();
        TaskRunner.queue.add(new TimeoutCheck(this));
        if (target != null) {
            TaskRunner.queue.add(new DeferredAction(this));
        }
    }

    static String getTarget(Timer2 timer) {
        return timer.target;
    }

    static long getStartTime(Timer2 timer) {
        return timer.startTime;
    }

    static void resetStartTime(Timer2 timer) {
        timer.startTime = 0L;
    }
}
