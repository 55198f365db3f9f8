import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test helper: runs the real MIDlet in MicroEmulator's Headless (memory record store) and drives
 * it through the host's key events, each held until the frame that reads it has ended. Fields are
 * read and, to arrange a case, set by reflection; the waits return once the frame that set the
 * value has ended.
 */
final class Game {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;
    static final int BACK = -7;
    /** Centre of column 0 and row 0, and the pitch between pieces. */
    static final int LEFT_X = 34;
    static final int TOP_Y = 26;
    static final int PITCH = 34;

    PuzzleCanvas canvas;

    static Game start() {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "WorldSoccerPuzzle2006"});
        return new Game().attach();
    }

    /** Starts the MIDlet again in the same emulator, so the memory record store stays. */
    Game restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return this.attach();
    }

    private Game attach() {
        this.canvas = (PuzzleCanvas) read(MIDletBridge.getCurrentMIDlet(), "canvas");
        if (this.canvas == null) {
            fail("the MIDlet holds no canvas");
        }
        return this;
    }

    /**
     * Holds the key while three frames begin: the first may have begun before the press, the
     * second reads the key, and the third begins once that frame has ended.
     */
    void press(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        this.frames(3);
        display.keyReleased(key);
    }

    /**
     * Waits until frameCount has gone up the given number of times (setState's reset to 0 is not
     * counted), while the game's thread runs and a frame comes at least every 15 seconds.
     */
    void frames(int count) {
        Thread thread = (Thread) this.get("thread");
        long end = System.currentTimeMillis() + 15000;
        int last = this.i("frameCount");
        while (count > 0 && thread.isAlive() && System.currentTimeMillis() < end) {
            sleep(1);
            int now = this.i("frameCount");
            if (now > last) {
                --count;
                end = System.currentTimeMillis() + 15000;
            }
            last = now;
        }
    }

    void press(int key, int times) {
        for (int i = 0; i < times; ++i) {
            this.press(key);
        }
    }

    Object get(String name) {
        return read(this.canvas, name);
    }

    int i(String name) {
        return ((Integer) this.get(name)).intValue();
    }

    boolean b(String name) {
        return ((Boolean) this.get(name)).booleanValue();
    }

    int[] ints(String name) {
        return (int[]) this.get(name);
    }

    void set(String name, Object value) {
        try {
            field(this.canvas.getClass(), name).set(this.canvas, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    void waitFor(String name, int value) {
        long end = System.currentTimeMillis() + 15000;
        while (this.i(name) != value) {
            if (System.currentTimeMillis() > end) {
                assertEquals(name, value, this.i(name));
            }
            sleep(10);
        }
        this.frames(1);
    }

    void waitFor(String name, boolean value) {
        long end = System.currentTimeMillis() + 15000;
        while (this.b(name) != value) {
            if (System.currentTimeMillis() > end) {
                assertEquals(name, Boolean.valueOf(value), this.get(name));
            }
            sleep(10);
        }
        this.frames(1);
    }

    void waitAbove(String name, int value) {
        long end = System.currentTimeMillis() + 15000;
        while (this.i(name) <= value) {
            if (System.currentTimeMillis() > end) {
                fail(name + " stayed at " + this.i(name));
            }
            sleep(5);
        }
        this.frames(1);
    }

    /** Waits until the field leaves the given value and the frame that changed it has ended. */
    int waitChange(String name, int value) {
        long end = System.currentTimeMillis() + 15000;
        while (this.i(name) == value) {
            if (System.currentTimeMillis() > end) {
                fail(name + " stayed " + value);
            }
            sleep(2);
        }
        this.frames(1);
        return this.i(name);
    }

    /** First start: English, no music, then the main menu after the splash. */
    void toMenu() {
        if (this.i("state") == 13) {
            this.press(DOWN);
            this.press(SELECT);
        }
        this.waitFor("state", 30);
        this.press(DOWN);
        this.press(SELECT);
        this.waitFor("state", 2);
    }

    /** A first start, on to level 1 of the first set. */
    static Game startLevel() {
        Game game = start();
        game.toMenu();
        game.newGame(1);
        return game;
    }

    /** From the main menu with no paused game: the options screen. */
    void options() {
        this.press(DOWN, 2);
        this.press(SELECT);
        this.waitFor("state", 5);
    }

    /** From the main menu with no paused game: new game with the given set (1..3), until the board rests. */
    void newGame(int set) {
        this.press(SELECT);
        this.waitFor("state", 8);
        this.press(RIGHT, set - 1);
        this.press(SELECT);
        this.waitFor("state", 1);
        this.waitIdle();
    }

    void waitIdle() {
        this.waitFor("readyTimer", 0);
        this.waitFor("started", 1);
        this.waitFor("boardIdle", true);
    }

    /** The right soft key pauses only on an idle frame, so it is pressed again until it does. */
    void pause() {
        for (int i = 0; i < 5 && this.i("state") == 1; ++i) {
            this.waitIdle();
            this.press(BACK);
        }
        this.waitFor("state", 2);
    }

    /** Item 1 of the paused menu; the board rests again once resumed. */
    void resume() {
        this.press(SELECT);
        this.waitFor("state", 1);
        this.waitIdle();
    }

    /** From the main menu (the paused one too): the last item, which ends the MIDlet. */
    void quit() {
        this.press(DOWN, 4);
        this.press(SELECT);
        Thread thread = (Thread) this.get("thread");
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The slot of the resting piece at column col (0..5) and row (0..6). */
    int slot(int col, int row) {
        int[] type = this.ints("tileType");
        int[] x = this.ints("tileX");
        int[] y = this.ints("tileY");
        for (int i = 0; i < type.length; ++i) {
            if (type[i] > -1 && x[i] == LEFT_X + PITCH * col && y[i] == TOP_Y + PITCH * row) {
                return i;
            }
        }
        fail("no piece at column " + col + ", row " + row);
        return -1;
    }

    int type(int col, int row) {
        return this.ints("tileType")[this.slot(col, row)];
    }

    /** The types of the resting pieces, column by column. */
    int[] board() {
        int[] types = new int[42];
        for (int col = 0; col < 6; ++col) {
            for (int row = 0; row < 7; ++row) {
                types[col * 7 + row] = this.type(col, row);
            }
        }
        return types;
    }

    /**
     * Each cell holds its piece again, or a treasure chest (14): on any frame of play a resting
     * piece may turn into one.
     */
    void assertBoard(int[] before) {
        int[] now = this.board();
        for (int i = 0; i < before.length; ++i) {
            assertTrue("cell " + i, now[i] == before[i] || now[i] == 14);
        }
    }

    /**
     * While paused: a board without lines (kinds 0..5) with the given pieces on top, each given
     * as column, row, type; a full time bar, and 50 pieces still to remove, so that no case ends
     * the level. No resting piece turns into a treasure chest while the case runs: one in a line
     * breaks it, and one that is pressed clears the board, fills the time or starts the joker.
     */
    void arrange(int[][] pieces) {
        int[] type = this.ints("tileType");
        for (int col = 0; col < 6; ++col) {
            for (int row = 0; row < 7; ++row) {
                type[this.slot(col, row)] = (col + 2 * row) % 6;
            }
        }
        for (int i = 0; i < pieces.length; ++i) {
            type[this.slot(pieces[i][0], pieces[i][1])] = pieces[i][2];
        }
        this.set("timeLeft", Integer.valueOf(600));
        this.set("tilesLeft", Integer.valueOf(50));
        this.set("random", new NoChest());
    }

    /** The game's chance, less the draw that is a multiple of 22000: a piece turning into a chest. */
    private static final class NoChest extends Random {
        public int nextInt() {
            int value = super.nextInt();
            return value % 22000 == 0 ? value + 1 : value;
        }
    }

    /** Moves the hand to a piece and presses select there. */
    void pick(int col, int row) {
        int dx = (LEFT_X + PITCH * col - this.i("cursorX")) / PITCH;
        int dy = (TOP_Y + PITCH * row - this.i("cursorY")) / PITCH;
        this.press(dx < 0 ? LEFT : RIGHT, Math.abs(dx));
        this.press(dy < 0 ? UP : DOWN, Math.abs(dy));
        this.press(SELECT);
    }

    static byte[] record() {
        try {
            RecordStore store = RecordStore.openRecordStore("meins", false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            return record;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object read(Object owner, String name) {
        try {
            return field(owner.getClass(), name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
