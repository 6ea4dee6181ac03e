/*
 * Opens the more-games screen, backs out with the right soft key, then opens it again. The test
 * expects the left soft key to print the portal request and clear the static MIDlet instance.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MoreGamesTest {
    @Test
    void moreGamesAsksThePlatformForThePortalThenEndsTheMidlet() throws Exception {
        Game.toTitle(Game.RIGHT_SOFT);
        Game.keys(Game.DOWN, 4);
        Game.key(Game.FIRE);
        assertEquals(11, Game.state());
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.state());

        Game.key(Game.FIRE);
        // Capturing starts before the key press, so the printed request is copied into the buffer.
        ByteArrayOutputStream out = Game.captureOut();
        Game.key(Game.LEFT_SOFT);
        Game.awaitText(out, "http://portal.example/go/more");
        assertNull(MainMidlet.instance);
    }
}
