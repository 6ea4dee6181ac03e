/*
 * Holds the game's shared static data: screen texts, the spot rectangles of each level in the
 * three tables cwSpots, mnSpots and tzSpots with a matching count table for each, the screen
 * positions of interface elements, and one random source. All fields except random are public,
 * non-final and read directly by other code. Field initializers run first in textual order, then
 * the static block fills the tables and positions. foundSpots has 5 slots, the largest per-level
 * count in any of the three count tables, so it can flag every spot of any level.
 */
import java.util.Random;

/**
 * Only static members are declared, so callers use the class name rather than an instance.
 */
public final class GameConfig {

    // ---- Menu / screen texts ----
    public static String[] helpLines = {"помощь", "управление 2, 4, 6, 8", "выбрать 5",
            "#советы", "*др музыка", "правый софт - меню"};

    public static String[] aboutLines = {"о игре", "Made Chine", "    有限公司发行",
            "Sample Studio Works", "    有限公司出品", "Обслуживание клиентов:",
            "400-5550100", "Обслуживание клиентов:", "support@mail.example"};

    public static String backLabel = "вернуться";
    public static String[] pauseMenuLabels = {"вернуться в игру", "звук", "помощь", "On", "в главное меню"};
    public static String returnPrompt = "хотите вернуться?";
    public static String exitConfirmPrompt = "действительно хош выйти???";
    public static String moreGamesText = "более захватывающих игр";
    public static String gameChannelText = "Do in the game channel";
    public static String serverHost = "wap.games.example";
    public static String closingText = "приложение закроется";
    public static String accessText = "And access to more games channel";

    /**
     * One flag per spot of the current level, set when the spot is found.
     */
    public static boolean[] foundSpots = new boolean[5];

    // The spots of each level: [level - 1][spot] = x, y, 0, 0, width, height on the upper copy
    public static int[][][] cwSpots;

    public static int[][][] mnSpots;
    public static int[][][] tzSpots;

    public static int[] startPosition;
    public static int[] clockPosition;
    public static int[] mainMenuPosition;
    public static int[] timePosition;
    public static int[] digitSize;
    public static int[] heartsPosition;
    public static int[] hintBarPosition;
    public static int[] soundIconPosition;
    public static int[] magnifierPosition;
    public static int[] pauseButtonPosition;
    public static int[] pauseMenuLayout;

    /**
     * Blank final, so the language requires exactly one assignment; the static block makes it as
     * its last step, and every call to randomIndexUpToThree shares this instance.
     */
    private static final Random random;
    public static byte[] mnSpotCounts;
    public static byte[] cwSpotCounts;
    public static byte[] tzSpotCounts;

    public static int[] modeMarkerLayout;
    public static int pictureHeight;
    public static int bottomBarHeight;
    public static int[] titleLayout;

    // Returns 0, 1 or 2; the argument is ignored
    public static final int randomIndexUpToThree(int i) {
        // The mask clears the sign bit, so the operand lies in 0 to Integer.MAX_VALUE and the
        // remainder can never be negative. For example, nextInt() returning -7 becomes 2147483641,
        // and 2147483641 % 3 is 1; without the mask, -7 % 3 would give -1.
        return (GameConfig.random.nextInt() & Integer.MAX_VALUE) % 3;
    }

