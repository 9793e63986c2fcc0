/*
 * Provides the shared base for a full-screen game canvas: mode, key, event and screen constants,
 * text and icon drawing helpers, a simple timer, and a score store kept in an RMS record store
 * named "score". begin opens the store and then hands control to the subclass through startGame,
 * while exit closes the store and ends the MIDlet. Each entry takes three 4-byte big-endian
 * records, read through readRecord and written through writeRecord, and both first pad the store
 * with zero records. A stored zero means unset, so the text getters show a placeholder for it.
 */
import java.util.Calendar;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class BaseCanvas extends GameCanvas implements Runnable, Constants {
    protected boolean paused = false;
    protected int state;
    protected static int frameCount;
    protected static final int MODE_INIT = 1;
    protected static final int MODE_MENU = 2;
    protected static final int MODE_PLAY = 3;
    protected static final int MODE_PAUSE = 4;
    protected static final int MODE_OVER = 5;
    protected static final int MODE_HELP = 6;
    protected static final int MODE_SETTINGS = 7;
    public static int keyCode;
    public static final int KEY_UP = 2;
    public static final int KEY_DOWN = 3;
    public static final int KEY_LEFT = 4;
    public static final int KEY_RIGHT = 5;
    public static final int KEY_FIRE = 6;
    public static final int KEY_SOFT_LEFT = 7;
    public static final int KEY_SOFT_RIGHT = 8;
    public static final int KEY_NUM_1 = 9;
    public static final int KEY_NUM_2 = 10;
    public static final int KEY_NUM_3 = 11;
    public static final int KEY_NUM_4 = 12;
    public static final int KEY_NUM_5 = 13;
    public static final int TIMER_PERIOD = 20;
    public static final int EVENT_TICK = 101;
    public static final int EVENT_DRAW = 102;
    public static final int SCREEN_LOADING = 1000;
    public static final int SCREEN_RESULT = 1001;
    public static final int SCREEN_RECORD = 1002;
    public static final int SCREEN_SETTINGS = 1003;
    public static final int SCREEN_ABOUT = 1004;
    public static final int ACTION_OK = 1005;
    public static final int ACTION_CANCEL = 1111;
    public static final int ACTION_NEXT = 2222;
    public static final int ACTION_PREV = 3333;
    public static final int SCREEN_GAME = 2000;
    public int width = 240;
    public int height = 320;
    protected final int offsetX = (this.width - this.width) / 2;
    protected final int offsetY = (this.width - this.height) / 2;
    protected final Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    protected final Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    protected final Font fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    protected MIDlet midlet;
    protected int currentScreen;
    protected int selected;
    protected int menuIndex;
    private int recordIndex;
    private byte[] buffer = new byte[4];
    private RecordStore store;
    protected static final String menuText = "菜单";
    protected static final String startText = "开始";
    protected static final String selectText = "选择";
    protected static final String backText = "返回";
    protected long startTime;

    protected abstract void drawFrame(Graphics graphics);

    public abstract void run();

    protected abstract void startGame();

    public BaseCanvas() {
        // Passing false to GameCanvas keeps the normal key event callbacks delivered, and the
        // canvas then takes the whole screen.
        super(false);
        setFullScreenMode(true);
    }

    public void begin() {
        this.currentScreen = SCREEN_GAME;
        // The store is opened before startGame, so score reads the subclass makes there find it.
        openStore();
        startGame();
    }

    public void exit() {
        // The store is closed before notifyDestroyed, and midlet must already be assigned because
        // it is dereferenced here.
        closeStore();
        this.midlet.notifyDestroyed();
    }

    protected Image loadImage(String name) {
        Image image = null;
        // On failure this logs the name and returns null; on success it repaints and blocks in
        // serviceRepaints until that paint has finished.
        try {
            image = Image.createImage(name);
        } catch (Exception e) {
            System.out.println("EEEE " + name);
            return null;
        }
        repaint();
        serviceRepaints();
        return image;
    }

    protected void drawIcon(Graphics gc, Image img, boolean isLeft) {
        // The clip is the top-right iconSize-wide slot, one pixel taller than the icon, and it is
        // reset to the full screen afterwards so later drawing is not cut.
        clipTo(gc, this.width - iconSize, 1, iconSize, iconSize + 1);
        gc.drawImage(img, isLeft ? this.width - iconSize : this.width - iconSize - iconSize, 1, Graphics.TOP | Graphics.LEFT);
        gc.setClip(0, 0, this.width, this.height);
    }

    // Draws text split into lines at each '&', 14 pixels apart.
    protected void drawLines(Graphics gc, int x, int y, String text) {
        int index;
        int start = 0;
        gc.setClip(0, 0, this.width, this.height);
        do {
            index = text.indexOf("&", start);
            // When no '&' remains, the length runs to the end of the text; for "ab&cd" this draws
            // "ab" at y, then "cd" at y + 14, and text with no '&' draws one line.
            gc.drawSubstring(text, start, index == -1 ? text.length() - start : index - start, x, y, Graphics.TOP | Graphics.LEFT);
            start = index + 1;
            y += 14;
        } while (index != -1);
    }

    protected void clipTo(Graphics gc, int x, int y, int w, int h) {
        gc.setClip(x, y, w, h);
    }

    protected void drawBoldString(Graphics gc, String str, int x, int y) {
        // Drawing the same text twice, one pixel apart, thickens the strokes, and x is the
        // horizontal centre.
        gc.drawString(str, x, y, Graphics.TOP | Graphics.HCENTER);
        gc.drawString(str, x + 1, y, Graphics.TOP | Graphics.HCENTER);
    }

    protected String loadText(int key, String text) {
        return null;
    }

    protected String getBestText(int key) {
        // Reads field 1 of the entry, and zero comes back as the placeholder text.
        return formatValue(key, 1);
    }

    protected String getScore(int key) {
        // Reads field 2, the field that updateScore keeps.
        return formatValue(key, 2);
    }

    // The date is packed as year << 9 | month << 5 | day.
    protected String getDateText(int key) {
        int date = readRecord(key, 3);
        // Zero means no date was stored, and it yields a single space.
        if (date == 0) {
            return " ";
        }
        // Month takes 4 bits and day 5 bits, so month 12 and day 31 give low bits 12 * 32 + 31 =
        // 415, and shifting right by 9 leaves the year.
        return (date >> 9) + "/" + ((date >> 5) & 15) + "/" + (date & 31);
    }

    protected void updateScore(int index, int score) {
        int best = readRecord(index, 2);
        // A nonzero score is stored only when the slot is empty or the new score is lower, so
        // lower scores count as better, and the date is stamped in the same step.
        if (score != 0 && (best > score || best == 0)) {
            writeRecord(index, 2, score);
            Calendar today = Calendar.getInstance();
            // Calendar months count from zero, hence the + 1.
            writeRecord(index, 3, (today.get(Calendar.YEAR) << 9) | ((today.get(Calendar.MONTH) + 1) << 5) | today.get(Calendar.DAY_OF_MONTH));
        }
    }

    // Each entry occupies three consecutive records: record * 3 + field.
    protected int readRecord(int record, int field) {
        try {
            ensureRecords(record);
            // Record IDs start at 1, so entry 1 with fields 1 to 3 maps to IDs 4, 5 and 6; any
            // store error returns 0, the same as an unset value.
            return readInt(this.store.getRecord((record * 3) + field));
        } catch (RecordStoreNotFoundException e) {
            return 0;
        } catch (RecordStoreException e2) {
            return 0;
        }
    }

    protected void writeRecord(int record, int field, int value) {
        try {
            // ensureRecords writes zero into the shared buffer, so it has to run before writeInt
            // fills that buffer with the value.
            ensureRecords(record);
            writeInt(this.buffer, value);
            // Store errors are swallowed, so a failed write leaves the previous value in place.
            this.store.setRecord((record * 3) + field, this.buffer, 0, this.buffer.length);
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e2) {
        }
    }

    private boolean openStore() {
        try {
            // Passing true creates the store if it is absent, and ensureRecords(1) then pads it so
            // entry 1's records exist.
            this.store = RecordStore.openRecordStore("score", true);
            ensureRecords(1);
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e2) {
        }
        // Returns whether a store was obtained, and begin ignores the result.
        if (this.store != null) {
            return true;
        }
        return false;
    }

    private void closeStore() {
        try {
            if (this.store != null) {
                this.store.closeRecordStore();
            }
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e2) {
        }
    }

    // Appends zero-filled records until the entry's records exist.
    private void ensureRecords(int record) {
        try {
            int count = this.store.getNumRecords();
            // Padding happens only when fewer than record * 3 + 3 records exist, and each added
            // record holds the 4-byte encoding of zero.
            if (count < (record * 3) + 3) {
                writeInt(this.buffer, 0);
                for (int i = count; i <= (record * 3) + 3; i++) {
                    this.store.addRecord(this.buffer, 0, this.buffer.length);
                }
            }
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e2) {
        }
    }

    private String formatValue(int recordIndex, int field) {
        this.recordIndex = recordIndex;
        int value = readRecord(recordIndex, field);
        // Zero counts as no value and returns the fixed placeholder string instead of "0".
        if (value == 0) {
            return "无";
        }
        return String.valueOf(value);
    }

    private int readInt(byte[] data) {
        // Big-endian: bytes 0, 0, 1, 44 give 256 + 44 = 300, and masking with 255 stops each byte
        // from sign-extending.
        return ((data[0] & 255) << 24) | ((data[1] & 255) << 16) | ((data[2] & 255) << 8) | (data[3] & 255);
    }

    private void writeInt(byte[] data, int value) {
        // Inverse of readInt, most significant byte first; -1 becomes four bytes of 255 and reads
        // back as -1.
        data[0] = (byte) ((value >> 24) & 255);
        data[1] = (byte) ((value >> 16) & 255);
        data[2] = (byte) ((value >> 8) & 255);
        data[3] = (byte) (value & 255);
    }

    public void drawSoftKeys(Graphics gc, String left, String right) {
        // The clip is reset so an earlier clip cannot cut the labels, which sit 3 pixels in from
        // the bottom corners; a null label skips that side.
        gc.setClip(0, 0, this.width, this.height);
        gc.setColor(255, 255, 255);
        gc.setFont(this.fontSmall);
        if (left != null) {
            gc.drawString(left, 3, this.height - 3, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            gc.drawString(right, this.width - 3, this.height - 3, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    protected long elapsedMillis() {
        // Measured from the last markTime; before any call startTime is 0, and the result is the
        // raw clock.
        return System.currentTimeMillis() - this.startTime;
    }

    protected void markTime() {
        this.startTime = System.currentTimeMillis();
    }
}
