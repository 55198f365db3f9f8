/*
 * Pauses a level with the right soft key and returns both ways, checking that board, score and
 * time are kept.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The right soft key pauses an idle board; resume, by item 1 or the same key, returns to it. */
public class PauseResumeTest {

    @Test
    public void resumeReturnsToTheSameBoardScoreAndTime() {
        Game game = Game.startLevel();
        game.set("score", Integer.valueOf(120));
        game.pause();
        assertTrue(game.b("gameRunning"));
        assertEquals(1, game.i("menuIndex"));
        assertEquals("GAME PAUSED", ((String[]) game.get("texts"))[9]);
        int[] board = game.board();
        int time = game.i("timeLeft");
        // Thirty paused frames must cost no time; after the resume only the frames since then may
        // take away less than 20.
        game.frames(30);
        game.press(Game.SELECT);
        game.waitFor("state", 1);
        game.assertBoard(board);
        assertEquals(120, game.i("score"));
        assertTrue(game.i("timeLeft") <= time && game.i("timeLeft") > time - 20);
        game.pause();
        // Back in the paused menu resumes as well.
        game.press(Game.BACK);
        game.waitFor("state", 1);
        assertEquals(120, game.i("score"));
    }
}
