package belrinex;

/**
 * A list whose nodes link themselves: head is the first node, and each node reaches the next one
 * through getNext() (BindingNode and DataBinder are its nodes).
 */
public class TaskQueue {
    public Task head;

    /** Appends node at the end. */
    public void add(Task node) {
        node.setNext(null);
        if (head == null) {
            head = node;
            node.setPrev(null);
            return;
        }
        Task last = head;
        while (last.getNext() != null) {
            last = last.getNext();
        }
        last.setNext(node);
        node.setPrev(last);
    }

    public void remove(Task node) {
        Task prev = node.getPrev();
        Task next = node.getNext();
        if (prev != null) {
            prev.setNext(next);
        } else if (head == node) {
            head = next;
        }
        if (next != null) {
            next.setPrev(prev);
        }
        node.setNext(null);
        node.setPrev(null);
    }
}
