/*
 * Opens the highscore pages from options, with one name of set 2 filled beforehand so a filled
 * label shows beside an empty one.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The highscore pages, one a set, with text 43 for an empty name. */
public class HighscoresTest {

    @Test
    public void pagesShowEachSetsTable() {
        Game game = Game.start();
        game.toMenu();
        ((char[][][]) game.get("highscoreNames"))[1][0] = "BOB     ".toCharArray();
        game.options();
        game.press(Game.DOWN, 3);
        game.press(Game.SELECT);
        game.waitFor("state", 11);
        assertEquals(0, game.i("page"));
        String[][] labels = (String[][]) game.get("highscoreLabels");
        assertEquals("NO NAME YET", labels[0][0]);
        assertEquals("BOB     ", labels[1][0]);
        // Three rights from page 0 stop at page 2, the last.
        game.press(Game.RIGHT, 3);
        assertEquals(2, game.i("page"));
        game.press(Game.LEFT);
        assertEquals(1, game.i("page"));
        assertFalse(game.b("redraw"));
        game.press(Game.BACK);
        game.waitFor("state", 2);
    }
}
