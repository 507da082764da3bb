import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator in-process and headless, set up as org.microemu.app.Headless does (no-UI display
 * component, J2SE device, memory record stores), but with the system class loader, so the test
 * sees the MIDlet's own classes and resources from the classpath. The JAD holds the manifest's
 * entries; the vendor comes from the pom through surefire. One MIDlet start per JVM.
 */
final class Emu {
    static ExtendTorpedoMidlet midlet;

    /** Starts ExtendTorpedoMidlet: the emulator builds it and calls startApp. */
    static ExtendTorpedoMidlet start() throws Exception {
        String vendor = System.getProperty("midlet.vendor");
        if (vendor == null) throw new IllegalStateException("midlet.vendor not set (run through Maven)");
        File jad = File.createTempFile("contra3", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: contra3,,ExtendTorpedoMidlet\nMIDlet-Name: contra3\nMIDlet-Vendor: " + vendor
                + "\nMIDlet-Version: 1.0.0\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
        w.close();
        EmulatorContext context = new EmulatorContext() {
            DisplayComponent component = new NoUiDisplayComponent();
            InputMethod input = new J2SEInputMethod();
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Emu.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                        "--resizableDevice", "240", "320", "--propertiesjad", jad.getPath(), "ExtendTorpedoMidlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
        midlet = (ExtendTorpedoMidlet) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** A key pressed and released on the device: its event thread hands both to the current screen. */
    static void key(int code) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        access.keyPressed(code);
        access.keyReleased(code);
    }

    /**
     * Once per JVM: starts the MIDlet and, as a player does, waits for the advert to show and
     * presses a key; the start-up canvas runs its frames, then the MIDlet's init and show put up
     * the game canvas. The game loop is held back (gameThread is set first, so showGame starts
     * none): the tests play its part, calling update, keyPressed and keyReleased themselves.
     * The key waits for the advert to show, the screen that takes it.
     */
    static GameCanvas game() throws Exception {
        if (midlet == null) {
            start();
            await(5000, () -> current() == midlet.advSlip && current().isShown());
            midlet.gameThread = new Thread();
            key(53);
            await(10000, () -> midlet.canvas != null && current() == midlet.canvas && midlet.canvas.isShown());
            midlet.canvas.serviceRepaints();
        }
        return midlet.canvas;
    }

    /** A new game canvas from the MIDlet's init, on a first run (no saved progress), loaded. */
    static GameCanvas loaded() throws Exception {
        game();
        try {
            RecordStore.deleteRecordStore("contra3");
        } catch (RecordStoreNotFoundException e) {
        }
        midlet.init();
        return load(midlet.canvas);
    }

    /**
     * Runs the canvas's own states 0 to 3 (splashes, logos, loading) up to the last loading tick,
     * the one that ends loading with the vendor check. The tests then go on as that tick does,
     * through changeMode.
     */
    static GameCanvas load(GameCanvas c) {
        for (int i = 0; c.mode != 3 || c.timer < 59; i++) {
            if (i > 200) throw new AssertionError("loading did not reach its last tick");
            c.update();
        }
        return c;
    }

    /** Polls until cond gives non-null and not false, or fails after ms milliseconds. */
    static <T> T await(long ms, Callable<T> cond) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            T t = cond.call();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** A private field, static (owner a Class) or not, declared by the owner's class or above. */
    static Object get(Object owner, String name) throws Exception {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) throw e;
            }
        }
    }
}
