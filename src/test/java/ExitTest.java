/*
 * Runs the title's exit entry on a real game loop and checks that the loop thread ends, gameThread
 * is cleared and the MIDlet reports itself destroyed.
 */
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Own JVM, as it ends the MIDlet: the title's exit entry ends the game loop. */
public class ExitTest {
    @Test
    public void exit() throws Exception {
        final GameCanvas c = Emu.loaded();
        final ExtendTorpedoMidlet m = Emu.midlet;
        c.changeMode(4);
        // Emu.game set gameThread so that showGame starts no loop; clearing it lets show start
        // one.
        m.gameThread = null;
        m.show();
        Thread loop = m.gameThread;
        assertTrue(loop.isAlive());
        Emu.await(10000, () -> !c.modeChanged);

        // Up from entry 0 wraps to the last entry, timer 3, which 5 then picks.
        c.keyPressed(50);
        Emu.await(10000, () -> c.timer == 3);
        c.keyReleased(50);
        c.keyPressed(53);
        loop.join(20000);

        assertFalse("the loop ended", loop.isAlive());
        assertTrue(c.running);
        assertNull(m.gameThread);
        assertTrue("notifyDestroyed", (Boolean) Emu.get(m, "destroyed"));
    }
}
