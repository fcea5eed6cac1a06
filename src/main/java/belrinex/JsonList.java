package belrinex;

/** The JSON array class (EncryptedData) under the name the stored records use. */
public final class JsonList extends EncryptedData {

    public JsonList() {
    }

    public JsonList(String json) throws GameException {
        super(json);
    }
}
