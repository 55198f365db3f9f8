/*
 * Opens help from options and pages through it, checking the loaded text and that each page turn
 * is painted.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Options item 5 loads the help of the language; nine pages turn with left and right. */
public class HelpTest {

    @Test
    public void helpLoadsAndPagesThroughNine() {
        Game game = Game.start();
        game.toMenu();
        game.options();
        // Four downs move from item 1 to item 5.
        game.press(Game.DOWN, 4);
        game.press(Game.SELECT);
        game.waitFor("state", 4);
        String[] lines = (String[]) game.get("helpLines");
        assertEquals("HOW TO PLAY", lines[0]);
        // All of the first 120 lines must be loaded, not just the title.
        for (int i = 0; i < 120; ++i) {
            assertNotNull("help line " + i, lines[i]);
        }
        // Each press holds through three frames, so by its return the page has turned and been
        // painted.
        for (int page = 2; page <= 9; ++page) {
            game.press(Game.RIGHT);
            assertEquals(page, game.i("page"));
            assertFalse("page " + page + " painted", game.b("redraw"));
        }
        // Right on page 9 stays there.
        game.press(Game.RIGHT);
        assertEquals(9, game.i("page"));
        game.press(Game.LEFT);
        assertEquals(8, game.i("page"));
        game.press(Game.BACK);
        game.waitFor("state", 2);
    }
}
