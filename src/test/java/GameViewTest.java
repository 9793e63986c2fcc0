/*
 * Drives GameView end to end inside a headless MicroEmulator: each test boots the MIDlet on a 240
 * by 320 device, takes the canvas from the display, sends keys through keyPressed and reads the
 * view's fields. Because the view acts on keys only on its timer thread, press waits until each
 * key is consumed, and waitFor polls tick by tick. After each test the game loop is stopped, and
 * the test waits for the MIDlet context to go away.
 */
import java.time.LocalDate;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

public class GameViewTest {
    private MIDlet midlet;
    private GameView view;

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition condition) throws InterruptedException {
        // Polls for up to 250 ticks, then asserts once more so that a timeout fails the test.
        for (int i = 0; i < 250 && !condition.holds(); i++) {
            Thread.sleep(BaseCanvas.TIMER_PERIOD);
        }
        assertTrue(condition.holds());
    }

    @Before
    public void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Midlet"});
        this.midlet = MIDletBridge.getCurrentMIDlet();
        // The view is fetched only once the display has a current screen.
        waitFor(() -> Display.getDisplay(this.midlet).getCurrent() != null);
        this.view = (GameView) Display.getDisplay(this.midlet).getCurrent();
    }

    @After
    public void stop() throws Exception {
        this.view.running = false;
        // Waiting for the context to clear means the emulator has finished before the next test
        // boots another.
        waitFor(() -> MIDletBridge.getMIDletContext(this.midlet) == null);
    }

    void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            this.view.keyPressed(key);
            // keyCode returns to 0 only after run() has handled the key, so the following asserts
            // see its effect.
            waitFor(() -> BaseCanvas.keyCode == 0);
        }
    }

    int action(int gameAction) {
        // Maps a game action to a device key code, which keyPressed turns back into an action
        // through getGameAction.
        return this.view.getKeyCode(gameAction);
    }

    @Test
    public void startsInTheMenuAndDrawsFrames() throws Exception {
        int frames = BaseCanvas.frameCount;
        waitFor(() -> BaseCanvas.frameCount > frames + 2);
        assertEquals(BaseCanvas.MODE_MENU, this.view.state);
        assertEquals(BaseCanvas.SCREEN_GAME, this.view.currentScreen);
    }

    @Test
    public void playsARoundToTheResult() throws Exception {
        press(action(Canvas.FIRE));
        assertEquals(BaseCanvas.MODE_PLAY, this.view.state);
        // target % 5 always picks a different digit: target 5 gives KEY_NUM1 and target 1 gives
        // KEY_NUM2, so hits stay 0.
        press(Canvas.KEY_NUM1 + this.view.target % 5);
        assertEquals(0, this.view.hits);
        for (int i = 0; i < 10; i++) {
            // The target is read again on every press because each hit rerolls it.
            press(Canvas.KEY_NUM1 + this.view.target - 1);
        }
        assertEquals(10, this.view.hits);
        assertEquals(BaseCanvas.MODE_OVER, this.view.state);
        assertEquals(String.valueOf(this.view.score), this.view.getScore(0));
    }

    @Test
    public void keepsTheFastestNonZeroScoreWithTodaysDate() throws Exception {
        // A zero time leaves no record, shown as 无; a later, slower 900 does not replace 700.
        this.view.updateScore(0, 0);
        assertEquals("无", this.view.getScore(0));
        this.view.updateScore(0, 700);
        this.view.updateScore(0, 900);
        assertEquals("700", this.view.getScore(0));
        LocalDate today = LocalDate.now();
        // The date text is year/month/day without zero padding.
        assertEquals(today.getYear() + "/" + today.getMonthValue() + "/" + today.getDayOfMonth(), this.view.getDateText(0));
    }

    @Test
    public void reachesRecordsAndHelpAndGoesBack() throws Exception {
        // DOWN selects the records item (index 1), and -6, the left soft key, opens it.
        press(action(Canvas.DOWN), -6);
        assertEquals(BaseCanvas.SCREEN_RECORD, this.view.currentScreen);
        // Going back keeps the menu selection at 1, so one DOWN reaches help.
        press(-7, action(Canvas.DOWN), action(Canvas.FIRE));
        assertEquals(BaseCanvas.SCREEN_GAME, this.view.currentScreen);
        assertEquals(BaseCanvas.MODE_HELP, this.view.state);
        press(-7);
        assertEquals(BaseCanvas.MODE_MENU, this.view.state);
    }

    @Test
    public void pausesWithTheHostAndGoesOn() throws Exception {
        press(action(Canvas.FIRE));
        MIDletBridge.getMIDletAccess(this.midlet).pauseApp();
        assertEquals(BaseCanvas.MODE_PAUSE, this.view.state);
        // Waits out any tick already in progress before sampling frameCount, then expects no new
        // frames while paused.
        Thread.sleep(BaseCanvas.TIMER_PERIOD * 3);
        int frames = BaseCanvas.frameCount;
        Thread.sleep(BaseCanvas.TIMER_PERIOD * 5);
        assertEquals(frames, BaseCanvas.frameCount);
        MIDletBridge.getMIDletAccess(this.midlet).startApp();
        waitFor(() -> BaseCanvas.frameCount > frames + 2);
        // Host resume does not restart play; the left soft key leaves MODE_PAUSE.
        press(-6);
        assertEquals(BaseCanvas.MODE_PLAY, this.view.state);
    }

    @Test
    public void exitsFromTheMenu() throws Exception {
        // UP from the first item wraps to exit, and FIRE stops the loop; the MIDlet context going
        // away shows that exit ran.
        press(action(Canvas.UP));
        this.view.keyPressed(action(Canvas.FIRE));
        waitFor(() -> MIDletBridge.getMIDletContext(this.midlet) == null);
    }
}
