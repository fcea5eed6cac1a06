package belrinex;

/** Left over from LoginHisDao; holds nothing. */
final class RecordFactory {
    RecordFactory(byte marker) {
    }
}
