import static org.junit.Assert.*;

import org.junit.Test;

/** Own JVM: the start-up canvas, its frames, then init and show. */
public class StartUpTest {
    @Test
    public void startUp() throws Exception {
        final ExtendTorpedoMidlet m = Emu.start();
        Emu.await(5000, () -> Emu.current() == m.advSlip && m.advSlip.isShown());
        Emu.key(53);
        GameCanvas startUp = Emu.await(5000, () -> Emu.current() instanceof GameCanvas ? (GameCanvas) Emu.current() : null);

        // The table decrypted: 20 values and an image (their contents are the program's own).
        Object[] values = (Object[]) Emu.get(GameCanvas.class, "encryptedStrings");
        assertEquals(20, values.length);
        for (Object v : values) assertNotNull(v);
        assertNotNull(Emu.get(startUp, "splashImage"));

        Emu.await(10000, () -> m.canvas != null && Emu.current() == m.canvas && m.canvas.isShown());
        assertNotSame(startUp, m.canvas);
        assertEquals("32 frames of 64 ms", 2048L, Emu.get(GameCanvas.class, "startStamp"));
        assertEquals("paint decodes one value a frame", 20, Emu.get(startUp, "decodeCount"));
        assertTrue((Integer) Emu.get(GameCanvas.class, "instanceCount") >= 1);
        assertNotNull("show starts the game loop", m.gameThread);
    }
}
