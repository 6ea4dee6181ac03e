/*
 * Walks the title, mode and pause menus by keys and by taps, and each ordered test starts where
 * the one before it stopped. Title rows are 20 px tall from y 152 and pause rows are 50 px apart
 * from y 40, so the helpers tap 10 px into a row. One tap selects a row and a second tap opens it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The screens outside play, by keys and by taps, in one running MIDlet. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest {
    @BeforeAll
    static void titleByTaps() throws Exception {
        Game.start();
        Game.frame();
        // The left half answers the sound prompt and starts the logo; a tap at the centre then
        // passes the OK prompt.
        Game.tap(60, 160);
        assertEquals(13, Game.state());
        Game.awaitOkPrompt();
        Game.tap(120, 160);
        assertEquals(3, Game.state());
    }

    private static void tapTitleRow(int row) {
        Game.tap(120, 152 + 20 * row + 10);
    }

    private static void tapPauseRow(int row) {
        Game.tap(120, 40 + 50 * row + 10);
    }

    @Test
    @Order(1)
    void titleMenuWrapsAndOpensEachEntryByKey() {
        // Up from entry 0 wraps to entry 5, and down from entry 5 wraps back to entry 0.
        Game.key(Game.UP);
        assertEquals(5, Game.number("menuIndex"));
        Game.key(Game.DOWN);
        assertEquals(0, Game.number("menuIndex"));
        // entries 1 to 5: sound prompt, help, about, more games, exit; each goes back to the title
        int[] screens = {2, 9, 10, 11, 12};
        // The left soft key answers the sound prompt with yes, while on the exit prompt it backs
        // out instead of going on.
        int[] backKeys = {Game.LEFT_SOFT, Game.RIGHT_SOFT, Game.RIGHT_SOFT, Game.RIGHT_SOFT, Game.LEFT_SOFT};
        for (int i = 0; i < 5; i++) {
            Game.key(Game.DOWN);
            Game.key(Game.FIRE);
            assertEquals(screens[i], Game.state());
            Game.key(backKeys[i]);
            assertEquals(3, Game.state());
        }
        // The loop leaves entry 5 selected, so one more press of down wraps to entry 0, the mode
        // menu.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(5, Game.state());
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.state());
    }

    @Test
    @Order(2)
    void titleTapsSelectARowThenOpenIt() {
        tapTitleRow(2);
        assertEquals(2, Game.number("menuIndex"));
        assertEquals(3, Game.state());
        tapTitleRow(2);
        assertEquals(9, Game.state());
        Game.tap(120, 160);
        assertEquals(3, Game.state());
        // below the last row nothing is selected
        Game.tap(120, 152 + 6 * 20);
        // Row 5 ends at y 271, so a tap at y 272 lands just below it and row 2 stays selected.
        assertEquals(2, Game.number("menuIndex"));

        // after the first answer, the prompt goes back to the title
        tapTitleRow(1);
        tapTitleRow(1);
        assertEquals(2, Game.state());
        // The right half answers no, which turns sound off for the tests that follow.
        Game.tap(180, 160);
        assertEquals(3, Game.state());
        assertFalse(Game.is("soundEnabled"));
    }

    @Test
    @Order(3)
    void modeMenuOffersOnlyUnlockedModes() {
        tapTitleRow(0);
        tapTitleRow(0);
        assertEquals(5, Game.state());
        Game.key(Game.DOWN);
        Game.key(Game.UP);
        // Only the first mode is open so far, so neither the keys nor a tap lower on the screen
        // move the choice off option 0.
        Game.tap(120, 250);
        assertEquals(5, Game.state());
        assertEquals(0, Game.number("selectedOption"));
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.state());
    }

    @Test
    @Order(4)
    void pauseMenuByKeysOpensEachEntryAndComesBack() {
        // The first fire opens the mode menu and the second starts the first mode. The 41 frames
        // wait out the level's opening transition before the right soft key pauses.
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.frames(41);
        Game.key(Game.RIGHT_SOFT);
        assertEquals(8, Game.state());
        // entries 1 to 4: sound prompt, help, about, return prompt; each goes back to this menu
        int[] screens = {2, 9, 10, 15};
        int[] backKeys = {Game.LEFT_SOFT, Game.RIGHT_SOFT, Game.RIGHT_SOFT, Game.LEFT_SOFT};
        for (int i = 0; i < 4; i++) {
            Game.key(Game.DOWN);
            Game.key(Game.FIRE);
            assertEquals(screens[i], Game.state());
            Game.key(backKeys[i]);
            assertEquals(8, Game.state());
        }
        assertTrue(Game.is("soundEnabled"));
        // Down from entry 4 wraps to entry 0, which continues play.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(6, Game.state());

        // After pausing again, up wraps to the return prompt, and its right soft key confirms and
        // goes back to the title.
        Game.key(Game.RIGHT_SOFT);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.state());
        assertFalse(Game.is("returnToGame"));
    }

    @Test
    @Order(5)
    void pauseMenuByTapsReturnsThroughThePromptToAFreshTitle() {
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.frames(41);
        // A tap in the bottom-right corner pauses, just as the right soft key does.
        Game.tap(230, 305);
        assertEquals(8, Game.state());
        tapPauseRow(2);
        tapPauseRow(2);
        assertEquals(9, Game.state());
        Game.tap(120, 160);
        assertEquals(8, Game.state());
        // the gap below the last row selects nothing
        Game.tap(120, 290);
        assertEquals(2, Game.number("pauseMenuIndex"));

        tapPauseRow(4);
        tapPauseRow(4);
        assertEquals(15, Game.state());
        // The left half cancels the return prompt.
        Game.tap(60, 160);
        assertEquals(8, Game.state());
        // Row 4 is still selected, so a single tap opens the prompt, and its right half confirms.
        tapPauseRow(4);
        Game.tap(180, 160);
        assertEquals(3, Game.state());

        // help and the mode menu lead back to the title, as after a fresh start
        Game.keys(Game.DOWN, 2);
        // Reaching help with two presses of down shows that the title selection is back on entry
        // 0.
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.state());
        Game.keys(Game.UP, 2);
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.state());
    }
}
