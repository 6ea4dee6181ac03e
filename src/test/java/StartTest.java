/*
 * Follows a fresh start by keys, from the host's sound prompt through the logo to the title.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void hostOpensTheSoundPromptWhoseAnswerRunsTheLogoToTheTitle() throws Exception {
        Game.start();
        assertTrue(Display.getDisplay(MainMidlet.instance).getCurrent() instanceof GameCanvas);
        Game.frame();
        assertEquals(2, Game.state());

        // The left soft key answers yes, which turns sound on and loads the start tune.
        Game.key(Game.LEFT_SOFT);
        assertEquals(13, Game.state());
        assertTrue(Game.is("soundEnabled"));
        assertEquals("/sound/start.mid", SoundPlayer.getFileName((SoundPlayer) Game.get("soundPlayer")));

        // The logo runs in real time, so this waits for the OK prompt, state 14, before fire can
        // open the title.
        Game.awaitOkPrompt();
        assertEquals(14, Game.state());
        Game.key(Game.FIRE);
        assertEquals(3, Game.state());
    }
}
