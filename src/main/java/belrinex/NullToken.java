/*
 * Placeholder that prints as "null" and equals both null and itself.
 */
package belrinex;

final class NullToken {
    private NullToken() {
    }

    public final boolean equals(Object obj) {
        return obj == null || obj == this;
    }

    public final String toString() {
        return "null";
    }

    NullToken(byte marker) {
        this();
    }
}
