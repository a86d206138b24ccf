package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class EventInternal {
    public final String transportName;
    public final Map autoMetadata;
    public final Integer code;
    public final EncodedPayload encodedPayload;
    public final long eventMillis;
    public final long uptimeMillis;

    public EventInternal(String str, Integer num, EncodedPayload encodedPayload, long j, long j2, HashMap hashMap) {
        this.transportName = str;
        this.code = num;
        this.encodedPayload = encodedPayload;
        this.eventMillis = j;
        this.uptimeMillis = j2;
        this.autoMetadata = hashMap;
    }

    public final String getStringOrEmpty(String str) {
        String str2 = (String) this.autoMetadata.get(str);
        return str2 == null ? "" : str2;
    }

    public final int getInt(String str) {
        String str2 = (String) this.autoMetadata.get(str);
        if (str2 == null) {
            return 0;
        }
        return Integer.valueOf(str2).intValue();
    }

    public final EventInternalBuilder toBuilder() {
        EventInternalBuilder builder = new EventInternalBuilder();
        String str = this.transportName;
        if (str != null) {
            builder.transportName = str;
            builder.code = this.code;
            EncodedPayload encodedPayload = this.encodedPayload;
            if (encodedPayload != null) {
                builder.encodedPayload = encodedPayload;
                builder.eventMillis = Long.valueOf(this.eventMillis);
                builder.uptimeMillis = Long.valueOf(this.uptimeMillis);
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
                Integer num = eventInternal.code;
                Integer num2 = this.code;
                if (num2 != null ? num2.equals(num) : num == null) {
                    if (this.encodedPayload.equals(eventInternal.encodedPayload)) {
                        long j = this.eventMillis;
                        long j2 = eventInternal.eventMillis;
                        if (j == j2) {
                            long j3 = this.uptimeMillis;
                            if (j3 == eventInternal.uptimeMillis && this.autoMetadata.equals(eventInternal.autoMetadata)) {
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
        int hashCode = (this.transportName.hashCode() ^ 1000003) * 1000003;
        Integer num = this.code;
        int hashCode2 = (((hashCode ^ (num == null ? 0 : num.hashCode())) * 1000003) ^ this.encodedPayload.hashCode()) * 1000003;
        long j = this.eventMillis;
        long j2 = this.uptimeMillis;
        return ((((hashCode2 ^ ((int) ((j >>> 32) ^ j))) * 1000003) ^ ((int) ((j2 >>> 32) ^ j2))) * 1000003) ^ this.autoMetadata.hashCode();
    }

    @Override
    public final String toString() {
        return "EventInternal{transportName=" + this.transportName + ", code=" + this.code + ", encodedPayload=" + this.encodedPayload + ", eventMillis=" + this.eventMillis + ", uptimeMillis=" + this.uptimeMillis + ", autoMetadata=" + this.autoMetadata + "}";
    }
}
