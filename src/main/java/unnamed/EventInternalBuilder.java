package unnamed;

import java.util.Map;

/**
 * A mutable holder for an event's fields. Boxed types leave unset values null.
 */
public final class EventInternalBuilder {
    public String transportName;
    public Integer code;
    public EncodedPayload encodedPayload;
    public Long eventMillis;
    public Long uptimeMillis;
    public Map autoMetadata;
}
