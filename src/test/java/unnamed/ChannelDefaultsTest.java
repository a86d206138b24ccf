package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChannelDefaultsTest {
    @Test
    public void defaultBufferSizeIs64() {
        // A change to the default must be made here as well.
        assertEquals(64, ChannelDefaults.DEFAULT_BUFFER_SIZE);
    }
}
