import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class contra3 extends MIDlet {
    Display display;
    GameCanvas canvas;
    Thread gameThread;
    public static int startCount=0;
 public void startApp(){
        // Only the first start launches the two-argument canvas; later starts show the game once
        // init has set display and canvas (before that the start-up canvas calls init and show).
        if(startCount==0){
            ( new GameCanvas(this, 0)).startThread();
            startCount=startCount+1;
        }
        else if(canvas!=null){
    showGame();
    }

    }

public void pauseApp(){
      if(canvas!=null)
          canvas.pauseGame();
    }
  public void destroyApp(boolean s){}

public void initScreen() {
    display = Display.getDisplay(this);
    canvas = new GameCanvas(this);
}
 public void showGame() {
    display.setCurrent(canvas);
// The game thread starts once; later calls only switch the screen.
if (gameThread == null) {
        gameThread = new Thread(canvas);
        gameThread.start();
    }
  }
  public void init(){
    initScreen();

}

    public void show() {
      showGame();
    }


}
