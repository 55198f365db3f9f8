/*
 * Drives the game through its test helper: it tries to load with nothing saved, starts a
 * difficulty-3 game, pauses and quits to save it, then restarts twice with a plain quit between
 * and loads the saved game back.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Save and quit keeps the paused game through restarts and other record writes; load restores it, with its set's kinds. */
public class SaveLoadTest {

    @Test
    public void savedGameSurvivesARecordWriteAndLoads() {
        Game game = Game.start();
        game.toMenu();
        game.press(Game.DOWN);
        game.press(Game.SELECT);
        // With nothing saved, picking the second menu item only starts the no-save timer, and the
        // state stays 2.
        assertTrue(game.i("noSaveTimer") > 0);
        assertEquals(2, game.i("state"));
        game.press(Game.UP);
        game.newGame(3);
        game.set("score", Integer.valueOf(250));
        game.pause();
        int[] board = game.board();
        int time = game.i("timeLeft");
        int tilesLeft = game.i("tilesLeft");
        game.quit();

        game.restart();
        game.toMenu();
        game.quit();
        game.restart();
        game.toMenu();
        game.press(Game.DOWN);
        game.press(Game.SELECT);
        game.waitFor("state", 1);
        game.assertBoard(board);
        assertEquals(1, game.i("level"));
        assertEquals(3, game.i("difficulty"));
        assertEquals(8, game.i("tileKinds"));
        assertEquals(250, game.i("score"));
        assertEquals(tilesLeft, game.i("tilesLeft"));
        // The clock may tick between the snapshot and this check, so a drop of less than 10 is
        // allowed.
        assertTrue(game.i("timeLeft") <= time && game.i("timeLeft") > time - 10);
    }
}
