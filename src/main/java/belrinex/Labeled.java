package belrinex;

/**
 * Interface for components with labels.
 */
public interface Labeled {
    /**
     * Returns this component's label text.
     */
    String getLabel();
}
