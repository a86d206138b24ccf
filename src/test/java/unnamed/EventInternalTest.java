package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;

import org.junit.Test;

public class EventInternalTest {
    @Test
    public void toBuilderKeepsEveryField() {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("net-type", "1");
        EncodedPayload payload = new EncodedPayload("proto", new byte[]{1, 2});
        EventInternal event = new EventInternal("fcm", 7, payload, 10L, 20L, metadata);

        EventInternalBuilder builder = event.toBuilder();

        assertEquals("fcm", builder.transportName);
        assertEquals(Integer.valueOf(7), builder.code);
        // A fresh array is used, so payload equality must compare the bytes, not the references.
        assertEquals(new EncodedPayload("proto", new byte[]{1, 2}), builder.encodedPayload);
        assertEquals(Long.valueOf(10L), builder.eventMillis);
        assertEquals(Long.valueOf(20L), builder.uptimeMillis);
        assertEquals(metadata, builder.autoMetadata);
        // Metadata is stored as strings, so "1" is parsed to 1.
        assertEquals(1, event.getInt("net-type"));
    }

    @Test
    public void nullPayloadIsRefused() {
        // The constructor accepts a null payload and a null code, and only toBuilder refuses the
        // payload.
        EventInternal event = new EventInternal("fcm", null, null, 0L, 0L, new HashMap());
        assertEquals("Null encodedPayload", assertThrows(NullPointerException.class, event::toBuilder).getMessage());
    }
}
