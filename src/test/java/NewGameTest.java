/*
 * Enters the set choice and backs out, then moves between sets and starts set 2, checking the
 * preview and the level it starts.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The set choice picks 6, 7 or 8 kinds, starts level 1 with its ready phase, or goes back. */
public class NewGameTest {

    @Test
    public void setChoiceStartsLevelOneOrGoesBack() {
        Game game = Game.start();
        game.toMenu();
        game.press(Game.SELECT);
        game.waitFor("state", 8);
        game.press(Game.BACK);
        game.waitFor("state", 2);
        game.press(Game.SELECT);
        game.waitFor("state", 8);
        // Three rights from set 1 stop at set 3, where index 7 of previewBlink blinks and index 8
        // stays -1; at set 2 index 7 is -1 too.
        game.press(Game.RIGHT, 3);
        assertEquals(3, game.i("tileSet"));
        assertEquals(-1, game.ints("previewBlink")[8]);
        assertTrue(game.ints("previewBlink")[7] > -1);
        game.press(Game.LEFT);
        assertEquals(2, game.i("tileSet"));
        assertEquals(-1, game.ints("previewBlink")[7]);
        game.press(Game.SELECT);
        game.waitFor("state", 1);
        assertEquals(2, game.i("difficulty"));
        assertEquals(1, game.i("level"));
        assertEquals(7, game.i("tileKinds"));
        // 25 pieces at level 1 follows level * 5 + 20 = 1 * 5 + 20.
        assertEquals(25, game.i("tilesLeft"));
        assertTrue(game.i("readyTimer") > 0);
        game.waitIdle();
        assertEquals(0, game.i("score"));
    }
}