    static {
        // Five levels of four spots each. Columns 2 and 3 are zero in every entry of all three
        // tables. For example, the first spot here starts at x 143, y 121 and is 25 wide and 28
        // high, so it ends at x 168 and y 149.
        cwSpots = new int[][][] {
            { { 143, 121, 0, 0, 25, 28 }, { 227, 77, 0, 0, 13, 21 }, { 221, 7, 0, 0, 19, 41 }, { 130, 37, 0, 0, 11, 14 } },
            { { 33, 47, 0, 0, 21, 21 }, { 116, 76, 0, 0, 13, 8 }, { 161, 81, 0, 0, 47, 24 }, { 210, 83, 0, 0, 14, 13 } },
            { { 21, 27, 0, 0, 22, 17 }, { 135, 75, 0, 0, 25, 24 }, { 0, 95, 0, 0, 36, 30 }, { 95, 20, 0, 0, 15, 20 } },
            { { 118, 82, 0, 0, 23, 67 }, { 166, 38, 0, 0, 26, 16 }, { 131, 0, 0, 0, 12, 14 }, { 69, 13, 0, 0, 16, 16 } },
            { { 66, 38, 0, 0, 82, 51 }, { 11, 33, 0, 0, 81, 49 }, { 177, 14, 0, 0, 53, 36 }, { 11, 2, 0, 0, 35, 25 } }
        };

        // The groups have different sizes. The first two have 3 entries and the rest have 4. Loop
        // on mnSpots[g].length, not on a fixed 4.
        mnSpots = new int[][][] {
            { { 0, 122, 0, 0, 25, 26 }, { 91, 125, 0, 0, 22, 13 }, { 119, 37, 0, 0, 32, 23 } },
            { { 166, 107, 0, 0, 18, 12 }, { 116, 89, 0, 0, 14, 21 }, { 12, 19, 0, 0, 21, 12 } },
            { { 196, 81, 0, 0, 8, 10 }, { 141, 30, 0, 0, 14, 10 }, { 49, 85, 0, 0, 14, 26 }, { 59, 139, 0, 0, 31, 9 } },
            { { 181, 74, 0, 0, 15, 16 }, { 125, 86, 0, 0, 30, 9 }, { 92, 91, 0, 0, 9, 10 }, { 27, 93, 0, 0, 16, 14 } },
            { { 227, 7, 0, 0, 13, 16 }, { 67, 12, 0, 0, 14, 14 }, { 40, 1, 0, 0, 16, 14 }, { 23, 51, 0, 0, 15, 12 } },
            { { 183, 114, 0, 0, 15, 13 }, { 112, 111, 0, 0, 9, 8 }, { 33, 119, 0, 0, 12, 11 }, { 184, 5, 0, 0, 9, 9 } },
            { { 181, 47, 0, 0, 10, 9 }, { 149, 47, 0, 0, 11, 10 }, { 109, 86, 0, 0, 19, 14 }, { 7, 86, 0, 0, 39, 20 } },
            { { 214, 68, 0, 0, 20, 34 }, { 85, 111, 0, 0, 27, 17 }, { 71, 19, 0, 0, 11, 15 }, { 57, 69, 0, 0, 11, 10 } },
            { { 143, 86, 0, 0, 12, 18 }, { 136, 19, 0, 0, 10, 16 }, { 79, 28, 0, 0, 7, 11 }, { 18, 1, 0, 0, 15, 10 } },
            { { 213, 0, 0, 0, 18, 12 }, { 26, 123, 0, 0, 29, 13 }, { 5, 41, 0, 0, 14, 27 }, { 63, 59, 0, 0, 21, 17 } },
            { { 224, 9, 0, 0, 16, 17 }, { 58, 38, 0, 0, 19, 17 }, { 1, 34, 0, 0, 20, 18 }, { 8, 69, 0, 0, 22, 17 } },
            { { 125, 114, 0, 0, 19, 14 }, { 133, 77, 0, 0, 14, 13 }, { 91, 37, 0, 0, 33, 19 }, { 8, 89, 0, 0, 21, 18 } },
            { { 159, 68, 0, 0, 18, 45 }, { 133, 42, 0, 0, 18, 34 }, { 23, 41, 0, 0, 13, 23 }, { 88, 26, 0, 0, 20, 43 } },
            { { 25, 0, 0, 0, 14, 18 }, { 42, 59, 0, 0, 14, 20 }, { 93, 135, 0, 0, 23, 10 }, { 26, 132, 0, 0, 31, 17 } },
            { { 0, 42, 0, 0, 14, 33 }, { 188, 15, 0, 0, 11, 15 }, { 113, 27, 0, 0, 11, 13 }, { 125, 32, 0, 0, 20, 9 } }
        };

        // Ten levels of five spots each. This is the only table whose levels use all five
        // foundSpots flags.
        tzSpots = new int[][][] {
            { { 26, 15, 0, 0, 23, 31 }, { 56, 69, 0, 0, 28, 32 }, { 189, 52, 0, 0, 18, 22 }, { 89, 94, 0, 0, 18, 13 }, { 128, 112, 0, 0, 17, 18 } },
            { { 6, 89, 0, 0, 11, 10 }, { 44, 88, 0, 0, 24, 17 }, { 143, 8, 0, 0, 10, 9 }, { 191, 35, 0, 0, 11, 14 }, { 122, 74, 0, 0, 6, 12 } },
            { { 9, 51, 0, 0, 15, 21 }, { 177, 69, 0, 0, 14, 11 }, { 148, 8, 0, 0, 9, 12 }, { 201, 139, 0, 0, 19, 10 }, { 18, 85, 0, 0, 19, 26 } },
            { { 0, 124, 0, 0, 14, 19 }, { 87, 96, 0, 0, 11, 11 }, { 31, 107, 0, 0, 14, 22 }, { 223, 5, 0, 0, 12, 50 }, { 113, 45, 0, 0, 12, 12 } },
            { { 224, 21, 0, 0, 11, 9 }, { 227, 90, 0, 0, 13, 21 }, { 126, 29, 0, 0, 11, 10 }, { 122, 127, 0, 0, 13, 12 }, { 122, 102, 0, 0, 25, 24 } },
            { { 78, 68, 0, 0, 24, 33 }, { 57, 53, 0, 0, 18, 15 }, { 15, 90, 0, 0, 11, 17 }, { 129, 10, 0, 0, 34, 37 }, { 96, 0, 0, 0, 29, 52 } },
            { { 0, 123, 0, 0, 11, 26 }, { 46, 67, 0, 0, 12, 16 }, { 140, 13, 0, 0, 21, 51 }, { 70, 120, 0, 0, 10, 9 }, { 94, 13, 0, 0, 24, 11 } },
            { { 160, 136, 0, 0, 30, 13 }, { 167, 68, 0, 0, 10, 16 }, { 213, 30, 0, 0, 8, 9 }, { 125, 132, 0, 0, 12, 9 }, { 89, 10, 0, 0, 6, 20 } },
            { { 15, 136, 0, 0, 27, 12 }, { 161, 30, 0, 0, 15, 12 }, { 7, 86, 0, 0, 11, 6 }, { 235, 38, 0, 0, 9, 6 }, { 209, 131, 0, 0, 11, 9 } },
            { { 7, 48, 0, 0, 14, 12 }, { 88, 48, 0, 0, 7, 5 }, { 159, 73, 0, 0, 7, 8 }, { 182, 130, 0, 0, 9, 13 }, { 58, 11, 0, 0, 9, 4 } }
        };

        // Each of these holds two ints. heartsPosition, hintBarPosition, soundIconPosition and
        // magnifierPosition hold three, and pauseMenuLayout holds four.
        startPosition = new int[] { 60, 260 };
        // clockPosition, mainMenuPosition, timePosition and the next six arrays all share y 302
        // and differ in x: 2, 22 and 42 at the left, up to 225 for the pause button.
        // hintBarPosition and magnifierPosition both sit at x 160, y 302.
        clockPosition = new int[] { 22, 302 };
        mainMenuPosition = new int[] { 2, 302 };
        timePosition = new int[] { 42, 302 };
        digitSize = new int[] { 8, 18 };
        heartsPosition = new int[] { 75, 302, 3 };
        hintBarPosition = new int[] { 160, 302, 15 };
        soundIconPosition = new int[] { 180, 302, 10 };
        magnifierPosition = new int[] { 160, 302, 3 };
        pauseButtonPosition = new int[] { 225, 302 };
        // Four values, unlike the two- or three-value arrays above it. Code that reads it must use
        // indexes 0 to 3.
        pauseMenuLayout = new int[] { 40, 40, 50, 50 };

        // Length 15, the same as the group count of mnSpots. Keep the two lengths equal if one is
        // indexed by the other.
        mnSpotCounts = new byte[] { 3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 };
        // Length 5, the same as the group count of cwSpots.
        cwSpotCounts = new byte[] { 4, 4, 4, 4, 4 };
        // Length 10, the same as the group count of tzSpots.
        tzSpotCounts = new byte[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };

        // x of the left marker, the gap to the right marker, then the y of the cw, mn and tz rows
        modeMarkerLayout = new int[] { 110, 95, 45, 155, 265 };
        // Some spots end exactly at this height. For example, cwSpots[0][0] has y 121 plus height
        // 28, which gives 149, and one tzSpots entry has y 139 plus height 10.
        pictureHeight = 149;
        bottomBarHeight = 22;
        titleLayout = new int[] { 50, 150, 152, 20 };
        // Assigned after every table. No code in this class uses random before this line runs,
        // because calls to randomIndexUpToThree first trigger class initialization.
        random = new Random();
    }
}
