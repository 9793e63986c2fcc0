/*
 * Creates one GameView on first start, shows it and calls begin; later starts only show it again,
 * and a pause is passed to the view before the paused state is reported.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
    private GameView view;

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
        if (this.view != null) {
            this.view.pause();
            notifyPaused();
        }
    }

    protected void startApp() {
        // The null check limits begin, and so the store opening, to the first start.
        if (this.view == null) {
            this.view = new GameView(this);
            Display.getDisplay(this).setCurrent(this.view);
            this.view.begin();
        } else {
            Display.getDisplay(this).setCurrent(this.view);
        }
    }

    public void tick() {
    }
}
