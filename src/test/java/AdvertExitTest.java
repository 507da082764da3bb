import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Own JVM, as it ends the MIDlet: the right soft key on the advert ends the MIDlet. */
public class AdvertExitTest {
    @Test
    public void advertExit() throws Exception {
        final ExtendTorpedoMidlet m = Emu.start();
        Emu.await(5000, () -> Emu.current() == m.advSlip && m.advSlip.isShown());

        Emu.key(-7);
        Emu.await(5000, () -> (Boolean) Emu.get(m, "destroyed"));
        Emu.await(5000, () -> MIDletBridge.getCurrentMIDlet() != m);
        assertEquals("the game never started", 0, contra3.startCount);
    }
}
