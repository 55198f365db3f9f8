/*
 * Starts the MIDlet once and checks a first start: the language prompt (state 13), the texts, tile
 * images, splash image, advert flag and random table, then waits for one frame to show the canvas
 * runs and is shown.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The host starts the MIDlet, which creates, loads, shows and runs the canvas. */
public class StartTest {

    @Test
    public void firstStartLoadsEverythingAndAsksForTheLanguage() {
        Game game = Game.start();
        assertEquals(13, game.i("state"));
        assertEquals("ENGLISH", ((String[]) game.get("texts"))[25]);
        assertNotNull(((Object[]) game.get("tileLitImages"))[9]);
        assertNotNull(game.get("splashImage"));
        assertTrue(game.b("hasAdvert"));
        int[] table = game.ints("randomTable");
        // Each of the first 999 entries read from rand.dat must lie in 1 to 10.
        for (int i = 0; i < 999; ++i) {
            assertTrue("rand.dat entry " + i, table[i] >= 1 && table[i] <= 10);
        }
        int frame = game.i("frameCount");
        game.waitChange("frameCount", frame);
        assertTrue(game.canvas.isShown());
        assertEquals(320, game.canvas.getHeight());
    }
}
