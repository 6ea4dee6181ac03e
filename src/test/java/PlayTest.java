/*
 * Plays the three modes in their unlock order, then checks the rules of play, in one MIDlet where
 * each ordered test starts where the one before it stopped. Spots are found by fire under the hand
 * or by taps, either on the upper copy of the picture or on the lower copy 149 px below it.
 * Finishing the first mode unlocks the second, and finishing the second unlocks the third; each
 * newly unlocked mode is then selected on the mode menu.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

/** The three modes in their unlock order, then the rules of play, in one running MIDlet. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest {
    /**
     * This is foundSpots with no spot found; each new level and each game over are expected to
     * reset it to this value.
     */
    private static final boolean[] NONE_FOUND = new boolean[5];

    @BeforeAll
    static void title() throws Exception {
        // Sound is declined, and fire on the title opens the mode menu.
        Game.toTitle(Game.RIGHT_SOFT);
        Game.key(Game.FIRE);
    }

    @Test
    @Order(1)
    void cwByKeysAndTapsUnlocksMn() {
        Game.key(Game.FIRE);
        assertEquals(6, Game.state());
        assertEquals(800, Game.number("timeLeft"));
        Game.frames(41);
        // from its start at 120, 222 the hand goes by keys to spot 1 on the lower copy
        Game.moveHand(144, 270);
        // The hand got here by 6 presses right and 12 down, that is 24 / 4 and 48 / 4, reaching
        // 144, 270, which is spot 1's top of 121 plus 149.
        Game.key(Game.FIRE);
        assertTrue(GameConfig.foundSpots[0]);
        // Ten presses left move the hand 40 px off the spot, so fire misses.
        Game.keys(Game.LEFT, 10);
        Game.key(Game.FIRE);
        assertTrue(Game.is("missed"));
        for (int i = 1; i < 4; i++)
            Game.tapSpot(GameConfig.cwSpots, 1, i);
        assertTrue(Game.is("levelComplete"));
        // Once a level is complete, its timer stops.
        int frozen = Game.number("timeLeft");
        Game.frames(3);
        assertEquals(frozen, Game.number("timeLeft"));

        Game.key(Game.FIRE);
        assertEquals(2, Game.number("cwLevel"));
        assertEquals(790, Game.number("timeLeft"));
        assertArrayEquals(NONE_FOUND, GameConfig.foundSpots);
        for (int level = 2; level <= 5; level++) {
            Game.playLevel(GameConfig.cwSpots, level);
            // After a completed level, a tap anywhere moves on, as fire does.
            Game.tap(10, 10);
        }
        assertEquals(5, Game.state());
        assertEquals(1, Game.number("selectedOption"));
        assertEquals(1, Game.number("maxChoice"));
    }

    @Test
    @Order(2)
    void mnWithHintsUnlocksTz() {
        Game.key(Game.FIRE);
        assertEquals(4, Game.state());
        assertEquals(700, Game.number("timeLeft"));
        Game.frames(41);
        // Each press of pound spends a hint that finds one spot. Level 1 has three spots, so three
        // hints use them all up and finish it.
        Game.keys(Game.POUND, 3);
        assertEquals(0, Game.number("hints"));
        assertTrue(Game.is("levelComplete"));
        Game.key(Game.FIRE);
        Game.frames(41);
        // With no hints left, neither pound nor the hint button at 165, 305 finds anything.
        Game.key(Game.POUND);
        Game.tap(165, 305);
        assertArrayEquals(NONE_FOUND, GameConfig.foundSpots);

        for (int level = 2; level <= 15; level++) {
            // A hint is expected on reaching level 6 and again on reaching level 11, each time
            // starting from none.
            if (level == 6 || level == 11)
                assertEquals(1, Game.number("hints"));
            if (level == 6) {
                Game.frames(41);
                Game.tap(165, 305);
                assertTrue(GameConfig.foundSpots[0]);
                assertEquals(0, Game.number("hints"));
            }
            Game.playLevel(GameConfig.mnSpots, level);
            // the last level, of four spots, is left by fire back to level 1, of three
            if (level < 15)
                Game.tap(10, 10);
            else
                Game.key(Game.FIRE);
        }
        assertEquals(5, Game.state());
        assertEquals(2, Game.number("selectedOption"));
        assertEquals(2, Game.number("maxChoice"));
    }

    @Test
    @Order(3)
    void tzRunsTenLevelsOfFiveBackToTheMenu() {
        Game.key(Game.FIRE);
        assertEquals(7, Game.state());
        assertEquals(500, Game.number("timeLeft"));
        // Each tz level holds five spots, and the level completes only on the fifth tap.
        for (int level = 1; level <= 10; level++) {
            assertEquals(level, Game.number("tzLevel"));
            Game.frames(41);
            for (int i = 0; i < 4; i++)
                Game.tapSpot(GameConfig.tzSpots, level, i);
            assertFalse(Game.is("levelComplete"));
            Game.tapSpot(GameConfig.tzSpots, level, 4);
            assertTrue(Game.is("levelComplete"));
            Game.key(Game.FIRE);
        }
        // three hints stay three on level 6
        assertEquals(3, Game.number("hints"));
        assertEquals(5, Game.state());
    }

    @Test
    @Order(4)
    void timerRunsOutIntoGameOverAndFireReturnsToTheMenu() {
        Game.keys(Game.UP, 2);
        Game.key(Game.FIRE);
        assertEquals(800, Game.number("timeLeft"));
        Game.frames(41);
        // the hand waits on spot 1 of cw level 1; the press that ends the game tries no spot
        Game.moveHand(150, 130);
        Game.frames(800);
        assertEquals(0, Game.number("timeLeft"));
        assertTrue(Game.is("gameOver"));
        Game.key(Game.FIRE);
        assertEquals(5, Game.state());
        assertFalse(Game.is("gameOver"));
        // Fire here ends game over without trying the spot under the hand, so no spot counts as
        // found.
        assertArrayEquals(NONE_FOUND, GameConfig.foundSpots);
    }

    @Test
    @Order(5)
    void soundSwitchesAndHitsAndMissesPlayTheirTunes() throws Exception {
        Game.key(Game.FIRE);
        Game.frames(41);
        Game.key(Game.STAR);
        assertTrue(Game.is("soundEnabled"));
        SoundPlayer hits = (SoundPlayer) Game.get("soundPlayer");
        SoundPlayer misses = (SoundPlayer) Game.get("effectPlayer");
        Game.tapSpot(GameConfig.cwSpots, 1, 0);
        assertEquals("/sound/true.mid", SoundPlayer.getFileName(hits));
        Game.tap(10, 10);
        assertEquals("/sound/false.mid", SoundPlayer.getFileName(misses));
        // The miss tune's player appears asynchronously, so this polls up to 100 times, 20 ms
        // apart.
        for (int i = 0; i < 100 && SoundPlayer.getPlayer(misses) == null; i++)
            Thread.sleep(20);
        assertNotNull(SoundPlayer.getPlayer(misses));
        // misses on back-to-back frames: each new player closes the one before it
        Game.tap(10, 10);
        Game.tap(10, 10);
        Game.tap(10, 10);
        // Joining every playback thread and then reading the emulator's list of open players shows
        // that only the two current players remain.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof PlaybackThread)
                t.join(5000);
        Field open = MIDletBridge.class.getDeclaredField("players");
        open.setAccessible(true);
        for (Object player : (List<?>) open.get(null))
            assertTrue(player == SoundPlayer.getPlayer(hits) || player == SoundPlayer.getPlayer(misses));
        // The button at 185, 305 switches sound off again.
        Game.tap(185, 305);
        assertFalse(Game.is("soundEnabled"));
    }

    @Test
    @Order(6)
    void pauseMenuContinuesTheLevelWhereItWas() {
        int timeLeft = Game.number("timeLeft");
        Game.key(Game.RIGHT_SOFT);
        assertEquals(8, Game.state());
        Game.key(Game.FIRE);
        assertEquals(6, Game.state());
        assertTrue(GameConfig.foundSpots[0]);
        // The two keys cost only two timer units, so continuing keeps the level's time and its
        // found spots instead of restarting the level.
        assertEquals(timeLeft - 2, Game.number("timeLeft"));
        Game.tap(230, 305);
        assertEquals(8, Game.state());
        Game.key(Game.FIRE);
        assertEquals(6, Game.state());
    }

    @Test
    @Order(7)
    void spotsTakeTapsFiveOutsideTheirBoxOnEitherCopyAndCountOnce() {
        // cw level 1: spot 1 at 143, 121 (25 x 28); spot 4 at 130, 37 (11 x 14)
        int hits = Game.number("hitCount");
        // hitCount grows on every tap within reach of a spot, found or not, and spot 1 was already
        // found in the sound test. This tap lands 5 px left of and 5 px above its box.
        Game.tap(138, 116);
        assertTrue(GameConfig.foundSpots[0]);
        assertEquals(hits + 1, Game.number("hitCount"));
        // A tap 6 px left of spot 4 misses on the upper copy. The next tap, 6 px above the lower
        // copy at y 180, misses too.
        Game.tap(124, 37);
        Game.tap(125, 37 + 149 - 6);
        assertEquals(hits + 1, Game.number("hitCount"));
        assertFalse(GameConfig.foundSpots[3]);
        // A tap 5 px above the lower copy's top of 186 hits.
        Game.tap(125, 37 + 149 - 5);
        assertTrue(GameConfig.foundSpots[3]);

        // Hitting spot 1 again through its lower copy adds to hitCount, but spots 2 and 3 are
        // still unfound, so the level stays open.
        Game.tap(150, 130 + 149);
        assertEquals(hits + 3, Game.number("hitCount"));
        assertFalse(Game.is("levelComplete"));
    }
}
