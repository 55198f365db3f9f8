/*
 * Runs a falling-tile match-three game on a full-screen canvas, together with its menus, options,
 * help pages, highscore tables and a single save slot. initGame() allocates every array and loads
 * the texts, font, images and random table, so it has to run before the frame thread that
 * startThread() begins. That thread loops in run(): it turns the last key stored by keyPressed
 * into per-frame flags, then either advances the board (state 1) or calls updateMenu() for the
 * other numbered screens, repaints synchronously and sleeps. The board lives in parallel arrays
 * indexed by tile slot, with neighbour links rebuilt from exact grid coordinates by
 * updateNeighbours(); popups and explosions use their own slot arrays. setState() resets the
 * shared menu fields on each screen change, and syncRecordStore() loads or rewrites one 600-byte
 * record holding settings, scores, names and the saved game.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so one object is both the canvas and the body of the frame thread; run() on
 * that thread and paint() share every field below, and run() waits for each paint through
 * serviceRepaints().
 */
final class PuzzleCanvas
extends FullCanvas
implements Runnable {
    private Thread thread;
    /**
     * Owning MIDlet: its class is used to open the language and help files, and run() calls its
     * destroyApp once quitRequested ends the loop.
     */
    private WorldSoccerPuzzle2006 midlet;
    /**
     * Upper bound for timeLeft in frames. A clock extra refills to it, each matched tile adds 10
     * frames up to it, and the time bar shows 60 * timeLeft / maxTime pixels.
     */
    private int maxTime = 600;
    /**
     * True when the advert image loaded; startLevel then gives levels from 2 onward 40 extra ready
     * frames, which paint fills with that image.
     */
    private boolean hasAdvert;
    /**
     * 1 only in a frame in which a key code was seen; in state 2 it ends the one-line prompt of
     * introMode 1.
     */
    private int keyHeld;
    /**
     * Raised by select in state 12 and by the -7 key whenever boardIdle is true; menu screens
     * treat it as leave or confirm, and setState clears it.
     */
    private int backPressed;
    /**
     * Place 1 to 3 just reached in the current difficulty's table, or 99 when none; state 12 uses
     * rankPlace - 1 to pick the name being edited.
     */
    private int rankPlace;
    /**
     * Ordinary tiles still to clear on this level; it starts at level * 5 + 20 and the level ends
     * once it is 0 or below.
     */
    private int tilesLeft;
    /**
     * Frames to wait after a matching frame before gravity and refill run again; each matching
     * frame sets it to 5.
     */
    private int settleDelay;
    /**
     * The saved* fields mirror the save area of the record: syncRecordStore(1) loads them,
     * quitting from a paused game fills them from the board, and a savedLevel of 0 means there is
     * no save to load.
     */
    private int savedTilesLeft;
    /**
     * Logical screen size fixed to 240 by 320 in the constructor; all layout numbers below assume
     * it.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * 1 shows only a prompt line in state 2 until any key is seen; initGame sets 2, the normal
     * menu.
     */
    private int introMode;
    /**
     * Select flag for the current frame, set from the select keys only in states 1 and 8; setState
     * and the board code clear it once it is used.
     */
    private int selectPressed;
    private int savedDifficulty;
    private int savedLevel;
    private int savedTime;
    private int savedScore;
    /**
     * Base y for the rows of the current screen; paint reassigns it before each use.
     */
    private int menuTop;
    /**
     * Highlighted row; up and down move it in every state above 1, and updateMenu clamps it to the
     * rows of each screen.
     */
    private int menuIndex;
    /**
     * Number of ordinary tile kinds in play, 6 to 10; random kinds are drawn in 0 to tileKinds -
     * 1.
     */
    private int tileKinds;
    /**
     * Countdown of 17 frames after the board is cleared; selections are dropped while it runs and
     * at 0 the next level starts with the score kept.
     */
    private int bonusTimer;
    /**
     * Milliseconds slept after each frame.
     */
    private int frameDelay;
    /**
     * Frames since the last setState or level start; it paces the move check every 50 frames,
     * refill on even frames and the blinking START label.
     */
    private int frameCount;
    /**
     * Hand cursor position in the same centre coordinates as tileX and tileY; -40 and -10 park it
     * off the board.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Frames left of the joker effect; while above 0 any selected tile is removed outright and no
     * swap can begin.
     */
    private int jokerTimer;
    private int centerX;
    /**
     * Meaning depends on the state: help page 1 to 9 in state 4, highscore table 0 to 2 in state
     * 11, difficulty 1 to 3 in state 12.
     */
    private int page;
    /**
     * 1 to 3, the tile set chosen in state 8; it also selects row difficulty - 1 of the highscore
     * tables.
     */
    private int difficulty;
    /**
     * Frames of play left; run() lowers it by one per frame down to -10, and reaching 0 outside
     * the bonus ends the game.
     */
    private int timeLeft;
    /**
     * Counted per paint of the splash screen; after 30 paints the title music starts and the menu
     * opens.
     */
    private int splashTicks;
    private int splashPhase;
    private int score;
    /**
     * Number of matching frames since the last selection; each further cascade adds 10 points per
     * tile, up to 60.
     */
    private int combo;
    /**
     * Ends the run() loop, after which the MIDlet is destroyed.
     */
    private boolean quitRequested;
    private boolean gameOver;
    private boolean levelFinished;
    private boolean optionFlag;
    private boolean backgroundEnabled;
    /**
     * True while a paused game can be resumed: hideNotify sets it and startLevel clears it; it
     * adds the resume row to the state 2 menu and the heading line above the logo.
     */
    private boolean gameRunning;
    /**
     * Menu screens are drawn only when this is true; paint clears it after drawing, so anything
     * that changes a menu must set it.
     */
    private boolean redraw;
    private boolean musicEnabled;
    private boolean frameFlag;
    /**
     * True only when nothing on the board moves; pausing through hideNotify and -7 acting as back
     * both depend on it, and updateMenu sets it for every menu.
     */
    private boolean boardIdle;
    private Image lineImage;
    private Image backgroundImage;
    private Image advertImage;
    private Image logoImage;
    private Image handImage;
    private Image splashImage;
    private Image menuArrowImage;
    private Image cursorImage;
    private Image timeBarImage;
    private Image readyImage;
    private Image gameOverImage;
    private Image greatImage;
    /**
     * Indexed by tile type 0 to 9; tileLitImages holds the lit version shown while tileBlink is
     * non-zero.
     */
    private Image[] tileImages;
    private Image[] tileLitImages;
    private Image[] explosionImages;
    /**
     * Index type - 10 draws the extras of types 10 to 14: bomb, clock, go, joker and treasure
     * chest images in that order.
     */
    private Image[] extraImages;
    /**
     * Frames the status line under the board stays visible.
     */
    private int messageTimer;
    /**
     * Frames the no-save notice stays on the menu after choosing load without a save.
     */
    private int noSaveTimer;
    /**
     * 0 while none has been chosen, -1 selects the DE text and help files, 1 the EN files; stored
     * as 0, 10 or 11 in record byte 3.
     */
    private int language;
    private String message;
    /**
     * Current screen: 1 play, 2 main or pause menu, 4 help, 5 options, 8 tile-set choice, 9 info,
     * 10 splash, 11 highscores, 12 name entry, 13 language choice, 30 music choice.
     */
    private int state;
    private int level;
    /**
     * Letter 0 to 7 being edited in state 12.
     */
    private int editPosition;
    /**
     * Which arrow was pressed last, 1 for left and 2 for right; paint highlights that arrow.
     */
    private int arrowSide;
    /**
     * menuIndex latched when select is pressed in a menu; updateMenu acts on it and resets it to 0
     * at the end of every pass.
     */
    private int chosenItem;
    /**
     * Tile set 1 to 3 picked in state 8 and passed to startLevel as the difficulty; setState
     * resets it to 1.
     */
    private int tileSet;
    /**
     * 0 until the board first settles after a level start or resume; swap animation and match
     * detection run only once it is 1.
     */
    private int started;
    /**
     * Frames of the ready overlay before play starts; while above 20 the advert image is shown
     * instead.
     */
    private int readyTimer;
    /**
     * Direction flags for the current frame, 1 when that direction's key was pressed.
     */
    private short keyUp = 0;
    private short keyDown = 0;
    private short keyRight = 0;
    private short keyLeft = 0;
    /**
     * One grid step is tileSize + gap = 34 px. Tile x is a cell centre: column c sits at 34c +
     * halfTile + boardLeft = 34c + 34, so 34 to 204.
     */
    private int tileSize = 32;
    private int halfTile = 16;
    private int columns = 6;
    /**
     * Tiles at rest sit at y = 230 - 34k, rows 26 to 230, because tiles are placed 297 px above y
     * = 34j + 17 and fall 34 px per frame until the bottom row at 230.
     */
    private int rows = 7;
    private int gap = 2;
    private int boardLeft = 18;
    private int boardTop = 17;
    /**
     * Centre coordinates of each tile slot.
     */
    private int[] tileX;
    private int[] tileY;
    /**
     * -1 marks a free slot; 0 to 9 are ordinary kinds and 10 to 14 the extras. Every board loop
     * skips slots with a negative type.
     */
    private int[] tileType;
    private int[] tileSpare;
    /**
     * 1 while the tile still has room below it; falling tiles take no part in matches or the move
     * check.
     */
    private int[] tileFalling;
    /**
     * Marks tiles that belong to a line of three found in the current frame.
     */
    private int[] tileMatched;
    /**
     * Per-step movement of -1, 0 or 1 px on each axis for the two tiles of a swap or revert.
     */
    private int[] tileDx;
    private int[] tileDy;
    /**
     * Column 0 to 5 whose columnFill count includes this tile; a swap exchanges it between the two
     * tiles.
     */
    private int[] tileColumn;
    /**
     * Frames left showing the lit image; the gravity pass lowers it once per frame.
     */
    private int[] tileBlink;
    private int[] savedX;
    private int[] savedY;
    private int[] savedType;
    private int[] savedColumn;
    /**
     * For each slot, eight neighbour slots indexed by the dir constants below, -1 where there is
     * none; updateNeighbours rebuilds them from exact positions.
     */
    private int[][] neighbours;
    /**
     * Positions and blink counters of the preview tiles in state 8; a blink of -1 hides that
     * entry.
     */
    private int[] previewX;
    private int[] previewY;
    private int[] previewBlink;
    /**
     * 0 when idle, otherwise 1 to 35 while a swap that made no match moves back.
     */
    private int revertStep;
    /**
     * Size of every per-tile array; slots are handed out from 1 upward.
     */
    private int maxTiles = 100;
    private int nextTile = 0;
    private Random random;
    private Random seedRandom;
    private Random extraRandom;
    /**
     * Filled from /rand.dat by loadRandomTable and read only through nextRandom.
     */
    private int[] randomTable;
    /**
     * Position of the last entry read in randomTable.
     */
    private int randomIndex = 0;
    private int maxExplosions = 100;
    private int[] explosionX;
    private int[] explosionY;
    /**
     * Image 0 to 5 currently shown, or -1 when the slot is free.
     */
    private int[] explosionFrame;
    private int[] explosionSpare;
    private int nextExplosion;
    private int[] popupX;
    private int[] popupY;
    /**
     * Frames left for the popup, counting down from 5; -1 marks the slot free.
     */
    private int[] popupTimer;
    private String[] popupText;
    private int maxPopups = 100;
    private int nextPopup;
    private int maxSparks = 10;
    private int[] sparkX;
    private int[] sparkY;
    private int[] sparkFrame;
    private int[] sparkKind;
    private int[] sparkDx;
    private int[] sparkDy;
    /**
     * Entries of the language file in file order; the game refers to them by fixed index.
     */
    private String[] texts;
    /**
     * Help lines, shown 13 per help page.
     */
    private String[] helpLines;
    private MusicPlayer music;
    /**
     * Names indexed [difficulty - 1][rank][letter], eight letters each, a space for an empty
     * letter.
     */
    private char[][][] highscoreNames;
    /**
     * Scores indexed [difficulty - 1][rank], rank 0 being the best.
     */
    private int[][] highscores;
    /**
     * Joined names for the highscore view, rebuilt by setState(11).
     */
    private String[][] highscoreLabels;
    /**
     * Slot under the cursor at the last select; during a swap it is the second tile.
     */
    private int selectedTile;
    /**
     * Slot of the first pick of a swap, or -1 when none.
     */
    private int firstTile;
    /**
     * 0 while tiles fall, 1 while waiting for a first pick, 2 while waiting for the second; run()
     * recomputes it every frame.
     */
    private int selectState;
    /**
     * 0 when idle, 1 to 35 while the swap moves one pixel per step, 999 once the tiles have traded
     * places and await the match check.
     */
    private int swapStep;
    // neighbour slots in the neighbours table
    private int dirUp = 0;
    private int dirDown = 1;
    private int dirLeft = 2;
    private int dirRight = 3;
    private int dirUpLeft = 4;
    private int dirUpRight = 5;
    private int dirDownLeft = 6;
    private int dirDownRight = 7;
    /**
     * Letters per highscore name; each takes one byte in the record.
     */
    private int nameLength = 8;
    /**
     * Live tiles counted per column, including tiles still falling; refill adds one to any column
     * below rows.
     */
    private int[] columnFill;
    /**
     * Static font strips loaded once by loadFont; drawGlyphs picks one by colour.
     */
    private static Image fontLight;
    private static Image fontDark;
    /**
     * Height in px of one glyph cell, used as the clip height.
     */
    private static int fontHeight = 9;
    /**
     * Per glyph: [0] its x offset in the font strip, [1] its width; read from /font.dat.
     */
    private static int[][] glyphs;
    /**
     * Static key code written by keyPressed and keyReleased and zeroed by run() after each frame
     * reads it.
     */
    private static int keyCode = 0;

    /**
     * Fixes the screen at 240 by 320 with its centre at 120 and creates the music player; nothing
     * is loaded until initGame().
     */
    public PuzzleCanvas(WorldSoccerPuzzle2006 midlet) {
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.centerX = 120;
        this.music = new MusicPlayer();
        this.midlet = midlet;
    }

    /**
     * Goes through hideNotify, so an outside pause opens the menu only under the same conditions.
     */
    public final void pauseGame() {
        this.hideNotify();
    }

    /**
     * The host calls this when the canvas leaves the screen; pauseGame() calls it for the host's
     * pauseApp and the -7 key. Only in play, with the board idle, it opens the paused menu.
     */
    protected final void hideNotify() {
        // A game is only paused while nothing on the board moves; gameRunning then marks it as
        // resumable, which brings back menu row 1.
        if (!this.gameOver && this.state == 1 && this.boardIdle) {
            this.gameRunning = true;
            this.setState(2);
            this.redraw = true;
        }
    }

    /**
     * Reads 999 bytes into slots 0 to 998, each cast to byte so values above 127 come out
     * negative; an IOException leaves the remaining slots as they were.
     */
    private void loadRandomTable(String path) {
        DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(path));
        try {
            for (int i = 0; i < 999; ++i) {
                this.randomTable[i] = (byte)dataInputStream.read();
            }
            dataInputStream.close();
        }
        catch (IOException exception) {
            return;
        }
        System.gc();
    }

    /**
     * Appends ".png" to the resource name and returns null when the image cannot be created.
     */
    private static Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(new StringBuffer().append(name).append(".png").toString());
        }
        catch (IOException exception) {
            // a missing image stays null
        }
        return image;
    }

    /**
     * Loads every image once; icon1 to icon10 and their "a" versions go to index 0 to 9 so that a
     * tile's type is its image index.
     */
    private void loadImages(int variant) {
        System.gc();
        this.greatImage = PuzzleCanvas.loadImage("/great");
        this.gameOverImage = PuzzleCanvas.loadImage("/gameover");
        this.readyImage = PuzzleCanvas.loadImage("/ready");
        this.lineImage = PuzzleCanvas.loadImage("/line");
        this.cursorImage = PuzzleCanvas.loadImage("/cursor");
        this.timeBarImage = PuzzleCanvas.loadImage("/zeit");
        this.menuArrowImage = PuzzleCanvas.loadImage("/menu_arrow");
        this.splashImage = PuzzleCanvas.loadImage("/gamgo");
        this.logoImage = PuzzleCanvas.loadImage("/logo");
        this.handImage = PuzzleCanvas.loadImage("/hand");
        this.backgroundImage = PuzzleCanvas.loadImage("/background");
        this.tileImages = new Image[10];
        this.tileLitImages = new Image[10];
        for (int i = 1; i < 11; ++i) {
            this.tileImages[i - 1] = PuzzleCanvas.loadImage(new StringBuffer().append("/icon").append(i).toString());
            this.tileLitImages[i - 1] = PuzzleCanvas.loadImage(new StringBuffer().append("/icon").append(i).append("a").toString());
        }
        this.extraImages = new Image[5];
        this.extraImages[0] = PuzzleCanvas.loadImage("/extra_bomb");
        this.extraImages[1] = PuzzleCanvas.loadImage("/extra_clock");
        this.extraImages[2] = PuzzleCanvas.loadImage("/extra_go");
        this.extraImages[3] = PuzzleCanvas.loadImage("/extra_joker");
        this.extraImages[4] = PuzzleCanvas.loadImage("/extra_treasurechest");
        this.explosionImages = new Image[6];
        for (int i = 1; i < 7; ++i) {
            this.explosionImages[i - 1] = PuzzleCanvas.loadImage(new StringBuffer().append("/explo").append(i).toString());
        }
        // The advert screen is only used when its image loaded.
        this.hasAdvert = true;
        this.advertImage = PuzzleCanvas.loadImage("/werbung");
        if (this.advertImage == null) {
            this.hasAdvert = false;
        }
        System.gc();
    }

    /**
     * Loads both font strips and the glyph table; failures are swallowed, so a partial table is
     * possible.
     */
    private void loadFont() {
        try {
            fontLight = Image.createImage("/font2.png");
            fontDark = Image.createImage("/font1.png");
        }
        catch (Exception exception) {
            // fonts stay unset
        }
        try {
            InputStream inputStream = this.getClass().getResourceAsStream("/font.dat");
            // The first token of font.dat is skipped, the second gives the glyph count, then one
            // token per glyph follows.
            PuzzleCanvas.readToken(inputStream);
            // The count sizes glyphs, so every index glyphIndex can return must be below it.
            int count = Integer.parseInt(PuzzleCanvas.readToken(inputStream));
            glyphs = new int[count][2];
            for (int i = 0; i < count; ++i) {
                String line = PuzzleCanvas.readToken(inputStream);
                int length = line.length();
                int field = 0;
                int column = 0;
                int end;
                // each line: name,offset,width,
                for (int start = 0; start < length; start = end + 1) {
                    // Every field must end with a comma: an indexOf of -1 would make substring
                    // throw and end the load through the catch.
                    end = line.indexOf(",", start);
                    String part = line.substring(start, end);
                    // Field 0, the name, is skipped; the next two fields fill offset and width. A
                    // line with a third number would overrun the two-entry row and end the load.
                    if (field > 0) {
                        glyphs[i][column++] = Integer.parseInt(part);
                    }
                    ++field;
                }
            }
            inputStream.close();
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Saves the clip and restores it at the end, because drawGlyphs narrows it to each glyph cell.
     * align 0 starts at x, align 1 ends at x, align 3 centres on x.
     */
    private void drawString(Graphics graphics, String text, int x, int y, int align, int color) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipHeight = graphics.getClipHeight();
        int clipWidth = graphics.getClipWidth();
        // For centring, width is summed as glyph width - 1 per character, the advance drawGlyphs
        // uses, with 4 for characters without a glyph. Example: three glyphs 7 px wide give 18, so
        // x moves left by 9.
        if (align == 3) {
            int width = 0;
            for (int i = 0; i < text.length(); ++i) {
                int glyph = PuzzleCanvas.glyphIndex(text.charAt(i));
                int glyphWidth;
                if (glyph != -1) {
                    glyphWidth = glyphs[glyph][1];
                } else {
                    glyphWidth = 5;
                }
                width += glyphWidth - 1;
            }
            x -= width / 2;
            align = 0;
            this.drawGlyphs(graphics, text, 0, x, y, color);
        }
        if (align == 0) {
            this.drawGlyphs(graphics, text, align, x, y, color);
        }
        if (align == 1) {
            this.drawGlyphs(graphics, text, align, x, y, color);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Each glyph is a slice of one font strip. The clip is set to the glyph's cell and the strip
     * is drawn shifted left by the glyph's offset. color 1 uses font2.png; any other value uses
     * font1.png.
     */
    private void drawGlyphs(Graphics graphics, String text, int align, int x, int y, int color) {
        // align 0 walks left to right, advancing width - 1 so neighbouring glyphs share one
        // column; align 1 walks right to left, moving x before each draw so the text ends at the
        // given x. Other align values draw nothing.
        switch (align) {
            case 0: {
                for (int i = 0; i < text.length(); ++i) {
                    int glyph = PuzzleCanvas.glyphIndex(text.charAt(i));
                    if (glyph == -1) {
                        // A character without a glyph, such as a space, leaves a 3 px gap.
                        x += 3;
                        continue;
                    }
                    int offset = glyphs[glyph][0];
                    int width = glyphs[glyph][1];
                    graphics.setClip(x, y, width, fontHeight);
                    if (color == 1) {
                        graphics.drawImage(fontLight, x - offset, y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(fontDark, x - offset, y, Graphics.TOP | Graphics.LEFT);
                    }
                    x += width - 1;
                }
                return;
            }
            case 1: {
                for (int i = text.length() - 1; i > -1; --i) {
                    int glyph = PuzzleCanvas.glyphIndex(text.charAt(i));
                    if (glyph == -1) {
                        // Without a glyph the right-aligned walk moves 4 px.
                        x -= 4;
                        continue;
                    }
                    int offset = glyphs[glyph][0];
                    int width = glyphs[glyph][1];
                    x -= width - 1;
                    graphics.setClip(x, y, width, fontHeight);
                    if (color == 1) {
                        graphics.drawImage(fontLight, x - offset, y, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(fontDark, x - offset, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps '0' to '9' to 0 to 9, 'A' to 'Z' to 10 to 35, ',' 36, '.' 37, '!' 38, ':' 39, '(' and
     * ')' to their own codes 40 and 41, '<' 42, '>' 43, lowercase 'c' 44 and '@' 45. Every other
     * character, spaces and other lowercase letters included, gives -1.
     */
    private static int glyphIndex(int c) {
        int index = -1;
        switch (c) {
            case '!': {
                index = 38;
                break;
            }
            case '(': {
                index = c;
                break;
            }
            case ')': {
                index = c;
                break;
            }
            case ',': {
                index = 36;
                break;
            }
            case '.': {
                index = 37;
                break;
            }
            case ':': {
                index = 39;
                break;
            }
            case '<': {
                index = 42;
                break;
            }
            case '>': {
                index = 43;
                break;
            }
            case '@': {
                index = 45;
                break;
            }
            case 'c': {
                index = 44;
                break;
            }
            default:
                break;
        }
        if (c >= '0' && c <= '9') {
            index = c - '0';
        } else if (c >= 'A' && c <= 'Z') {
            index = c - 'A' + 10;
        }
        return index;
    }

    /**
     * Frees a slot: type -1 makes the add methods reuse it and every board loop skip it.
     * columnFill and tilesLeft are left alone, so callers adjust them.
     */
    private void clearTile(int n) {
        // Negative slots are ignored, so a -1 neighbour link can be passed straight in.
        if (n > -1) {
            this.tileBlink[n] = 0;
            this.tileType[n] = -1;
            this.tileSpare[n] = 0;
            this.tileX[n] = 0;
            this.tileY[n] = 0;
            this.tileFalling[n] = 0;
            this.tileDx[n] = 0;
            this.tileDy[n] = 0;
            this.tileMatched[n] = 0;
            this.tileColumn[n] = -1;
            this.neighbours[n][this.dirUp] = -1;
            this.neighbours[n][this.dirDown] = -1;
            this.neighbours[n][this.dirLeft] = -1;
            this.neighbours[n][this.dirRight] = -1;
            this.neighbours[n][this.dirUpLeft] = -1;
            this.neighbours[n][this.dirUpRight] = -1;
            this.neighbours[n][this.dirDownLeft] = -1;
            this.neighbours[n][this.dirDownRight] = -1;
        }
    }

    /**
     * Shows a line under the board for 16 frames.
     */
    private void showMessage(String message) {
        this.messageTimer = 16;
        this.message = message;
    }

    /**
     * A timer of -1 marks the popup slot free.
     */
    private void clearPopup(int n) {
        this.popupX[n] = 0;
        this.popupY[n] = 0;
        this.popupTimer[n] = -1;
        this.popupText[n] = "";
    }

    /**
     * A frame of -1 marks the explosion slot free.
     */
    private void clearExplosion(int n) {
        this.explosionFrame[n] = -1;
        this.explosionSpare[n] = -1;
        this.explosionX[n] = 0;
        this.explosionY[n] = 0;
    }

    private void clearSpark(int n) {
        if (n > -1) {
            this.sparkFrame[n] = -1;
            this.sparkKind[n] = -1;
            this.sparkX[n] = 0;
            this.sparkY[n] = 0;
            this.sparkDx[n] = 0;
            this.sparkDy[n] = 0;
        }
    }

    /**
     * Reads one entry ending in ';', one byte per char, so only single-byte characters come
     * through unchanged; the two characters after each ';' are skipped to reach the next entry.
     */
    private static String readToken(InputStream inputStream) {
        String result = "";
        String token = "";
        try {
            char c;
            do {
                if ((c = (char)inputStream.read()) != ';') {
                    token = new StringBuffer().append(token).append(c).toString();
                }
            } while (c != ';');
            // result is set only after the ';' is reached, so an exception before it returns an
            // empty string.
            result = token;
            inputStream.read();
            inputStream.read();
        }
        catch (Exception exception) {
            // returns what was read so far
        }
        return result;
    }

    /**
     * Fills texts[0] to texts[50] from the language file in the same ';' format as readToken; -1
     * picks langDE.txt and any other value, 0 included, langEN.txt. A failure leaves the remaining
     * entries as they were.
     */
    private void loadTexts(int language) {
        String path;
        if (language == -1) {
            path = "/langDE.txt";
        } else {
            path = "/langEN.txt";
        }
        try {
            InputStream inputStream = this.midlet.getClass().getResourceAsStream(path);
            for (int i = 0; i < 51; ++i) {
                String line = "";
                char c;
                do {
                    if ((c = (char)inputStream.read()) != ';') {
                        line = new StringBuffer().append(line).append(c).toString();
                    }
                } while (c != ';');
                this.texts[i] = line;
                inputStream.read();
                inputStream.read();
            }
            inputStream.close();
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * The order matters: arrays first, then syncRecordStore(1), which fills highscoreNames,
     * highscores and the saved arrays allocated here and sets language before loadTexts picks a
     * file.
     */
    public final void initGame() {
        this.noSaveTimer = 0;
        this.messageTimer = 0;
        this.backPressed = 0;
        this.texts = new String[52];
        this.helpLines = new String[130];
        this.highscoreNames = new char[3][3][this.nameLength];
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                for (int k = 0; k < this.nameLength; ++k) {
                    this.highscoreNames[i][j][k] = ' ';
                }
            }
        }
        this.highscores = new int[3][3];
        this.highscoreLabels = new String[3][3];
        this.gameRunning = false;
        this.random = new Random();
        // Start offset into the random table: nextInt() / (MAX_VALUE / 400) lies in -400 to 400,
        // so adding 400 gives 0 to 800; the clamps keep it inside the table.
        this.randomIndex = this.random.nextInt() / (Integer.MAX_VALUE / 400) + 400;
        if (this.randomIndex < 0) {
            this.randomIndex = 0;
        }
        if (this.randomIndex > 999) {
            this.randomIndex = 999;
        }
        this.redraw = false;
        this.randomTable = new int[1000];
        this.columnFill = new int[17];
        this.previewX = new int[10];
        this.previewY = new int[10];
        this.previewBlink = new int[10];
        this.tileX = new int[this.maxTiles];
        this.tileY = new int[this.maxTiles];
        this.tileType = new int[this.maxTiles];
        this.tileSpare = new int[this.maxTiles];
        this.tileFalling = new int[this.maxTiles];
        this.tileMatched = new int[this.maxTiles];
        this.tileDx = new int[this.maxTiles];
        this.tileDy = new int[this.maxTiles];
        this.tileColumn = new int[this.maxTiles];
        this.tileBlink = new int[this.maxTiles];
        this.neighbours = new int[this.maxTiles][8];
        // Each slot starts free with type -1 and no neighbour links.
        for (int i = 0; i < this.maxTiles; ++i) {
            this.clearTile(i);
        }
        this.savedX = new int[this.maxTiles];
        this.savedY = new int[this.maxTiles];
        this.savedType = new int[this.maxTiles];
        this.savedColumn = new int[this.maxTiles];
        this.popupX = new int[this.maxPopups];
        this.popupY = new int[this.maxPopups];
        this.popupTimer = new int[this.maxPopups];
        this.popupText = new String[this.maxPopups];
        for (int i = 0; i < this.maxPopups; ++i) {
            this.clearPopup(i);
        }
        this.explosionX = new int[this.maxExplosions];
        this.explosionY = new int[this.maxExplosions];
        this.explosionFrame = new int[this.maxExplosions];
        this.explosionSpare = new int[this.maxExplosions];
        for (int i = 0; i < this.maxExplosions; ++i) {
            this.clearExplosion(i);
        }
        this.sparkX = new int[this.maxSparks];
        this.sparkY = new int[this.maxSparks];
        this.sparkDx = new int[this.maxSparks];
        this.sparkFrame = new int[this.maxSparks];
        this.sparkKind = new int[this.maxSparks];
        this.sparkDy = new int[this.maxSparks];
        for (int i = 0; i < this.maxSparks; ++i) {
            this.clearSpark(i);
        }
        this.frameDelay = 30;
        this.frameCount = 0;
        this.quitRequested = false;
        this.selectPressed = 0;
        this.musicEnabled = true;
        this.savedDifficulty = 0;
        this.backgroundEnabled = true;
        // Settings, scores, names and the save load before loadTexts, since language from record
        // byte 3 chooses the text file.
        this.syncRecordStore(1);
        this.loadTexts(this.language);
        this.seedRandom = new Random();
        for (int i = 0; i < 11; ++i) {
            this.seedRandom.nextLong();
        }
        this.loadFont();
        this.loadImages(0);
        this.loadRandomTable("/rand.dat");
        this.extraRandom = new Random();
        for (int i = 0; i < 13; ++i) {
            this.extraRandom.nextLong();
        }
        // Skips the one-line prompt and shows the normal menu layout.
        this.introMode = 2;
        // language 0 means none is stored yet, so the language choice (13) comes first; otherwise
        // the music choice (30) opens directly.
        if (this.language == 0) {
            this.setState(13);
            return;
        }
        this.setState(30);
    }

    /*
     * Record layout: flags at 0-3, highscores at 4-30 (three 7-bit digits each),
     * names from 31, saved game from 150, then six bytes per saved tile.
     */
    private void syncRecordStore(int mode) {
        RecordStore store = null;
        try {
            try {
                // Opening without create fails when the store does not exist; the catch then
                // creates it and adds one record, which becomes record 1 read and written below.
                store = RecordStore.openRecordStore("meins", false);
            }
            catch (Exception exception) {
                System.out.println("Fehler beim RecordStore-\u00d6ffnen.");
                System.out.println("neues RecordStore angelegt");
                store = RecordStore.openRecordStore("meins", true);
                // Defaults: flags 0 to 2 set to 1, language 0 (not yet chosen), zero scores, names
                // of spaces (byte 32) and an empty save whose level 0 reads back as no save.
                byte[] defaults = new byte[600];
                defaults[0] = 1;
                defaults[1] = 1;
                defaults[2] = 1;
                defaults[3] = 0;
                for (int i = 4; i < 31; ++i) {
                    defaults[i] = 0;
                }
                int pos = 31;
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        for (int k = 0; k < this.nameLength; ++k) {
                            defaults[pos] = 32;
                            ++pos;
                        }
                    }
                }
                pos = 150;
                defaults[pos++] = 0;
                defaults[pos++] = 0;
                defaults[pos++] = 0;
                defaults[pos++] = 0;
                defaults[pos++] = 0;
                defaults[pos++] = 0;
                defaults[pos++] = 0;
                defaults[pos++] = 0;
                defaults[pos++] = 0;
                for (int i = 0; i < this.columns * this.rows; ++i) {
                    defaults[pos++] = 0;
                    defaults[pos++] = 0;
                    defaults[pos++] = 0;
                    defaults[pos++] = 0;
                    defaults[pos++] = 0;
                    defaults[pos++] = 0;
                }
                store.addRecord(defaults, 0, defaults.length);
            }
            // Mode 1 loads the record into fields. Any other mode overwrites record 1 with a
            // freshly built 600-byte image of the current settings, scores, names and saved game.
            if (mode == 1) {
                byte[] record = store.getRecord(1);
                if (record[0] == 0) {
                    this.optionFlag = false;
                } else {
                    this.optionFlag = true;
                }
                if (record[1] == 0) {
                    this.musicEnabled = false;
                } else {
                    this.musicEnabled = true;
                }
                if (record[2] == 0) {
                    this.backgroundEnabled = false;
                } else {
                    this.backgroundEnabled = true;
                }
                // Any other value in byte 3 leaves language unchanged.
                if (record[3] == 0) {
                    this.language = 0;
                }
                if (record[3] == 10) {
                    this.language = -1;
                }
                if (record[3] == 11) {
                    this.language = 1;
                }
                // Each score is three 7-bit digits times 10. Example: bytes 0, 9 and 82 give (0 <<
                // 14) + (9 << 7) + 82 = 1234, so the score is 12340.
                this.highscores[0][0] = ((record[4] << 7 << 7) + (record[5] << 7) + record[6]) * 10;
                this.highscores[0][1] = ((record[7] << 7 << 7) + (record[8] << 7) + record[9]) * 10;
                this.highscores[0][2] = ((record[10] << 7 << 7) + (record[11] << 7) + record[12]) * 10;
                this.highscores[1][0] = ((record[13] << 7 << 7) + (record[14] << 7) + record[15]) * 10;
                this.highscores[1][1] = ((record[16] << 7 << 7) + (record[17] << 7) + record[18]) * 10;
                this.highscores[1][2] = ((record[19] << 7 << 7) + (record[20] << 7) + record[21]) * 10;
                this.highscores[2][0] = ((record[22] << 7 << 7) + (record[23] << 7) + record[24]) * 10;
                this.highscores[2][1] = ((record[25] << 7 << 7) + (record[26] << 7) + record[27]) * 10;
                this.highscores[2][2] = ((record[28] << 7 << 7) + (record[29] << 7) + record[30]) * 10;
                int namePos = 31;
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        for (int k = 0; k < this.nameLength; ++k) {
                            this.highscoreNames[i][j][k] = (char)record[namePos];
                            ++namePos;
                        }
                    }
                }
                int pos = 150;
                // Saved game header: difficulty, level, time as two 7-bit digits, score as three,
                // tiles left as two; then six bytes per piece.
                this.savedDifficulty = record[pos++];
                this.savedLevel = record[pos++];
                this.savedTime = (record[pos++] << 7) + record[pos++];
                this.savedScore = ((record[pos++] << 7 << 7) + (record[pos++] << 7) + record[pos++]) * 10;
                this.savedTilesLeft = (record[pos++] << 7) + record[pos++];
                for (int i = 0; i < this.columns * this.rows; ++i) {
                    // Coordinates are two 7-bit digits: x = 204 is stored as 1 and 76 and read
                    // back as (1 << 7) + 76 = 204.
                    this.savedX[i] = (record[pos++] << 7) + record[pos++];
                    this.savedY[i] = (record[pos++] << 7) + record[pos++];
                    this.savedType[i] = record[pos++];
                    this.savedColumn[i] = record[pos++];
                }
            } else {
                // Bytes not written below stay 0.
                byte[] data = new byte[600];
                if (this.optionFlag) {
                    data[0] = 1;
                } else {
                    data[0] = 0;
                }
                if (this.musicEnabled) {
                    data[1] = 1;
                } else {
                    data[1] = 0;
                }
                if (this.backgroundEnabled) {
                    data[2] = 1;
                } else {
                    data[2] = 0;
                }
                // language 0 writes nothing, leaving byte 3 at 0, so the next start asks for the
                // language again.
                if (this.language == -1) {
                    data[3] = 10;
                }
                if (this.language == 1) {
                    data[3] = 11;
                }
                // Mirrors the reader: score 12340 becomes 1234, then 1234 / 128 / 128 = 0, 1234 /
                // 128 % 128 = 9 and 1234 % 128 = 82. Dividing by 10 drops the last digit; all
                // points in this game come in steps of 10.
                data[4] = (byte)(this.highscores[0][0] / 10 / 128 / 128);
                data[5] = (byte)(this.highscores[0][0] / 10 / 128 % 128);
                data[6] = (byte)(this.highscores[0][0] / 10 % 128);
                data[7] = (byte)(this.highscores[0][1] / 10 / 128 / 128);
                data[8] = (byte)(this.highscores[0][1] / 10 / 128 % 128);
                data[9] = (byte)(this.highscores[0][1] / 10 % 128);
                data[10] = (byte)(this.highscores[0][2] / 10 / 128 / 128);
                data[11] = (byte)(this.highscores[0][2] / 10 / 128 % 128);
                data[12] = (byte)(this.highscores[0][2] / 10 % 128);
                data[13] = (byte)(this.highscores[1][0] / 10 / 128 / 128);
                data[14] = (byte)(this.highscores[1][0] / 10 / 128 % 128);
                data[15] = (byte)(this.highscores[1][0] / 10 % 128);
                data[16] = (byte)(this.highscores[1][1] / 10 / 128 / 128);
                data[17] = (byte)(this.highscores[1][1] / 10 / 128 % 128);
                data[18] = (byte)(this.highscores[1][1] / 10 % 128);
                data[19] = (byte)(this.highscores[1][2] / 10 / 128 / 128);
                data[20] = (byte)(this.highscores[1][2] / 10 / 128 % 128);
                data[21] = (byte)(this.highscores[1][2] / 10 % 128);
                data[22] = (byte)(this.highscores[2][0] / 10 / 128 / 128);
                data[23] = (byte)(this.highscores[2][0] / 10 / 128 % 128);
                data[24] = (byte)(this.highscores[2][0] / 10 % 128);
                data[25] = (byte)(this.highscores[2][1] / 10 / 128 / 128);
                data[26] = (byte)(this.highscores[2][1] / 10 / 128 % 128);
                data[27] = (byte)(this.highscores[2][1] / 10 % 128);
                data[28] = (byte)(this.highscores[2][2] / 10 / 128 / 128);
                data[29] = (byte)(this.highscores[2][2] / 10 / 128 % 128);
                data[30] = (byte)(this.highscores[2][2] / 10 % 128);
                int namePos = 31;
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        for (int k = 0; k < this.nameLength; ++k) {
                            data[namePos] = (byte)this.highscoreNames[i][j][k];
                            ++namePos;
                        }
                    }
                }
                int pos = 150;
                data[pos++] = (byte)this.savedDifficulty;
                data[pos++] = (byte)this.savedLevel;
                // Time 600 is written as 600 / 128 = 4 and 600 % 128 = 88.
                data[pos++] = (byte)(this.savedTime / 128);
                data[pos++] = (byte)(this.savedTime % 128);
                data[pos++] = (byte)(this.savedScore / 10 / 128 / 128);
                data[pos++] = (byte)(this.savedScore / 10 / 128 % 128);
                data[pos++] = (byte)(this.savedScore / 10 % 128);
                data[pos++] = (byte)(this.savedTilesLeft / 128);
                data[pos++] = (byte)(this.savedTilesLeft % 128);
                // The saved pieces are written, not the live board, so a write without a paused
                // game keeps them. The read side expects exactly columns * rows = 42 of them.
                for (int i = 0; i < this.columns * this.rows; ++i) {
                    data[pos++] = (byte)(this.savedX[i] / 128);
                    data[pos++] = (byte)(this.savedX[i] % 128);
                    data[pos++] = (byte)(this.savedY[i] / 128);
                    data[pos++] = (byte)(this.savedY[i] % 128);
                    data[pos++] = (byte)this.savedType[i];
                    data[pos++] = (byte)this.savedColumn[i];
                }
                // Overwrites record 1 as a whole.
                store.setRecord(1, data, 0, data.length);
            }
        }
        catch (Exception exception) {
            // Any failure, such as a record shorter than the positions read, only prints a
            // message; fields already set keep their new values.
            System.out.println("Fehler beim RecordStore-Bearbeiten.");
        }
        finally {
            try {
                // Closed in finally whichever branch ran.
                store.closeRecordStore();
                System.gc();
            }
            catch (Exception exception) {
                System.out.println("Fehler beim RecordStore-Schlie\u00dfen.");
            }
        }
    }

    /**
     * Starts the frame loop; run() keeps going until quitRequested is set.
     */
    public final void startThread() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void run() {
        while (!this.quitRequested) {
            // keyHeld reports a key only for the frame it was seen in.
            this.keyHeld = 0;
            // keyCode holds the last keyPressed value. Each direction accepts the value of the
            // matching Canvas game-action constant, the code of the digit key and a negative
            // device code.
            if (keyCode != 0) {
                this.keyHeld = 1;
                // A key in any menu forces a repaint, since menus only draw when redraw is set.
                if (this.state != 1) {
                    this.redraw = true;
                }
                this.keyLeft = 0;
                this.keyRight = 0;
                this.keyUp = 0;
                this.keyDown = 0;
                this.selectPressed = 0;
                if (keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
                    this.keyLeft = 1;
                }
                if (keyCode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
                    this.keyRight = 1;
                }
                if (keyCode == Canvas.DOWN || keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
                    this.keyDown = 1;
                    // Outside play, up and down move the highlighted row; in play they only move
                    // the cursor.
                    if (this.state > 1) {
                        ++this.menuIndex;
                    }
                }
                if (keyCode == Canvas.UP || keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
                    this.keyUp = 1;
                    if (this.state > 1) {
                        --this.menuIndex;
                    }
                }
                // The select keys are 5, -5 and -6. In menus chosenItem takes the highlighted row;
                // state 12 treats select as finishing the name; states 8 and 1 read selectPressed.
                if (keyCode == Canvas.KEY_NUM5 || keyCode == -5 || keyCode == -6) {
                    if (this.state > 1) {
                        this.chosenItem = this.menuIndex;
                    }
                    if (this.state == 12) {
                        this.backPressed = 1;
                    }
                    if (this.state == 8) {
                        this.selectPressed = 1;
                    }
                    if (this.state == 1) {
                        this.selectPressed = 1;
                        // After game over, select is accepted only once timeLeft has gone below
                        // -8, about nine frames after it reached 0, and then endGame records the
                        // score.
                        if (this.gameOver && this.timeLeft < -8) {
                            this.endGame();
                            this.redraw = true;
                        }
                    }
                }
                // -7 in the pause menu picks resume; in play it pauses through pauseGame; wherever
                // the board is idle, which every menu sets, it raises backPressed.
                if (keyCode == -7) {
                    if (this.gameRunning && this.state == 2) {
                        this.chosenItem = 1;
                    }
                    this.pauseGame();
                    if (this.boardIdle) {
                        this.backPressed = 1;
                    }
                    if (this.state == 1 && this.gameOver && this.timeLeft < -8) {
                        this.endGame();
                        this.redraw = true;
                    }
                }
            }
            // With no key in this frame every input flag is cleared.
            if (keyCode == 0) {
                this.keyLeft = 0;
                this.keyRight = 0;
                this.keyUp = 0;
                this.keyDown = 0;
                this.selectPressed = 0;
                this.keyHeld = 0;
            }
            // Consumes the key so a held key acts once per press.
            keyCode = 0;
            this.frameFlag = false;
            ++this.frameCount;
            if (this.state == 1) {
                // Slot searches restart from slot 1 each frame.
                this.nextTile = 0;
                this.nextPopup = 0;
                this.nextExplosion = 0;
                // Cleared here and set again only while selections are possible; any movement
                // later in the frame clears it.
                this.boardIdle = false;
                // Nothing else on the board advances while the ready countdown runs.
                if (this.readyTimer > 0) {
                    --this.readyTimer;
                }
                if (this.readyTimer == 0) {
                    if (!this.gameOver) {
                        if (this.settleDelay > 0) {
                            --this.settleDelay;
                        }
                        // Level cleared: the remaining tiles are removed, each scoring 10 through
                        // removeTile, and the 17-frame bonus begins.
                        if (this.tilesLeft <= 0 && this.bonusTimer == 0) {
                            this.bonusTimer = 17;
                            for (int i = 0; i < this.maxTiles; ++i) {
                                if (this.tileType[i] > -1) {
                                    this.removeTile(i);
                                }
                            }
                            this.showMessage(this.texts[19]);
                        }
                        // Keeps the joker message visible by re-arming it at 2 frames every frame.
                        if (this.jokerTimer > 0) {
                            --this.jokerTimer;
                            this.showMessage(this.texts[18]);
                            this.messageTimer = 2;
                        }
                        // During the bonus the cursor is parked off-screen and picks are dropped;
                        // at 0 the next level starts with the score kept (resetScore 0).
                        if (this.bonusTimer > 0) {
                            --this.bonusTimer;
                            this.cursorX = -40;
                            this.cursorY = -40;
                            this.selectedTile = -1;
                            this.firstTile = -1;
                            this.boardIdle = false;
                            if (this.bonusTimer == 0) {
                                this.startLevel(this.difficulty, this.level + 1, 0);
                            }
                        }
                        if (this.selectState > 0 && this.bonusTimer == 0) {
                            this.boardIdle = true;
                            // every 50 frames look for a possible move; without one, spread "go" extras
                            if (this.frameCount % 50 == 0) {
                                // noMoves starts at 1 and any tile that proves a move clears it.
                                int noMoves = 1;
                                for (int i = 0; i < this.maxTiles; ++i) {
                                    if (this.tileType[i] > -1) {
                                        for (int dir = 0; dir < 8; ++dir) {
                                            // For each same-type, resting neighbour in direction
                                            // dir: a second same-type neighbour of tile i in
                                            // another direction already counts as a move.
                                            if (this.neighbours[i][dir] > -1 && this.tileFalling[this.neighbours[i][dir]] == 0
                                                    && this.tileType[i] == this.tileType[this.neighbours[i][dir]]) {
                                                int hasSecond = 0;
                                                for (int other = 0; other < 8; ++other) {
                                                    if (other != dir && this.neighbours[i][other] > -1
                                                            && this.tileType[i] == this.tileType[this.neighbours[i][other]]) {
                                                        hasSecond = 1;
                                                    }
                                                }
                                                // With only that one partner, the tile behind i,
                                                // opposite dir, is tested: if any of its neighbours
                                                // has i's type, swapping that tile into the behind
                                                // cell would make three. Index dir is skipped
                                                // because behind's neighbour that way is i itself.
                                                if (hasSecond != 1) {
                                                    int possible = 0;
                                                    int behind = -1;
                                                    // The default is replaced for every dir from 0 to 7
                                                    // below.
                                                    int opposite = this.dirDown;
                                                    if (dir == this.dirLeft) {
                                                        opposite = this.dirRight;
                                                    }
                                                    if (dir == this.dirRight) {
                                                        opposite = this.dirLeft;
                                                    }
                                                    if (dir == this.dirUp) {
                                                        opposite = this.dirDown;
                                                    }
                                                    if (dir == this.dirDown) {
                                                        opposite = this.dirUp;
                                                    }
                                                    if (dir == this.dirUpLeft) {
                                                        opposite = this.dirDownRight;
                                                    }
                                                    if (dir == this.dirUpRight) {
                                                        opposite = this.dirDownLeft;
                                                    }
                                                    if (dir == this.dirDownRight) {
                                                        opposite = this.dirUpLeft;
                                                    }
                                                    if (dir == this.dirDownLeft) {
                                                        opposite = this.dirUpRight;
                                                    }
                                                    if (this.neighbours[i][opposite] > -1) {
                                                        behind = this.neighbours[i][opposite];
                                                    }
                                                    if (behind > -1) {
                                                        int match = 0;
                                                        for (int other = 0; other < 8; ++other) {
                                                            if (other != dir && this.neighbours[behind][other] > -1
                                                                    && this.tileType[i] == this.tileType[this.neighbours[behind][other]]) {
                                                                match = 1;
                                                            }
                                                        }
                                                        if (match == 1) {
                                                            possible = 1;
                                                        }
                                                    }
                                                    // No move through this pair; the next direction is
                                                    // tried.
                                                    if (possible != 1) {
                                                        continue;
                                                    }
                                                }
                                                noMoves = 0;
                                            }
                                        }
                                    }
                                }
                                // Only tiles where nextInt() % 20 is exactly 1 change, about one
                                // in 40 since the remainder ranges from -19 to 19; each becomes
                                // type 12 with an explosion.
                                if (noMoves == 1) {
                                    for (int i = 0; i < this.maxTiles; ++i) {
                                        if (this.tileType[i] > -1 && this.random.nextInt() % 20 == 1) {
                                            this.addExplosion(this.tileX[i], this.tileY[i]);
                                            this.tileType[i] = 12;
                                        }
                                    }
                                }
                            }
                        } else {
                            this.boardIdle = false;
                        }
                        if (this.selectState > 0) {
                            // The cursor moves one 34 px cell and stays within columns 34 to 204
                            // and rows 26 to 230; the bounds below are set between those edges.
                            if (this.keyLeft == 1 && this.cursorX > this.boardLeft + this.halfTile + 5) {
                                this.cursorX -= this.tileSize + this.gap;
                            }
                            if (this.keyRight == 1 && this.cursorX < this.screenWidth - this.halfTile - this.boardLeft - 5) {
                                this.cursorX += this.tileSize + this.gap;
                            }
                            if (this.keyUp == 1 && this.cursorY > this.tileSize + this.gap) {
                                this.cursorY -= this.tileSize + this.gap;
                            }
                            if (this.keyDown == 1 && this.cursorY < (this.rows - 1) * this.tileSize + this.rows + this.boardTop) {
                                this.cursorY += this.tileSize + this.gap;
                            }
                            // Without a select, the tile under the cursor is lit.
                            if (this.selectPressed == 0) {
                                for (int i = 0; i < this.maxTiles; ++i) {
                                    if (this.tileType[i] > -1 && this.cursorX == this.tileX[i] && this.cursorY == this.tileY[i]) {
                                        this.tileBlink[i] = 2;
                                    }
                                }
                            }
                            int extra = 0;
                            // A select only counts while no swap or revert animates. combo
                            // restarts at 0, so the first match of this move scores 10 per tile.
                            if (this.swapStep == 0 && this.revertStep == 0 && this.selectPressed == 1) {
                                this.combo = 0;
                                for (int i = 0; i < this.maxTiles; ++i) {
                                    if (this.tileType[i] > -1 && this.cursorX == this.tileX[i] && this.cursorY == this.tileY[i]) {
                                        this.selectedTile = i;
                                        // While the joker runs the picked tile is removed at once;
                                        // its type is then -1, so none of the extra checks below
                                        // fire.
                                        if (this.jokerTimer > 0) {
                                            this.removeTile(i);
                                        }
                                        int extraKind = 0;
                                        // Type 10 removes its eight neighbours and then itself;
                                        // updateNeighbours runs first so the links match the
                                        // current positions.
                                        if (this.tileType[i] == 10) {
                                            extraKind = 10;
                                            this.updateNeighbours();
                                            int neighbour;
                                            if ((neighbour = this.neighbours[i][this.dirUp]) > -1) {
                                                this.removeTile(neighbour);
                                            }
                                            if ((neighbour = this.neighbours[i][this.dirDown]) > -1) {
                                                this.removeTile(neighbour);
                                            }
                                            if ((neighbour = this.neighbours[i][this.dirLeft]) > -1) {
                                                this.removeTile(neighbour);
                                            }
                                            if ((neighbour = this.neighbours[i][this.dirRight]) > -1) {
                                                this.removeTile(neighbour);
                                            }
                                            if ((neighbour = this.neighbours[i][this.dirUpLeft]) > -1) {
                                                this.removeTile(neighbour);
                                            }
                                            if ((neighbour = this.neighbours[i][this.dirUpRight]) > -1) {
                                                this.removeTile(neighbour);
                                            }
                                            if ((neighbour = this.neighbours[i][this.dirDownLeft]) > -1) {
                                                this.removeTile(neighbour);
                                            }
                                            if ((neighbour = this.neighbours[i][this.dirDownRight]) > -1) {
                                                this.removeTile(neighbour);
                                            }
                                        }
                                        // Type 11 refills the timer to maxTime.
                                        if (this.tileType[i] == 11) {
                                            extraKind = 11;
                                            this.timeLeft = this.maxTime;
                                            this.showMessage(this.texts[16]);
                                        }
                                        // Type 12 clears every tile and starts the bonus, as a
                                        // finished level does.
                                        if (this.tileType[i] == 12) {
                                            extraKind = 12;
                                            this.bonusTimer = 17;
                                            for (int j = 0; j < this.maxTiles; ++j) {
                                                if (this.tileType[j] > -1) {
                                                    this.removeTile(j);
                                                }
                                            }
                                            this.showMessage(this.texts[17]);
                                        }
                                        // Type 13 starts a joker of 100 frames.
                                        if (this.tileType[i] == 13) {
                                            extraKind = 13;
                                            this.showMessage(this.texts[18]);
                                            this.messageTimer = 100;
                                            this.jokerTimer = 100;
                                        }
                                        // Type 14 picks one of the three effects above; nextInt()
                                        // % 3 can be negative, so it is folded into 0 to 2.
                                        if (this.tileType[i] == 14) {
                                            extraKind = 14;
                                            int pick;
                                            if ((pick = this.random.nextInt() % 3) < 0) {
                                                pick = -pick;
                                            }
                                            if (pick == 0) {
                                                this.timeLeft = this.maxTime;
                                                this.showMessage(this.texts[16]);
                                            }
                                            if (pick == 1) {
                                                this.bonusTimer = 17;
                                                for (int j = 0; j < this.maxTiles; ++j) {
                                                    if (this.tileType[j] > -1) {
                                                        this.removeTile(j);
                                                    }
                                                }
                                                this.showMessage(this.texts[17]);
                                            }
                                            if (pick == 2) {
                                                this.showMessage(this.texts[18]);
                                                this.messageTimer = 100;
                                                this.jokerTimer = 100;
                                            }
                                        }
                                        // The extra tile itself is removed; removeTile counts it
                                        // toward tilesLeft only for type 10. After a clear-all it
                                        // is already free and the call does nothing.
                                        if (extraKind > 0) {
                                            this.removeTile(i);
                                        }
                                        // extra holds the kind of the tile under the cursor, 0 for
                                        // an ordinary tile.
                                        extra = extraKind;
                                    }
                                }
                                // An ordinary first pick is remembered; selectPressed is cleared
                                // so the block below does not treat the same press as the second
                                // pick.
                                if (this.jokerTimer == 0 && extra == 0 && this.selectState == 1) {
                                    this.firstTile = this.selectedTile;
                                    this.selectState = 2;
                                    this.selectPressed = 0;
                                }
                            }
                            if (this.swapStep == 0 && this.revertStep == 0 && this.bonusTimer == 0 && this.selectPressed == 1 && this.selectState == 2) {
                                // Picking an extra as the second tile cancels the first pick.
                                if (extra > 0) {
                                    this.firstTile = -1;
                                    this.selectedTile = -1;
                                    this.selectPressed = 0;
                                }
                                if (extra == 0) {
                                    // A second pick that is not one of firstTile's eight
                                    // neighbours, the same tile included, drops the first pick.
                                    if (this.neighbours[this.firstTile][this.dirLeft] != this.selectedTile
                                            && this.neighbours[this.firstTile][this.dirRight] != this.selectedTile
                                            && this.neighbours[this.firstTile][this.dirUp] != this.selectedTile
                                            && this.neighbours[this.firstTile][this.dirDown] != this.selectedTile
                                            && this.neighbours[this.firstTile][this.dirUpLeft] != this.selectedTile
                                            && this.neighbours[this.firstTile][this.dirUpRight] != this.selectedTile
                                            && this.neighbours[this.firstTile][this.dirDownLeft] != this.selectedTile
                                            && this.neighbours[this.firstTile][this.dirDownRight] != this.selectedTile) {
                                        this.firstTile = -1;
                                        this.selectState = 0;
                                    } else {
                                        // Both tiles get opposite unit steps toward each other.
                                        // Example: when the second tile is the down-right
                                        // neighbour, firstTile moves (+1, +1) per step and the
                                        // other (-1, -1); 34 steps trade their places.
                                        this.swapStep = 1;
                                        if (this.neighbours[this.firstTile][this.dirLeft] == this.selectedTile) {
                                            this.tileDx[this.firstTile] = -1;
                                            this.tileDx[this.selectedTile] = 1;
                                        }
                                        if (this.neighbours[this.firstTile][this.dirRight] == this.selectedTile) {
                                            this.tileDx[this.firstTile] = 1;
                                            this.tileDx[this.selectedTile] = -1;
                                        }
                                        if (this.neighbours[this.firstTile][this.dirDown] == this.selectedTile) {
                                            this.tileDy[this.firstTile] = 1;
                                            this.tileDy[this.selectedTile] = -1;
                                        }
                                        if (this.neighbours[this.firstTile][this.dirUp] == this.selectedTile) {
                                            this.tileDy[this.firstTile] = -1;
                                            this.tileDy[this.selectedTile] = 1;
                                        }
                                        if (this.neighbours[this.firstTile][this.dirUpLeft] == this.selectedTile) {
                                            this.tileDx[this.firstTile] = -1;
                                            this.tileDx[this.selectedTile] = 1;
                                            this.tileDy[this.firstTile] = -1;
                                            this.tileDy[this.selectedTile] = 1;
                                        }
                                        if (this.neighbours[this.firstTile][this.dirUpRight] == this.selectedTile) {
                                            this.tileDx[this.firstTile] = 1;
                                            this.tileDx[this.selectedTile] = -1;
                                            this.tileDy[this.firstTile] = -1;
                                            this.tileDy[this.selectedTile] = 1;
                                        }
                                        if (this.neighbours[this.firstTile][this.dirDownLeft] == this.selectedTile) {
                                            this.tileDx[this.firstTile] = -1;
                                            this.tileDx[this.selectedTile] = 1;
                                            this.tileDy[this.firstTile] = 1;
                                            this.tileDy[this.selectedTile] = -1;
                                        }
                                        if (this.neighbours[this.firstTile][this.dirDownRight] == this.selectedTile) {
                                            this.tileDx[this.firstTile] = 1;
                                            this.tileDx[this.selectedTile] = -1;
                                            this.tileDy[this.firstTile] = 1;
                                            this.tileDy[this.selectedTile] = -1;
                                        }
                                    }
                                }
                            }
                            // Input flags are consumed so nothing else in this frame reacts to
                            // them.
                            this.keyLeft = 0;
                            this.keyRight = 0;
                            this.keyDown = 0;
                            this.keyUp = 0;
                            this.selectPressed = 0;
                        }
                        // Four animation steps per frame: the 34 steps of a swap plus the
                        // finishing call take about 9 frames.
                        if (this.started > 0 && this.bonusTimer == 0) {
                            this.animateSwap();
                            this.animateSwap();
                            this.animateSwap();
                            this.animateSwap();
                            // tileMatched is rebuilt from nothing each frame.
                            for (int i = 0; i < this.maxTiles; ++i) {
                                if (this.tileType[i] > -1) {
                                    this.tileMatched[i] = 0;
                                }
                            }
                            int found = 0;
                            for (int i = 0; i < this.maxTiles; ++i) {
                                // Each live, resting tile is tested as the middle of a line of
                                // three along the horizontal, the vertical and both diagonals;
                                // tiles in a longer line are marked from several middles.
                                if (this.tileType[i] > -1 && this.tileFalling[i] == 0) {
                                    if (this.neighbours[i][this.dirLeft] > -1 && this.neighbours[i][this.dirRight] > -1
                                            && this.tileFalling[this.neighbours[i][this.dirLeft]] == 0 && this.tileFalling[this.neighbours[i][this.dirRight]] == 0
                                            && this.tileType[i] == this.tileType[this.neighbours[i][this.dirLeft]]
                                            && this.tileType[i] == this.tileType[this.neighbours[i][this.dirRight]]) {
                                        this.tileMatched[i] = 1;
                                        this.tileMatched[this.neighbours[i][this.dirLeft]] = 1;
                                        this.tileMatched[this.neighbours[i][this.dirRight]] = 1;
                                        found = 1;
                                    }
                                    if (this.neighbours[i][this.dirUp] > -1 && this.neighbours[i][this.dirDown] > -1 && this.tileFalling[this.neighbours[i][this.dirUp]] == 0
                                            && this.tileFalling[this.neighbours[i][this.dirDown]] == 0 && this.tileType[i] == this.tileType[this.neighbours[i][this.dirUp]]
                                            && this.tileType[i] == this.tileType[this.neighbours[i][this.dirDown]]) {
                                        this.tileMatched[i] = 1;
                                        this.tileMatched[this.neighbours[i][this.dirUp]] = 1;
                                        this.tileMatched[this.neighbours[i][this.dirDown]] = 1;
                                        found = 1;
                                    }
                                    if (this.neighbours[i][this.dirUpLeft] > -1 && this.neighbours[i][this.dirDownRight] > -1
                                            && this.tileFalling[this.neighbours[i][this.dirUpLeft]] == 0 && this.tileFalling[this.neighbours[i][this.dirDownRight]] == 0
                                            && this.tileType[i] == this.tileType[this.neighbours[i][this.dirUpLeft]]
                                            && this.tileType[i] == this.tileType[this.neighbours[i][this.dirDownRight]]) {
                                        this.tileMatched[i] = 1;
                                        this.tileMatched[this.neighbours[i][this.dirUpLeft]] = 1;
                                        this.tileMatched[this.neighbours[i][this.dirDownRight]] = 1;
                                        found = 1;
                                    }
                                    if (this.neighbours[i][this.dirUpRight] > -1 && this.neighbours[i][this.dirDownLeft] > -1
                                            && this.tileFalling[this.neighbours[i][this.dirUpRight]] == 0 && this.tileFalling[this.neighbours[i][this.dirDownLeft]] == 0
                                            && this.tileType[i] == this.tileType[this.neighbours[i][this.dirUpRight]]
                                            && this.tileType[i] == this.tileType[this.neighbours[i][this.dirDownLeft]]) {
                                        this.tileMatched[i] = 1;
                                        this.tileMatched[this.neighbours[i][this.dirUpRight]] = 1;
                                        this.tileMatched[this.neighbours[i][this.dirDownLeft]] = 1;
                                        found = 1;
                                    }
                                }
                            }
                            // Each marked tile scores by combo, 10 at 0 and 10 more per step up to
                            // 60 at 5, with any other combo keeping 10; it frees its slot, lowers
                            // its column count and tilesLeft, and adds 10 frames capped at
                            // maxTime. Example: a line of three at combo 0 gives 30 points and 30
                            // frames.
                            if (found == 1) {
                                for (int i = 0; i < this.maxTiles; ++i) {
                                    if (this.tileType[i] > -1) {
                                        if (this.tileMatched[i] > 0) {
                                            int points = 10;
                                            if (this.combo == 1) {
                                                points = 20;
                                            }
                                            if (this.combo == 2) {
                                                points = 30;
                                            }
                                            if (this.combo == 3) {
                                                points = 40;
                                            }
                                            if (this.combo == 4) {
                                                points = 50;
                                            }
                                            if (this.combo == 5) {
                                                points = 60;
                                            }
                                            this.addPopup(this.tileX[i], this.tileY[i],
                                                    new StringBuffer().append(points).toString());
                                            this.score += points;
                                            this.columnFill[this.tileColumn[i]]--;
                                            --this.tilesLeft;
                                            this.addExplosion(this.tileX[i], this.tileY[i]);
                                            this.clearTile(i);
                                            if (!this.gameOver) {
                                                this.timeLeft += 10;
                                            }
                                            if (this.timeLeft > this.maxTime) {
                                                this.timeLeft = this.maxTime;
                                            }
                                        }
                                        // Runs for every live tile, matched or not, so any match
                                        // refreshes the count message and sets settleDelay to 5,
                                        // holding gravity and refill for five frames.
                                        if (this.tilesLeft > 0) {
                                            this.showMessage(new StringBuffer().append(this.texts[11]).append(" ").append(this.tilesLeft)
                                                    .append(" ").append(this.texts[12]).toString());
                                        }
                                        this.settleDelay = 5;
                                    }
                                }
                            }
                            // Every tile's step is zeroed once a match is found.
                            if (found == 1) {
                                for (int i = 0; i < this.maxTiles; ++i) {
                                    if (this.tileType[i] > -1) {
                                        this.tileDx[i] = 0;
                                        this.tileDy[i] = 0;
                                    }
                                }
                            }
                            // combo counts matching frames since the last selection, so the next
                            // cascade scores 10 more per tile.
                            if (found == 1) {
                                ++this.combo;
                            }
                            // A match keeps the swap, and the selection resets for the next move.
                            if (this.swapStep > 0 && found == 1) {
                                this.tileDx[this.selectedTile] = 0;
                                this.tileDy[this.selectedTile] = 0;
                                this.tileDx[this.firstTile] = 0;
                                this.tileDy[this.firstTile] = 0;
                                this.swapStep = 0;
                                this.selectState = 1;
                                this.firstTile = -1;
                                this.selectedTile = -1;
                            }
                            // a swap that made no match is moved back
                            if (found == 0 && this.swapStep == 999) {
                                this.revertStep = 1;
                                this.swapStep = 0;
                                // The steps are negated so the same number of steps carries both
                                // tiles back; animateRevert also swaps tileColumn back.
                                this.tileDx[this.selectedTile] = -this.tileDx[this.selectedTile];
                                this.tileDy[this.selectedTile] = -this.tileDy[this.selectedTile];
                                this.tileDx[this.firstTile] = -this.tileDx[this.firstTile];
                                this.tileDy[this.firstTile] = -this.tileDy[this.firstTile];
                            }
                            // Four revert steps per frame, as for the swap.
                            this.animateRevert();
                            this.animateRevert();
                            this.animateRevert();
                            this.animateRevert();
                        }
                        // selectState follows firstTile each frame; the gravity pass below may
                        // still drop it to 0.
                        if (this.firstTile > -1) {
                            this.selectState = 2;
                        } else {
                            this.selectState = 1;
                        }
                        // Gravity and refill run only with no settle delay, swap or revert.
                        if (this.settleDelay == 0 && this.swapStep == 0 && this.revertStep == 0 && this.selectState != 3) {
                            this.updateNeighbours();
                            for (int i = 0; i < this.maxTiles; ++i) {
                                if (this.tileType[i] > -1) {
                                    // A tile falls unless it is on the bottom row (y above 221,
                                    // resting at 230) or has a tile directly below. Falling moves
                                    // a full 34 px step per frame, so tiles land on grid positions
                                    // updateNeighbours can link.
                                    this.tileFalling[i] = 1;
                                    if (this.tileY[i] > (this.tileSize + this.gap) * (this.rows - 1) + this.boardTop) {
                                        this.tileFalling[i] = 0;
                                    }
                                }
                            }
                            for (int i = 0; i < this.maxTiles; ++i) {
                                if (this.tileType[i] > -1 && this.neighbours[i][this.dirDown] > -1) {
                                    this.tileFalling[i] = 0;
                                }
                            }
                            for (int i = 0; i < this.maxTiles; ++i) {
                                if (this.tileType[i] > -1) {
                                    if (this.tileFalling[i] == 1) {
                                        this.tileY[i] += this.tileSize + this.gap;
                                        // Any falling tile blocks input for this frame.
                                        this.selectState = 0;
                                        this.tileBlink[i] = 2;
                                        this.boardIdle = false;
                                    }
                                    // Random idle sparkle: nextInt() % 500 is 0 about once in 500
                                    // checks.
                                    if (this.random.nextInt() % 500 == 0) {
                                        this.tileBlink[i] = 4;
                                    }
                                    // Joker flicker driven by the table: results of nextRandom(10)
                                    // above 5 light the tile.
                                    if (this.jokerTimer > 0) {
                                        if (this.nextRandom(10) > 5) {
                                            this.tileBlink[i] = 2;
                                        } else {
                                            this.tileBlink[i] = 0;
                                        }
                                    }
                                    if (this.tileBlink[i] > 0) {
                                        this.tileBlink[i]--;
                                    }
                                    // Rarely, about once in 22000 checks per resting tile, a tile
                                    // other than the picked ones becomes type 14 with an
                                    // explosion.
                                    if (i != this.selectedTile && i != this.firstTile && this.tileFalling[i] == 0 && this.random.nextInt() % 22000 == 0) {
                                        this.addExplosion(this.tileX[i], this.tileY[i]);
                                        this.tileType[i] = 14;
                                    }
                                }
                            }
                            // Picked tiles stay lit.
                            if (this.firstTile > -1) {
                                this.tileBlink[this.firstTile] = 1;
                            }
                            if (this.selectedTile > -1) {
                                this.tileBlink[this.selectedTile] = 1;
                            }
                            // On even frames, each column holding fewer than rows tiles gets one
                            // new tile; about one in 60 is an extra of type 10 to 13 instead of a
                            // kind in 0 to tileKinds - 1.
                            if (this.bonusTimer == 0 && this.frameCount % 2 == 0) {
                                for (int i = 0; i < this.columns; ++i) {
                                    if (this.columnFill[i] < this.rows) {
                                        int kind;
                                        if ((kind = this.random.nextInt() % this.tileKinds) < 0) {
                                            kind = -kind;
                                        }
                                        if (this.random.nextInt() % 60 == 0) {
                                            if ((kind = this.random.nextInt() % 4) < 0) {
                                                kind = -kind;
                                            }
                                            kind += 10;
                                        }
                                        // The target is the bottom cell's centre row y = 221;
                                        // addTile lifts it 297 px to -76 and gravity brings it
                                        // down.
                                        this.addTile(i * (this.tileSize + this.gap) + this.halfTile + this.boardLeft,
                                                (this.tileSize + this.gap) * (this.rows - 1) + this.boardTop, kind, i);
                                    }
                                }
                            }
                        }
                        // The first settled frame after a level start or resume enables swaps and
                        // matching and moves the cursor to slot 1's position.
                        if (this.selectState == 1 && this.started == 0) {
                            this.started = 1;
                            this.cursorX = this.tileX[1];
                            this.cursorY = this.tileY[1];
                        }
                    }
                    // Popups rise 1 px per frame until their timer passes 0; while any is alive
                    // the board is not idle.
                    for (int i = 0; i < this.maxPopups; ++i) {
                        if (this.popupTimer[i] > -1) {
                            this.popupTimer[i]--;
                            this.popupY[i]--;
                            this.boardIdle = false;
                        } else {
                            this.clearPopup(i);
                        }
                    }
                    if (this.messageTimer > 0) {
                        --this.messageTimer;
                    }
                    // Explosions step through images 0 to 5, one per frame, then free their slot.
                    for (int i = 0; i < this.maxExplosions; ++i) {
                        if (this.explosionFrame[i] > -1) {
                            this.boardIdle = false;
                            if (this.explosionFrame[i] < 5) {
                                this.explosionFrame[i]++;
                            } else {
                                this.explosionFrame[i] = -1;
                            }
                        }
                    }
                    // Time keeps falling after game over down to -10; the select and -7 handlers
                    // wait for it to pass -8.
                    if (this.timeLeft > -10) {
                        --this.timeLeft;
                    }
                    // Time running out during the bonus does not end the game.
                    if (this.timeLeft == 0 && this.bonusTimer == 0) {
                        this.gameOver = true;
                        this.showMessage(this.texts[10]);
                    }
                    // Game over hides the cursor and picks, suppresses the message and relights
                    // about half the tiles each frame (nextInt() > 5).
                    if (this.gameOver) {
                        this.cursorX = -40;
                        this.cursorY = -40;
                        this.selectedTile = -1;
                        this.firstTile = -1;
                        this.messageTimer = 0;
                        for (int i = 0; i < this.maxTiles; ++i) {
                            if (this.tileType[i] > -1) {
                                if (this.random.nextInt() > 5) {
                                    this.tileBlink[i] = 4;
                                }
                                if (this.tileBlink[i] > 0) {
                                    this.tileBlink[i]--;
                                }
                            }
                        }
                    }
                }
            } else {
                // Every state other than play goes through updateMenu.
                this.updateMenu();
            }
            // serviceRepaints waits for paint to finish before the thread sleeps and updates
            // again.
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(this.frameDelay);
            }
            catch (Exception exception) {
                // keep running
            }
        }
        // Leaving the loop ends the MIDlet.
        if (this.quitRequested) {
            this.midlet.destroyApp(false);
        }
    }

    /**
     * Places score into the current difficulty's top three, moving lower entries and their names
     * down. Comparisons are strict, so a tie does not place. Example: table 500, 300, 100 and
     * score 400 give place 2: 300 moves to third with its name and 400 becomes second.
     */
    private void endGame() {
        int newRecord = 0;
        this.rankPlace = 99;
        if (this.score > this.highscores[this.difficulty - 1][2]) {
            newRecord = 1;
            this.rankPlace = 3;
            if (this.score > this.highscores[this.difficulty - 1][1]) {
                this.rankPlace = 2;
            }
            if (this.score > this.highscores[this.difficulty - 1][0]) {
                this.rankPlace = 1;
            }
            // Place 3 only overwrites the third score; setState(12) then resets that row's name to
            // eight A's.
            if (this.rankPlace == 3) {
                this.highscores[this.difficulty - 1][2] = this.score;
            }
            if (this.rankPlace == 2) {
                this.highscores[this.difficulty - 1][2] = this.highscores[this.difficulty - 1][1];
                for (int i = 0; i < this.nameLength; ++i) {
                    this.highscoreNames[this.difficulty - 1][2][i] = this.highscoreNames[this.difficulty - 1][1][i];
                }
                this.highscores[this.difficulty - 1][1] = this.score;
            }
            if (this.rankPlace == 1) {
                this.highscores[this.difficulty - 1][2] = this.highscores[this.difficulty - 1][1];
                for (int i = 0; i < this.nameLength; ++i) {
                    this.highscoreNames[this.difficulty - 1][2][i] = this.highscoreNames[this.difficulty - 1][1][i];
                }
                this.highscores[this.difficulty - 1][1] = this.highscores[this.difficulty - 1][0];
                for (int i = 0; i < this.nameLength; ++i) {
                    this.highscoreNames[this.difficulty - 1][1][i] = this.highscoreNames[this.difficulty - 1][0][i];
                }
                this.highscores[this.difficulty - 1][0] = this.score;
            }
        }
        this.gameOver = false;
        // A new record opens name entry; otherwise the main menu returns.
        if (newRecord == 1) {
            this.setState(12);
            return;
        }
        this.setState(2);
        this.redraw = true;
    }

    /**
     * Only stores the code; run() interprets it in the next frame.
     */
    public final void keyPressed(int keyCode) {
        PuzzleCanvas.keyCode = keyCode;
        this.getGameAction(keyCode);
    }

    /**
     * Releasing clears the stored code, so a press released before the next frame reads it is
     * lost.
     */
    public final void keyReleased(int keyCode) {
        PuzzleCanvas.keyCode = 0;
    }

    /**
     * Every screen change resets the shared menu fields and forces a redraw, then applies the
     * set-up of the new state.
     */
    private void setState(int state) {
        this.messageTimer = 0;
        this.backPressed = 0;
        this.selectPressed = 0;
        this.redraw = true;
        this.menuIndex = 1;
        this.arrowSide = 2;
        this.frameCount = 0;
        this.chosenItem = 0;
        this.page = 1;
        this.tileSet = 1;
        // The main menu highlights row 2, the first row without resume, or row 1 when a paused
        // game can be resumed.
        if (state == 2) {
            this.menuIndex = 2;
            if (this.gameRunning) {
                this.menuIndex = 1;
            }
        }
        if (state == 10) {
            this.splashTicks = 0;
            this.splashPhase = 0;
        }
        // Name entry: page holds the difficulty 1 to 3, and the name at rankPlace is reset to
        // eight A's; rankPlace must be 1 to 3, as endGame sets it.
        if (state == 12) {
            this.editPosition = 0;
            this.page = this.difficulty;
            for (int i = 0; i < this.nameLength; ++i) {
                this.highscoreNames[this.difficulty - 1][this.rankPlace - 1][i] = 'A';
            }
        }
        if (state == 4) {
            this.menuIndex = 3;
        }
        if (state == 13) {
            this.menuIndex = 1;
        }
        if (state == 30) {
            this.menuIndex = 1;
        }
        // Preview for tile set 1: six tiles at x = 120 - 64 + 32i - 16 = 40 + 32i, from 40 to 200.
        if (state == 8) {
            this.menuIndex = 3;
            this.tileSet = 1;
            for (int i = 0; i < 10; ++i) {
                this.previewBlink[i] = -1;
            }
            for (int i = 0; i < 6; ++i) {
                this.previewBlink[i] = 1;
                this.previewY[i] = 246;
                this.previewX[i] = this.centerX - 2 * this.tileSize + i * this.tileSize - this.halfTile;
            }
        }
        // The highscore view opens on the current difficulty's table (difficulty - 1, at least 0)
        // and joins each name's eight letters; an all-space name shows texts[43].
        if (state == 11) {
            this.page = this.difficulty - 1;
            if (this.page < 0) {
                this.page = 0;
            }
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 3; ++j) {
                    this.highscoreLabels[i][j] = "";
                    for (int k = 0; k < this.nameLength; ++k) {
                        this.highscoreLabels[i][j] = new StringBuffer().append(this.highscoreLabels[i][j]).append(this.highscoreNames[i][j][k]).toString();
                    }
                    if (this.highscoreLabels[i][j].equals("        ")) {
                        this.highscoreLabels[i][j] = this.texts[43];
                    }
                }
            }
        }
        this.state = state;
    }

    /**
     * Takes the next free slot after nextTile and places the tile 297 px, (tileSize + 1) * (rows +
     * 2), above the given y; gravity moves it down. Example: y 17 starts at -280. columnFill rises
     * at once, so refill counts tiles still falling.
     */
    private void addTile(int x, int y, int kind, int column) {
        // The search increments before testing, so slot 0 is never handed out.
        do {
            ++this.nextTile;
        } while (this.tileType[this.nextTile] > -1 && this.nextTile < this.maxTiles);
        this.tileType[this.nextTile] = kind;
        this.tileX[this.nextTile] = x;
        this.tileY[this.nextTile] = y - (this.tileSize + 1) * (this.rows + 2);
        this.tileFalling[this.nextTile] = 1;
        this.tileMatched[this.nextTile] = 0;
        this.tileDx[this.nextTile] = 0;
        this.tileDy[this.nextTile] = 0;
        this.tileBlink[this.nextTile] = 0;
        this.tileColumn[this.nextTile] = column;
        this.columnFill[column]++;
    }

    /**
     * Same slot search as addTile; the popup starts with timer 5 at the tile's centre.
     */
    private void addPopup(int x, int y, String text) {
        do {
            ++this.nextPopup;
        } while (this.popupTimer[this.nextPopup] > -1 && this.nextPopup < this.maxPopups);
        this.popupTimer[this.nextPopup] = 5;
        this.popupX[this.nextPopup] = x;
        this.popupY[this.nextPopup] = y;
        this.popupText[this.nextPopup] = text;
    }

    /**
     * Starts image 0 at the given centre.
     */
    private void addExplosion(int x, int y) {
        do {
            ++this.nextExplosion;
        } while (this.explosionFrame[this.nextExplosion] > 0 && this.nextExplosion < this.maxExplosions);
        this.explosionFrame[this.nextExplosion] = 0;
        this.explosionX[this.nextExplosion] = x;
        this.explosionY[this.nextExplosion] = y;
        this.explosionSpare[this.nextExplosion] = 0;
    }

    // walks the precomputed table from /rand.dat, skipping values above the limit
    private int nextRandom(int limit) {
        // Advances before reading and wraps from 998 back to 1, so only slots 1 to 998 are read.
        // Returns the entry minus 1: with limit 10 a stored 7 yields 6. The loop ends only on an
        // entry not above limit.
        int value;
        do {
            if (this.randomIndex < 998) {
                ++this.randomIndex;
            } else {
                this.randomIndex = 1;
            }
        } while ((value = this.randomTable[this.randomIndex]) > limit);
        return value - 1;
    }

    /**
     * Compares all 100 slots pairwise. Two live tiles at one position are merged first: the higher
     * slot is freed and its column count lowered. Then each live tile's eight links are rebuilt
     * from exact 34 px offsets, so a tile between grid positions has no links and nothing links to
     * it.
     */
    private void updateNeighbours() {
        for (int i = 0; i < this.maxTiles; ++i) {
            if (this.tileType[i] > -1) {
                for (int j = 0; j < this.maxTiles; ++j) {
                    if (this.tileType[j] > -1 && j != i && this.tileX[i] == this.tileX[j] && this.tileY[i] == this.tileY[j]) {
                        if (i > j) {
                            this.columnFill[this.tileColumn[i]]--;
                            this.clearTile(i);
                        } else {
                            this.columnFill[this.tileColumn[j]]--;
                            this.clearTile(j);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < this.maxTiles; ++i) {
            if (this.tileType[i] > -1) {
                this.neighbours[i][this.dirDown] = -1;
                this.neighbours[i][this.dirUp] = -1;
                this.neighbours[i][this.dirLeft] = -1;
                this.neighbours[i][this.dirRight] = -1;
                this.neighbours[i][this.dirUpLeft] = -1;
                this.neighbours[i][this.dirUpRight] = -1;
                this.neighbours[i][this.dirDownLeft] = -1;
                this.neighbours[i][this.dirDownRight] = -1;
                for (int j = 0; j < this.maxTiles; ++j) {
                    if (this.tileType[j] > -1) {
                        // Example: a tile at (68, 94) gets dirDown from a tile at (68, 128) and
                        // dirUpRight from one at (102, 60).
                        if (this.tileX[i] == this.tileX[j] && this.tileY[i] == this.tileY[j] - this.tileSize - this.gap) {
                            this.neighbours[i][this.dirDown] = j;
                        }
                        if (this.tileX[i] == this.tileX[j] && this.tileY[i] == this.tileY[j] + this.tileSize + this.gap) {
                            this.neighbours[i][this.dirUp] = j;
                        }
                        if (this.tileX[i] == this.tileX[j] - this.tileSize - this.gap && this.tileY[i] == this.tileY[j]) {
                            this.neighbours[i][this.dirRight] = j;
                        }
                        if (this.tileX[i] == this.tileX[j] + this.tileSize + this.gap && this.tileY[i] == this.tileY[j]) {
                            this.neighbours[i][this.dirLeft] = j;
                        }
                        if (this.tileX[i] == this.tileX[j] - this.tileSize - this.gap && this.tileY[i] == this.tileY[j] - this.tileSize - this.gap) {
                            this.neighbours[i][this.dirDownRight] = j;
                        }
                        if (this.tileX[i] == this.tileX[j] + this.tileSize + this.gap && this.tileY[i] == this.tileY[j] - this.tileSize - this.gap) {
                            this.neighbours[i][this.dirDownLeft] = j;
                        }
                        if (this.tileX[i] == this.tileX[j] - this.tileSize - this.gap && this.tileY[i] == this.tileY[j] + this.tileSize + this.gap) {
                            this.neighbours[i][this.dirUpRight] = j;
                        }
                        if (this.tileX[i] == this.tileX[j] + this.tileSize + this.gap && this.tileY[i] == this.tileY[j] + this.tileSize + this.gap) {
                            this.neighbours[i][this.dirUpLeft] = j;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills all 6 by 7 cells column by column with random kinds, each 297 px above its cell, then
     * re-rolls until resolveMatches finds no line, so play never opens with a ready-made line of
     * three.
     */
    private void fillBoard(int kinds) {
        this.tileKinds = kinds;
        for (int i = 0; i < this.maxTiles; ++i) {
            this.clearTile(i);
        }
        for (int i = 0; i < this.columns; ++i) {
            for (int j = 0; j < this.rows; ++j) {
                int kind;
                if ((kind = this.random.nextInt() % kinds) < 0) {
                    kind = -kind;
                }
                this.addTile(i * (this.tileSize + this.gap) + this.halfTile + this.boardLeft, (this.tileSize + this.gap) * j + this.boardTop, kind, i);
            }
        }
        // Links can be built before the tiles land because every tile carries the same 297 px
        // offset.
        this.updateNeighbours();
        // Positions do not change between passes, so the links built once stay valid.
        while (this.resolveMatches()) {
        }
        this.cursorX = -10;
        this.cursorY = -10;
        this.selectedTile = 1;
    }

    /**
     * Frees all tiles and sparks, and explosions and popups from slot 1 up; slot 0, which the add
     * methods never use, is left as is.
     */
    private void resetBoard() {
        this.nextTile = 0;
        this.nextPopup = 0;
        for (int i = 0; i < this.maxTiles; ++i) {
            this.clearTile(i);
        }
        for (int i = 0; i < this.maxSparks; ++i) {
            this.clearSpark(i);
        }
        for (int i = 1; i < this.maxExplosions; ++i) {
            this.clearExplosion(i);
        }
        for (int i = 1; i < this.maxPopups; ++i) {
            this.clearPopup(i);
        }
    }

    // difficulty 99 resumes the running game, 98 loads the saved game
    private void startLevel(int difficulty, int level, int resetScore) {
        // Every path sets started to 0, so swaps wait until the board settles again, and clears
        // gameRunning, which removes the resume row.
        this.boardIdle = false;
        this.settleDelay = 0;
        this.level = level;
        this.gameRunning = false;
        this.rankPlace = 99;
        int fresh = 1;
        this.started = 0;
        if (difficulty == 99) {
            fresh = 0;
        }
        if (difficulty == 98) {
            fresh = 0;
            this.resetBoard();
            this.level = this.savedLevel;
            this.difficulty = this.savedDifficulty;
            this.tilesLeft = this.savedTilesLeft;
            this.timeLeft = this.savedTime;
            this.score = this.savedScore;
            this.frameCount = 0;
            this.gameOver = false;
            this.levelFinished = false;
            this.selectedTile = -1;
            this.firstTile = -1;
            this.selectState = 0;
            this.swapStep = 0;
            this.revertStep = 0;
            this.started = 0;
            for (int i = 0; i < 17; ++i) {
                this.columnFill[i] = 0;
            }
            // tileKinds grows by one every three levels from 6, 7 or 8 by difficulty, capped at
            // 10. Example: difficulty 2, level 7 gives 7 + 7 / 3 = 9.
            if (this.difficulty == 1) {
                this.tileKinds = 6 + this.level / 3;
            }
            if (this.difficulty == 2) {
                this.tileKinds = 7 + this.level / 3;
            }
            if (this.difficulty == 3) {
                this.tileKinds = 8 + this.level / 3;
            }
            if (this.tileKinds > 10) {
                this.tileKinds = 10;
            }
            int kinds = this.tileKinds;
            if (this.tileSet == 1) {
                kinds = 6;
            }
            if (this.tileSet == 2) {
                kinds = 7;
            }
            if (this.tileSet == 3) {
                kinds = 8;
            }
            for (int i = 0; i < this.maxTiles; ++i) {
                this.clearTile(i);
            }
            // Rebuilds exactly columns * rows saved pieces at their saved positions, resting;
            // columnFill is counted again from 0 using each piece's saved column.
            for (int i = 0; i < this.columns * this.rows; ++i) {
                this.nextRandom(kinds);
                do {
                    ++this.nextTile;
                } while (this.tileType[this.nextTile] > -1 && this.nextTile < this.maxTiles);
                this.tileType[this.nextTile] = this.savedType[i];
                this.tileX[this.nextTile] = this.savedX[i];
                this.tileY[this.nextTile] = this.savedY[i];
                this.tileFalling[this.nextTile] = 0;
                this.tileMatched[this.nextTile] = 0;
                this.tileDx[this.nextTile] = 0;
                this.tileDy[this.nextTile] = 0;
                this.tileColumn[this.nextTile] = this.savedColumn[i];
                this.columnFill[this.savedColumn[i]]++;
                this.tileBlink[this.nextTile] = 0;
            }
            this.updateNeighbours();
            // Re-rolls any line of three in the restored board before play.
            while (this.resolveMatches()) {
            }
            this.cursorX = -10;
            this.cursorY = -10;
            this.selectedTile = 1;
            this.jokerTimer = 0;
            this.bonusTimer = 0;
            this.showMessage(new StringBuffer().append(this.texts[11]).append(" ").append(this.tilesLeft).append(" ").append(this.texts[12]).toString());
        }
        if (fresh == 1) {
            this.resetBoard();
            this.difficulty = difficulty;
            // Level n needs 5n + 20 tiles, 25 on level 1. Time is maxTime / 2 - 20n frames but at
            // least maxTime / 3: level 1 gets 280 and levels 5 and up get 200.
            this.tilesLeft = level * 5 + 20;
            this.frameCount = 0;
            this.timeLeft = this.maxTime / 2 - level * 20;
            if (this.timeLeft < this.maxTime / 3) {
                this.timeLeft = this.maxTime / 3;
            }
            this.level = level;
            this.gameOver = false;
            this.levelFinished = false;
            this.selectedTile = -1;
            this.firstTile = -1;
            this.selectState = 0;
            this.swapStep = 0;
            this.revertStep = 0;
            this.started = 0;
            for (int i = 0; i < 17; ++i) {
                this.columnFill[i] = 0;
            }
            if (difficulty == 1) {
                this.tileKinds = 6 + this.level / 3;
            }
            if (difficulty == 2) {
                this.tileKinds = 7 + this.level / 3;
            }
            if (difficulty == 3) {
                this.tileKinds = 8 + this.level / 3;
            }
            if (this.tileKinds > 10) {
                this.tileKinds = 10;
            }
            // fillBoard uses tileKinds, so it must follow the lines that set it.
            this.fillBoard(this.tileKinds);
            this.jokerTimer = 0;
            if (resetScore == 1) {
                this.score = 0;
            }
            this.bonusTimer = 0;
            // 20 frames of ready overlay, or 60 with the advert from level 2, the first 40 of
            // which show the advert.
            this.readyTimer = 20;
            if (this.hasAdvert && this.level > 1) {
                this.readyTimer = 60;
            }
        }
        // state is set directly, so setState's menu resets do not run here.
        this.state = 1;
    }

    /**
     * Runs every screen other than play, keyed on state. Each branch reads chosenItem, the arrow
     * flags or backPressed from run(); setState clears chosenItem, so a branch that switches
     * screen does not also fire the next branch in this pass.
     */
    private void updateMenu() {
        // Menus count as idle, which lets -7 raise backPressed.
        this.boardIdle = true;
        if (this.noSaveTimer > 0) {
            --this.noSaveTimer;
            this.redraw = true;
        }
        if (this.menuIndex < 1) {
            this.menuIndex = 1;
        }
        if (this.state == 2) {
            if (this.introMode == 1) {
                this.chosenItem = 0;
            }
            if (this.keyHeld == 1 && this.introMode == 1) {
                this.introMode = 2;
            }
            if (this.menuIndex > 5) {
                this.menuIndex = 5;
            }
            // Without a paused game, row 1 (resume) cannot be highlighted.
            if (!this.gameRunning && this.menuIndex < 2) {
                this.menuIndex = 2;
            }
            if (this.chosenItem == 1 && this.gameRunning) {
                this.startLevel(99, this.level, 0);
            }
            // Rows: 1 resume, 2 new game through the tile-set choice, 3 load the save, 4 options,
            // 5 quit.
            if (this.chosenItem == 2) {
                this.setState(8);
            }
            if (this.chosenItem == 3) {
                // savedLevel 0 means no save exists; the notice then shows for 10 frames.
                if (this.savedLevel > 0) {
                    this.startLevel(98, this.savedLevel, 0);
                } else {
                    this.noSaveTimer = 10;
                    this.redraw = true;
                }
            }
            if (this.chosenItem == 4) {
                this.setState(5);
            }
            // On quit, a paused game is copied into the saved fields, its live pieces packed in slot
            // order into the saved arrays, before the record is written, so it can be loaded on the
            // next start. run() then ends the MIDlet.
            if (this.chosenItem == 5) {
                if (this.gameRunning) {
                    this.savedDifficulty = this.difficulty;
                    this.savedLevel = this.level;
                    this.savedScore = this.score;
                    this.savedTime = this.timeLeft;
                    this.savedTilesLeft = this.tilesLeft;
                    int piece = 0;
                    for (int i = 0; i < this.maxTiles; ++i) {
                        if (this.tileType[i] > -1) {
                            this.savedX[piece] = this.tileX[i];
                            this.savedY[piece] = this.tileY[i];
                            this.savedType[piece] = this.tileType[i];
                            this.savedColumn[piece++] = this.tileColumn[i];
                        }
                    }
                }
                this.syncRecordStore(2);
                this.quitRequested = true;
            }
        }
        // Help pages 1 to 9, paged with left and right; backPressed returns to the menu.
        if (this.state == 4) {
            this.chosenItem = 0;
            if (this.keyLeft == 1) {
                this.arrowSide = 1;
                this.chosenItem = 1;
                this.keyLeft = 0;
            }
            if (this.keyRight == 1) {
                this.arrowSide = 2;
                this.chosenItem = 2;
                this.keyRight = 0;
            }
            if (this.chosenItem == 1 && this.page > 1) {
                --this.page;
            }
            if (this.backPressed == 1) {
                this.setState(2);
            }
            if (this.chosenItem == 2 && this.page < 9) {
                ++this.page;
            }
        }
        // Options rows: 1 music, 2 background, 3 language, 4 highscores, 5 help, 6 info.
        if (this.state == 5) {
            if (this.menuIndex > 6) {
                this.menuIndex = 6;
            }
            if (this.chosenItem == 1) {
                this.musicEnabled = !this.musicEnabled;
                this.chosenItem = 0;
                if (!this.musicEnabled) {
                    // Turning music off calls play with null and 0; turning it on restarts the
                    // title tune at 127.
                    this.music.play(null, 0);
                } else {
                    this.music.play("/title.mid", 127);
                }
            }
            if (this.chosenItem == 2) {
                this.backgroundEnabled = !this.backgroundEnabled;
                this.chosenItem = 0;
            }
            if (this.chosenItem == 3) {
                // Flips between -1 and 1 and reloads the texts in the new language.
                this.language = -this.language;
                this.loadTexts(this.language);
                this.chosenItem = 0;
            }
            if (this.chosenItem == 4) {
                this.setState(11);
            }
            if (this.chosenItem == 5) {
                String path;
                if (this.language == -1) {
                    path = "/hilfeDE.txt";
                } else {
                    path = "/hilfeEN.txt";
                }
                try {
                    InputStream inputStream = this.midlet.getClass().getResourceAsStream(path);
                    for (int i = 0; i < 120; ++i) {
                        String line = "";
                        char c;
                        do {
                            if ((c = (char)inputStream.read()) != ';') {
                                line = new StringBuffer().append(line).append(c).toString();
                            }
                        } while (c != ';');
                        this.helpLines[i] = line;
                        inputStream.read();
                        inputStream.read();
                    }
                    inputStream.close();
                }
                catch (Exception exception) {
                    // help text stays incomplete
                }
                this.setState(4);
            }
            if (this.chosenItem == 6) {
                this.setState(9);
            }
            // Leaving the options writes the settings to the record.
            if (this.backPressed == 1) {
                this.syncRecordStore(2);
                this.setState(2);
            }
        }
        // Left and right move through tile sets 1 to 3 and lay out the preview again; select
        // starts level 1 of that set with the score reset.
        if (this.state == 8) {
            this.redraw = true;
            this.chosenItem = 0;
            int changed = 0;
            if (this.keyLeft == 1) {
                this.arrowSide = 1;
                this.chosenItem = 1;
                this.keyLeft = 0;
                changed = 1;
            }
            if (this.keyRight == 1) {
                this.arrowSide = 2;
                this.chosenItem = 2;
                this.keyRight = 0;
                changed = 1;
            }
            if (this.chosenItem == 1 && this.tileSet > 1) {
                --this.tileSet;
            }
            if (this.chosenItem == 2 && this.tileSet < 3) {
                ++this.tileSet;
            }
            if (this.selectPressed == 1) {
                this.startLevel(this.tileSet, 1, 1);
            }
            if (this.backPressed == 1) {
                this.setState(2);
            }
            if (changed == 1) {
                for (int i = 0; i < 10; ++i) {
                    this.previewBlink[i] = -1;
                }
                if (this.tileSet == 1) {
                    for (int i = 0; i < 6; ++i) {
                        this.previewBlink[i] = 1;
                        this.previewY[i] = 247;
                        this.previewX[i] = this.centerX - 2 * this.tileSize + i * this.tileSize - this.halfTile;
                    }
                }
                // Set 2: seven tiles at x = 120 - 96 + 32i = 24 + 32i, from 24 to 216.
                if (this.tileSet == 2) {
                    for (int i = 0; i < 7; ++i) {
                        this.previewBlink[i] = 1;
                        this.previewY[i] = 247;
                        this.previewX[i] = this.centerX - 3 * this.tileSize + i * this.tileSize;
                    }
                }
                // Set 3: seven tiles at y 230 from x 24 to 216, and the eighth below at x = 120 -
                // 32 + 32 = 120, y 265.
                if (this.tileSet == 3) {
                    for (int i = 0; i < 8; ++i) {
                        this.previewBlink[i] = 1;
                        if (i < 7) {
                            this.previewY[i] = 230;
                            this.previewX[i] = this.centerX - 3 * this.tileSize + i * this.tileSize;
                        } else {
                            this.previewY[i] = 265;
                            this.previewX[i] = this.centerX - 1 * this.tileSize + (i - 6) * this.tileSize;
                        }
                    }
                }
            }
            // Each visible preview tile lights for a few frames whenever nextRandom(10) returns 1.
            for (int i = 0; i < 10; ++i) {
                if (this.previewBlink[i] > -1) {
                    if (this.nextRandom(10) == 1) {
                        this.previewBlink[i] = 4;
                    }
                    if (this.previewBlink[i] > 0) {
                        this.previewBlink[i]--;
                    }
                }
            }
        }
        if (this.state == 9) {
            this.menuIndex = 1;
            if (this.backPressed == 1) {
                this.setState(2);
            }
        }
        if (this.state == 10) {
            this.menuIndex = 0;
        }
        // The highscore view pages through tables 0 to 2.
        if (this.state == 11) {
            if (this.backPressed == 1) {
                this.setState(2);
            }
            this.chosenItem = 0;
            if (this.keyLeft == 1) {
                this.arrowSide = 1;
                this.chosenItem = 1;
                this.keyLeft = 0;
            }
            if (this.keyRight == 1) {
                this.arrowSide = 2;
                this.chosenItem = 2;
                this.keyRight = 0;
            }
            if (this.chosenItem == 1 && this.page > 0) {
                --this.page;
            }
            if (this.chosenItem == 2 && this.page < 2) {
                ++this.page;
            }
        }
        // Name entry: left and right pick the letter; up steps space, A and on to Z, stopping at
        // Z; down steps back to A and then to space.
        if (this.state == 12) {
            if (this.keyLeft == 1 && this.editPosition > 0) {
                --this.editPosition;
                this.keyLeft = 0;
            }
            if (this.keyRight == 1 && this.editPosition < this.nameLength - 1) {
                ++this.editPosition;
                this.keyRight = 0;
            }
            if (this.keyUp == 1) {
                this.keyUp = 0;
                if (this.highscoreNames[this.difficulty - 1][this.rankPlace - 1][this.editPosition] == ' ') {
                    this.highscoreNames[this.difficulty - 1][this.rankPlace - 1][this.editPosition] = 'A';
                } else if (this.highscoreNames[this.difficulty - 1][this.rankPlace - 1][this.editPosition] < 'Z') {
                    this.highscoreNames[this.difficulty - 1][this.rankPlace - 1][this.editPosition]++;
                }
            }
            if (this.keyDown == 1) {
                this.keyDown = 0;
                if (this.highscoreNames[this.difficulty - 1][this.rankPlace - 1][this.editPosition] == ' ') {
                    this.highscoreNames[this.difficulty - 1][this.rankPlace - 1][this.editPosition] = ' ';
                } else if (this.highscoreNames[this.difficulty - 1][this.rankPlace - 1][this.editPosition] == 'A') {
                    this.highscoreNames[this.difficulty - 1][this.rankPlace - 1][this.editPosition] = ' ';
                } else {
                    this.highscoreNames[this.difficulty - 1][this.rankPlace - 1][this.editPosition]--;
                }
            }
            // Select or -7 writes the table to the record and shows it.
            if (this.backPressed == 1) {
                this.syncRecordStore(2);
                this.setState(11);
                this.redraw = true;
            }
        }
        // Language choice: row 1 sets -1, row 2 sets 1; it is written at once and the music choice
        // follows.
        if (this.state == 13) {
            if (this.menuIndex > 2) {
                this.menuIndex = 2;
            }
            if (this.chosenItem == 1) {
                this.language = -1;
                this.loadTexts(this.language);
                this.syncRecordStore(2);
                this.redraw = true;
                this.setState(30);
            }
            if (this.chosenItem == 2) {
                this.language = 1;
                this.loadTexts(this.language);
                this.syncRecordStore(2);
                this.redraw = true;
                this.setState(30);
            }
        }
        // Music choice, then the splash screen (10).
        if (this.state == 30) {
            if (this.menuIndex > 2) {
                this.menuIndex = 2;
            }
            if (this.chosenItem == 1) {
                this.musicEnabled = true;
                this.redraw = true;
                this.setState(10);
            }
            if (this.chosenItem == 2) {
                this.musicEnabled = false;
                this.redraw = true;
                this.setState(10);
            }
        }
        this.chosenItem = 0;
    }

    /**
     * Used only while setting up a board; it ignores falling. found is not reset per tile, so once
     * a line is seen every later live slot in the same pass is re-rolled too, each new kind being
     * a table entry minus 1.
     */
    private boolean resolveMatches() {
        boolean found = false;
        for (int i = 0; i < this.maxTiles; ++i) {
            if (this.tileType[i] > -1) {
                if (this.neighbours[i][this.dirLeft] > -1 && this.neighbours[i][this.dirRight] > -1 && this.tileType[i] == this.tileType[this.neighbours[i][this.dirLeft]] && this.tileType[i] == this.tileType[this.neighbours[i][this.dirRight]]) {
                    found = true;
                }
                if (this.neighbours[i][this.dirUp] > -1 && this.neighbours[i][this.dirDown] > -1 && this.tileType[i] == this.tileType[this.neighbours[i][this.dirUp]] && this.tileType[i] == this.tileType[this.neighbours[i][this.dirDown]]) {
                    found = true;
                }
                if (this.neighbours[i][this.dirUpLeft] > -1 && this.neighbours[i][this.dirDownRight] > -1 && this.tileType[i] == this.tileType[this.neighbours[i][this.dirUpLeft]] && this.tileType[i] == this.tileType[this.neighbours[i][this.dirDownRight]]) {
                    found = true;
                }
                if (this.neighbours[i][this.dirUpRight] > -1 && this.neighbours[i][this.dirDownLeft] > -1 && this.tileType[i] == this.tileType[this.neighbours[i][this.dirUpRight]] && this.tileType[i] == this.tileType[this.neighbours[i][this.dirDownLeft]]) {
                    found = true;
                }
                if (found) {
                    this.tileType[i] = this.nextRandom(this.tileKinds);
                }
            }
        }
        return found;
    }

    /**
     * Moves both picked tiles one step while swapStep is 1 to 34; the call at 35 exchanges their
     * tileColumn values, marks the swap done with 999 and rebuilds the links so the match test
     * sees the new layout.
     */
    private boolean animateSwap() {
        if (this.swapStep > 0 && this.swapStep != 999) {
            if (this.swapStep < this.tileSize + this.gap + 1) {
                ++this.swapStep;
                this.tileX[this.selectedTile] += this.tileDx[this.selectedTile];
                this.tileY[this.selectedTile] += this.tileDy[this.selectedTile];
                this.tileX[this.firstTile] += this.tileDx[this.firstTile];
                this.tileY[this.firstTile] += this.tileDy[this.firstTile];
                this.boardIdle = false;
            } else {
                // tileColumn follows each tile to its new column, so a later removal lowers the
                // right column's count.
                int column = this.tileColumn[this.selectedTile];
                this.tileColumn[this.selectedTile] = this.tileColumn[this.firstTile];
                this.tileColumn[this.firstTile] = column;
                this.swapStep = 999;
                this.updateNeighbours();
            }
        }
        return false;
    }

    /**
     * Same stepping for the way back; when done it clears the steps, exchanges tileColumn back and
     * ends the move with selectState 1 and no first pick.
     */
    private boolean animateRevert() {
        if (this.revertStep > 0) {
            if (this.revertStep < this.tileSize + this.gap + 1) {
                ++this.revertStep;
                this.tileX[this.selectedTile] += this.tileDx[this.selectedTile];
                this.tileY[this.selectedTile] += this.tileDy[this.selectedTile];
                this.tileX[this.firstTile] += this.tileDx[this.firstTile];
                this.tileY[this.firstTile] += this.tileDy[this.firstTile];
                this.boardIdle = false;
            } else {
                int column = this.tileColumn[this.selectedTile];
                this.tileColumn[this.selectedTile] = this.tileColumn[this.firstTile];
                this.tileColumn[this.firstTile] = column;
                this.tileDx[this.selectedTile] = 0;
                this.tileDy[this.selectedTile] = 0;
                this.tileDx[this.firstTile] = 0;
                this.tileDy[this.firstTile] = 0;
                this.swapStep = 0;
                this.revertStep = 0;
                this.selectState = 1;
                this.firstTile = -1;
                this.updateNeighbours();
            }
        }
        return false;
    }

    /**
     * Removes a live tile as a 10-point hit with popup and explosion. Only types up to 10, the
     * ordinary kinds and type 10, count toward tilesLeft and refresh the count message. Free or
     * negative slots are ignored.
     */
    private void removeTile(int n) {
        if (n > -1 && this.tileType[n] > -1) {
            this.addPopup(this.tileX[n], this.tileY[n], "10");
            this.score += 10;
            if (this.tileType[n] <= 10) {
                --this.tilesLeft;
                this.showMessage(new StringBuffer().append(this.texts[11]).append(" ").append(this.tilesLeft).append(" ").append(this.texts[12]).toString());
            }
            this.addExplosion(this.tileX[n], this.tileY[n]);
            this.columnFill[this.tileColumn[n]]--;
            this.clearTile(n);
        }
    }

    /**
     * Play is drawn every frame; menu screens only when redraw is set.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.state == 10) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            // splashTicks advances per paint, so the splash stays for 30 paints before the title
            // tune and the menu.
            graphics.drawImage(this.splashImage, this.centerX - this.splashImage.getWidth() / 2, (this.screenHeight - this.splashImage.getHeight()) / 2, 0);
            if (this.splashTicks < 30) {
                ++this.splashTicks;
            } else {
                if (this.musicEnabled) {
                    this.music.play("/title.mid", 127);
                }
                this.setState(2);
            }
        }
        // The board background is drawn only once the advert part of readyTimer has passed.
        if (this.state == 1 && this.readyTimer <= 20) {
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            if (this.backgroundEnabled) {
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
            }
        }
        if (this.state == 1 && this.readyTimer <= 20) {
            // Tiles stay hidden during the ready countdown; each image is drawn with its top-left
            // corner at the centre minus 16.
            if (this.readyTimer == 0) {
                for (int i = 0; i < this.maxTiles; ++i) {
                    if (this.tileType[i] > -1) {
                        if (this.tileType[i] < 10) {
                            if (this.tileBlink[i] == 0) {
                                graphics.drawImage(this.tileImages[this.tileType[i]], this.tileX[i] - this.halfTile, this.tileY[i] - this.halfTile, 0);
                            } else {
                                graphics.drawImage(this.tileLitImages[this.tileType[i]], this.tileX[i] - this.halfTile, this.tileY[i] - this.halfTile, 0);
                            }
                        } else {
                            graphics.drawImage(this.extraImages[this.tileType[i] - 10], this.tileX[i] - this.halfTile, this.tileY[i] - this.halfTile, 0);
                        }
                    }
                }
            }
            // Frame around the first pick.
            if (this.selectState > 0 && this.firstTile > -1) {
                graphics.drawImage(this.cursorImage, this.tileX[this.firstTile] - this.halfTile - 1, this.tileY[this.firstTile] - this.halfTile - 1, 0);
            }
            for (int i = 0; i < this.maxExplosions; ++i) {
                if (this.explosionFrame[i] > -1) {
                    graphics.drawImage(this.explosionImages[this.explosionFrame[i]], this.explosionX[i] - this.halfTile, this.explosionY[i] - this.halfTile, 0);
                }
            }
            graphics.drawImage(this.menuArrowImage, 220, 305, 0);
        }
        // While readyTimer is above 20 the advert covers the screen; that only happens when the
        // advert image loaded.
        if (this.readyTimer > 20) {
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.advertImage, (this.screenWidth - this.advertImage.getWidth()) / 2, (this.screenHeight - this.advertImage.getHeight()) / 2, 0);
        }
        if (this.state == 1 && this.readyTimer <= 20) {
            if (this.readyTimer > 0) {
                this.drawString(graphics, new StringBuffer().append(this.texts[13]).append(" ").append(this.level).toString(), this.centerX, 180, 3, 1);
                this.drawString(graphics,
                        new StringBuffer().append(this.texts[20]).append(" ").append(this.tilesLeft).append(" ").append(this.texts[21]).toString(),
                        this.centerX, 200, 3, 1);
            }
            int barWidth;
            // The bar is clipped to 60 * timeLeft / maxTime px: 280 frames show 28 px of the
            // image, and at 0 or less nothing is drawn.
            if ((barWidth = 60 * this.timeLeft / this.maxTime) > 0) {
                graphics.setClip(35, 275, barWidth, 7);
                graphics.drawImage(this.timeBarImage, 35, 275, 0);
            }
            this.drawString(graphics, new StringBuffer().append(this.score).toString(), 205, 273, 1, 1);
            // The message shows only in normal play, except texts[17], which also shows during the
            // bonus; the test is by reference, which holds because showMessage stores that same
            // array element.
            if ((!this.gameOver && this.bonusTimer == 0 && this.readyTimer == 0 || this.message == this.texts[17]) && this.messageTimer > 0) {
                this.drawString(graphics, this.message, this.centerX, 287, 3, 1);
            }
            // Resets the clip after the clipped bar and text draws.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.lineImage, 9, 256, 0);
            if (this.selectState > 0) {
                graphics.drawImage(this.handImage, this.cursorX, this.cursorY, 0);
            }
            for (int i = 0; i < this.maxPopups; ++i) {
                if (this.popupTimer[i] > -1) {
                    this.drawString(graphics, this.popupText[i], this.popupX[i], this.popupY[i] - 4, 3, 1);
                }
            }
            if (this.gameOver) {
                graphics.drawImage(this.gameOverImage, this.centerX - this.gameOverImage.getWidth() / 2, 128, 0);
            }
            if (this.bonusTimer > 0) {
                graphics.drawImage(this.greatImage, this.centerX - this.greatImage.getWidth() / 2, 128, 0);
            }
            if (this.readyTimer > 0) {
                graphics.drawImage(this.readyImage, this.centerX - this.readyImage.getWidth() / 2, 100, 0);
            }
        }
        // Menu screens are drawn over the previous contents only when redraw is set.
        if (this.redraw) {
            if (this.state != 1 && this.state != 10) {
                graphics.drawImage(this.backgroundImage, 0, 0, 0);
                if (this.state != 2 || this.gameRunning) {
                    graphics.drawImage(this.menuArrowImage, 220, 305, 0);
                }
                if (this.state != 10 && this.state != 13 && this.state != 4) {
                    graphics.drawImage(this.logoImage, (this.screenWidth - this.logoImage.getWidth()) / 2, 60, 0);
                    if (this.gameRunning) {
                        this.drawString(graphics, this.texts[9], this.centerX, 10, 3, 2);
                    }
                }
            }
            if (this.state == 2) {
                // introMode 1 shows only the texts[50] prompt.
                if (this.introMode == 1) {
                    this.drawString(graphics, this.texts[50], this.centerX, 305, 3, 2);
                } else {
                    // Without a paused game the rows start at texts[1], 10 px apart; the
                    // highlighted one uses colour 2.
                    if (!this.gameRunning) {
                        this.menuTop = 139;
                        if (this.menuIndex == 2) {
                            this.drawString(graphics, this.texts[1], this.centerX, 50 + this.menuTop, 3, 2);
                        } else {
                            this.drawString(graphics, this.texts[1], this.centerX, 50 + this.menuTop, 3, 1);
                        }
                        if (this.menuIndex == 3) {
                            this.drawString(graphics, this.texts[2], this.centerX, 60 + this.menuTop, 3, 2);
                        } else {
                            this.drawString(graphics, this.texts[2], this.centerX, 60 + this.menuTop, 3, 1);
                        }
                        if (this.menuIndex == 4) {
                            this.drawString(graphics, this.texts[3], this.centerX, 70 + this.menuTop, 3, 2);
                        } else {
                            this.drawString(graphics, this.texts[3], this.centerX, 70 + this.menuTop, 3, 1);
                        }
                        if (this.menuIndex == 5) {
                            this.drawString(graphics, this.texts[5], this.centerX, 80 + this.menuTop, 3, 2);
                        } else {
                            this.drawString(graphics, this.texts[5], this.centerX, 80 + this.menuTop, 3, 1);
                        }
                        if (this.noSaveTimer > 0) {
                            this.drawString(graphics, this.texts[22], this.centerX, 30 + this.menuTop, 3, 2);
                        }
                    } else {
                        this.menuTop = 134;
                        if (this.menuIndex == 1) {
                            this.drawString(graphics, this.texts[0], this.centerX, 50 + this.menuTop, 3, 2);
                        } else {
                            this.drawString(graphics, this.texts[0], this.centerX, 50 + this.menuTop, 3, 1);
                        }
                        if (this.menuIndex == 2) {
                            this.drawString(graphics, this.texts[1], this.centerX, 60 + this.menuTop, 3, 2);
                        } else {
                            this.drawString(graphics, this.texts[1], this.centerX, 60 + this.menuTop, 3, 1);
                        }
                        if (this.menuIndex == 3) {
                            this.drawString(graphics, this.texts[2], this.centerX, 70 + this.menuTop, 3, 2);
                        } else {
                            this.drawString(graphics, this.texts[2], this.centerX, 70 + this.menuTop, 3, 1);
                        }
                        if (this.menuIndex == 4) {
                            this.drawString(graphics, this.texts[3], this.centerX, 80 + this.menuTop, 3, 2);
                        } else {
                            this.drawString(graphics, this.texts[3], this.centerX, 80 + this.menuTop, 3, 1);
                        }
                        if (this.menuIndex == 5) {
                            this.drawString(graphics, this.texts[6], this.centerX, 90 + this.menuTop, 3, 2);
                        } else {
                            this.drawString(graphics, this.texts[6], this.centerX, 90 + this.menuTop, 3, 1);
                        }
                        if (this.noSaveTimer > 0) {
                            this.drawString(graphics, this.texts[22], this.centerX, 30 + this.menuTop, 3, 2);
                        }
                    }
                    this.drawString(graphics, this.texts[7], this.centerX, 300, 3, 2);
                }
            } else if (this.state != 3 && this.state != 6) {
                if (this.state == 4) {
                    this.drawString(graphics, this.texts[4], this.centerX, 45, 3, 2);
                    this.menuTop = 70;
                    for (int i = 0; i < 13; ++i) {
                        if (i + (this.page - 1) * 13 == 0 && this.language == -1) {
                            this.drawString(graphics, this.helpLines[i + (this.page - 1) * 13], this.centerX, 20 + i * 11 + this.menuTop, 3, 2);
                        } else {
                            this.drawString(graphics, this.helpLines[i + (this.page - 1) * 13], 35, 20 + i * 11 + this.menuTop, 0, 1);
                        }
                    }
                    String title = "";
                    if (this.language == -1) {
                        title = "DIE EXTRAS";
                    }
                    if (this.language == 1) {
                        title = "THE EXTRAS";
                    }
                    // Pages 8 and 9 add the extras' images beside their help text.
                    if (this.page == 8) {
                        this.drawString(graphics, title, this.centerX, 20 + this.menuTop, 3, 2);
                        graphics.drawImage(this.extraImages[0], 35, 41 + this.menuTop, 0);
                        graphics.drawImage(this.extraImages[1], 35, 80 + this.menuTop, 0);
                        graphics.drawImage(this.extraImages[2], 35, 118 + this.menuTop, 0);
                    }
                    if (this.page == 9) {
                        this.drawString(graphics, title, this.centerX, 20 + this.menuTop, 3, 2);
                        graphics.drawImage(this.extraImages[3], 35, 53 + this.menuTop, 0);
                        graphics.drawImage(this.extraImages[4], 35, 114 + this.menuTop, 0);
                    }
                    if (this.page > 1) {
                        if (this.arrowSide == 1) {
                            this.drawString(graphics, "<<", 70, 300, 0, 2);
                        } else {
                            this.drawString(graphics, "<<", 70, 300, 0, 1);
                        }
                    }
                    this.drawString(graphics, new StringBuffer().append(this.texts[15]).append(" ").append(this.page).toString(), this.centerX, 300, 3, 1);
                    if (this.page < 9) {
                        if (this.arrowSide == 2) {
                            this.drawString(graphics, ">>", 170, 300, 1, 2);
                        } else {
                            this.drawString(graphics, ">>", 170, 300, 1, 1);
                        }
                    }
                } else if (this.state == 5) {
                    // Labels are left-aligned at x 20 and current values right-aligned to x 220; a
                    // label and its value share the row's highlight.
                    this.menuTop = 80;
                    this.drawString(graphics, this.texts[3], this.centerX, 140, 3, 2);
                    int color = this.menuIndex == 1 ? 2 : 1;
                    this.drawString(graphics, this.texts[30], 20, 90 + this.menuTop, 0, color);
                    color = this.menuIndex == 2 ? 2 : 1;
                    this.drawString(graphics, this.texts[31], 20, 100 + this.menuTop, 0, color);
                    color = this.menuIndex == 3 ? 2 : 1;
                    this.drawString(graphics, this.texts[28], 20, 110 + this.menuTop, 0, color);
                    color = this.menuIndex == 1 ? 2 : 1;
                    if (this.musicEnabled) {
                        this.drawString(graphics, this.texts[32], 220, 90 + this.menuTop, 1, color);
                    } else {
                        this.drawString(graphics, this.texts[33], 220, 90 + this.menuTop, 1, color);
                    }
                    color = this.menuIndex == 2 ? 2 : 1;
                    if (this.backgroundEnabled) {
                        this.drawString(graphics, this.texts[32], 220, 100 + this.menuTop, 1, color);
                    } else {
                        this.drawString(graphics, this.texts[33], 220, 100 + this.menuTop, 1, color);
                    }
                    color = this.menuIndex == 3 ? 2 : 1;
                    if (this.language == -1) {
                        this.drawString(graphics, this.texts[24], 220, 110 + this.menuTop, 1, color);
                    } else {
                        this.drawString(graphics, this.texts[25], 220, 110 + this.menuTop, 1, color);
                    }
                    color = this.menuIndex == 4 ? 2 : 1;
                    this.drawString(graphics, this.texts[8], 20, 120 + this.menuTop, 0, color);
                    color = this.menuIndex == 5 ? 2 : 1;
                    this.drawString(graphics, this.texts[4], 20, 130 + this.menuTop, 0, color);
                    color = this.menuIndex == 6 ? 2 : 1;
                    this.drawString(graphics, this.texts[14], 20, 140 + this.menuTop, 0, color);
                } else if (this.state == 8) {
                    this.drawString(graphics, this.texts[1], this.centerX, 140, 3, 2);
                    // Preview tile i uses image i, so set n shows the first 6, 7 or 8 kinds.
                    for (int i = 0; i < 10; ++i) {
                        if (this.previewBlink[i] > -1) {
                            if (this.previewBlink[i] == 0) {
                                graphics.drawImage(this.tileImages[i], this.previewX[i] - this.halfTile, this.previewY[i] - this.halfTile, 0);
                            } else {
                                graphics.drawImage(this.tileLitImages[i], this.previewX[i] - this.halfTile, this.previewY[i] - this.halfTile, 0);
                            }
                        }
                    }
                    if (this.tileSet == 1) {
                        this.drawString(graphics, new StringBuffer().append(this.texts[36]).append(" ").append(this.texts[37]).toString(), this.centerX, 160, 3, 2);
                        this.drawString(graphics, this.texts[34], this.centerX, 180, 3, 1);
                        this.drawString(graphics, new StringBuffer().append("6 ").append(this.texts[35]).toString(), this.centerX, 190, 3, 1);
                    }
                    if (this.tileSet == 2) {
                        this.drawString(graphics, new StringBuffer().append(this.texts[36]).append(" ").append(this.texts[38]).toString(), this.centerX, 160, 3, 2);
                        this.drawString(graphics, this.texts[34], this.centerX, 180, 3, 1);
                        this.drawString(graphics, new StringBuffer().append("7 ").append(this.texts[35]).toString(), this.centerX, 190, 3, 1);
                    }
                    if (this.tileSet == 3) {
                        this.drawString(graphics, new StringBuffer().append(this.texts[36]).append(" ").append(this.texts[39]).toString(), this.centerX, 160, 3, 3);
                        this.drawString(graphics, this.texts[34], this.centerX, 180, 3, 1);
                        this.drawString(graphics, new StringBuffer().append("8 ").append(this.texts[35]).toString(), this.centerX, 190, 3, 1);
                    }
                    if (this.arrowSide == 1) {
                        this.drawString(graphics, "<<", 70, 300, 0, 2);
                        this.drawString(graphics, ">>", 170, 300, 1, 1);
                    } else {
                        this.drawString(graphics, "<<", 70, 300, 0, 1);
                        this.drawString(graphics, ">>", 170, 300, 1, 2);
                    }
                    // START alternates colour: frameCount % 4 / 2 + 1 gives 1, 1, 2, 2.
                    this.drawString(graphics, "START", this.centerX, 300, 3, this.frameCount % 4 / 2 + 1);
                } else if (this.state == 9) {
                    this.drawString(graphics, this.texts[14], this.centerX, 140, 3, 2);
                    this.menuTop = 140;
                    this.drawString(graphics, "WORLDSOCCER", this.centerX, 44 + this.menuTop, 3, 1);
                    this.drawString(graphics, "PUZZLE 2006", this.centerX, 56 + this.menuTop, 3, 1);
                    this.drawString(graphics, "(V1.0)", this.centerX, 70 + this.menuTop, 3, 1);
                    this.drawString(graphics, "(C) 2006 STUDIO", this.centerX, 82 + this.menuTop, 3, 1);
                    this.drawString(graphics, this.texts[41], this.centerX, 96 + this.menuTop, 3, 2);
                    this.drawString(graphics, "SUPPORT@STUDIO.EXAMPLE", this.centerX, 108 + this.menuTop, 3, 1);
                    this.drawString(graphics, "WWW.STUDIO.EXAMPLE", this.centerX, 120 + this.menuTop, 3, 1);
                } else if (this.state == 11) {
                    this.drawString(graphics, this.texts[8], this.centerX, 140, 3, 2);
                    this.drawString(graphics, this.texts[40], this.centerX, 160, 3, 1);
                    // texts[37 + page] names the table; page 0 to 2 gives 37 to 39.
                    this.drawString(graphics, this.texts[37 + this.page], this.centerX, 172, 3, 1);
                    this.menuTop = 140;
                    this.drawString(graphics, new StringBuffer().append("1. ").append(this.highscoreLabels[this.page][0]).toString(), 20, 60 + this.menuTop, 0, 1);
                    this.drawString(graphics, new StringBuffer().append(this.highscores[this.page][0]).toString(), 220, 60 + this.menuTop, 1, 1);
                    this.drawString(graphics, new StringBuffer().append("2. ").append(this.highscoreLabels[this.page][1]).toString(), 20, 80 + this.menuTop, 0, 1);
                    this.drawString(graphics, new StringBuffer().append(this.highscores[this.page][1]).toString(), 220, 80 + this.menuTop, 1, 1);
                    this.drawString(graphics, new StringBuffer().append("3. ").append(this.highscoreLabels[this.page][2]).toString(), 20, 100 + this.menuTop, 0, 1);
                    this.drawString(graphics, new StringBuffer().append(this.highscores[this.page][2]).toString(), 220, 100 + this.menuTop, 1, 1);
                    if (this.arrowSide == 1) {
                        this.drawString(graphics, "<<", 70, 300, 0, 2);
                    } else {
                        this.drawString(graphics, "<<", 70, 300, 0, 1);
                    }
                    if (this.arrowSide == 2) {
                        this.drawString(graphics, ">>", 170, 300, 1, 2);
                    } else {
                        this.drawString(graphics, ">>", 170, 300, 1, 1);
                    }
                } else if (this.state == 12) {
                    this.drawString(graphics, this.texts[44], this.centerX, 140, 3, 1);
                    this.drawString(graphics, this.texts[40], this.centerX, 160, 3, 1);
                    // page holds the difficulty 1 to 3 here, so 36 + page reaches the same labels
                    // 37 to 39.
                    this.drawString(graphics, this.texts[36 + this.page], this.centerX, 175, 3, 2);
                    this.drawString(graphics, new StringBuffer().append(this.texts[23]).append(" ").append(this.rankPlace).toString(), this.centerX, 190, 3, 1);
                    this.menuTop = 20;
                    for (int i = 0; i < this.nameLength; ++i) {
                        // Letters are centred 12 px apart from x = 120 - 36 - 7 = 77 to 161; a
                        // space shows as '_' and the edited letter is highlighted.
                        int x = this.centerX - 36 + i * 12 - 7;
                        char c;
                        if (this.highscoreNames[this.difficulty - 1][this.rankPlace - 1][i] == ' ') {
                            c = '_';
                        } else {
                            c = this.highscoreNames[this.difficulty - 1][this.rankPlace - 1][i];
                        }
                        if (this.editPosition == i) {
                            this.drawString(graphics, new StringBuffer().append(c).toString(), x, 210, 3, 2);
                        } else {
                            this.drawString(graphics, new StringBuffer().append(c).toString(), x, 210, 3, 1);
                        }
                    }
                } else if (this.state == 13) {
                    // The language and music choices draw on a white fill.
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    this.drawString(graphics, this.texts[26], this.centerX, 145, 3, 1);
                    this.drawString(graphics, this.texts[27], this.centerX, 155, 3, 1);
                    int color = this.menuIndex == 1 ? 2 : 1;
                    this.drawString(graphics, this.texts[24], this.centerX, 170, 3, color);
                    color = this.menuIndex == 2 ? 2 : 1;
                    this.drawString(graphics, this.texts[25], this.centerX, 180, 3, color);
                } else if (this.state == 30) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    this.drawString(graphics, this.texts[46], this.centerX, 145, 3, 1);
                    this.drawString(graphics, this.texts[47], this.centerX, 155, 3, 1);
                    int color = this.menuIndex == 1 ? 2 : 1;
                    this.drawString(graphics, this.texts[48], this.centerX, 170, 3, color);
                    color = this.menuIndex == 2 ? 2 : 1;
                    this.drawString(graphics, this.texts[49], this.centerX, 180, 3, color);
                }
            }
            // Cleared so the menu is not drawn again until something sets redraw.
            this.redraw = false;
        }
    }
}
