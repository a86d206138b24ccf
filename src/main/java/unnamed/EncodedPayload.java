/*
 * A value type that compares payloads by encoding name and byte contents, not by array identity.
 */
package unnamed;

import java.util.Arrays;

// An event's payload: the name of its encoding and its bytes.
public final class EncodedPayload {
    public final String encoding;
    /**
     * The array is stored as given, so changes to it by the caller change equality and the hash.
     */
    public final byte[] bytes;

    public EncodedPayload(String encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EncodedPayload)) return false;
        EncodedPayload other = (EncodedPayload) obj;
        // encoding must be non-null: equals and hashCode call methods on it.
        return encoding.equals(other.encoding) && Arrays.equals(bytes, other.bytes);
    }

    @Override
    public int hashCode() {
        return encoding.hashCode() * 1000003 ^ Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        // Shows only the byte count, never the contents.
        return "EncodedPayload{encoding=" + encoding + ", bytes=" + bytes.length + "}";
    }
}
