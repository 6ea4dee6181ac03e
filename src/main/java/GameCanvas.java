/*
 * Runs the whole game as one full-screen canvas driven by a static state byte. A background thread
 * ticks the logo and blink counters and asks for a repaint about every 60 ms, and each paint both
 * draws the current screen and advances it. Key events set bits in keyState, which paint turns
 * into one-frame presses; pointer events act directly on the same static fields. The three
 * spot-the-difference modes share GameConfig.foundSpots, the hint count and the timer, and each
 * load method must run before its play state is painted because it fills the images that state
 * draws. Opening the pause screen stores the current state in backState so that Continue can
 * resume it.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Loop thread created and started in the constructor; its run method never returns.
     */
    private Thread thread;
    /**
     * All layout uses these fixed sizes, not the canvas size, except the logo and prompt screens,
     * which call getWidth and getHeight.
     */
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    /**
     * State restored by Continue in the pause menu and by the back actions of the quit screens; it
     * starts at -6, which matches no case in paint.
     */
    private static byte backState = -6;
    /**
     * Selects the branch that paint and pointerPressed run; -6 falls to the default branch until
     * the constructor sets 2.
     */
    private static byte state = -6;
    /**
     * Set after the first answer on the sound prompt, so later visits to that prompt from the
     * title go straight back to the title instead of replaying the logo sequence.
     */
    private static boolean musicPlayed = false;
    /**
     * Bit set of keys currently down, ORed in by keyPressed and zeroed as a whole by keyReleased.
     */
    private static int keyState = 0;
    /**
     * Copy of keyState taken at the previous paint; isHeld reads it.
     */
    private static int lastKeyState = 0;
    /**
     * Bits that went from up to down between two paints, recomputed at the top of paint and read
     * by isPressed.
     */
    private static int newKeyPressed = 0;
    private static int pendingFlag = 0;
    private boolean flag = false;
    private Font font;

    private Image splashImage;
    private Image introImage;
    /**
     * Holds the overlay bitmap only while the fade draws it, and is set back to null at once.
     */
    private static PixelBitmap frame;

    private Image spImage = null;
    private Image nameImage = null;
    private Image titleImage = null;
    private Image arrowImage;
    private Image bottomBarImage;
    private Image handImage;
    private Image clockImage;
    private Image backImage;
    private Image error1Image;
    private Image error2Image;
    private Image error3Image;
    private Image soundOnImage;
    private Image soundOffImage;

    private Image markerImage;
    private Image heartImage;
    private Image magnifierImage;
    private Image mnImage;
    private Image[] mnFrames;
    private Image cwImage;
    private Image[] cwFrames;
    private Image tzImage;
    private Image[] tzFrames;
    private Image[] digitImages;
    private Image menuBackground;
    private Image gameOverImage;
    private Image winImage;
    private Image hintBarImage;
    /**
     * Frame counter for the two fade screens, run from 0 to 63 and reset when the screen ends.
     */
    private int fadeCounter;

    /**
     * Colour that drawNumber turns transparent when slicing the digit sheet; the constructor sets
     * it.
     */
    private static int keyColor = 0xFFFFFFFF;
    /**
     * Hand cursor position in screen pixels, moved by keys and set directly by taps in the play
     * states.
     */
    private static int cursorX;
    private static int cursorY;
    /**
     * Selects which part of the hint bar image shows; it alternates 0 and 1 each frame while hints
     * remain.
     */
    private static int hintBarPhase;
    /**
     * Alternates 0 and 1 on each title frame.
     */
    private static int titlePhase;
    /**
     * True after a fire or tap that matched no spot; it drives the miss animation and picks the
     * miss sound.
     */
    private static boolean missed = false;
    private static boolean gameOver = false;
    private static boolean levelComplete = false;
    private static boolean showCursor = true;
    private static boolean mnUnlocked = false;
    private static boolean tzUnlocked = false;
    /**
     * Position in the miss animation, 0 to 5.
     */
    private static int missFrame;
    /**
     * Highlighted title entry, 0 to 5, wrapped by the up and down keys.
     */
    private static int menuIndex = 0;
    /**
     * Highest mode index the mode menu allows, raised to 1 or 2 by the unlock flags and never
     * lowered.
     */
    private static byte maxChoice = 0;
    /**
     * Pixels the cursor moves per painted frame while a direction key is held.
     */
    private static int moveStep = 4;
    /**
     * Remaining time, lowered by one per painted play frame after the transition. Example: cw mode
     * level 1 starts at 810 - 1 * 10 = 800.
     */
    private static int timeLeft;
    /**
     * The per-mode level numbers are 1-based and index GameConfig tables as level - 1.
     */
    private static byte mnLevel;
    private static byte cwLevel;
    private static byte tzLevel;
    /**
     * Mode chosen in the mode menu: 0 cw, 1 mn, 2 tz. resetTimer also reads it to pick the base
     * time.
     */
    private static int selectedOption = 0;
    /**
     * Hints left, set to 3 by loadMenuAssets and spent by '#' or a tap on the hint area.
     */
    private static byte hints;
    /**
     * Counts accepted hits since the last clearFlags.
     */
    private static byte hitCount = 0;
    /**
     * Highlighted pause menu row, 0 to 4.
     */
    private static int pauseMenuIndex = 0;
    /**
     * soundPlayer plays the start tune and the hit sound; effectPlayer plays only the miss sound.
     */
    private SoundPlayer soundPlayer = new SoundPlayer();
    private SoundPlayer effectPlayer = new SoundPlayer();
    private static boolean soundEnabled = false;
    /**
     * Set when a pause menu entry opens another screen, so that screen's back action returns to
     * the pause menu instead of the title.
     */
    private static boolean returnToGame = false;

    private Image denyImage = null;

    private Image okImage = null;
    /**
     * Seven logo frames loaded from G_0 to G_6 by loadLogo.
     */
    private Image[] logoFrames = new Image[7];
    private Image showImage = null;
    private Image cpImage = null;
    private Image spLogoImage = null;
    /**
     * Top-left corners of the two images on the sound prompt.
     */
    private int[] buttonX;
    private int[] buttonY;

    /**
     * Current frame, 0 to 2, of each of the three animated logos; run steps them while their show
     * flags are set.
     */
    private static int logoFrameC = 0;
    private static int logoFrameD = 1;
    private static int logoFrameB = 2;
    /**
     * Each flag clears once its timer reaches its threshold in paint, which stops that animation
     * and its timer.
     */
    private static boolean showLogoB = true;
    private static boolean showLogoC = true;
    private static boolean showLogoD = true;
    /**
     * Ticks each logo has animated; paint replaces a logo with its still image at 30, 25 and 35
     * ticks.
     */
    private static int timerC = 0;
    private static int timerD = 0;
    private static int timerB = 0;
    /**
     * Baseline of the sound prompt text.
     */
    private int textY;
    /**
     * logoIntro covers the first 10 logo ticks; logoRunning lets run count logo ticks between
     * loadLogo and loadShowImage.
     */
    private boolean logoIntro = true;
    private boolean logoRunning = false;
    private boolean blinkOn = true;
    private int blinkTicks;
    private int logoTicks = 0;
    /**
     * Step of the exit screen: 0 asks for confirmation, 1 shows the second page.
     */
    private static int exitConfirm = 0;
    private Image exitImage;
    /**
     * Raw code of the most recent key press; the prompt screen passes it to isPressed as the bit
     * mask.
     */
    private int lastKeyCode;
    /**
     * Transition state: a type of -1 means no style is chosen yet, steps counts down from 40, and
     * cols and rows are filled the first time a style needs them.
     */
    private int transitionType;
    private int transitionSteps;
    private int transitionCols;
    private int transitionRows;
    private boolean transitionDone;

    /**
     * Screen positions for the prompt screen and the logo sequence.
     */
    private int[] promptY;
    private int[] promptX;
    private int[] logoX;
    private int[] logoY;
    private int logoSpacing;

    protected final void showNotify() {
        super.showNotify();
    }

    /**
     * When the canvas is hidden, the current screen is saved and the pause menu takes over. The
     * save is skipped when already paused so backState keeps the screen to resume, not the pause
     * state itself.
     */
    protected final void hideNotify() {
        if (state != 8)
            backState = state;
        state = 8;
        super.hideNotify();
    }

    /**
     * Sets the fixed layout, enters full screen, centres the cursor, samples the colour of a blank
     * image for the digit sheet, starts the loop thread and finally opens the sound prompt.
     */
    public GameCanvas() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        buttonX = new int[]{57, 99};
        buttonY = new int[]{53, 125};
        textY = 190;
        lastKeyCode = -1;
        blinkTicks = 0;
        transitionType = -1;
        transitionSteps = 40;
        transitionCols = 0;
        transitionRows = 0;
        transitionDone = false;
        logoY = new int[]{54, 135, 140, 135, 135, 135, 130, 130, 130};
        logoX = new int[]{0, 45, 47, 45, 148, 95, 45, 95, 148};
        logoSpacing = 50;
        promptY = new int[]{53, 290};
        promptX = new int[]{60, 52};
        super.setFullScreenMode(true);
        // With a 240 wide screen the cursor starts at x 120.
        cursorX = screenWidth >> 1;
        // Operator precedence gives ((screenHeight - bottomBarHeight) >> 2) * 3, three quarters of
        // the height above the bottom bar.
        cursorY = (screenHeight - GameConfig.bottomBarHeight >> 2) * 3;
        // the colour a blank mutable image reports is treated as transparent in the digit sheet
        try {
            Image image;
            // A new 1x1 mutable image is read back to learn the value it reports for an untouched
            // pixel.
            int[] pixels = new int[(image = Image.createImage(1, 1)).getWidth() * image.getHeight()];
            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            // An opaque black reading is replaced by opaque white, so black pixels in the digit
            // sheet stay visible.
            if ((keyColor = pixels[0]) == 0xFF000000) {
                keyColor = 0xFFFFFFFF;
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        // The thread starts repainting at once, so a paint that runs before the next assignment
        // sees state -6 and draws nothing.
        this.thread = new Thread(this);
        this.thread.start();
        state = 2;
    }

    /**
     * Every paint consumes the presses that arrived since the previous one, so a handler must
     * react during the paint in which the press appears; the next paint will not see it again.
     */
    public final void paint(Graphics graphics) {
        // Example: fire held through two paints gives newKeyPressed 16 on the first and 0 on the
        // second, because lastKeyState then already holds 16.
        newKeyPressed = ~lastKeyState & keyState;
        lastKeyState = keyState;
        graphics.setFont(font);
        // Label used by nested switches and loops to leave the state switch at once.
        stateSwitch:
        switch (state) {
            // Fade screen of 64 frames: white, with an overlay strongest at the ends and none at
            // frame 32, then state 1.
            case 0:
                fadeCounter++;
                if (fadeCounter >= 64) {
                    introImage = null;
                    fadeCounter = 0;
                    state = 1;
                    break;
                }
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // translucent overlay whose alpha rises and falls around the midpoint
                if (fadeCounter > 32) {
                    // Integer division makes two frames share a value. Example: frame 40 gives (40
                    // - 32) / 2 = 4 and 4 * 285212672 = 1140850688, which is 0x44000000.
                    final int color = (fadeCounter - 32) / 2 * 285212672;
                    PixelBitmap frame = PixelBitmap.create(screenWidth, screenHeight, color);
                    GameCanvas.frame = frame;
                    frame.draw(graphics, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GameCanvas.frame = null;
                    break;
                } else if (fadeCounter < 32) {
                    final int color = (32 - fadeCounter) / 2 * 285212672;
                    PixelBitmap frame = PixelBitmap.create(screenWidth, screenHeight, color);
                    GameCanvas.frame = frame;
                    frame.draw(graphics, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GameCanvas.frame = null;
                    break;
                } else {
                    break;
                }
            // Same fade as state 0, but it ends by opening the sound prompt.
            case 1:
                fadeCounter++;
                if (fadeCounter >= 64) {
                    splashImage = null;
                    GameCanvas.frame = null;
                    fadeCounter = 0;
                    state = 2;
                    break;
                }

                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (fadeCounter > 32) {
                    final int color = (fadeCounter - 32) / 2 * 285212672;
                    PixelBitmap frame = PixelBitmap.create(screenWidth, screenHeight, color);
                    GameCanvas.frame = frame;
                    frame.draw(graphics, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GameCanvas.frame = null;
                    break;
                } else if (fadeCounter < 32) {
                    final int color = (32 - fadeCounter) / 2 * 285212672;
                    PixelBitmap frame = PixelBitmap.create(screenWidth, screenHeight, color);
                    GameCanvas.frame = frame;
                    frame.draw(graphics, 0, 0, Graphics.TOP | Graphics.LEFT);
                    GameCanvas.frame = null;
                    break;
                } else {
                    break;
                }
            // Sound prompt. Both images are read from resources on every frame this screen shows;
            // a failed read leaves the earlier image in place or null.
            case 2:
                try {
                    denyImage = Image.createImage("/logo/xs.png");
                    okImage = Image.createImage("/logo/show.png");
                } catch (IOException ex2) {
                    System.err.println("отказаться от изображения");
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("включить музыку", GameCanvas.screenWidth - font.stringWidth("включить музыку") >> 1, textY, 0);
                graphics.drawString("да", 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("нет", GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawImage(okImage, buttonX[0], buttonY[0], 0);
                graphics.drawImage(denyImage, buttonX[1], buttonY[1], 0);
                // Left soft key (32) turns sound on and right soft key (64) off. The first answer
                // starts or stops the tune and opens the logo sequence; later answers return to
                // the title, or to the pause menu when opened from there.
                if (isPressed(32)) {
                    GameCanvas.soundEnabled = true;
                    if (!GameCanvas.returnToGame) {
                        if (!GameCanvas.musicPlayed) {
                            soundPlayer.play("/sound/start.mid", 100);
                            loadLogo();
                            GameCanvas.musicPlayed = true;
                            break;
                        } else {
                            GameCanvas.state = 3;
                            break;
                        }
                    } else {
                        GameCanvas.state = 8;
                        break;
                    }
                } else if (isPressed(64)) {
                    GameCanvas.soundEnabled = false;
                    if (!GameCanvas.returnToGame) {
                        if (!GameCanvas.musicPlayed) {
                            soundPlayer.stop();
                            loadLogo();
                            GameCanvas.musicPlayed = true;
                            break;
                        } else {
                            GameCanvas.state = 3;
                            break;
                        }
                    } else {
                        GameCanvas.state = 8;
                        break;
                    }
                } else {
                    break;
                }
            // Title screen: background, name, title and an arrow beside the highlighted entry.
            case 3:
                graphics.drawImage(spImage, 0, 0, 0);
                graphics.drawImage(nameImage, GameCanvas.screenWidth - nameImage.getWidth() >> 1, GameConfig.titleLayout[0], Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(titleImage, GameCanvas.screenWidth - titleImage.getWidth() >> 1, GameConfig.titleLayout[1], Graphics.TOP | Graphics.LEFT);
                // The arrow moves down by titleLayout[3] per entry, starting at titleLayout[2].
                graphics.drawImage(arrowImage, GameCanvas.screenWidth - arrowImage.getWidth() >> 1, GameConfig.titleLayout[2] + GameCanvas.menuIndex * GameConfig.titleLayout[3], Graphics.TOP | Graphics.LEFT);
                if (++GameCanvas.titlePhase > 1) {
                    GameCanvas.titlePhase = 0;
                }

                // backState is kept at 3 while the title shows, so the screens it opens that
                // return through backState come back to the title.
                GameCanvas.backState = GameCanvas.state;
                // Up and down wrap the highlight between 0 and 5.
                if (isPressed(4)) {
                    if (--GameCanvas.menuIndex < 0)
                        GameCanvas.menuIndex = 5;
                } else if (isPressed(8)) {
                    if (++GameCanvas.menuIndex > 5)
                        GameCanvas.menuIndex = 0;
                } else if (isPressed(16)) {
                    // Fire acts on the entry: 0 loads game assets and opens the mode menu, 1 the
                    // sound prompt, 2 help, 3 about, 4 state 11 and 5 the exit screen.
                    switch (GameCanvas.menuIndex) {
                        case 0:
                            loadMenuAssets();
                            break stateSwitch;
                        case 1:
                            GameCanvas.state = 2;
                            break stateSwitch;
                        case 2:
                            GameCanvas.state = 9;
                            break stateSwitch;
                        case 3:
                            GameCanvas.state = 10;
                            break stateSwitch;
                        case 4:
                            GameCanvas.state = 11;
                            break stateSwitch;
                        case 5:
                            GameCanvas.state = 12;
                            break;
                    }
                }
                break;

            // mn play screen. Board, hearts, picture and found markers are drawn first; then
            // either the transition overlay or the timer, cursor and game-over image.
            case 4:
                GameCanvas.showCursor = true;
                drawBoard(graphics);
                drawHearts(graphics, GameConfig.mnSpotCounts[GameCanvas.mnLevel - 1]);
                drawLevel(graphics, mnImage, mnFrames, GameConfig.mnSpotCounts[GameCanvas.mnLevel - 1], GameConfig.mnSpots, GameCanvas.mnLevel);
                // Starts at -1 so the first found spot gets marker slot 0. Example: with 5 spots
                // all found, the count reaches 4, which equals 5 - 1, and the level is complete.
                int mnFound = -1;
                for (int i = 0; i < GameConfig.mnSpotCounts[GameCanvas.mnLevel - 1]; ++i) {
                    if (GameConfig.foundSpots[i]) {
                        mnFound++;
                        // the last spot found completes the level
                        if (mnFound >= GameConfig.mnSpotCounts[GameCanvas.mnLevel - 1] - 1) {
                            GameCanvas.levelComplete = true;
                            GameCanvas.showCursor = false;
                            // The win image and its key checks run inside the loop at the last
                            // found spot, so they happen once per frame.
                            if (GameCanvas.levelComplete) {
                                if (winImage == null) {
                                    winImage = loadImage("/game/tgcg.png");
                                }
                                graphics.drawImage(winImage, GameCanvas.screenWidth - winImage.getWidth() >> 1, GameCanvas.screenHeight - GameConfig.bottomBarHeight - winImage.getHeight() >> 1, 0);
                                // The timer set here is overwritten when loadMnLevel calls
                                // resetTimer with the raised level. Example: mode 1, level 2 to 3
                                // gives 710 - 30 = 680.
                                if (isPressed(16) && GameCanvas.mnLevel < GameConfig.mnSpotCounts.length) {
                                    resetTimer(GameCanvas.mnLevel);
                                    clearFlags();
                                    // giveBackHint receives the new level number.
                                    giveBackHint(++GameCanvas.mnLevel);
                                    loadMnLevel();
                                } else if (isPressed(16) && GameCanvas.mnLevel >= GameConfig.mnSpotCounts.length) {
                                    GameCanvas.tzUnlocked = true;
                                    clearFlags();
                                    GameCanvas.selectedOption = 2;
                                    winImage = null;
                                    mnImage = null;
                                    mnFrames = null;
                                    GameCanvas.mnLevel = 1;
                                    loadMenuAssets();
                                    // level 1 has fewer spots than this loop still walks
                                    break stateSwitch;
                                }
                                // Right soft key on the win screen opens the pause menu with this
                                // play state saved.
                                if (isPressed(64)) {
                                    GameCanvas.backState = GameCanvas.state;
                                    GameCanvas.state = 8;
                                }
                            }
                        }
                        // A filled marker is drawn over the heart in the same slot position
                        // drawHearts uses.
                        graphics.drawImage(markerImage, GameConfig.heartsPosition[0] + (mnFound * markerImage.getWidth() + GameConfig.heartsPosition[2]), GameConfig.heartsPosition[1], 0);
                        graphics.setColor(65280);
                        // A green outline is drawn on the upper copy, and the same outline moved
                        // down by pictureHeight on the lower copy, matching the boxes checkHit
                        // accepts.
                        graphics.drawRect(GameConfig.mnSpots[GameCanvas.mnLevel - 1][i][0], GameConfig.mnSpots[GameCanvas.mnLevel - 1][i][1], GameConfig.mnSpots[GameCanvas.mnLevel - 1][i][4], GameConfig.mnSpots[GameCanvas.mnLevel - 1][i][5]);
                        graphics.drawRect(GameConfig.mnSpots[GameCanvas.mnLevel - 1][i][0], GameConfig.mnSpots[GameCanvas.mnLevel - 1][i][1] + GameConfig.pictureHeight, GameConfig.mnSpots[GameCanvas.mnLevel - 1][i][4], GameConfig.mnSpots[GameCanvas.mnLevel - 1][i][5]);
                    }
                }
                // While the overlay runs, the timer, cursor and keys are frozen; drawTransition
                // sets transitionDone once its steps reach zero.
                if (!transitionDone) {
                    drawTransition(graphics);
                    break;
                } else {
                    updateTimer();
                    if (GameCanvas.showCursor) {
                        drawCursorAndInput(graphics, GameCanvas.mnLevel, GameConfig.mnSpots);
                    }
                    drawGameOver(graphics);
                    break;
                }

            // Mode menu: two markers frame the selected row, fire or the left soft key starts that
            // mode, and the right soft key goes back.
            case 5:
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(16777215);
                graphics.drawString("продолжить", 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("вернуться", GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                // The row of the markers comes from modeMarkerLayout[2 + selectedOption].
                switch (GameCanvas.selectedOption) {
                    case 0:
                        graphics.drawImage(markerImage, GameConfig.modeMarkerLayout[0], GameConfig.modeMarkerLayout[2], Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(markerImage, GameConfig.modeMarkerLayout[0] + GameConfig.modeMarkerLayout[1], GameConfig.modeMarkerLayout[2], Graphics.TOP | Graphics.LEFT);
                        if (isPressed(16) || isPressed(32)) {
                            menuBackground = null;
                            // The load method recomputes timeLeft through resetTimer, so this
                            // value is replaced before play starts.
                            GameCanvas.timeLeft = 810;
                            loadCwLevel();
                        }
                        break;
                    case 1:
                        graphics.drawImage(markerImage, GameConfig.modeMarkerLayout[0], GameConfig.modeMarkerLayout[3], Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(markerImage, GameConfig.modeMarkerLayout[0] + GameConfig.modeMarkerLayout[1], GameConfig.modeMarkerLayout[3], Graphics.TOP | Graphics.LEFT);
                        if (isPressed(16) || isPressed(32)) {
                            menuBackground = null;
                            GameCanvas.timeLeft = 710;
                            loadMnLevel();
                        }
                        break;
                    case 2:
                        graphics.drawImage(markerImage, GameConfig.modeMarkerLayout[0], GameConfig.modeMarkerLayout[4], Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(markerImage, GameConfig.modeMarkerLayout[0] + GameConfig.modeMarkerLayout[1], GameConfig.modeMarkerLayout[4], Graphics.TOP | Graphics.LEFT);
                        if (isPressed(16) || isPressed(32)) {
                            menuBackground = null;
                            GameCanvas.timeLeft = 510;
                            loadTzLevel();
                        }
                        break;
                }
                // Options only unlock here: finishing the cw levels allows option 1, and clearing
                // all mn levels allows option 2.
                if (GameCanvas.mnUnlocked)
                    GameCanvas.maxChoice = 1;
                if (GameCanvas.tzUnlocked)
                    GameCanvas.maxChoice = 2;
                // Entering the menu clears any pending game over.
                GameCanvas.gameOver = false;
                if (isPressed(8)) {
                    // The test reads the value before the increment. Example: maxChoice 2 and
                    // option 2 give 2 >= 2, so it wraps to 0; option 1 gives 1 >= 2 false, so it
                    // becomes 2. With maxChoice 0 the option stays 0.
                    if (GameCanvas.selectedOption++ >= GameCanvas.maxChoice)
                        GameCanvas.selectedOption = 0;
                } else {
                    // Same wrap downward: an option of 0 moves to maxChoice.
                    if (isPressed(4))
                        if (GameCanvas.selectedOption-- <= 0) {
                            GameCanvas.selectedOption = GameCanvas.maxChoice;
                        }
                }
                // Right soft key goes back to the title, or to the pause menu when opened from
                // there.
                if (isPressed(64))
                    if (!GameCanvas.returnToGame) {
                        loadTitleImages();
                    } else {
                        GameCanvas.state = 8;
                    }
                break;
            // cw play screen, laid out like the mn screen but driven by the cw tables and images.
            case 6:
                GameCanvas.showCursor = true;
                drawBoard(graphics);
                drawHearts(graphics, GameConfig.cwSpotCounts[GameCanvas.cwLevel - 1]);
                drawLevel(graphics, cwImage, cwFrames, GameConfig.cwSpotCounts[GameCanvas.cwLevel - 1], GameConfig.cwSpots, GameCanvas.cwLevel);
                int cwFound = -1;
                for (int j = 0; j < GameConfig.cwSpotCounts[GameCanvas.cwLevel - 1]; ++j) {
                    if (GameConfig.foundSpots[j]) {
                        cwFound++;
                        if (cwFound >= GameConfig.cwSpotCounts[GameCanvas.cwLevel - 1] - 1) {
                            GameCanvas.levelComplete = true;
                            GameCanvas.showCursor = false;
                            if (GameCanvas.levelComplete) {
                                if (winImage == null) {
                                    winImage = loadImage("/game/tgcg.png");
                                }
                                graphics.drawImage(winImage, GameCanvas.screenWidth - winImage.getWidth() >> 1, GameCanvas.screenHeight - GameConfig.bottomBarHeight - winImage.getHeight() >> 1, 0);
                                // Advancing a cw level gives back no hint; the level limit here is
                                // the length of cwSpots.
                                if (isPressed(16) && GameCanvas.cwLevel < GameConfig.cwSpots.length) {
                                    resetTimer(GameCanvas.cwLevel);
                                    clearFlags();
                                    ++GameCanvas.cwLevel;
                                    loadCwLevel();
                                } else if (isPressed(16) && GameCanvas.cwLevel >= GameConfig.cwSpots.length) {
                                    // Finishing the last cw level unlocks menu option 1 and
                                    // preselects it.
                                    GameCanvas.mnUnlocked = true;
                                    clearFlags();
                                    GameCanvas.selectedOption = 1;
                                    winImage = null;
                                    cwImage = null;
                                    cwFrames = null;
                                    GameCanvas.cwLevel = 1;
                                    loadMenuAssets();
                                }
                                if (isPressed(64)) {
                                    GameCanvas.backState = GameCanvas.state;
                                    GameCanvas.state = 8;
                                }
                            }
                        }
                        graphics.drawImage(markerImage, GameConfig.heartsPosition[0] + (cwFound * markerImage.getWidth() + GameConfig.heartsPosition[2]), GameConfig.heartsPosition[1], 0);
                        graphics.setColor(65280);
                        graphics.drawRect(GameConfig.cwSpots[GameCanvas.cwLevel - 1][j][0], GameConfig.cwSpots[GameCanvas.cwLevel - 1][j][1], GameConfig.cwSpots[GameCanvas.cwLevel - 1][j][4], GameConfig.cwSpots[GameCanvas.cwLevel - 1][j][5]);
                        graphics.drawRect(GameConfig.cwSpots[GameCanvas.cwLevel - 1][j][0], GameConfig.cwSpots[GameCanvas.cwLevel - 1][j][1] + GameConfig.pictureHeight, GameConfig.cwSpots[GameCanvas.cwLevel - 1][j][4], GameConfig.cwSpots[GameCanvas.cwLevel - 1][j][5]);
                    }
                }
                if (!transitionDone) {
                    drawTransition(graphics);
                    break;
                } else {
                    updateTimer();
                    if (GameCanvas.showCursor) {
                        drawCursorAndInput(graphics, GameCanvas.cwLevel, GameConfig.cwSpots);
                    }
                    drawGameOver(graphics);
                    break;
                }

            // tz play screen, laid out like the mn screen but driven by the tz tables and images.
            case 7:
                GameCanvas.showCursor = true;
                drawBoard(graphics);
                drawHearts(graphics, GameConfig.tzSpotCounts[GameCanvas.tzLevel - 1]);
                drawLevel(graphics, tzImage, tzFrames, GameConfig.tzSpotCounts[GameCanvas.tzLevel - 1], GameConfig.tzSpots, GameCanvas.tzLevel);
                int tzFound = -1;
                for (int k = 0; k < GameConfig.tzSpotCounts[GameCanvas.tzLevel - 1]; ++k) {
                    if (GameConfig.foundSpots[k]) {
                        tzFound++;
                        if (tzFound >= GameConfig.tzSpotCounts[GameCanvas.tzLevel - 1] - 1) {
                            GameCanvas.levelComplete = true;
                            GameCanvas.showCursor = false;
                            if (GameCanvas.levelComplete) {
                                if (winImage == null) {
                                    winImage = loadImage("/game/tgcg.png");
                                }
                                graphics.drawImage(winImage, GameCanvas.screenWidth - winImage.getWidth() >> 1, GameCanvas.screenHeight - GameConfig.bottomBarHeight - winImage.getHeight() >> 1, 0);
                                // Advancing a tz level gives a hint back through giveBackHint, as
                                // in mn.
                                if (isPressed(16) && GameCanvas.tzLevel < GameConfig.tzSpotCounts.length) {
                                    resetTimer(GameCanvas.tzLevel);
                                    clearFlags();
                                    giveBackHint(++GameCanvas.tzLevel);
                                    loadTzLevel();
                                } else if (isPressed(16) && GameCanvas.tzLevel >= GameConfig.tzSpotCounts.length) {
                                    clearFlags();
                                    winImage = null;
                                    tzImage = null;
                                    tzFrames = null;
                                    GameCanvas.tzLevel = 1;
                                    loadMenuAssets();
                                }
                                if (isPressed(64)) {
                                    GameCanvas.backState = GameCanvas.state;
                                    GameCanvas.state = 8;
                                }
                            }
                        }
                        graphics.drawImage(markerImage, GameConfig.heartsPosition[0] + (tzFound * markerImage.getWidth() + GameConfig.heartsPosition[2]), GameConfig.heartsPosition[1], 0);
                        graphics.setColor(65280);
                        graphics.drawRect(GameConfig.tzSpots[GameCanvas.tzLevel - 1][k][0], GameConfig.tzSpots[GameCanvas.tzLevel - 1][k][1], GameConfig.tzSpots[GameCanvas.tzLevel - 1][k][4], GameConfig.tzSpots[GameCanvas.tzLevel - 1][k][5]);
                        graphics.drawRect(GameConfig.tzSpots[GameCanvas.tzLevel - 1][k][0], GameConfig.tzSpots[GameCanvas.tzLevel - 1][k][1] + GameConfig.pictureHeight, GameConfig.tzSpots[GameCanvas.tzLevel - 1][k][4], GameConfig.tzSpots[GameCanvas.tzLevel - 1][k][5]);
                    }
                }
                if (!transitionDone) {
                    drawTransition(graphics);
                    break;
                } else {
                    updateTimer();
                    if (GameCanvas.showCursor) {
                        drawCursorAndInput(graphics, GameCanvas.tzLevel, GameConfig.tzSpots);
                    }
                    drawGameOver(graphics);
                    break;
                }

            // Pause menu on a pink background with five rows.
            case 8:
                graphics.setColor(240, 150, 150);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(16777215);
                // The highlight box is sized from label 4: centred on that label's width, starting
                // 10 px to its left and 20 px wider, so 10 px of margin on each side.
                graphics.fillRect((GameCanvas.screenWidth - font.stringWidth(GameConfig.pauseMenuLabels[4]) >> 1) - 10, GameConfig.pauseMenuLayout[0] + GameCanvas.pauseMenuIndex * GameConfig.pauseMenuLayout[3], font.stringWidth(GameConfig.pauseMenuLabels[4]) + 20, GameConfig.pauseMenuLayout[1]);
                // All labels are drawn in white, then the selected one is drawn again in black so
                // it shows on the white box.
                for (int row = 0; row < GameConfig.pauseMenuLabels.length; ++row) {
                    graphics.drawString(GameConfig.pauseMenuLabels[row], GameCanvas.screenWidth - font.stringWidth(GameConfig.pauseMenuLabels[row]) >> 1, GameConfig.pauseMenuLayout[2] + row * GameConfig.pauseMenuLayout[3], 0);
                }
                graphics.setColor(0);
                graphics.drawString(GameConfig.pauseMenuLabels[GameCanvas.pauseMenuIndex], GameCanvas.screenWidth - font.stringWidth(GameConfig.pauseMenuLabels[GameCanvas.pauseMenuIndex]) >> 1, GameConfig.pauseMenuLayout[2] + GameCanvas.pauseMenuIndex * GameConfig.pauseMenuLayout[3], 0);
                // Up and down wrap the highlight between 0 and 4.
                if (isPressed(4)) {
                    if (--GameCanvas.pauseMenuIndex < 0)
                        GameCanvas.pauseMenuIndex = 4;
                } else if (isPressed(8)) {
                    if (++GameCanvas.pauseMenuIndex > 4)
                        GameCanvas.pauseMenuIndex = 0;
                } else if (isPressed(16)) {
                    switch (GameCanvas.pauseMenuIndex) {
                        case 0:
                            // Continue returns to whichever state was saved when the pause menu
                            // opened, and the screens that came back here go to the title again.
                            GameCanvas.returnToGame = false;
                            GameCanvas.state = GameCanvas.backState;
                            break stateSwitch;
                        // Rows 1 to 3 set returnToGame, so the sound prompt, help and about return
                        // here when left.
                        case 1:
                            GameCanvas.returnToGame = true;
                            GameCanvas.state = 2;
                            break stateSwitch;
                        case 2:
                            GameCanvas.returnToGame = true;
                            GameCanvas.state = 9;
                            break stateSwitch;
                        case 3:
                            GameCanvas.returnToGame = true;
                            GameCanvas.state = 10;
                            break stateSwitch;
                        // Row 4 opens the return-to-title question in state 15.
                        case 4:
                            GameCanvas.returnToGame = true;
                            GameCanvas.state = 15;
                            break;
                    }
                }
                break;

            // Help: the first line is centred as a heading, and the rest are left aligned at x 5,
            // each font height plus 2 px below the previous.
            case 9:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(0);
                graphics.drawString(GameConfig.helpLines[0], GameCanvas.screenWidth - font.stringWidth(GameConfig.helpLines[0]) >> 1, 5, 0);
                // Line n starts at y 5 + (fontHeight + 2) * n.
                for (int line = 1; line < GameConfig.helpLines.length; ++line) {
                    graphics.drawString(GameConfig.helpLines[line], 5, 5 + (font.getHeight() + 2) * line, 0);
                }
                graphics.drawString(GameConfig.backLabel, GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                if (isPressed(64)) {
                    if (!GameCanvas.returnToGame) {
                        loadTitleImages();
                    } else {
                        GameCanvas.state = 8;
                    }
                }
                break;
            // About screen, laid out exactly like help from aboutLines.
            case 10:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(0);
                graphics.drawString(GameConfig.aboutLines[0], GameCanvas.screenWidth - font.stringWidth(GameConfig.aboutLines[0]) >> 1, 5, 0);
                for (int line = 1; line < GameConfig.aboutLines.length; ++line) {
                    graphics.drawString(GameConfig.aboutLines[line], 5, 5 + (font.getHeight() + 2) * line, 0);
                }
                graphics.drawString(GameConfig.backLabel, GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                if (isPressed(64)) {
                    if (!GameCanvas.returnToGame) {
                        loadTitleImages();
                    } else {
                        GameCanvas.state = 8;
                    }
                }
                break;
            // Two centred lines around mid-screen with soft key labels.
            case 11:
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString(GameConfig.closingText, GameCanvas.screenWidth - font.stringWidth(GameConfig.closingText) >> 1, (GameCanvas.screenHeight >> 1) - font.getHeight(), 0);
                graphics.drawString(GameConfig.accessText, GameCanvas.screenWidth - font.stringWidth(GameConfig.accessText) >> 1, GameCanvas.screenHeight >> 1, 0);
                graphics.drawString("продолжить", 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("вернуться", GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                // Left soft key sends the platform request, and the application exits whether or
                // not the request is accepted; the right soft key returns to backState.
                if (isPressed(32)) {
                    try {
                        MainMidlet.instance.platformRequest("http://portal.example/go/more");
                    } catch (ConnectionNotFoundException e) {
                        MainMidlet.exitApp();
                    }
                    MainMidlet.exitApp();
                } else if (isPressed(64))
                    GameCanvas.state = GameCanvas.backState;
                break;
            // Exit screen in two steps chosen by exitConfirm.
            case 12:
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(16777215);
                // First step: left soft key returns to backState, right soft key loads the exit
                // image if needed and moves to the second step.
                if (GameCanvas.exitConfirm == 0) {
                    graphics.drawString(GameConfig.exitConfirmPrompt, GameCanvas.screenWidth - font.stringWidth(GameConfig.exitConfirmPrompt) >> 1, GameCanvas.screenHeight >> 1, 0);
                    graphics.drawString("вернуться", 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawString("продолжить", GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    if (isPressed(32)) {
                        GameCanvas.state = GameCanvas.backState;
                    } else {
                        if (isPressed(64)) {
                            if (exitImage == null)
                                exitImage = loadImage("/logo/exit.png");
                            GameCanvas.exitConfirm = 1;
                        }
                    }
                } else {
                    // Second step: the left soft key sends the platform request and exits, the
                    // right soft key exits; both first reset the step to 0.
                    if (exitImage != null) {
                        graphics.drawImage(exitImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.drawString(GameConfig.moreGamesText, GameCanvas.screenWidth - font.stringWidth(GameConfig.moreGamesText) >> 1, (GameCanvas.screenHeight >> 1) - font.getHeight(), 0);
                    graphics.drawString(GameConfig.gameChannelText, GameCanvas.screenWidth - font.stringWidth(GameConfig.gameChannelText) >> 1, GameCanvas.screenHeight >> 1, 0);
                    graphics.drawString(GameConfig.serverHost, GameCanvas.screenWidth - font.stringWidth(GameConfig.serverHost) >> 1, (GameCanvas.screenHeight >> 1) + font.getHeight(), 0);
                    graphics.drawString("продолжить", 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawString("отмена", GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    if (isPressed(32)) {
                        GameCanvas.exitConfirm = 0;
                        try {
                            MainMidlet.instance.platformRequest("http://portal.example/go/more");
                        } catch (ConnectionNotFoundException ex3) {
                            MainMidlet.exitApp();
                        }
                        MainMidlet.exitApp();
                    } else {
                        if (isPressed(64)) {
                            GameCanvas.exitConfirm = 0;
                            MainMidlet.exitApp();
                        }
                    }
                }
                break;
            // Logo sequence. The black fill covers the white one. For the first 10 logo ticks,
            // frames 5, 3 and 4 are shown; after that, three logos animate until their timers
            // pass, then still images replace them.
            case 13:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.setColor(0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.drawImage(logoFrames[6], logoX[0], logoY[0], 0);
                // logoIntro is cleared by run when logoTicks reaches 10.
                if (logoIntro) {
                    graphics.drawImage(logoFrames[5], logoX[1], logoY[1], 0);

                    // Example: with logoX[2] 47 and spacing 50, frame 3 lands at x 97 and frame 4
                    // at x 147.
                    for (int i = 3; i < 5; i++) {
                        int y = logoY[2];
                        int x = logoX[2] + (i - 2) * logoSpacing;
                        graphics.drawImage(logoFrames[i], x, y, 0);
                    }
                } else {
                    // A timer stops growing once its show flag clears, so it stays at its
                    // threshold and the still image keeps being drawn every frame.
                    if (timerC >= 30) {
                        graphics.drawImage(cpImage, logoX[3], logoY[3], 0);
                        showLogoC = false;
                    }
                    if (timerB >= 35) {
                        graphics.drawImage(spLogoImage, logoX[4], logoY[4], 0);
                        showLogoB = false;
                    }
                    if (timerD >= 25) {
                        graphics.drawImage(logoFrames[5], logoX[5], logoY[5], 0);
                        showLogoD = false;
                    }
                    if (showLogoC)
                        graphics.drawImage(logoFrames[logoFrameC], logoX[6], logoY[6], 0);
                    if (showLogoD)
                        graphics.drawImage(logoFrames[logoFrameD], logoX[7], logoY[7], 0);
                    if (showLogoB)
                        graphics.drawImage(logoFrames[logoFrameB], logoX[8], logoY[8], 0);
                    // 70 ticks are 10 intro ticks plus 60 animation ticks; then the tune stops and
                    // the prompt screen opens.
                    if (logoTicks >= 70) {
                        soundPlayer.stop();
                        loadShowImage();
                    }
                }
                break;
            // Prompt screen: the show image plus a text that blinks on 10 ticks and off 10 ticks,
            // following blinkOn set by run.
            case 14:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.setColor(0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.drawImage(showImage, promptX[0], promptY[0], 0);
                graphics.setColor(16777215);
                String prompt = "нажмите ок чтобы продолжить";
                int x = getWidth() / 2 - graphics.getFont().stringWidth(prompt) / 2;
                if (blinkOn)
                    graphics.drawString(prompt, x, promptY[1], 0);
                // The raw key code is used as a bit mask. Example: '5' is 53, which includes bit
                // 16, the bit '5' sets, so that press passes.
                if (isPressed(lastKeyCode))
                    loadTitleImages();

                break;
            // Asks whether to go back to the title: left soft key returns to the pause menu, right
            // soft key clears returnToGame and loads the title.
            case 15:
                setFullScreenMode(true);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0, 0, 0);
                graphics.drawString(GameConfig.returnPrompt, screenWidth / 2 - font.stringWidth(GameConfig.returnPrompt) / 2, screenHeight / 2 - font.getHeight() / 2, 0);
                graphics.drawString("вернуться", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("продолжить", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                // Returning here skips the final break but has the same effect, since nothing
                // follows the switch.
                if (isPressed(32)) {
                    GameCanvas.state = 8;
                    return;
                }
                if (isPressed(64)) {
                    returnToGame = false;
                    loadTitleImages();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Centres the game-over image over the picture area above the bottom bar, loading it on first
     * need.
     */
    private void drawGameOver(Graphics g) {
        if (GameCanvas.gameOver) {
            // missed is cleared so the miss animation does not play over the game-over image.
            missed = false;
            if (gameOverImage == null) {
                gameOverImage = loadImage("/game/over.png");
            }
            g.drawImage(gameOverImage, screenWidth - gameOverImage.getWidth() >> 1, screenHeight - GameConfig.bottomBarHeight - gameOverImage.getHeight() >> 1, 0);
        }
    }

    /**
     * Runs once per painted play frame after the transition, and stops counting once the level is
     * complete. Example: at 1 the decrement reaches 0, gameOver is set and the display holds 0.
     */
    private void updateTimer() {
        if (!levelComplete && --timeLeft <= 0) {
            timeLeft = 0;
            gameOver = true;
            // During game over, fire goes back to the mode menu, which also resets every mode to
            // level 1.
            if (isPressed(16)) {
                gameOver = false;
                gameOverImage = null;
                clearFlags();
                loadMenuAssets();
                // The hand is not drawn on this frame, so the same press does not also try a spot.
                showCursor = false;
            }
        }
    }

    /**
     * Handles one action per frame through the else-if chain: held direction keys first, then fire
     * to test a spot, '#' to spend a hint, '*' to toggle sound, right soft key to pause. It then
     * draws the hand and any miss animation.
     */
    private void drawCursorAndInput(Graphics g, int level, int[][][] spots) {

        // Held keys are read from lastKeyState, which paint has just set to keyState, so the
        // cursor moves every frame while held. Horizontal moves wrap across the screen; vertical
        // moves clamp to 0 and to screenHeight minus the hand height.
        if (isHeld(2)) {
            cursorX += moveStep;
            if (cursorX > screenWidth) {
                cursorX = 0;
            }
        } else if (isHeld(1)) {
            cursorX -= moveStep;
            if (cursorX < 0) {
                cursorX = screenWidth;
            }
        } else if (isHeld(4)) {
            cursorY -= moveStep;
            if (cursorY < 0) {
                cursorY = 0;
            }
        } else if (isHeld(8)) {
            cursorY += moveStep;
            if (cursorY > screenHeight - handImage.getHeight()) {
                cursorY = screenHeight - handImage.getHeight();
            }
        } else if (isPressed(16)) {
            // checkHit sets or clears missed, and the sound choice below depends on that result.
            checkHit(cursorX, cursorY, level, spots);
            if (soundEnabled) {
                if (missed) {
                    effectPlayer.play("/sound/false.mid", 1);
                } else {
                    soundPlayer.play("/sound/true.mid", 1);
                }
            }
        } else {
            // '#' is seen only in frames with no direction key held and no fire press.
            if (isPressed(4096)) {
                if (!gameOver) {
                    if (hints > 0) {
                        revealNext();
                        hints--;
                        if (soundEnabled) {
                            soundPlayer.play("/sound/true.mid", 1);
                        }
                    } else {
                        // A negative count is reset to 0, so the magnifier loop in drawBoard draws
                        // none.
                        if (hints < 0) {
                            hints = 0;
                        }
                    }
                }
            } else {
                if (isPressed(2048)) {
                    if (soundEnabled) {
                        soundEnabled = false;
                    } else {
                        soundEnabled = true;
                    }
                } else {
                    if (isPressed(64)) {
                        GameCanvas.backState = GameCanvas.state;
                        GameCanvas.state = 8;
                    }
                }
            }
        }
        // The hand image is drawn 6 px left of the cursor, so its tip sits near the tested point.
        g.drawImage(handImage, cursorX - 6, cursorY, Graphics.TOP | Graphics.LEFT);
        if (missed) {
            // three-stage miss animation, two frames per stage
            if (++missFrame >= 6) {
                missFrame = 0;
                missed = false;
            }
            // After the increment, frames 1 to 5 show the three images in turn. When the count
            // reaches 6 it resets to 0, so the first image is drawn once more in that last frame.
            if (missFrame >= 0 && missFrame < 2) {
                g.drawImage(error1Image, cursorX - (error1Image.getWidth() >> 1), cursorY - (error1Image.getHeight() >> 1), 0);
            } else if (missFrame >= 2 && missFrame < 4) {
                g.drawImage(error2Image, cursorX - (error2Image.getWidth() >> 1), cursorY - (error2Image.getHeight() >> 1), 0);
            } else if (missFrame >= 4 && missFrame <= 6) {
                g.drawImage(error3Image, cursorX - (error3Image.getWidth() >> 1), cursorY - (error3Image.getHeight() >> 1), 0);

            }
        }
    }

    /**
     * Draws the frame around a level: white background, bottom bar, sound icon, clock, back
     * button, timer digits, hint bar and one magnifier per hint.
     */
    private void drawBoard(final Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(bottomBarImage, 0, screenHeight - GameConfig.bottomBarHeight, Graphics.TOP | Graphics.LEFT);
        if (soundEnabled) {
            g.drawImage(soundOnImage, GameConfig.soundIconPosition[0], GameConfig.soundIconPosition[1], Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(soundOffImage, GameConfig.soundIconPosition[0], GameConfig.soundIconPosition[1], Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(clockImage, GameConfig.clockPosition[0], GameConfig.clockPosition[1], Graphics.TOP | Graphics.LEFT);
        g.drawImage(backImage, GameConfig.pauseButtonPosition[0], GameConfig.pauseButtonPosition[1], Graphics.TOP | Graphics.LEFT);
        // Example: timeLeft 800 is drawn as digit cells 8, 0 and 0.
        drawNumber(g, String.valueOf(timeLeft), GameConfig.timePosition[0], GameConfig.timePosition[1]);
        // The clip is one frame wide. hintBarPhase 0 shows the left part of hintBarImage, and
        // hintBarPhase 1 shifts it left by one clip width to show the next part.
        g.setClip(GameConfig.hintBarPosition[0], GameConfig.hintBarPosition[1], GameConfig.hintBarPosition[2], hintBarImage.getHeight());
        if (hintBarPhase == 0) {
            g.drawImage(hintBarImage, GameConfig.hintBarPosition[0], GameConfig.hintBarPosition[1], Graphics.TOP | Graphics.LEFT);
        } else {
            if (hintBarPhase == 1) {
                g.drawImage(hintBarImage, GameConfig.hintBarPosition[0] - GameConfig.hintBarPosition[2], GameConfig.hintBarPosition[1], Graphics.TOP | Graphics.LEFT);
            }
        }
        // The clip is restored to the full screen so later drawing this frame is not cut to the
        // hint bar.
        g.setClip(0, 0, screenWidth, screenHeight);
        // One magnifier is drawn per remaining hint, at most 3 given loadMenuAssets and
        // giveBackHint.
        for (int i = 0; i < hints; ++i) {
            g.drawImage(magnifierImage, GameConfig.magnifierPosition[0] + GameConfig.magnifierPosition[2] * i, GameConfig.magnifierPosition[1], 0);
        }
        // the bar only animates while hints remain
        if (hints > 0) {
            if (++hintBarPhase > 1) {
                hintBarPhase = 0;
            }
        }
    }

    /**
     * Draws count hearts left to right from heartsPosition[0] + heartsPosition[2], one heart width
     * apart; the found markers in paint use the same formula with their own index.
     */
    private void drawHearts(final Graphics g, int count) {
        for (int i = 0; i < count; ++i) {
            g.drawImage(heartImage, GameConfig.heartsPosition[0] + (i * heartImage.getWidth() + GameConfig.heartsPosition[2]), GameConfig.heartsPosition[1], 0);
        }
    }

    /**
     * Each spot's image is drawn at its table position on the upper copy only.
     */
    private static void drawLevel(final Graphics g, Image picture, Image[] spotImages, final int count, int[][][] spots, int level) {
        // the picture is shown twice, one copy above the other
        g.drawImage(picture, 0, 0, Graphics.TOP | Graphics.LEFT);
        // checkHit and the green boxes use GameConfig.pictureHeight for the lower copy, so they
        // line up only while that equals this picture's height.
        g.drawImage(picture, 0, picture.getHeight(), Graphics.TOP | Graphics.LEFT);
        // spotImages must hold at least count entries; the level loaders size it to exactly count.
        for (int i = 0; i < count; ++i) {
            g.drawImage(spotImages[i], spots[level - 1][i][0], spots[level - 1][i][1], Graphics.TOP | Graphics.LEFT);
        }
        // A one-pixel black line on the last row of the upper copy separates the two copies.
        g.setColor(0);
        g.fillRect(0, picture.getHeight() - 1, GameCanvas.screenWidth, 1);
    }

    /**
     * Restarts a play session. All three modes go back to level 1, hints go back to 3, found spots
     * are cleared, the title images are released, the sounds and game images are loaded, and the
     * mode menu opens. The unlock flags are left as they are.
     */
    private void loadMenuAssets() {
        GameCanvas.mnLevel = 1;
        GameCanvas.cwLevel = 1;
        GameCanvas.tzLevel = 1;
        GameCanvas.hints = 3;
        clearFlags();
        spImage = null;
        nameImage = null;
        titleImage = null;
        arrowImage = null;

        // Closing soundPlayer ends the start tune before the hit sound is loaded into it.
        soundPlayer.close();
        soundPlayer.loadResource("/sound/true.mid");
        effectPlayer.loadResource("/sound/false.mid");
        menuBackground = loadImage("/game/menu.png");
        markerImage = loadImage("/game/xin1.png");
        heartImage = loadImage("/game/xin2.png");
        handImage = loadImage("/game/shou.png");
        bottomBarImage = loadImage("/game/ditiao.png");
        soundOnImage = loadImage("/game/soundt.png");
        soundOffImage = loadImage("/game/soundf.png");
        clockImage = loadImage("/game/shizhong.png");
        magnifierImage = loadImage("/game/fangdajing1.png");
        backImage = loadImage("/game/fanhui.png");
        error1Image = loadImage("/game/error1.png");
        error2Image = loadImage("/game/error2.png");
        error3Image = loadImage("/game/error3.png");
        hintBarImage = loadImage("/game/jhj.png");

        // Every game over and full clear passes here, so it is the single place where the mode
        // menu gets its images.
        state = 5;
    }

    /**
     * Loads a cw level. The previous level's images are released first, the timer is reset from
     * selectedOption and the level, the picture and one image per spot are loaded, and a new
     * transition is started.
     */
    private void loadCwLevel() {
        winImage = null;
        cwImage = null;
        cwFrames = null;
        levelComplete = false;
        resetTimer(GameCanvas.cwLevel);
        // Example: level 2 with 5 spots loads cw2.png and cw2_1.png to cw2_5.png.
        cwImage = loadImage("/game/cw/cw" + GameCanvas.cwLevel + ".png");

        cwFrames = new Image[GameConfig.cwSpotCounts[GameCanvas.cwLevel - 1]];

        for (int i = 1; i <= GameConfig.cwSpotCounts[GameCanvas.cwLevel - 1]; ++i) {
            cwFrames[i - 1] = loadImage("/game/cw/cw" + GameCanvas.cwLevel + "_" + i + ".png");
        }
        // Without this reset the new level would skip its overlay, since transitionDone would
        // still be true.
        resetTransition();
        state = 6;

    }

    /**
     * Loads an mn level the same way as loadCwLevel, from the mn tables and images, and opens
     * state 4.
     */
    private void loadMnLevel() {
        winImage = null;
        mnImage = null;
        mnFrames = null;
        levelComplete = false;
        resetTimer(GameCanvas.mnLevel);
        mnImage = loadImage("/game/mn/mn" + GameCanvas.mnLevel + ".png");

        mnFrames = new Image[GameConfig.mnSpotCounts[GameCanvas.mnLevel - 1]];

        for (int i = 1; i <= GameConfig.mnSpotCounts[GameCanvas.mnLevel - 1]; ++i) {
            mnFrames[i - 1] = loadImage("/game/mn/mn" + GameCanvas.mnLevel + "_" + i + ".png");
        }
        resetTransition();
        state = 4;

    }

    /**
     * Loads a tz level the same way as loadCwLevel, from the tz tables and images, and opens state
     * 7.
     */
    private void loadTzLevel() {
        winImage = null;
        tzImage = null;
        tzFrames = null;
        levelComplete = false;
        resetTimer(GameCanvas.tzLevel);
        tzImage = loadImage("/game/tz/tz" + GameCanvas.tzLevel + ".png");

        tzFrames = new Image[GameConfig.tzSpotCounts[GameCanvas.tzLevel - 1]];

        for (int i = 1; i <= GameConfig.tzSpotCounts[GameCanvas.tzLevel - 1]; ++i) {
            tzFrames[i - 1] = loadImage("/game/tz/tz" + GameCanvas.tzLevel + "_" + i + ".png");
        }
        resetTransition();
        state = 7;
    }

    /**
     * Reloads the title images that loadMenuAssets releases, then shows the title.
     */
    private void loadTitleImages() {
        spImage = loadImage("/game/sp.png");
        nameImage = loadImage("/game/name.png");
        titleImage = loadImage("/game/mainzi.png");
        arrowImage = loadImage("/game/jiantou.png");
        state = 3;
    }

    /**
     * Each recognised key ORs its bit into keyState, so several keys can be down together; other
     * codes only update lastKeyCode.
     */
    public final void keyPressed(final int keyCode) {
        this.lastKeyCode = keyCode;
        // bits: 1 left, 2 right, 4 up, 8 down, 16 fire, 32 left soft, 64 right soft, 2048 '*', 4096 '#'
        switch (keyCode) {
            case -1:
            case '2':
                keyState |= 4;
                break;
            case KEY_STAR:
                keyState |= 2048;
                break;
            case -6:
                keyState |= 32;
                break;
            case -3:
            case '4':
                keyState |= 1;
                break;
            case -5:
            case '5':
                keyState |= 16;
                break;
            case -7:
                keyState |= 64;
                break;
            case -4:
            case '6':
                keyState |= 2;
                break;
            case -2:
            case '8':
                keyState |= 8;
                break;
            case KEY_POUND:
                keyState |= 4096;
                break;
        }
    }

    /**
     * Any release clears every bit, so releasing one of two held keys stops both.
     */
    public final void keyReleased(final int keyCode) {
        keyState = 0;
    }

    /**
     * Taps on the bottom bar: the sound icon toggles sound, and anything from pauseButtonPosition[0]
     * rightward opens the pause menu. While the level runs, the hint area spends a hint.
     */
    private void handleTap(int x, int y) {
        // Only taps on the bottom bar are handled; the sound and pause tests are independent, so a
        // tap that satisfies both does both.
        if (y >= screenHeight - GameConfig.bottomBarHeight) {
            if (x >= GameConfig.soundIconPosition[0] && x <= GameConfig.soundIconPosition[0] + soundOnImage.getWidth()) {
                if (soundEnabled) {
                    soundEnabled = false;
                } else {
                    soundEnabled = true;
                }
            }
            if (x >= GameConfig.pauseButtonPosition[0]) {
                backState = state;
                state = 8;
            }
            if (showCursor) {
                if (!gameOver) {
                    // The hint area runs from hintBarPosition[0] to three magnifier widths plus
                    // spacings past magnifierPosition[0].
                    if (x >= GameConfig.hintBarPosition[0]) {
                        if (x <= GameConfig.magnifierPosition[0] + (magnifierImage.getWidth() + GameConfig.magnifierPosition[2]) * 3) {
                            if (hints > 0) {
                                revealNext();
                                hints--;
                                if (soundEnabled) {
                                    soundPlayer.play("/sound/true.mid", 1);
                                    return;
                                }
                            } else {
                                if (hints < 0)
                                    hints = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles taps per state, acting at once instead of waiting for the next paint; the logo
     * sequence and the fade screens ignore taps.
     */
    public final void pointerPressed(final int x, final int y) {
        switch (state) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                // Left half answers yes and right half answers no, routed like the soft keys on
                // this screen.
                if (x <= screenWidth / 2) {
                    soundEnabled = true;
                    if (!GameCanvas.returnToGame) {
                        if (GameCanvas.musicPlayed) {
                            GameCanvas.state = 3;
                            return;
                        }
                        soundPlayer.play("/sound/start.mid", 100);
                        loadLogo();
                        GameCanvas.musicPlayed = true;
                    } else {
                        GameCanvas.state = 8;
                    }
                    return;
                }
                if (x > screenWidth / 2) {
                    soundEnabled = false;
                    if (!GameCanvas.returnToGame) {
                        if (GameCanvas.musicPlayed) {
                            GameCanvas.state = 3;
                            return;
                        }
                        soundPlayer.stop();
                        loadLogo();
                        GameCanvas.musicPlayed = true;
                    } else {
                        GameCanvas.state = 8;
                    }
                }
                return;
            case 3:
                // Rows start at titleLayout[2] and are titleLayout[3] apart, the same spacing
                // paint uses for the arrow.
                if (x >= (screenWidth - titleImage.getWidth()) / 2 - 2
                        && x <= (screenWidth - titleImage.getWidth()) / 2 - 2 + arrowImage.getWidth()
                        && y >= GameConfig.titleLayout[2]
                        && y < GameConfig.titleLayout[2] + 6 * GameConfig.titleLayout[3]) {

                    // first tap selects an entry, a second tap on it activates it
                    int index = (y - GameConfig.titleLayout[2]) / GameConfig.titleLayout[3];
                    if (index != menuIndex) {
                        menuIndex = index;
                        return;
                    }
                    switch (menuIndex) {
                        case 0:
                            loadMenuAssets();
                            return;
                        case 1:
                            GameCanvas.state = 2;
                            return;
                        case 2:
                            GameCanvas.state = 9;
                            return;
                        case 3:
                            GameCanvas.state = 10;
                            return;
                        case 4:
                            GameCanvas.state = 11;
                            return;
                        case 5:
                            GameCanvas.state = 12;
                            break;
                    }
                }
                return;
            // Play taps count only after the transition. handleTap runs first; a tap above the
            // bottom bar then moves the cursor there and tests for a spot, or, during game over,
            // goes back to the mode menu.
            case 4:
                if (transitionDone) {
                    handleTap(x, y);
                    // A tap exactly on the bar's top edge is passed to both handleTap and this
                    // branch.
                    if (y <= screenHeight - GameConfig.bottomBarHeight) {
                        if (!gameOver) {
                            cursorX = x;
                            cursorY = y;
                            checkHit(cursorX, cursorY, GameCanvas.mnLevel, GameConfig.mnSpots);
                            if (soundEnabled) {
                                if (missed) {
                                    effectPlayer.play("/sound/false.mid", 1);
                                } else
                                    soundPlayer.play("/sound/true.mid", 1);
                            }
                        } else {
                            gameOver = false;
                            gameOverImage = null;
                            clearFlags();
                            loadMenuAssets();
                        }
                        // levelComplete is set only by paint, so the tap that finds the last spot
                        // does not advance; the first tap after the win image shows does.
                        if (levelComplete && !showCursor) {

                            if (GameCanvas.mnLevel < GameConfig.mnSpotCounts.length) {
                                missed = false;
                                // Advancing by tap also sets mnUnlocked, which the key path for
                                // this mode does not.
                                GameCanvas.mnUnlocked = true;
                                resetTimer(GameCanvas.mnLevel);
                                clearFlags();
                                giveBackHint(++GameCanvas.mnLevel);
                                loadMnLevel();
                                return;
                            }
                            if (GameCanvas.mnLevel >= GameConfig.mnSpotCounts.length) {
                                GameCanvas.tzUnlocked = true;
                                clearFlags();
                                GameCanvas.selectedOption = 2;
                                winImage = null;
                                mnImage = null;
                                mnFrames = null;
                                GameCanvas.mnLevel = 1;
                                loadMenuAssets();
                            }
                        }
                    }
                }
                return;
            // Mode menu taps: a tap on the upper screen selects a row and a second tap on it
            // starts the mode, while the bottom 20 px act as soft keys.
            case 5:
                if (y < screenHeight - 20) {
                    // the upper screen is split into three rows, one per mode
                    int index = y / (screenHeight / 3);
                    // Rows above maxChoice are ignored; with maxChoice 0 only a tap on row 0
                    // starts cw.
                    if (maxChoice == 0) {
                        if (index == 0 && index == selectedOption) {
                            menuBackground = null;
                            timeLeft = 810;
                            loadCwLevel();
                            return;
                        }
                    } else {
                        if (maxChoice == 1) {
                            if (index == 0) {
                                if (index == selectedOption) {
                                    menuBackground = null;
                                    timeLeft = 810;
                                    loadCwLevel();
                                    return;
                                }
                                selectedOption = index;
                                return;
                            }
                            if (index == 1) {
                                if (index == selectedOption) {
                                    menuBackground = null;
                                    timeLeft = 710;
                                    loadMnLevel();
                                    return;
                                }
                                selectedOption = index;
                                return;
                            }
                        } else {
                            if (index == 0) {
                                if (index == selectedOption) {
                                    menuBackground = null;
                                    timeLeft = 810;
                                    loadCwLevel();
                                    return;
                                }
                                selectedOption = index;
                                return;
                            }
                            if (index == 1) {
                                if (index == selectedOption) {
                                    menuBackground = null;
                                    timeLeft = 710;
                                    loadMnLevel();
                                    return;
                                }
                                selectedOption = index;
                                return;
                            }

                            if (index == selectedOption) {
                                menuBackground = null;
                                timeLeft = 510;
                                loadTzLevel();
                                return;
                            }
                            selectedOption = index;
                            return;
                        }
                    }
                } else {
                    // Left half starts the selected mode, and any option above 1 starts tz; the
                    // right half goes back.
                    if (x < screenWidth / 2) {
                        if (selectedOption == 0) {
                            menuBackground = null;
                            timeLeft = 810;
                            loadCwLevel();
                            return;
                        }
                        if (selectedOption == 1) {
                            menuBackground = null;
                            timeLeft = 710;
                            loadMnLevel();
                            return;
                        }
                        menuBackground = null;
                        timeLeft = 510;
                        loadTzLevel();
                        return;
                    }
                    if (!GameCanvas.returnToGame) {
                        System.out.println("???");
                        loadTitleImages();
                    } else {
                        GameCanvas.state = 8;
                    }
                }
                return;
            // cw taps, handled like the mn taps, with the level limit taken from cwSpots.
            case 6:
                if (transitionDone) {
                    handleTap(x, y);
                    if (y <= screenHeight - GameConfig.bottomBarHeight) {
                        if (!gameOver) {
                            cursorX = x;
                            cursorY = y;
                            checkHit(cursorX, cursorY, GameCanvas.cwLevel, GameConfig.cwSpots);
                            if (soundEnabled) {
                                if (missed) {
                                    effectPlayer.play("/sound/false.mid", 1);
                                } else {
                                    soundPlayer.play("/sound/true.mid", 1);
                                }
                            }
                        } else {
                            gameOver = false;
                            gameOverImage = null;
                            clearFlags();
                            loadMenuAssets();
                        }
                        // Finishing the last cw level unlocks mn and preselects it, as the key
                        // path does.
                        if (levelComplete && !showCursor) {
                            if (GameCanvas.cwLevel < GameConfig.cwSpots.length) {
                                missed = false;
                                resetTimer(GameCanvas.cwLevel);
                                clearFlags();
                                ++GameCanvas.cwLevel;
                                loadCwLevel();
                                return;
                            }
                            if (GameCanvas.cwLevel >= GameConfig.cwSpots.length) {
                                GameCanvas.mnUnlocked = true;
                                clearFlags();
                                GameCanvas.selectedOption = 1;
                                winImage = null;
                                cwImage = null;
                                cwFrames = null;
                                GameCanvas.cwLevel = 1;
                                loadMenuAssets();
                            }
                        }
                    }
                }
                return;
            // tz taps, handled like the mn taps.
            case 7:
                if (transitionDone) {
                    handleTap(x, y);
                    if (y <= screenHeight - GameConfig.bottomBarHeight) {
                        if (!gameOver) {
                            cursorX = x;
                            cursorY = y;
                            checkHit(cursorX, cursorY, GameCanvas.tzLevel, GameConfig.tzSpots);
                            if (soundEnabled) {
                                if (missed) {
                                    effectPlayer.play("/sound/false.mid", 1);
                                } else {
                                    soundPlayer.play("/sound/true.mid", 1);
                                }
                            }
                        } else {
                            gameOver = false;
                            gameOverImage = null;
                            clearFlags();
                            loadMenuAssets();
                        }

                        if (levelComplete && !showCursor) {
                            if (GameCanvas.tzLevel < GameConfig.tzSpotCounts.length) {
                                missed = false;
                                // Advancing a tz level by tap also sets mnUnlocked.
                                GameCanvas.mnUnlocked = true;
                                resetTimer(GameCanvas.tzLevel);
                                clearFlags();
                                giveBackHint(++GameCanvas.tzLevel);
                                loadTzLevel();
                                return;
                            }
                            if (GameCanvas.tzLevel >= GameConfig.tzSpotCounts.length) {
                                clearFlags();
                                winImage = null;
                                tzImage = null;
                                tzFrames = null;
                                GameCanvas.tzLevel = 1;
                                loadMenuAssets();
                            }
                        }
                    }
                }
                return;
            case 8:
                // This is the same box paint highlights; rows start at pauseMenuLayout[0] and are
                // pauseMenuLayout[3] apart.
                if (x >= (screenWidth - font.stringWidth(GameConfig.pauseMenuLabels[4]) >> 1) - 10 && x <= (screenWidth - font.stringWidth(GameConfig.pauseMenuLabels[4]) >> 1) - 10 + font.stringWidth(GameConfig.pauseMenuLabels[4]) + 20 && y >= GameConfig.pauseMenuLayout[0]) {
                    // Five rows are accepted; a first tap moves the highlight and a second tap on
                    // it activates it.
                    if (y < GameConfig.pauseMenuLayout[0] + 5 * GameConfig.pauseMenuLayout[3]) {
                        int index = (y - GameConfig.pauseMenuLayout[0]) / GameConfig.pauseMenuLayout[3];
                        if (pauseMenuIndex != index) {
                            pauseMenuIndex = index;
                            return;
                        }

                        switch (pauseMenuIndex) {
                            case 0:
                                GameCanvas.returnToGame = false;
                                GameCanvas.state = GameCanvas.backState;
                                return;
                            case 1:
                                GameCanvas.returnToGame = true;
                                GameCanvas.state = 2;
                                return;
                            case 2:
                                GameCanvas.returnToGame = true;
                                GameCanvas.state = 9;
                                return;
                            case 3:
                                GameCanvas.returnToGame = true;
                                GameCanvas.state = 10;
                                return;
                            // Row 4 opens state 15 without changing returnToGame.
                            case 4:
                                GameCanvas.state = 15;
                                break;
                        }

                    }
                }
                return;
            // Any tap leaves help or about, to the title or to the pause menu.
            case 9:
                if (!GameCanvas.returnToGame) {
                    loadTitleImages();
                    return;
                } else {
                    GameCanvas.state = 8;
                }
                return;

            case 10:
                if (!GameCanvas.returnToGame) {
                    loadTitleImages();
                    return;
                } else {
                    GameCanvas.state = 8;
                }
                return;

            // Left half sends the platform request and exits; right half returns to backState.
            case 11:
                if (x < screenWidth >> 1) {
                    try {
                        MainMidlet.instance.platformRequest("http://portal.example/go/more");
                    } catch (ConnectionNotFoundException e) {
                        MainMidlet.exitApp();
                    }
                    MainMidlet.exitApp();
                } else {
                    GameCanvas.state = GameCanvas.backState;
                }
                return;

            // Exit screen taps follow the two steps of the key path: the left half returns or
            // sends the request, the right half advances or exits.
            case 12:
                if (exitConfirm == 0) {
                    if (x < screenWidth >> 1) {
                        GameCanvas.state = GameCanvas.backState;
                        return;
                    }
                    if (exitImage == null) {
                        exitImage = loadImage("/logo/exit.png");
                    }
                    exitConfirm = 1;
                    return;
                }
                if (x < screenWidth >> 1) {
                    exitConfirm = 0;
                    try {
                        MainMidlet.instance.platformRequest("http://portal.example/go/more");
                    } catch (ConnectionNotFoundException ex3) {
                        MainMidlet.exitApp();
                    }
                    MainMidlet.exitApp();
                    return;
                }
                GameCanvas.state = GameCanvas.backState;
                MainMidlet.exitApp();
                return;
            // Any tap on the prompt screen loads the title.
            case 14:
                loadTitleImages();
                return;

            // Left half returns to the pause menu; right half goes to the title and clears
            // returnToGame.
            case 15:
                if (x < getWidth() >> 1) {
                    GameCanvas.state = 8;
                    return;
                }
                returnToGame = false;
                loadTitleImages();
                return;
            default:
                return;
        }
    }


    /**
     * Endless loop: advance the counters, request a repaint, and sleep to a 60 ms tick.
     */
    public final void run() {
        while (true) {
            // blinkOn is false for ticks 1 to 9 and true for 10 to 20, then the counter resets to
            // 0, a 20-tick cycle of about 1.2 s at 60 ms per tick.
            blinkTicks++;
            if (blinkTicks >= 10) {
                blinkOn = true;
                if (blinkTicks == 20)
                    blinkTicks = 0;
            } else {
                if (blinkTicks < 10)
                    blinkOn = false;
            }
            // Logo ticks count only between loadLogo and loadShowImage.
            if (logoRunning) {
                logoTicks++;
                if (logoIntro) {
                    if (logoTicks == 10)
                        logoIntro = false;
                } else {
                    // Logos B and D step their frames down and C steps up, each wrapping within 0
                    // to 2, only while their show flags are set.
                    if (showLogoB) {
                        timerB++;
                        logoFrameB--;
                        if (logoFrameB < 0)
                            logoFrameB = 2;
                    }
                    if (showLogoC) {
                        timerC++;
                        logoFrameC++;
                        if (logoFrameC > 2)
                            logoFrameC = 0;
                    }
                    if (showLogoD) {
                        timerD++;
                        logoFrameD--;
                        if (logoFrameD < 0)
                            logoFrameD = 2;
                    }
                }
            }
            // repaint only queues a paint, so the measured time is short and the sleep sets the
            // pace of about one tick per 60 ms.
            long start = System.currentTimeMillis();
            repaint();
            long timeElapsed;
            // roughly 60 ms per frame
            if ((timeElapsed = System.currentTimeMillis() - start) < 60L) {
                try {
                    Thread.sleep(60L - timeElapsed);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * True when any bit of the mask went down since the previous paint.
     */
    private static boolean isPressed(final int keys) {
        if ((GameCanvas.newKeyPressed & keys) != 0x0) {
            return true;
        }
        return false;
    }

    /**
     * True when any bit of the mask was down at the last paint.
     */
    private static boolean isHeld(final int keys) {
        if ((GameCanvas.lastKeyState & keys) != 0x0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the resource can't be read, after printing its path.
     */
    private static Image loadImage(final String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException ex) {
            System.out.println("ошибка!" + path);
        }
        return image;
    }

    // a hit counts inside either copy of the picture, with a 5 pixel margin
    private static void checkHit(int x, int y, final int level, final int[][][] spots) {
        // Spots are tried in table order and the first box that holds the point wins. Each spot
        // row gives x at [0], y at [1], width at [4] and height at [5]. Example: x 10 and width 20
        // accept x from 5 to 35.
        for (int j = 0; j < spots[level - 1].length; ++j) {
            if (!(x >= spots[level - 1][j][0] - 5)
                    || !(x <= spots[level - 1][j][0] + spots[level - 1][j][4] + 5)
                    || !(y >= spots[level - 1][j][1] - 5)
                    || !(y <= spots[level - 1][j][1] + spots[level - 1][j][5] + 5)) {
                // The same box moved down by GameConfig.pictureHeight is the spot on the lower
                // copy.
                if (!(x >= spots[level - 1][j][0] - 5)
                        || !(x <= spots[level - 1][j][0] + spots[level - 1][j][4] + 5)
                        || !(y >= spots[level - 1][j][1] + GameConfig.pictureHeight - 5)
                        || !(y <= spots[level - 1][j][1] + spots[level - 1][j][5] + GameConfig.pictureHeight + 5)) {
                    // missed is set for every spot that misses and cleared when one matches, so
                    // it ends true only if no spot holds the point. With no spots at all, it keeps
                    // its previous value.
                    GameCanvas.missed = true;
                } else {
                    GameCanvas.hitCount++;
                    // Index j follows the spot order of the spots table, the same order paint
                    // walks when counting found spots. A spot already found can be hit again: it
                    // stays set and hitCount still grows.
                    GameConfig.foundSpots[j] = true;
                    GameCanvas.missed = false;
                    break;
                }
            } else {
                GameCanvas.hitCount++;
                GameConfig.foundSpots[j] = true;
                GameCanvas.missed = false;
                break;
            }
        }
    }

    /**
     * Sets the first false entry of foundSpots, so hints reveal spots in table order; when every
     * entry is true nothing changes. The caller still spends the hint.
     */
    private static void revealNext() {
        for (int i = 0; i < GameConfig.foundSpots.length; ++i) {
            if (!GameConfig.foundSpots[i]) {
                GameConfig.foundSpots[i] = true;
                break;
            }
        }
    }

    private void drawNumber(final Graphics g, final String text, final int x, final int y) {
        // The sliced cells are cached on the first call, so the sheet and the digitSize cell
        // size are read only once.
        if (digitImages == null) {
            // cut the digit sheet into cells and make the key colour transparent
            final Image sheet = loadImage("/game/num.png");
            // Example with 10 by 12 cells on a 110 px wide sheet: 11 columns of one row.
            final int cellWidth = GameConfig.digitSize[0];
            final int cellHeight = GameConfig.digitSize[1];
            int offset = 0;
            final int cols = sheet.getWidth() / cellWidth;
            final int rows = sheet.getHeight() / cellHeight;
            final Image[] cells = new Image[cols * rows];
            // offset falls by one cell width per cell, so srcX is the negative of the cell's
            // column start. Example: cell 3 draws the sheet at x -30, placing sheet columns 30 to
            // 39 in the cell. Once offset reaches minus the sheet width, the remainder returns to
            // 0 and the quotient gives the next row.
            for (int i = 0; i < cols * rows; ++i) {
                cells[i] = Image.createImage(cellWidth, cellHeight);
                final int srcX = offset % sheet.getWidth();
                final int srcY = offset / sheet.getWidth() * cellHeight;
                cells[i].getGraphics().drawImage(sheet, srcX, srcY, Graphics.TOP | Graphics.LEFT);
                final int[] pixels = new int[cellWidth * cellHeight];
                cells[i].getRGB(pixels, 0, cellWidth, 0, 0, cellWidth, cellHeight);
                for (int j = 0; j < pixels.length; ++j) {
                    if (pixels[j] == keyColor) {
                        pixels[j] = 0;
                    }
                }
                // Pixels set to 0 have zero alpha, so with alpha processing on, the key colour
                // becomes fully transparent.
                cells[i] = Image.createRGBImage(pixels, cellWidth, cellHeight, true);
                offset -= cellWidth;
            }
            digitImages = cells;
        }
        final int length = text.length();
        // Each character advances digitSize[0] + 2 px: '/' uses cell 10, digits use cells 0 to 9,
        // and any other character leaves an empty gap.
        for (int k = 0; k < length; ++k) {
            final char c;
            if ((c = text.charAt(k)) == '/') {
                g.drawImage(digitImages[10], x + (GameConfig.digitSize[0] + 2) * k, y, 0);
            } else if (c >= '0' && c <= '9') {
                g.drawImage(digitImages[c - '0'], x + (GameConfig.digitSize[0] + 2) * k, y, 0);
            }
        }
    }

    /**
     * Sets the time from the chosen mode's base minus 10 per level. Example: mode 2 at level 3
     * gives 510 - 30 = 480.
     */
    private static void resetTimer(final int level) {
        if (GameCanvas.selectedOption == 0)
            GameCanvas.timeLeft = 810;
        else if (GameCanvas.selectedOption == 1)
            GameCanvas.timeLeft = 710;
        else if (GameCanvas.selectedOption == 2)
            GameCanvas.timeLeft = 510;
        GameCanvas.timeLeft -= level * 10;
    }

    /**
     * Clears every entry, whatever the current level's spot count, and zeroes hitCount.
     */
    private static void clearFlags() {
        for (int i = 0; i < GameConfig.foundSpots.length; ++i) {
            GameConfig.foundSpots[i] = false;
        }
        GameCanvas.hitCount = 0;
    }

    // every fifth level gives back a hint, up to three
    private static void giveBackHint(final byte level) {
        // Callers pass the level just reached, so hints come back on levels 6, 11, 16 and so on,
        // and only while fewer than 3 are held.
        if (level % 5 == 1 && GameCanvas.hints < 3) {
            ++GameCanvas.hints;
        }
    }


    /**
     * Must run before a play state opens, so the overlay plays again with a newly chosen style.
     */
    private void resetTransition() {
        transitionType = -1;
        transitionSteps = 40;
        transitionCols = 0;
        transitionRows = 0;
        transitionDone = false;
    }

    /**
     * Draws a grey overlay that shrinks over 40 frames in one of three styles chosen once per
     * level.
     */
    private void drawTransition(final Graphics g) {
        if (transitionSteps <= 0) {
            transitionDone = true;
            return;
        } else {
            if (transitionType == -1)
                transitionType = GameConfig.randomIndexUpToThree(3);

            g.setColor(6908265);
            // Vertical stripes: 240 / 40 = 6 stripes, 40 px apart, each as wide as the remaining
            // steps, so the gaps widen every frame.
            if (transitionType == 0) {
                if (transitionCols == 0)
                    transitionCols = screenWidth / transitionSteps;

                for (int col = 0; col < transitionCols; col++)
                    g.fillRect(col * screenWidth / transitionCols, 0, transitionSteps, screenHeight);

            } else {
                // Horizontal bands: 320 / 40 = 8 bands, 40 px apart, each as tall as the remaining
                // steps.
                if (transitionType == 1) {
                    if (transitionRows == 0)
                        transitionRows = screenHeight / transitionSteps;

                    for (int row = 0; row < transitionRows; row++)
                        g.fillRect(0, row * screenHeight / transitionRows, screenWidth, transitionSteps);

                } else {
                    // Border style: cols = 240 / 2 / 40 = 3 and rows = 320 / 2 / 40 = 4. The top
                    // and bottom bands start 4 * 40 = 160 px tall, covering the screen, and shrink
                    // to 4 px at the last step.
                    if (transitionCols == 0 || transitionRows == 0) {
                        transitionCols = screenWidth / 2 / transitionSteps;
                        transitionRows = screenHeight / 2 / transitionSteps;
                    }
                    g.fillRect(0, 0, screenWidth, transitionRows * transitionSteps);
                    g.fillRect(0, screenHeight - transitionRows * transitionSteps, screenWidth, transitionRows * transitionSteps);
                    g.fillRect(0, 0, transitionCols * transitionSteps, screenHeight);
                    g.fillRect(screenWidth - transitionCols * transitionSteps, 0, transitionCols * transitionSteps, screenHeight);
                }
            }
            // The count drops after drawing, so 40 frames show the overlay and the next call sets
            // done without drawing.
            transitionSteps--;
            transitionDone = false;
        }


    }

    /**
     * Starts logo ticking, loads the seven frames and the two stills, then opens the logo
     * sequence. If a load fails, that frame and those after it stay null and the sequence still
     * opens.
     */
    private void loadLogo() {
        logoRunning = true;

        int i = 0;
        try {
            while (i < logoFrames.length) {
                logoFrames[i] = Image.createImage("/logo/G_" + i + ".png");
                i++;
            }
            cpImage = Image.createImage("/logo/cp.png");
            spLogoImage = Image.createImage("/logo/sp.png");
        } catch (IOException error) {
            error.printStackTrace();
        }
        state = 13;
    }

    /**
     * Loads the prompt image, opens the prompt screen and stops logo ticking, so the logo counters
     * keep their final values.
     */
    private void loadShowImage() {
        try {
            showImage = Image.createImage("/logo/show.png");
        } catch (IOException error2) {
            error2.printStackTrace();
        }
        state = 14;
        logoRunning = false;
    }
}
