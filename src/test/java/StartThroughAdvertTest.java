import static org.junit.Assert.*;

import org.junit.Test;

/** Own JVM: the MIDlet starts on the advert; a key hands on to the game's start-up. */
public class StartThroughAdvertTest {
    @Test
    public void startThroughAdvert() throws Exception {
        final ExtendTorpedoMidlet m = Emu.start();
        Emu.await(5000, () -> Emu.current() == m.advSlip && m.advSlip.isShown());
        assertEquals(0, contra3.startCount);

        Emu.key(53);
        GameCanvas startUp = Emu.await(5000, () -> Emu.current() instanceof GameCanvas ? (GameCanvas) Emu.current() : null);
        Emu.await(5000, () -> m.originCanvas == startUp);
        assertEquals(1, contra3.startCount);
        assertNull("the start-up canvas is not the game canvas", m.canvas);
    }
}
