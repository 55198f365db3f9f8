import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet creates the game canvas once, shows it and starts its thread. After the quit item
 * the canvas's thread calls destroyApp, which ends the MIDlet.
 */
public class WorldSoccerPuzzle2006
extends MIDlet {
    private PuzzleCanvas canvas;

    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new PuzzleCanvas(this);
            this.canvas.initGame();
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.startThread();
        }
    }

    protected void pauseApp() {
        this.canvas.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }
}
