import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertSame;

/** Job 15: the host pauses the MIDlet, which pauses the canvas; starting again keeps the same game. */
public class HostPauseTest {

    @Test
    public void pauseAndStartAgainKeepTheGame() throws Exception {
        Game game = Game.start();
        game.toMenu();
        PuzzleCanvas canvas = game.canvas;
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        access.pauseApp();
        access.startApp();
        assertSame(canvas, Game.read(MIDletBridge.getCurrentMIDlet(), "canvas"));
        game.press(Game.SELECT);
        game.waitFor("state", 8);
    }
}
