/*
 * Shows an advert screen before the game that contra3 runs. startApp records the first game screen
 * it sees in originCanvas, then makes the advert current when advSlip reports a start screen.
 * Otherwise it passes control to the parent. startOriginApp later switches back to that recorded
 * screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ExtendTorpedoMidlet extends contra3 {
    AdvertTorpedoLi advSlip = AdvertTorpedoLi.Instance(this);
    /**
     * Captured while the MIDlet is built, so it may still be null.
     */
    Displayable originCanvas = Display.getDisplay(this).getCurrent();
    public void destroyApp(boolean destroy){
        super.destroyApp(destroy);
    }
    public void pauseApp(){
        super.pauseApp();
    }
    public void startApp() {
        Displayable drawScreen =  Display.getDisplay(this).getCurrent();
        // If the advert itself was recorded, the parent resumes directly.
        if(originCanvas == advSlip){
            super.startApp();
            return;
        }

        // Keep only the first non-null screen seen other than the advert, so startOriginApp can
        // return to it after the advert.
        if(drawScreen!=null && drawScreen!=advSlip && originCanvas==null)
            originCanvas = drawScreen;

        if(advSlip.isStartScreen()){
            Display.getDisplay(this).setCurrent(advSlip);
        }else{
            super.startApp();
        }
    }
    public void startOriginApp(){
        // With no screen recorded, the parent is started to create one.
        if(originCanvas==null){
            super.startApp();
            originCanvas = Display.getDisplay(this).getCurrent();
            // Wait until the game's own screen replaces the advert screen
            while(originCanvas==advSlip) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                originCanvas = Display.getDisplay(this).getCurrent();
            }
        }

            Display.getDisplay(this).setCurrent(originCanvas);

            // If setCurrent did not bring the screen up, the parent is started again.
            if(! originCanvas.isShown())
                super.startApp();
    }
    public void destroyOriginApp(){
        destroyApp(true);
    }

}
