// Stand-in for protobuf-lite's ByteString as shaded into AndroidX DataStore (outside code).
package androidx.datastore.preferences.protobuf;

public final class ByteString {
    private final byte[] bytes;

    public ByteString(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public int size() {
        return bytes.length;
    }

    /** The byte at index i. */
    public byte b(int i) {
        return bytes[i];
    }
}
