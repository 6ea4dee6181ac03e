/*
 * Ends the MIDlet with soft keys through both exit screens, and checks that the right soft key on
 * the second screen ends it without printing the portal request.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class ExitTest {
    @Test
    void exitConfirmsTwiceThenEndsTheMidletWithoutARequest() throws Exception {
        Game.toTitle(Game.RIGHT_SOFT);
        // Up from the first entry wraps round to entry 5, exit.
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        assertEquals(12, Game.state());
        Game.key(Game.LEFT_SOFT);
        assertEquals(3, Game.state());

        Game.key(Game.FIRE);
        Game.key(Game.RIGHT_SOFT);
        assertEquals(1, Game.number("exitConfirm"));
        ByteArrayOutputStream out = Game.captureOut();
        Game.key(Game.RIGHT_SOFT);
        assertNull(MainMidlet.instance);
        // The pause gives a request printed late a chance to show up before the absence is
        // checked.
        Thread.sleep(300);
        assertFalse(out.toString().contains("portal.example"));
    }
}
