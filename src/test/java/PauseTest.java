import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The advert and the start-up paused and resumed (own JVM), as minimising and restoring the
 * emulator's window does: on the advert, then in the start-up, which the advert covers again.
 * While the display's event thread is busy, the threads that wait for a screen to show sleep;
 * the game comes up.
 */
public class PauseTest {
    @Test
    public void pauseAndResume() throws Exception {
        final List<Throwable> died = new Vector<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
        final ExtendTorpedoMidlet m = Emu.start();
        MIDletAccess access = MIDletBridge.getMIDletAccess(m);
        Emu.await(5000, () -> Emu.current() == m.advSlip && m.advSlip.isShown());
        access.pauseApp();
        access.startApp();
        assertNull("the advert is no origin screen", m.originCanvas);

        CountDownLatch busy = keyOnBusyDisplay(m);
        Emu.await(5000, () -> contra3.startCount == 1);
        assertTrue("startOriginApp sleeps while it waits", cpuMillis("ExtendTorpedoMidlet", "startOriginApp") < 100);
        assertTrue("the start-up sleeps while hidden", cpuMillis("GameCanvas", "run") < 100);
        busy.countDown();
        Emu.await(5000, () -> (Long) Emu.get(GameCanvas.class, "startStamp") > 0);

        // The advert comes back over the start-up; while the display is busy, startOriginApp
        // finds the start-up not yet shown and starts the MIDlet again, before init.
        access.pauseApp();
        access.startApp();
        Emu.await(5000, () -> Emu.current() == m.advSlip && m.advSlip.isShown());
        busy = keyOnBusyDisplay(m);
        Thread.sleep(300);
        busy.countDown();
        Emu.await(10000, () -> m.canvas != null && Emu.current() == m.canvas && m.canvas.isShown());
        assertTrue(died.toString(), died.isEmpty());
    }

    /** Presses 5 on the advert, then holds the display's event thread until the latch opens. */
    static CountDownLatch keyOnBusyDisplay(ExtendTorpedoMidlet m) {
        final CountDownLatch busy = new CountDownLatch(1);
        Emu.key(53);
        Display.getDisplay(m).callSerially(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        return busy;
    }

    /** The CPU time, in ms, that the thread in the given method spends in 300 ms. */
    static long cpuMillis(String cls, String method) throws Exception {
        Thread t = Emu.await(5000, () -> {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
                for (StackTraceElement f : e.getValue())
                    if (f.getClassName().equals(cls) && f.getMethodName().equals(method)) return e.getKey();
            return null;
        });
        long before = ManagementFactory.getThreadMXBean().getThreadCpuTime(t.getId());
        Thread.sleep(300);
        return (ManagementFactory.getThreadMXBean().getThreadCpuTime(t.getId()) - before) / 1000000;
    }
}
