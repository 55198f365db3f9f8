import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The quit item writes the record, ends the thread and tells the host the MIDlet is destroyed. */
public class QuitTest {

    @Test
    public void quitEndsTheMidlet() {
        Game game = Game.start();
        game.toMenu();
        ((int[][]) game.get("highscores"))[0][0] = 500;
        game.quit();
        assertFalse(((Thread) game.get("thread")).isAlive());
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertEquals(50, Game.record()[6]);
    }
}
