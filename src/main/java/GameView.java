/*
 * Runs a number-tapping reaction game on a MIDP canvas: startGame launches a thread that ticks
 * every TIMER_PERIOD, hands the latest key to handleKey and then redraws through drawFrame.
 * keyPressed only stores a normalized code in the shared keyCode field, and the loop clears it
 * after each tick, so all state changes happen on the game thread. handleKey moves between menu,
 * play, pause, over and help modes, with the record screen drawn over them. A finished round's
 * time goes to updateScore slot 0, and drawBest reads it back.
 */
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView extends BaseCanvas {
    /**
     * Order matters: handleKey treats index 0 as start, 1 as records, 2 as help and any other
     * index as exit.
     */
    protected static final String[] menuItems = {"开始", "记录", "帮助", "退出"};
    protected static final String helpText = "屏幕中间出现 1 到 5 的数字,&按下相同的数字键算一次命中,&按错不计。命中 10 次结束,&用时越短越好。&菜单键暂停。";
    private final Random random = new Random();
    private Image icon;
    /**
     * Cleared by the menu's exit item, which ends the loop in run() and leads to exit().
     */
    protected boolean running;
    /**
     * Set on each digit press during play; drawFrame passes its negation to drawIcon.
     */
    private boolean missed;
    protected int target;
    protected int hits;
    protected int score;

    public GameView(Midlet midlet) {
        this.midlet = midlet;
        this.icon = loadImage("/icon.png");
    }

    protected void startGame() {
        this.state = MODE_MENU;
        this.running = true;
        new Thread(this).start();
    }

    public void run() {
        // Each tick that is not paused handles, clears, counts and draws. Because keyCode is
        // cleared after handling, a key acts in one tick only, and only the last key set before
        // that tick is seen.
        while (this.running) {
            if (!this.paused) {
                handleKey(keyCode);
                keyCode = 0;
                frameCount++;
                drawFrame(getGraphics());
                flushGraphics();
            }
            // The sleep also runs while paused, so a paused loop idles instead of spinning.
            try {
                Thread.sleep(TIMER_PERIOD);
            } catch (InterruptedException e) {
            }
        }
        exit();
    }

    protected void keyPressed(int key) {
        // -6 and -7 are handled as the left and right soft keys. Digits map by offset, e.g.
        // KEY_NUM3 becomes KEY_NUM_1 + 2. Other keys go through game actions, and unmapped ones
        // leave keyCode unchanged.
        if (key == -6) {
            keyCode = KEY_SOFT_LEFT;
        } else if (key == -7) {
            keyCode = KEY_SOFT_RIGHT;
        } else if (key >= KEY_NUM1 && key <= KEY_NUM5) {
            keyCode = KEY_NUM_1 + key - KEY_NUM1;
        } else {
            switch (getGameAction(key)) {
            case UP:
                keyCode = KEY_UP;
                break;
            case DOWN:
                keyCode = KEY_DOWN;
                break;
            case LEFT:
                keyCode = KEY_LEFT;
                break;
            case RIGHT:
                keyCode = KEY_RIGHT;
                break;
            case FIRE:
                keyCode = KEY_FIRE;
                break;
            }
        }
    }

    public void pause() {
        this.paused = true;
        // Only play is switched to MODE_PAUSE, and showNotify clears only paused, so play waits
        // for the left soft key after the host resumes.
        if (this.state == MODE_PLAY) {
            this.state = MODE_PAUSE;
        }
    }

    protected void showNotify() {
        this.paused = false;
    }

    private void newRound() {
        this.state = MODE_PLAY;
        this.hits = 0;
        this.missed = false;
        // Target is 1 to 5; markTime starts the clock that elapsedMillis reads at the tenth hit.
        this.target = this.random.nextInt(5) + 1;
        markTime();
    }

    private void handleKey(int key) {
        // The record screen ignores every key but the right soft key and leaves state untouched,
        // so closing it returns to the same menu.
        if (this.currentScreen == SCREEN_RECORD) {
            if (key == KEY_SOFT_RIGHT) {
                this.currentScreen = SCREEN_GAME;
            }
            return;
        }
        switch (this.state) {
        case MODE_MENU:
            if (key == KEY_UP || key == KEY_DOWN) {
                // Adding length - 1 steps backwards with wraparound: from 0, UP gives (0 + 3) % 4
                // = 3 (exit); from 3, DOWN gives 4 % 4 = 0.
                this.selected = (this.selected + (key == KEY_UP ? menuItems.length - 1 : 1)) % menuItems.length;
            } else if (key == KEY_FIRE || key == KEY_SOFT_LEFT) {
                if (this.selected == 0) {
                    newRound();
                } else if (this.selected == 1) {
                    this.currentScreen = SCREEN_RECORD;
                } else if (this.selected == 2) {
                    this.state = MODE_HELP;
                } else {
                    this.running = false;
                }
            }
            break;
        case MODE_PLAY:
            if (key == KEY_SOFT_LEFT) {
                this.state = MODE_PAUSE;
            } else if (key >= KEY_NUM_1 && key <= KEY_NUM_5) {
                // key - KEY_NUM_1 + 1 recovers the digit. A wrong digit only sets missed; it
                // neither counts nor rerolls the target. A new target may equal the old one.
                this.missed = key - KEY_NUM_1 + 1 != this.target;
                if (!this.missed) {
                    this.target = this.random.nextInt(5) + 1;
                    if (++this.hits == 10) {
                        // Milliseconds since newRound called markTime, narrowed to int.
                        this.score = (int) elapsedMillis();
                        updateScore(0, this.score);
                        this.state = MODE_OVER;
                    }
                }
            }
            break;
        case MODE_HELP:
            if (key == KEY_SOFT_RIGHT) {
                this.state = MODE_MENU;
            }
            break;
        default:
            // Reached from MODE_PAUSE and MODE_OVER. The left soft key resumes a pause but starts
            // a fresh round after a finished one. The right soft key returns to the menu from
            // either.
            if (key == KEY_SOFT_LEFT && this.state == MODE_PAUSE) {
                this.state = MODE_PLAY;
            } else if (key == KEY_SOFT_LEFT) {
                newRound();
            } else if (key == KEY_SOFT_RIGHT) {
                this.state = MODE_MENU;
            }
        }
    }

    protected void drawFrame(Graphics gc) {
        int x = this.width / 2;
        int line = this.fontLarge.getHeight();
        // The whole screen is cleared to black each frame before white text is drawn.
        gc.setClip(0, 0, this.width, this.height);
        gc.setColor(0, 0, 0);
        gc.fillRect(0, 0, this.width, this.height);
        gc.setColor(255, 255, 255);
        gc.setFont(this.fontLarge);
        // The record screen takes precedence over whatever mode is set.
        if (this.currentScreen == SCREEN_RECORD) {
            drawBoldString(gc, "记录", x, line);
            drawBest(gc, x, line * 3);
            drawSoftKeys(gc, null, backText);
            return;
        }
        switch (this.state) {
        case MODE_MENU:
            drawBoldString(gc, "数字快按", x, line);
            gc.setFont(this.fontMedium);
            for (int i = 0; i < menuItems.length; i++) {
                // Zero blue makes the selected item yellow; the others stay white.
                gc.setColor(255, 255, i == this.selected ? 0 : 255);
                gc.drawString(menuItems[i], x, line * (i + 3), Graphics.TOP | Graphics.HCENTER);
            }
            drawSoftKeys(gc, selectText, null);
            break;
        case MODE_PLAY:
            // The target digit is drawn in the large font from mid-screen; the font switch after
            // it affects only the hit counter.
            gc.drawString(String.valueOf(this.target), x, this.height / 2, Graphics.TOP | Graphics.HCENTER);
            gc.setFont(this.fontMedium);
            gc.drawString("命中 " + this.hits + " / 10", x, line, Graphics.TOP | Graphics.HCENTER);
            drawIcon(gc, this.icon, !this.missed);
            drawSoftKeys(gc, menuText, null);
            break;
        case MODE_PAUSE:
            drawBoldString(gc, "暂停", x, line);
            drawSoftKeys(gc, startText, backText);
            break;
        case MODE_OVER:
            drawBoldString(gc, "完成", x, line);
            gc.setFont(this.fontMedium);
            gc.drawString("本次用时(毫秒): " + this.score, x, line * 3, Graphics.TOP | Graphics.HCENTER);
            drawBest(gc, x, line * 4);
            drawSoftKeys(gc, startText, backText);
            break;
        case MODE_HELP:
            drawBoldString(gc, "帮助", x, line);
            gc.setFont(this.fontMedium);
            drawLines(gc, 3, line * 3, helpText);
            drawSoftKeys(gc, null, backText);
            break;
        }
    }

    /**
     * Draws the best time and its date from slot 0, one medium-font line apart.
     */
    private void drawBest(Graphics gc, int x, int y) {
        gc.setFont(this.fontMedium);
        gc.drawString("最佳用时(毫秒): " + getScore(0), x, y, Graphics.TOP | Graphics.HCENTER);
        gc.drawString(getDateText(0), x, y + this.fontMedium.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }
}
