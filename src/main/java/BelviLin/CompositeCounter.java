/*
 * Runs a fixed array of counting tasks in order and adds each task's count to one running total.
 * The total is never reset, so a second run adds every task's count again.
 */
package BelviLin;

final class CompositeCounter
implements CountingTask {
    private final CountingTask[] counters;
    private long count;

    public CompositeCounter(CountingTask[] counters) {
        this.counters = counters;
        this.count = 0L;
    }

    @Override
    public void run() throws RuntimeException {
        for (CountingTask counter : this.counters) {
            counter.run();
            this.count += counter.getCount();
        }
    }

    @Override
    public long getCount() {
        return this.count;
    }
}
