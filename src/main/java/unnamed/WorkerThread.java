/*
 * Runs a task on one background thread. The first schedule call starts the thread; later calls
 * raise a pending counter that the loop drains, waiting when the counter reaches zero. stop
 * detaches the thread, which exits after its current run.
 */
package unnamed;

public class WorkerThread implements Runnable {
    private Thread thread;
    private int pending;
    private Runnable task;

    public WorkerThread() {
        this.thread = null;
    }

    public final void run() {
        do {
            this.runTask();
            if (this.isStopped()) {
                return;
            }
            synchronized (this) {
                try {
                    // Three schedule calls in a row give three runs: the first starts the thread,
                    // the other two raise pending to 2, and the loop runs twice more while
                    // decrementing it to 0 before waiting.
                    if (this.pending == 0) {
                        this.wait();
                    }
                    --this.pending;
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
        } while (!this.isStopped());
    }

    public final synchronized void schedule() {
        if (this.thread == null) {
            // Resetting pending discards counts left by a stopped thread, including the -1 left
            // when stop woke a waiting loop.
            this.pending = 0;
            (this.thread = new Thread(this)).start();
            return;
        }
        ++this.pending;
        this.notifyAll();
    }

    public final synchronized void stop() {
        this.thread = null;
        this.notifyAll();
    }

    protected final boolean isStopped() {
        boolean stopped = false;
        synchronized (this) {
            // A thread counts as stopped once this.thread no longer refers to it. A thread from
            // before a stop therefore stays stopped even after schedule starts a new one.
            if (Thread.currentThread() != this.thread) {
                stopped = true;
            }
        }
        return stopped;
    }

    public final void setTask(Runnable task) {
        this.task = task;
    }

    protected void runTask() {
        if (this.task != null) {
            this.task.run();
        }
    }
}
