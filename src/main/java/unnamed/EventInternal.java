/*
 * Immutable value holding one event: a transport name, an optional integer code, an encoded
 * payload, two timestamps and a metadata map. The metadata getters parse stored strings, and
 * toBuilder copies everything into a fresh EventInternalBuilder. equals, hashCode and toString
 * cover all six fields.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class EventInternal {
    public final String transportName;
    /**
     * Metadata values are read as Strings, so a value of another type makes either getter throw
     * ClassCastException.
     */
    public final Map autoMetadata;
    public final Integer code;
    public final EncodedPayload encodedPayload;
    public final long eventMillis;
    public final long uptimeMillis;

    public EventInternal(String transportName, Integer code, EncodedPayload encodedPayload, long eventMillis, long uptimeMillis, HashMap autoMetadata) {
        this.transportName = transportName;
        this.code = code;
        this.encodedPayload = encodedPayload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.autoMetadata = autoMetadata;
    }

    public final String getStringOrEmpty(String key) {
        String value = (String) this.autoMetadata.get(key);
        return value == null ? "" : value;
    }

    /**
     * A missing key gives 0. A present value that is not a decimal integer throws
     * NumberFormatException; for example, "12" gives 12.
     */
    public final int getInt(String key) {
        String value = (String) this.autoMetadata.get(key);
        if (value == null) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    /**
     * A null transportName or encodedPayload is reported through Errors.reportNull, and null is
     * returned if that call returns. The metadata is copied, so edits on the builder do not change
     * this event.
     */
    public final EventInternalBuilder toBuilder() {
        EventInternalBuilder builder = new EventInternalBuilder();
        if (this.transportName != null) {
            builder.transportName = this.transportName;
            builder.code = this.code;
            if (this.encodedPayload != null) {
                builder.encodedPayload = this.encodedPayload;
                builder.eventMillis = this.eventMillis;
                builder.uptimeMillis = this.uptimeMillis;
                builder.autoMetadata = new HashMap(this.autoMetadata);
                return builder;
            }
            Errors.reportNull("Null encodedPayload");
            return null;
        }
        Errors.reportNull("Null transportName");
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof EventInternal) {
            EventInternal eventInternal = (EventInternal) obj;
            if (this.transportName.equals(eventInternal.transportName)) {
                // code may be null, so it is compared null-safely; transportName and
                // encodedPayload are dereferenced directly.
                if (this.code != null ? this.code.equals(eventInternal.code) : eventInternal.code == null) {
                    if (this.encodedPayload.equals(eventInternal.encodedPayload)) {
                        if (this.eventMillis == eventInternal.eventMillis) {
                            if (this.uptimeMillis == eventInternal.uptimeMillis && this.autoMetadata.equals(eventInternal.autoMetadata)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field's hash is XORed into the running value, which is then multiplied by 1000003.
        // code adds 0 when it is null, which keeps the result consistent with equals.
        int hashCode = (this.transportName.hashCode() ^ 1000003) * 1000003;
        hashCode = (((hashCode ^ (this.code == null ? 0 : this.code.hashCode())) * 1000003) ^ this.encodedPayload.hashCode()) * 1000003;
        return ((((hashCode ^ Long.hashCode(this.eventMillis)) * 1000003) ^ Long.hashCode(this.uptimeMillis)) * 1000003) ^ this.autoMetadata.hashCode();
    }

    @Override
    public final String toString() {
        return "EventInternal{transportName=" + this.transportName + ", code=" + this.code + ", encodedPayload=" + this.encodedPayload + ", eventMillis=" + this.eventMillis + ", uptimeMillis=" + this.uptimeMillis + ", autoMetadata=" + this.autoMetadata + "}";
    }
}
