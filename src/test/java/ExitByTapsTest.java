/*
 * Ends the MIDlet by taps on the exit prompt. The test expects the right half of its first screen
 * to open a second screen, whose left half prints the portal request and clears the static
 * instance.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class ExitByTapsTest {
    @Test
    void exitsSecondScreenLeftHalfMakesTheMoreGamesRequestThenEnds() throws Exception {
        Game.toTitle(Game.LEFT_SOFT);
        // Row 5 spans y 252 to 271. The first tap selects it and the second opens it.
        Game.tap(120, 152 + 5 * 20 + 10);
        Game.tap(120, 152 + 5 * 20 + 10);
        assertEquals(12, Game.state());
        Game.tap(180, 160);
        assertEquals(1, Game.number("exitConfirm"));

        ByteArrayOutputStream out = Game.captureOut();
        Game.tap(60, 160);
        Game.awaitText(out, "http://portal.example/go/more");
        assertNull(MainMidlet.instance);
    }
}
