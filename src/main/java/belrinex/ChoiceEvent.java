package belrinex;

/** The choice of a list item (action argument "this"): its index is the item's "value" (a type or way id). */
public final class ChoiceEvent {
    private final int index;

    ChoiceEvent(Widget item) {
        int value = -1;
        try {
            value = Integer.parseInt((String) item.getAttribute("value"));
        } catch (RuntimeException e) {
            // no id on the item: -1
        }
        index = value;
    }

    public int getIndex() {
        return index;
    }
}
