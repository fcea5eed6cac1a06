package belrinex;

/** The UI manager under its other name: the same as Display2. */
public final class UiManager extends Display2 {
    UiManager() {
    }
}
