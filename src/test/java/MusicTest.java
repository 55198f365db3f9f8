/*
 * Answers yes to music at the first start and reads the tune's player by reflection, then switches
 * music off and on in options.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Music yes starts the looping title tune after the splash; options turns it off and on. */
public class MusicTest {

    @Test
    public void titleMusicFollowsTheAnswerAndTheOption() {
        Game game = Game.start();
        game.press(Game.SELECT);
        game.waitFor("state", 30);
        // Select in state 30 answers yes; no player exists yet in state 10, but one is playing at
        // the menu.
        game.press(Game.SELECT);
        game.waitFor("state", 10);
        assertNull(player(game));
        game.waitFor("state", 2);
        assertEquals(Player.STARTED, player(game).getState());
        // The emulator's player holds the endless loop count of -1 that MusicPlayer sets.
        assertEquals(Integer.valueOf(-1), Game.read(player(game), "iLoopCount"));
        game.options();
        game.press(Game.SELECT);
        game.waitFor("musicEnabled", false);
        assertNull(player(game));
        game.press(Game.SELECT);
        game.waitFor("musicEnabled", true);
        assertEquals(Player.STARTED, player(game).getState());
    }

    private static Player player(Game game) {
        return (Player) Game.read(game.get("music"), "player");
    }
}
