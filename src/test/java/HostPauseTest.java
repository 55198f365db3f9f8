import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The host's pause stops a level in the paused menu; starting again keeps the same game. */
public class HostPauseTest {

    @Test
    public void hostPauseStopsTheLevelUntilResumed() throws Exception {
        Game game = Game.startLevel();
        game.set("score", Integer.valueOf(70));
        PuzzleCanvas canvas = game.canvas;
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // Like the right soft key, the pause is taken only on an idle board.
        for (int i = 0; i < 5 && game.i("state") == 1; ++i) {
            game.waitIdle();
            access.pauseApp();
        }
        assertEquals(2, game.i("state"));
        assertTrue(game.b("gameRunning"));
        assertEquals(1, game.i("menuIndex"));
        game.frames(1);
        int[] board = game.board();
        int time = game.i("timeLeft");
        game.frames(30);
        assertEquals(time, game.i("timeLeft"));

        access.startApp();
        assertSame(canvas, Game.read(MIDletBridge.getCurrentMIDlet(), "canvas"));
        game.resume();
        game.assertBoard(board);
        assertEquals(70, game.i("score"));
    }
}
