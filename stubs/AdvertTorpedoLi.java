// Stand-in for the advert SDK that ExtendTorpedoMidlet wraps: one plain start screen, no adverts.
// A key hands on to the MIDlet's startOriginApp, the right soft key to destroyOriginApp and then
// ends the MIDlet, each from a thread of its own, as an advert SDK does: startOriginApp waits for
// the game's screen, which the display's event thread puts up.
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AdvertTorpedoLi extends Canvas {
    private static AdvertTorpedoLi instance;

    private final ExtendTorpedoMidlet midlet;

    private AdvertTorpedoLi(ExtendTorpedoMidlet midlet) {
        this.midlet = midlet;
    }

    public static AdvertTorpedoLi Instance(ExtendTorpedoMidlet midlet) {
        if (instance == null) {
            instance = new AdvertTorpedoLi(midlet);
        }
        return instance;
    }

    public boolean isStartScreen() {
        return true;
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    protected void keyPressed(final int keyCode) {
        new Thread() {
            public void run() {
                if (keyCode == -7) {
                    midlet.destroyOriginApp();
                    midlet.notifyDestroyed();
                } else {
                    midlet.startOriginApp();
                }
            }
        }.start();
    }
}
