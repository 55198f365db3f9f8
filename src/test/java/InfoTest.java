import org.junit.Test;

import static org.junit.Assert.assertFalse;

/** Options item 6 shows the info page; back returns to the menu. */
public class InfoTest {

    @Test
    public void infoPageOpensAndGoesBack() {
        Game game = Game.start();
        game.toMenu();
        game.options();
        game.press(Game.DOWN, 5);
        game.press(Game.SELECT);
        game.waitFor("state", 9);
        game.frames(2);
        assertFalse(game.b("redraw"));
        game.press(Game.BACK);
        game.waitFor("state", 2);
    }
}
