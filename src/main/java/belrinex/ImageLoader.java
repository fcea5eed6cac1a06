package belrinex;

/**
 * The cursor over a bound list that a list widget gets as its "items": start() goes back to the
 * head, next() returns the node and moves on.
 */
public final class ImageLoader {
    public final TaskQueue queue;
    private Task cursor;

    public ImageLoader(TaskQueue queue) {
        this.queue = queue;
        start();
    }

    public void start() {
        cursor = queue.head;
    }

    public boolean hasNext() {
        return cursor != null;
    }

    public Task next() {
        Task node = cursor;
        cursor = node.getNext();
        return node;
    }
}
