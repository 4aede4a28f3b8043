/*
 * Runs a complete quiz game on a full-screen MIDP game canvas. One game thread loads packed
 * tables, palettes, images, strings and sounds from the JAR, then loops once per frame: it drains
 * queued key events, advances a smoothed clock, updates the splash, the menu pages or the in-game
 * screen sequence (5 turn start, 6 question, 7 answers, 8 result, 9 ranking, 10 round title), and
 * repaints synchronously. All state is static and shared: the platform callbacks only queue keys
 * and draw in paint what the loop prepared. Menus are read from shortTable records, text goes
 * through the markup layout of layoutText and paintText, and options, names, saved games, high
 * scores and trophies live in record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Colour tables read once from resource "p"; each maps a pixel index byte to an RGB565 value.
     * Entry 0 of each table is never read, because readImage treats pixel index 0 as transparent.
     */
    private static short[][] palettes;
    /**
     * Set once all palettes were read; loadImageGroup checks it before opening the group's own
     * resource, so the palettes are read only once per run.
     */
    private static boolean palettesLoaded = false;
    /**
     * Scratch buffer for one image's pixel bytes: width*height bytes for palette images, or four
     * times that for 32-bit images. Its length therefore caps the largest image readImage can
     * take.
     */
    private static byte[] readBuffer = new byte[413400];
    /**
     * Decoded ARGB pixels of the image readImage is building; set back to null after each image so
     * only one decoded copy is kept.
     */
    private static int[] pixels;
    /**
     * Image slots for every sprite. A sprite id's first slot comes from shortTable[id + 103], and
     * any transformed variants of that image fill the slots right after it.
     */
    private static Image[] images = new Image[160];
    /**
     * frameTransforms[k] holds the transform code of the variant stored in slot k + 1, so
     * lookupIndex can walk a sprite's variants starting at its base slot; the value 15 marks the
     * end of that list.
     */
    private static int[] frameTransforms = new int[160];
    /**
     * Size of the image being decoded, shared with flipPixels and rotatePixels, which read these
     * fields instead of taking parameters.
     */
    private static int imageWidth;
    private static int imageHeight;
    /**
     * Output buffer of flipPixels and rotatePixels; readImage gives it a fresh array for each
     * variant and sets it to null afterwards.
     */
    private static int[] transformedPixels;
    /**
     * Time before which playSound holds off another sound that is not of type 3; set from the
     * sound's table entry intTable[sound + 74] and pushed to the far past by stopSound.
     */
    private static int soundBlockedUntil = 0;
    private static int soundPriority = 0;
    /**
     * Load state per sound bank: 0 not wanted, 1 wanted (run sets this), 2 loaded by loadSounds.
     * stopAllSounds only acts on a bank in state 2.
     */
    private static byte[] soundBankStates;
    /**
     * Player built on demand for a sound kept as raw bytes; playSound closes it before building
     * the next, so at most one such sound plays at a time.
     */
    private static Player soundPlayer;
    /**
     * Volume in percent, 0..100, applied to every Player; setVolume derives it from the 0..64
     * option level.
     */
    private static int volume = 100;
    /**
     * 17 sound slots, each holding null, a byte[] of encoded audio, or a prefetched Player for
     * type 3 sounds.
     */
    private static Object[] sounds;
    private static boolean soundInitialized = false;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Width last handed to onSizeChanged; the main loop compares it with getWidth() before each
     * repaint to notice a size change.
     */
    private static int requestedWidth;
    /**
     * Bold proportional fonts for font ids 0, 1 and 2, and the plain system font for id 16;
     * systemFont and getFontHeight map ids to these four.
     */
    private static Font fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static Font fontMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static Font fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static Font fontSystem = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Font id, frame number and Graphics last passed to setFont, so drawText calls setFont only
     * when one of them changes; paint resets activeFont at every frame so a new Graphics always
     * gets its font.
     */
    private static int activeFont = -1;
    private static int activeFontPass = -1;
    private static Graphics activeFontGraphics = null;
    /**
     * Copy of the clip last set through setClip, so saveClip, restoreClip and clipTo can work
     * without asking Graphics.
     */
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    /**
     * Counts updateTimer calls; drawText compares it with activeFontPass to renew the font once
     * per frame.
     */
    private static int frameCount;
    /**
     * Smoothed milliseconds since timeBase, the clock for all animation, blinking and input
     * timing.
     */
    private static int currentTime;
    /**
     * Sum of frameDelta while playing; the question and picture phases are timed against it, so
     * their time stands still while the game's menu is shown.
     */
    private static int playTime;
    /**
     * Smoothed milliseconds between the last two updateTimer calls; never negative and replaced by
     * 10 after a jump of more than a second.
     */
    private static int frameDelta;
    /**
     * Cursor and highlight blink state, flipped by updateTimer every 300 ms and forced on after
     * edits or menu moves so the cursor shows at once.
     */
    private static boolean blinkOn;
    private static int lastBlinkTime;
    private static boolean timerPaused;
    /**
     * Raw milliseconds since timeBase read at the last updateTimer.
     */
    private static int realTime;
    private static int previousTime;
    private static int sampleCount;
    /**
     * Mean frame interval over the kept samples, added to currentTime at each frame.
     */
    private static int averageInterval;
    /**
     * System time at startup; all times are ints relative to it, which keeps them small enough for
     * int arithmetic.
     */
    private static int timeBase;
    /**
     * Last four raw times, oldest first, from which updateTimer averages the frame interval.
     */
    private static int[] timeSamples = new int[4];
    /**
     * Seven option bytes stored in record "ropt": [0] sound on, [1] volume level 0..64 in steps of
     * 8, [3] count of correct answers in mode 3, [4] bitmask of slots with custom names, [5] and
     * [6] set when a game is saved. A non-zero [6] makes the next start skip the splash and resume
     * that game.
     */
    private static byte[] options;
    /**
     * Tables read from resource "i" at startup (24 bytes, 470 shorts, 112 ints). Every fixed
     * offset used with them, such as +89 image groups, +33 string groups, +343 menu pages, +358
     * menu items and +257 sound slots, addresses a region of that resource.
     */
    private static byte[] byteTable;
    private static short[] shortTable;
    private static int[] intTable;
    /**
     * Set after the startup load; loadingTick does nothing before it, so no loading screen is
     * drawn while the tables themselves are read.
     */
    private static boolean initialized;
    /**
     * Set once image group 0 is in memory; until then the loading screen draws plain squares and
     * soft keys show text instead of icons.
     */
    private static boolean graphicsLoaded;
    /**
     * Volume level read from the options at startup; answering the startup sound question with yes
     * restores it.
     */
    private static byte savedVolume;
    /**
     * Asks paint for the small loading panel drawn over the current picture instead of the full
     * loading screen; cleared once drawn and when a layout finishes.
     */
    private static boolean showLoadingText;
    /**
     * Counts loading panel paints; 1 + count % 3 dots follow the loading text.
     */
    private static int loadingDotCount;
    /**
     * The one open resource stream; openResource closes any earlier stream first, so reads from
     * two resources never interleave.
     */
    private static DataInputStream resourceStream;
    /**
     * All strings, loaded per group; group g covers indices shortTable[33 + g] up to shortTable[34
     * + g], and a null entry means its group is not loaded.
     */
    private static String[] strings = new String[2642];
    /**
     * Queue of key events filled by keyPressed and keyReleased on the platform's thread and
     * drained by processKeys on the game thread; codes are stored plus 50, so raw codes -50..59
     * become 0..109.
     */
    private static int[] keyQueue = new int[20];
    /**
     * Held state per stored key code, changed only by processKeys, so the game thread sees one
     * consistent state per frame.
     */
    private static boolean[] keyDown = new boolean[110];
    private static boolean[] keyQueuePressed = new boolean[20];
    private static int keyQueueSize = 0;
    /**
     * Set by key events; the repaint wait loops repeat while it is set, so input that arrives
     * during a paint gets another repaint.
     */
    private static boolean repaintPending;
    /**
     * Graphics handed to the most recent paint; setClip and every draw helper use it.
     */
    private static Graphics graphics;
    /**
     * Set by repaintNow; paint returns at once without it, so repaints the platform starts on its
     * own draw nothing.
     */
    private static boolean paintRequested = false;
    /**
     * Cleared by repaintNow and set at the end of paint; the game thread spins on it to wait for a
     * finished frame.
     */
    private static boolean paintDone;
    /**
     * Scratch streams for building and parsing record store data; each user creates them and sets
     * them back to null when done.
     */
    private static ByteArrayOutputStream recordBytesOut;
    private static DataOutputStream recordDataOut;
    private static ByteArrayInputStream recordBytesIn;
    private static DataInputStream recordDataIn;
    /**
     * True while a game is under way, including while its in-game menu is shown.
     */
    private static boolean inGame;
    /**
     * True while the game screens run; false for menus, so paint and processKeys take the menu
     * path.
     */
    private static boolean playing;
    /**
     * Set only while paintLoadingScreen waits for its paint, telling paint to draw the loading
     * screen.
     */
    private static boolean loading;
    /**
     * Set while the canvas is hidden; the main loop and runDialog sleep in 100 ms steps until it
     * clears.
     */
    public static boolean paused;
    /**
     * Asks the main loop to repaint at the end of the current pass.
     */
    private static boolean needsRepaint;
    /**
     * Marks that the whole screen must be redrawn; paint then resets the clip to the full screen
     * first.
     */
    private static boolean dirty;
    private static MainMidlet midlet;
    /**
     * Thread running run(); stopGame sets it to null and every loop checks it to end.
     */
    public static Thread gameThread;
    private static GameScreen instance;
    /**
     * Time of the last key press; idle sleeping in the menu starts only 10 s after it.
     */
    private static int lastWakeTime;
    /**
     * Monitor for idle sleeping; keyPressed notifies it so a key press wakes the loop at once.
     */
    private static Object sleepLock = new Object();
    /**
     * Set by paintScreen when a menu page was drawn and cleared at the start of each loop pass, so
     * only an idle menu leads to sleeping.
     */
    private static boolean idle;
    /**
     * When set, updateFrame returns false and the main loop leaves the menus to start, resume or
     * return to play.
     */
    private static boolean gameSaved;
    /**
     * True while the splash sequence and the opening sound question run.
     */
    private static boolean startupActive;
    /**
     * True while a confirmation text window is open; menu keys then only answer or scroll it.
     */
    private static boolean confirmDialogOpen;
    /**
     * Lets updateFrame run the splash setup once; clearWidgets clears it and name editing turns it
     * off and on again.
     */
    private static boolean fullScreen;
    /**
     * Set once the main menu was set up, so slot names load and a pending saved game resumes only
     * once.
     */
    private static boolean menuOpen;
    /**
     * Menu item whose confirmation is open; confirming runs it again through activateItem.
     */
    private static int confirmItem;
    private static String dialogText;
    /**
     * Stack of menu page ids with menuDepth as the top index; menuSelections keeps the cursor of
     * each lower level so popScene can restore it.
     */
    private static int[] menuStack = new int[6];
    private static int[] menuSelections = new int[6];
    /**
     * Item ids of the current page's listed entries in display order, filled by loadScene.
     */
    private static int[] listIndices = new int[8];
    private static int menuDepth;
    private static int menuSelection;
    private static int menuItemCount;
    /**
     * Layout kind of the current page from its table record: 0 or 5 item lists, 1 scrolling text,
     * 2 a page with its own drawing.
     */
    private static int menuMode;
    /**
     * String id of the current page title.
     */
    private static int pageTitleId;
    /**
     * First listed row shown; adjusted so that menuSelection lies within visibleRows rows of it.
     */
    private static int menuScroll;
    private static int visibleRows;
    private static int dialogLine;
    /**
     * Page pushed by selectScreen right after the main menu, -1 for none.
     */
    private static int queuedScene;
    /**
     * Page pushed instead of the default page 2 when the menu opens during a game, -1 for none.
     */
    private static int pendingScene;
    /**
     * Set once a widget changes state; until then navigation keys leave the widgets alone.
     */
    private static boolean navigationEnabled;
    private static GameObject[] sprites;
    /**
     * How far shifted widgets outside the view are moved towards it, per side; handleNavigation
     * recomputes them before picking a new focus.
     */
    private static int shiftLeft;
    private static int shiftRight;
    private static int shiftDown;
    private static int shiftUp;
    private static int state34;
    /**
     * Key being repeated while held, the number of repeats so far, and the time the next repeat is
     * measured from.
     */
    private static int repeatKey;
    private static int repeatCount;
    private static int repeatStart;
    /**
     * Cleared before a key is handled; lets a handler mark the key as consumed.
     */
    private static boolean keyHandled;
    /**
     * Bounding box of all positioned widgets in screen coordinates; the reference for scroll
     * clamping and for handles with wrap bits.
     */
    private static int boundsLeft;
    private static int boundsRight;
    private static int boundsTop;
    private static int boundsBottom;
    private static int widgetCount;
    /**
     * Widgets of the current page and the order they are drawn in; the last entry of drawOrder is
     * drawn on top.
     */
    private static Widget[] widgets;
    private static int[] drawOrder;
    /**
     * Set by initFocus so the first focus of a page is chosen only once.
     */
    private static boolean focusInitialized;
    /**
     * Index of the focused widget, -1 for none.
     */
    private static int focusedWidget;
    /**
     * While set, widgets neither change state nor get drawn.
     */
    private static boolean inputLocked;
    /**
     * Whether left and right keys move focus; setVerticalOnly always sets this and verticalOnly as
     * opposites.
     */
    private static boolean horizontalNavigation;
    private static boolean verticalOnly;
    private static boolean menuModified;
    private static boolean textEntryActive;
    /**
     * Whether setFocus may clear focus with -1.
     */
    private static boolean allowNoFocus;
    private static boolean flag29;
    private static boolean needsFocusReset;
    /**
     * Widget to receive state 9 when focus is first set up, -1 for none.
     */
    private static int pendingElement;
    /**
     * Set once per paint so widgets are drawn only once per frame.
     */
    private static boolean widgetsDrawn;
    /**
     * Scroll animation of the widget layer: the offset eases from the start to the target over
     * scrollDuration ms beginning at scrollStartTime.
     */
    private static int scrollTargetX;
    private static int scrollTargetY;
    private static int scrollStartX;
    private static int scrollStartY;
    private static int scrollStartTime;
    /**
     * Visible area for scrolled widgets; they are clipped to it and the camera keeps the focused
     * one inside it.
     */
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    /**
     * Whether the main loop scrolls the widget layer to keep the focused widget visible.
     */
    private static boolean scrollActive;
    private static boolean scrollLocked;
    /**
     * Gap kept between the focused widget and the view edges when scrolling to it.
     */
    private static int scrollMargin;
    private static int scrollDuration;
    /**
     * Game mode whose high score table is in highScoreValues and scoreNames, -1 before any is
     * loaded.
     */
    private static int scoreTableMode;
    private static int[] highScoreValues;
    private static String[] scoreNames;
    /**
     * Text window scroll position in 1/1024 pixel units; paintText receives scrollPos >> 10, and
     * line offsets are shifted left by 10 before comparing.
     */
    private static int scrollPos;
    /**
     * Position a timed scroll starts from; momentum steps also move it along.
     */
    private static int scrollStart;
    private static int textScrollDuration;
    private static int textScrollStartTime;
    /**
     * Distance of the current timed scroll, in the same 1/1024 units.
     */
    private static int scrollDistance;
    /**
     * Momentum added to scrollPos per 10 ms step while a scroll key is held; it decays after
     * release.
     */
    private static int scrollVelocity;
    private static int scrollTimeAccumulator;
    /**
     * Input mode of the text window: bit 1 makes the scroll key sets move it a line at a time.
     * savedMode keeps the mode to restore after dialogs and when play resumes.
     */
    private static int activeMode;
    private static int savedMode;
    private static int dialogLineCount;
    /**
     * Text last laid out by layoutText; runs store offsets into it, and updateTextScroll does
     * nothing while it is null.
     */
    private static String pendingText;
    /**
     * Layout output: each text run takes six shorts (start, length, x, y, width, height); a single
     * negative short instead encodes a font or colour change.
     */
    private static short[] textRuns = new short[2400];
    /**
     * Top y of each laid out line, plus one entry past the last line.
     */
    private static short[] lineOffsets = new short[400];
    /**
     * Four shorts per inline or floating image: id, x, y, height.
     */
    private static short[] inlineImages = new short[80];
    /**
     * Three shorts per pair of box markers: start line, top y, height; the answer list uses them
     * to know how tall each answer is.
     */
    private static short[] highlightBoxes = new short[400];
    private static int textRunCount;
    private static int inlineImageCount;
    private static int scrollLineCount;
    private static int highlightBoxCount;
    private static int lineCount;
    /**
     * Height of the window the text is laid out for; runs starting below it are not drawn.
     */
    private static int visibleHeight;
    /**
     * Total laid out height in pixels.
     */
    private static int textHeight;
    private static int layoutTag;
    private static int savedLayoutTag;
    /**
     * Rows that fit in the window at the window font's height, at least 1.
     */
    private static int linesPerPage;
    /**
     * Number of window-high pages the text spans, counted in openTextWindow.
     */
    private static int pageCount;
    /**
     * Last top line reachable by line scrolling, scrollLineCount - 1.
     */
    private static int maxScrollLine;
    /**
     * Font and arguments of the last layout made with saveFlag, so the main loop can redo that
     * layout when play resumes.
     */
    private static int savedFont;
    private static int messageWidth;
    private static int messageHeight;
    private static String messageText;
    private static boolean messageCentered;
    /**
     * Frame of the open text window including padding; contentX and contentY are where the text
     * itself starts.
     */
    private static int windowX;
    private static int windowY;
    private static int windowWidth;
    private static int windowHeight;
    private static int contentX;
    private static int contentY;
    private static int maxLineWidth;
    private static int windowFont;
    /**
     * Index of the first line shown in the text window.
     */
    private static int topLine;
    /**
     * False while layoutText runs; paintText draws nothing until a layout is complete.
     */
    private static boolean layoutReady;
    /**
     * Multi-tap text entry: the text so far, whether entry runs, its length limit, the last digit
     * key and its time, and the position within that key's characters.
     */
    private static String inputText;
    private static boolean inputActive;
    private static int inputMaxLength;
    private static int lastDigitKey;
    private static int lastDigitTime;
    private static int charCycleIndex;
    /**
     * Characters per digit key: keyChars holds them all and keyCharOffsets[d]..keyCharOffsets[d +
     * 1] is the range of digit d; both are loaded only while runDialog runs.
     */
    private static byte[] keyCharOffsets;
    private static byte[] keyChars;
    /**
     * Set when the confirm key set is pressed during text entry; ends runDialog.
     */
    private static boolean inputConfirmed;
    /**
     * Created on first use by nextRandom; the deck uses randomSeed instead so its order can be
     * rebuilt from a saved game.
     */
    private static Random random;
    private static String roundTitle;
    /**
     * Name placement chosen by computeLayout for the turn start screen: names under the avatars,
     * avatars hidden, or names clipped to half the width.
     */
    private static boolean namesBelowAvatars;
    private static boolean hideAvatars;
    private static boolean clipNamesToHalf;
    /**
     * True while a card's picture phase (notice text, then picture with countdown) is shown
     * instead of the question text.
     */
    private static boolean pictureShowing;
    /**
     * Answer under the cursor, 0..3; paintText uses it to highlight that answer's marker, font and
     * colour.
     */
    private static int selectedAnswer;
    /**
     * Time from which the lost life animation runs; endTurn sets it 500 ms ahead.
     */
    private static int lifeLostTime;
    private static int answerWindowHeight;
    /**
     * Lines of the selected answer still below the window; the down key scrolls these into view
     * before it moves the cursor.
     */
    private static int answerLinesHidden;
    /**
     * Slot indices sorted by score, highest first, filled by rankPlayers.
     */
    private static int[] rankOrder;
    private static String rankingTitle;
    /**
     * Rank whose score is counting up; ranks after it show final scores, and -1 means counting is
     * done.
     */
    private static int rankCursor;
    /**
     * In mode 3 the ranking waits for a key before counting starts.
     */
    private static boolean waitingForKey;
    /**
     * The ranking screen shows a text message instead of the table.
     */
    private static boolean showingResult;
    /**
     * The result screen shows a trophy popup.
     */
    private static boolean trophyPopupShown;
    /**
     * Time left when the answer was given, so the result screen shows a frozen time bar.
     */
    private static int timeLeftAtAnswer;
    private static boolean correctAnswerShown;
    private static boolean timeRanOut;
    private static boolean resultSoundPlayed;
    /**
     * Bonus points not yet counted into the displayed score on the result screen.
     */
    private static int pointsToCount;
    /**
     * Avatar and name per slot as edited on the names page; copied into slots when a game is
     * started or resumed.
     */
    private static int[] slotAvatars;
    private static String[] slotNames;
    /**
     * Modes 0, 1 and 2 are games of 5, 10 and 20 rounds; mode 3 is a one-player game that runs
     * until its lives run out.
     */
    private static int gameMode;
    /**
     * Number of players in use, 1..4.
     */
    private static int slotCount;
    private static int currentPlayer;
    /**
     * Rounds completed; a round ends when every player had a turn.
     */
    private static int roundIndex;
    private static int roundCount;
    private static boolean answerCorrect;
    private static boolean answerScored;
    /**
     * Current card's question and its four answers in shuffled display order; correctChoice is the
     * index of the right one.
     */
    private static String questionText;
    private static String[] answerTexts;
    private static int correctChoice;
    /**
     * Milliseconds left to answer: 25000 at the start, reduced by frameDelta; a negative value
     * means time is up.
     */
    private static int turnTimeLeft;
    /**
     * Trophies earned (saved in record "trophies") and those earned but not yet shown in a popup.
     */
    private static boolean[] unlocked;
    private static boolean[] newTrophies;
    /**
     * Trophy shown in a popup or on the trophy page, 0..9.
     */
    private static int trophyIndex;
    private static int maxRowBottom;
    /**
     * Makes the answer screen rebuild its window on the next update; updateFrame sets it while the
     * menu is shown.
     */
    private static boolean reopenAnswers;
    /**
     * True while a player name is being typed on the names page; editedName is the text drawn for
     * it.
     */
    private static boolean editingName;
    private static String editedName;
    /**
     * Left and right limits of the name column on the names page, used to clip names.
     */
    private static int nameColumnLeft;
    private static int nameColumnRight;
    /**
     * Splash state: current logo sprite, horizontal offset in 16.16 fixed point, animation phase
     * (666 ends the splash) with its start time, overall start time and velocity.
     */
    private static int splashImage;
    private static int splashOffset;
    private static int splashPhase;
    private static int splashPhaseStart;
    private static int splashStartTime;
    private static int splashVelocity;
    private static boolean splashSoundStarted;
    /**
     * Four player slots with name, avatar, score, lives and counters; only the first slotCount are
     * in play.
     */
    private static SaveSlot[] slots;
    /**
     * Set when a game ends; the main loop then unloads game data and returns to the menu.
     */
    private static boolean gameOver;
    /**
     * Positions where drawTitleWithArrows last drew its two arrows.
     */
    private static int leftArrowX;
    private static int leftArrowY;
    private static int rightArrowX;
    private static int rightArrowY;
    /**
     * Game screen shown (5..10) and the one requested next, -1 for none; the main loop performs
     * the switch so that leave and enter steps run in order on the game thread.
     */
    private static int currentScreen;
    private static int nextScreen;
    /**
     * When the current screen or phase began, in currentTime or playTime units depending on the
     * screen.
     */
    private static int screenStartTime;
    /**
     * True when the game was resumed from a save, so startGame keeps the loaded scores and round.
     */
    private static boolean continueMode;
    /**
     * Position in backgroundOrder of the background in use, -1 before the first; backgroundOrder
     * is a shuffled permutation of 0..4.
     */
    private static int backgroundIndex;
    private static int[] backgroundOrder;
    /**
     * Time of the last loading screen paint; loadingTick waits 200 ms between paints.
     */
    private static int loadingPaintTime;
    /**
     * Answers given this session; the 50th earns a trophy.
     */
    private static int turnCount;
    /**
     * Sound started as music and the time it should end; the loop starts the next piece once that
     * time passes.
     */
    private static int currentSound;
    private static int soundEndTime;
    /**
     * Single-level copy of the clip for saveClip and restoreClip; a second save overwrites the
     * first.
     */
    private static int savedClipX;
    private static int savedClipY;
    private static int savedClipW;
    private static int savedClipH;
    /**
     * Card in play; string 117 + 5 * card is its question and the next four strings are its
     * answers.
     */
    private static int currentCard;
    /**
     * Permutation of the 505 cards and the position of the current card; cards are drawn from the
     * end towards 0.
     */
    private static int[] deckOrder;
    private static int deckPosition;
    /**
     * Up to five loaded string packs of ten cards and five loaded image sets of four pictures,
     * oldest first, so the oldest is evicted when a new one is needed.
     */
    private static int[] loadedCardPacks;
    private static int cardImage;
    private static int[] loadedImageSets;
    /**
     * Picture index per card from card 438 on, read from resource "b0"; cardImage is the current
     * card's picture, or -1 for none.
     */
    private static byte[] cardImageTable;
    /**
     * State of the shift register generator used for the deck, and the value it had when the deck
     * was last shuffled; deckSeed is saved with the game so the same deck order can be rebuilt.
     */
    private static int randomSeed;
    private static int deckSeed;



    // Copies pixels into transformedPixels, mirrored horizontally and/or vertically.
    private static void flipPixels(boolean mirrorX, boolean mirrorY) {
        // Default walk copies row by row in order; the cases below only change the start cell, the
        // step along a row and the jump between rows.
        int step = 1;
        int rowSkip = 0;
        int target = 0;
        int source = 0;
        // Horizontal mirror writes each row right to left from the row's last cell. After a row
        // the target sits one cell before that row's start, so adding two widths reaches the next
        // row's last cell; with width 4, targets go 3, 2, 1, 0, then -1 + 8 = 7.
        if (mirrorX) {
            step = -1;
            target = 0 + (imageWidth - 1);
            if (!mirrorY) {
                rowSkip = imageWidth << 1;
            }
        }
        // Vertical mirror starts at the first cell of the last row; after a row the target is one
        // row further on, so subtracting two rows steps back one row. With both mirrors the whole
        // image is written backwards from the last cell and no row jump is needed.
        if (mirrorY) {
            target += imageWidth * (imageHeight - 1);
            if (!mirrorX) {
                rowSkip = -imageWidth << 1;
            }
        }
        for (int row = 0; row < imageHeight; row++) {
            for (int col = 0; col < imageWidth; col++) {
                transformedPixels[target] = pixels[source];
                target += step;
                source++;
            }
            target += rowSkip;
        }
    }



    // Copies pixels into transformedPixels rotated by a quarter turn, optionally mirrored.
    private static void rotatePixels(boolean mirrorX, boolean mirrorY) {
        // Unmirrored case writes pixel (row r, column c) to c * imageHeight + r: each column step
        // moves one output row of imageHeight pixels, and rowSkip returns the target to output row
        // 0 one column further. The output is imageHeight wide and imageWidth high; for a 3 x 2
        // image, source 0..5 land at 0, 2, 4, 1, 3, 5.
        int step = imageHeight;
        int rowSkip = -imageWidth * imageHeight + 1;
        int target = 0;
        int source = 0;
        // The mirrored cases start from another corner and reverse the column step or the row
        // advance, giving the other three quarter-turn orientations.
        if (mirrorX && mirrorY) {
            step = -imageHeight;
            rowSkip = imageHeight * imageWidth - 1;
            target = 0 + (imageWidth * imageHeight - 1);
        } else if (mirrorX) {
            rowSkip = -imageHeight * imageWidth - 1;
            target = 0 + (imageHeight - 1);
        } else if (mirrorY) {
            rowSkip = imageHeight * imageWidth + 1;
            step = -imageHeight;
            target = 0 + imageHeight * (imageWidth - 1);
        }
        for (int row = 0; row < imageHeight; row++) {
            for (int col = 0; col < imageWidth; col++) {
                transformedPixels[target] = pixels[source];
                target += step;
                source++;
            }
            target += rowSkip;
        }
    }



    // Finds the image slot of an entry whose variant matches the key; 15 ends the variant list.
    private static int lookupIndex(int entry, int key) {
        // Base slot of the entry; key 0 asks for the untransformed image stored there.
        int index = shortTable[entry + 103];
        if (key != 0) {
            int current;
            do {
                // A stored code equal to key means the next slot holds that variant, so the loop
                // steps once more before it stops; meeting 15 stops at the current slot.
                if ((current = frameTransforms[index]) == 15) {
                    return index;
                }
                index++;
            } while (current != key);
            return index;
        }
        return index;
    }



    /**
     * Height of a sprite's base image, 0 when its group is not loaded, so layout arithmetic still
     * works before the graphics arrive.
     */
    private static int spriteHeight(int sprite) {
        int index = lookupIndex(sprite, 0);
        if (images[index] == null) {
            return 0;
        }
        return images[index].getHeight();
    }



    /**
     * Width of a sprite's base image, 0 when its group is not loaded.
     */
    private static int spriteWidth(int sprite) {
        int index = lookupIndex(sprite, 0);
        if (images[index] == null) {
            return 0;
        }
        return images[index].getWidth();
    }



    /**
     * Loads image group 'group' from resource "g<group>" into its slot range shortTable[89 +
     * group] up to shortTable[90 + group], reading the shared palettes first when needed. A filled
     * first slot means the group is already loaded; a read error ends the load quietly with the
     * slots read so far.
     */
    private static void loadImageGroup(int group) {
        int index = shortTable[group + 89];
        if (!palettesLoaded) {
            try {
                openResource("p", 0L);
                int count;
                // Counts are unsigned bytes; readByte yields -128..127, so adding 256 restores
                // 128..255.
                if ((count = resourceStream.readByte()) < 0) {
                    count += 256;
                }
                palettes = new short[count][];
                for (int palette = 0; palette < count; palette++) {
                    int size;
                    if ((size = resourceStream.readByte()) < 0) {
                        size += 256;
                    }
                    palettes[palette] = new short[size];
                    // Colour 0 stays 0 because readImage maps pixel index 0 to transparency.
                    for (int color = 1; color < size; color++) {
                        palettes[palette][color] = resourceStream.readShort();
                    }
                }
                palettesLoaded = true;
            } catch (Exception ex) {}
        }
        if (images[index] != null) {
            return;
        }
        try {
            openResource(new StringBuffer("g").append(group).toString(), 0L);
            // readImage returns the slot after the image and its variants, so each pass advances
            // over one stored image and its variants.
            for (; index < shortTable[89 + (group + 1)]; index = readImage(index)) {
                // Keeps the loading screen animated during long loads.
                loadingTick(2, index);
            }
            closeStream();
            return;
        } catch (Exception ex) {
            return;
        }
    }



    /**
     * Drops the group's images so they can be collected; loadImageGroup reloads them on demand
     * because it checks the group's first slot.
     */
    private static void unloadImageGroup(int group) {
        for (int index = shortTable[group + 89]; index < shortTable[89 + (group + 1)]; index++) {
            images[index] = null;
        }
    }



    // Reads one image and its transformed variants; returns the next free image slot.
    private static int readImage(int index) {
        try {
            // Image header: width, height, then a palette index in which 255 means raw 32-bit
            // pixels.
            int width = resourceStream.readUnsignedShort();
            int height = resourceStream.readUnsignedShort();
            int palette;
            // Reads all pixel data at once: one index byte per pixel, or four bytes per pixel when
            // the palette is 255.
            readFully(0, ((palette = resourceStream.readUnsignedByte()) == 255 ? width << 2 : width)
                    * height + 5 - 5, readBuffer);
            boolean hasAlpha = false;
            pixels = new int[width * height];
            imageWidth = width;
            imageHeight = height;
            transformedPixels = pixels;
            if (palette == 255) {
                // 255 marks raw 32-bit pixels stored little-endian
                hasAlpha = true;
                for (int pixel = 0; pixel < width * height; pixel++) {
                    pixels[pixel] = readBuffer[(pixel << 2) + 3] << 24 & ~0xffffff | readBuffer[(pixel << 2) + 2] << 16 & 0xff0000
                            | readBuffer[(pixel << 2) + 1] << 8 & 0xff00 | readBuffer[pixel << 2] & 0xff;
                }
            } else {
                for (int pixel = 0; pixel < width * height; pixel++) {
                    // Pixel index 0 is transparent: the pixel stays 0 and the image is created
                    // with alpha.
                    int colorIndex = readBuffer[pixel] & 0xff;
                    short color = palettes[palette][colorIndex];
                    int argb = 0;
                    if (colorIndex != 0) {
                        // RGB565 to opaque ARGB
                        argb = color << 3 & 0xf8 | color << 5 & 0xfc00 | color << 8 & 0xf80000 | 0xff000000;
                    } else {
                        hasAlpha = true;
                    }
                    pixels[pixel] = argb;
                }
            }
            // The base image goes into the current slot; its variants follow in index + 1, index +
            // 2 and so on.
            images[index] = Image.createRGBImage(pixels, width, height, hasAlpha);
            int pixelCount = width * height;
            int variantCount;
            // Low four bits give the number of transformed variants stored after the image, each
            // introduced by one transform code byte.
            if ((variantCount = resourceStream.readByte() & 0xf) > 0) {
                for (int variant = 0; variant < variantCount; variant++) {
                    transformedPixels = new int[pixelCount];
                    byte transform = resourceStream.readByte();
                    int rotated = 0;
                    switch (transform) {
                        case 1:
                            rotatePixels(true, false);
                            rotated = 1;
                            break;
                        case 2:
                            flipPixels(true, true);
                            break;
                        case 3:
                            rotatePixels(false, true);
                            rotated = 1;
                            break;
                        case 4:
                            flipPixels(true, false);
                            break;
                        case 5:
                            flipPixels(false, true);
                            break;
                        case 6:
                            rotatePixels(false, false);
                            rotated = 1;
                            break;
                        case 7:
                            rotatePixels(true, true);
                            rotated = 1;
                            break;
                        default:
                            break;
                    }
                    // A quarter turn makes a width x height image height x width, so the size
                    // passed to createRGBImage is swapped for the rotating transforms.
                    if (rotated == 0) {
                        images[index + 1] = Image.createRGBImage(transformedPixels, width, height, hasAlpha);
                    } else {
                        images[index + 1] = Image.createRGBImage(transformedPixels, height, width, hasAlpha);
                    }
                    // Records the variant's code in the slot before it, matching the walk in
                    // lookupIndex.
                    frameTransforms[index] = transform;
                    index++;
                    transformedPixels = null;
                }
                // End marker after the last variant; an image without variants gets none.
                frameTransforms[index] = 15;
            }
        } catch (Exception ex) {}
        pixels = null;
        // Next free slot: an image in slot 10 with two variants fills 10..12 and returns 13.
        return index + 1;
    }



    /**
     * Draws sprite 'sprite' in orientation 'transform' with a Graphics-style anchor. The base
     * image's size is swapped for the four rotating transforms so the anchor applies to the drawn
     * size, then the matching variant slot is drawn from its top-left corner (anchor 0 in
     * drawImage means top-left).
     */
    private static void drawSprite(int sprite, int x, int y, int anchor, int transform) {
        int width = spriteWidth(sprite);
        int height = spriteHeight(sprite);
        if (transform == 1 || transform == 3 || transform == 6 || transform == 7) {
            int swap = width;
            width = height;
            height = swap;
        }
        int left = x - anchorOffsetX(anchor, width);
        int top = y - anchorOffsetY(anchor, height);
        int frame = lookupIndex(sprite, transform);
        graphics.drawImage(images[frame], left, top, 0);
    }



    /**
     * Maps a sound type code to the MIME type handed to Manager.createPlayer; other codes give
     * null.
     */
    private static String mimeType(int type) {
        switch (type) {
            case 1:
                return "audio/midi";
            case 3:
                return "audio/x-wav";
            case 4:
                return "audio/amr";
            case 9:
                return "audio/mpeg";
            case 15:
                return "audio/aac";
            case 16:
                return "audio/mp4";
            default:
                return null;
        }
    }



    /**
     * Sets the volume for a 0..64 level: level * 100 >> 6 gives percent (32 gives 50, 64 gives
     * 100), clamped to 0..100, then pushed to every prefetched Player and to the shared one.
     * Players without a VolumeControl are skipped through the caught exception.
     */
    private static void setVolume(int level) {
        if (!soundInitialized) {
            initSound();
        }
        int percent;
        if ((percent = (level * 100 >> 6) * 256 >> 8) > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        volume = percent;
        for (int slot = 0; slot < 17; slot++) {
            if (sounds[slot] instanceof Player) {
                try {
                    ((VolumeControl) ((Player) sounds[slot]).getControl("VolumeControl")).setLevel(volume);
                } catch (Exception ex) {}
            }
        }
        if (soundPlayer instanceof Player) {
            try {
                ((VolumeControl) soundPlayer.getControl("VolumeControl")).setLevel(volume);
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }



    /**
     * Prepares one sound bank marked as not loaded and 17 empty sound slots; callers test
     * soundInitialized before using the sound fields.
     */
    private static void initSound() {
        soundBankStates = new byte[1];
        sounds = new Object[17];
        for (int bank = 0; bank < 1; bank++) {
            soundBankStates[0] = 0;
        }
        soundInitialized = true;
    }



    // Loads a sound bank that is marked as requested (1) and marks it loaded (2).
    private static void loadSounds() {
        if (!soundInitialized) {
            initSound();
        }
        for (int bank = 0; bank < 1; bank++) {
            // Bank 0 covers sounds shortTable[256] up to shortTable[256] + shortTable[255] - 1,
            // stored back to back in resource "s" starting at offset intTable[first + 55].
            if (soundBankStates[0] == 1) {
                short first = shortTable[256];
                short count = shortTable[255];
                openResource("s", intTable[first + 55]);
                // Asks for a collection before allocating the sound buffers.
                System.gc();
                for (int sound = first; sound < first + count; sound++) {
                    loadingTick(3, sound);
                    // Per sound the type code, byte size and target slot all come from the tables.
                    byte type = byteTable[sound + 4];
                    int size = intTable[sound + 93];
                    short slot = shortTable[sound + 257];
                    if (type != 1 && type != 4 && type != 3 && type != 9 && type != 16 && type != 15 || sounds[slot] == null) {
                        try {
                            byte[] data = new byte[size];
                            readFully(0, size, data);
                            try {
                                // Type 0 is silent, type 3 becomes a prefetched Player right away,
                                // and every other type keeps its bytes until playSound wraps them
                                // in a Player.
                                if (type == 0) {
                                    sounds[slot] = null;
                                } else if (type != 3) {
                                    sounds[slot] = data;
                                } else {
                                    sounds[slot] = Manager.createPlayer(new ByteArrayInputStream(data), mimeType(type));
                                    ((Player) sounds[slot]).prefetch();
                                    try {
                                        ((VolumeControl) ((Player) sounds[slot]).getControl("VolumeControl")).setLevel(volume);
                                    } catch (Exception ex) {}
                                }
                            } catch (Exception ex) {}
                        } catch (Exception ex) {}
                    }
                }
                // Marks the bank loaded even when some sounds failed, so it is not read again.
                soundBankStates[0] = 2;
            }
        }
    }



    /**
     * Plays sound 'sound' when sound is on and its type is not 0. A prefetched Player restarts
     * from the beginning; byte data gets a new shared Player after the previous one is closed.
     * Errors are swallowed so a broken sound never stops the game.
     */
    private static void playSound(int sound, int loop, int channel) {
        byte type = byteTable[sound + 4];
        if (options[0] != 0 && type != 0) {
            if (type != 3 && 128 < soundPriority && currentTime < soundBlockedUntil) {
                return;
            }
            if (type != 3) {
                // Sounds that are not Players set a window of intTable[sound + 74] ms during which
                // they count as playing.
                soundBlockedUntil = currentTime + intTable[sound + 74];
                soundPriority = 128;
            }
            short slot = shortTable[sound + 257];
            if (type == 1 || type == 4 || type == 3 || type == 9 || type == 16 || type == 15) {
                try {
                    if (sounds[slot] instanceof Player) {
                        ((Player) sounds[slot]).setMediaTime(0L);
                        ((Player) sounds[slot]).start();
                        return;
                    }
                    if (soundPlayer != null) {
                        soundPlayer.close();
                    }
                    (soundPlayer = Manager.createPlayer(new ByteArrayInputStream((byte[]) sounds[slot]), mimeType(type))).realize();
                    try {
                        ((VolumeControl) soundPlayer.getControl("VolumeControl")).setLevel(volume);
                    } catch (Exception ex) {}
                    soundPlayer.prefetch();
                    soundPlayer.setMediaTime(0L);
                    soundPlayer.start();
                    return;
                } catch (Exception ex) {
                    return;
                }
            }
            return;
        }
    }



    /**
     * Stops sound 'sound': a prefetched Player is stopped and can be restarted later; otherwise
     * the shared Player is closed, whichever sound it holds. Does nothing before sound was set up.
     */
    private static void stopSound(int sound) {
        short slot = shortTable[sound + 257];
        byte type = byteTable[sound + 4];
        if (!soundInitialized) {
            return;
        }
        if (type == 1 || type == 4 || type == 3 || type == 9 || type == 16 || type == 15) {
            if (type != 3) {
                soundBlockedUntil = -2147483647;
            }
            try {
                if (sounds[slot] instanceof Player) {
                    ((Player) sounds[slot]).stop();
                    return;
                }
                if (soundPlayer != null) {
                    soundPlayer.close();
                }
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }



    /**
     * Stops every sound of bank 0 once it is loaded; before that there is nothing to stop.
     */
    private static void stopAllSounds() {
        if (soundInitialized) {
            for (int bank = 0; bank < 1; bank++) {
                if (soundBankStates[0] == 2) {
                    short first = shortTable[256];
                    short count = shortTable[255];
                    for (int sound = first; sound < first + count; sound++) {
                        stopSound(sound);
                    }
                }
            }
            return;
        }
    }



    /**
     * Horizontal anchor offset: bit 1 centres (half the width), bit 8 right-aligns (the full
     * width), anything else is left-aligned; the bits match Graphics.HCENTER and Graphics.RIGHT.
     */
    private static int anchorOffsetX(int anchor, int width) {
        if ((anchor & 1) != 0) {
            return width >> 1;
        }
        if ((anchor & 8) != 0) {
            return width;
        }
        return 0;
    }



    /**
     * Vertical counterpart: bit 2 centres and bit 0x20 aligns the bottom, as Graphics.VCENTER and
     * Graphics.BOTTOM.
     */
    private static int anchorOffsetY(int anchor, int height) {
        if ((anchor & 2) != 0) {
            return height >> 1;
        }
        if ((anchor & 0x20) != 0) {
            return height;
        }
        return 0;
    }



    // Font ids: low 7 bits select the font (3 and up are bitmap fonts), 0x2000 upper case,
    // 0x4000 lower case, 0x8000 an alias resolved through resolveFont.
    private static void drawText(int font, String text, int x, int y, int anchor) {
        // The loop resolves aliases: case flags are applied, bitmap fonts and aliases are moved by
        // their anchor offsets once, and an alias is replaced by the font resolveFont returns
        // (which also sets its colour) with anchor 20, top-left, since the position is already
        // adjusted.
        while (true) {
            if (text == null) {
                text = "";
            }
            if ((font & 0x2000) != 0) {
                text = text.toUpperCase();
            }
            if ((font & 0x4000) != 0) {
                text = text.toLowerCase();
            }
            if ((font & 0x7f) >= 3 || (font & 0x8000) != 0) {
                x -= anchorOffsetX(anchor, textWidth(font, text));
                y -= anchorOffsetY(anchor, getFontHeight(font));
            }
            if ((font & 0x8000) == 0) {
                break;
            }
            int baseFont = font & ~0x8000;
            int savedY = y;
            int savedX = x;
            String savedText = text;
            int nextFont = resolveFont(baseFont, true);
            anchor = 20;
            y = savedY;
            x = savedX;
            text = savedText;
            font = nextFont;
        }
        int fontId = font & 0x7f;
        Graphics target = graphics;
        int fontKey = fontId & 0x7f;
        // setFont is only called when the target, the frame or the font id changed since the last
        // call.
        if (activeFontGraphics != target || activeFontPass != frameCount || activeFont != fontKey) {
            activeFontGraphics = target;
            activeFontPass = frameCount;
            activeFont = fontKey;
            target.setFont(systemFont(fontKey));
        }
        // Bitmap fonts: each character's glyph is looked up as a variant in the font's sprite
        // list, and byteTable rows for the font give the glyph's sprite, its x and y offsets and
        // its advance. A glyph sprite of 0 draws nothing and only moves the pen.
        if ((font & 0x7f) >= 3) {
            int penY = y;
            int penX = x;
            String line = text;
            int bitmapFont = font & 0x7f;
            for (int index = 0; index < line.length(); index++) {
                int glyph = lookupIndex(bitmapFont, line.charAt(index));
                byte sprite;
                if ((sprite = byteTable[24 + (byteTable[23 + (bitmapFont - 3)] + glyph)]) > 0) {
                    drawSprite(sprite - 1, penX + byteTable[2 + (byteTable[1 + (bitmapFont - 3)] + glyph)], penY + byteTable[3 + (byteTable[2 + (bitmapFont - 3)] + glyph)], 20, 0);
                }
                penX += byteTable[1 + (byteTable[bitmapFont - 3] + glyph)];
            }
            return;
        }
        // System fonts are left to drawString with the caller's anchor.
        graphics.drawString(text, x, y, anchor);
    }



    /**
     * Width of text in a font id, following the same alias and case rules as drawText; bitmap
     * fonts sum the glyph advances and system fonts ask their Font.
     */
    private static int textWidth(int font, String text) {
        while (true) {
            if ((font & 0x2000) != 0) {
                text = text.toUpperCase();
            }
            if ((font & 0x4000) != 0) {
                text = text.toLowerCase();
            }
            if ((font & 0x8000) == 0) {
                break;
            }
            int baseFont = font & ~0x8000;
            String savedText = text;
            int resolved = resolveFont(baseFont, false);
            text = savedText;
            font = resolved;
        }
        if ((font & 0x7f) >= 3) {
            String line = text;
            int bitmapFont = font & 0x7f;
            int width = 0;
            for (int index = 0; index < line.length(); index++) {
                int glyph = lookupIndex(bitmapFont, line.charAt(index));
                width += byteTable[1 + (byteTable[bitmapFont - 3] + glyph)];
            }
            return width;
        }
        return systemFont(font).stringWidth(text);
    }



    /**
     * Font object for ids 0, 1, 2 and 16; other ids, including bitmap fonts, give null.
     */
    private static Font systemFont(int font) {
        switch (font & 0x7f) {
            case 0:
                return fontSmall;
            case 1:
                return fontMedium;
            case 2:
                return fontLarge;
            case 16:
                return fontSystem;
            default:
                return null;
        }
    }



    /**
     * Line height for a font id: aliases are followed first, bitmap fonts read their height from
     * byteTable and system fonts ask their Font; unknown ids give -1.
     */
    private static int getFontHeight(int fontId)
    {
        // follow redirected font ids
        while ((fontId & 0x8000) != 0)
        {
            fontId = resolveFont(fontId & ~0x8000, false);
        }
        int font;
        if ((font = fontId & 0x7f) >= 3)
        {
            return byteTable[4 + (font - 3)];
        }
        switch (font)
        {
            case 0:
                return fontSmall.getHeight();
            case 1:
                return fontMedium.getHeight();
            case 2:
                return fontLarge.getHeight();
            case 16:
                return fontSystem.getHeight();
            default:
                return -1;
        }
    }



    /**
     * Sets the clip and keeps a copy, which saveClip, restoreClip and clipTo rely on.
     */
    private static void setClip(int x, int y, int clipW, int clipH)
    {
        clipX = x;
        clipY = y;
        clipWidth = clipW;
        clipHeight = clipH;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }



    /**
     * Restarts the clock state (frame count, averaging samples, play time and blink) and jumps
     * currentTime to the present, so the next frame delta is small.
     */
    private static void resetTiming()
    {
        frameCount = 0;
        sampleCount = 0;
        frameDelta = 0;
        playTime = 0;
        timerPaused = false;
        currentTime = (int) System.currentTimeMillis() - timeBase;
        for (int sample = 0; sample < 4; sample++)
        {
            timeSamples[sample] = 0;
        }
        blinkOn = true;
        lastBlinkTime = 0;
    }



    /**
     * Advances the game clock once per frame. Raw time is averaged over up to four samples and
     * currentTime moves by that average plus a quarter of its lag behind real time, keeping frame
     * deltas steady. Example: currentTime 1000, average 50 and real time 1080 give 1050 + (30 >>
     * 2) = 1057 and frameDelta 57.
     */
    private static void updateTimer()
    {
        frameCount++;
        previousTime = currentTime;
        int step = (realTime = (int) System.currentTimeMillis() - timeBase) - previousTime;
        for (int sample = 0; sample < 3; sample++)
        {
            timeSamples[sample] = timeSamples[sample + 1];
        }
        timeSamples[3] = realTime;
        if (sampleCount < 4)
        {
            sampleCount++;
        }
        // With one sample there is no interval yet; with n samples the mean is (newest - oldest) /
        // (n - 1).
        if (sampleCount > 1)
        {
            averageInterval = (realTime - timeSamples[4 - sampleCount]) / (sampleCount - 1);
        }
        else
        {
            averageInterval = 0;
        }
        // advance by the average interval, then pull a quarter of the way towards the real time
        frameDelta = currentTime;
        frameDelta = (currentTime = (currentTime += averageInterval) + (realTime - currentTime >> 2)) - frameDelta;
        // A raw jump of more than a second either way is replaced by a 10 ms step so timers do not
        // leap.
        if (step < -1000 || step > 1000)
        {
            frameDelta = 10;
        }
        if (frameDelta < 0)
        {
            frameDelta = 0;
        }
        if (playing)
        {
            playTime += frameDelta;
        }
        // Blink toggles every 300 ms of smoothed time.
        if (currentTime - lastBlinkTime > 300)
        {
            blinkOn = !blinkOn;
            lastBlinkTime = currentTime;
        }
    }



    /**
     * Writes the seven option bytes to record "ropt".
     */
    private static void saveOptions()
    {
        saveRecord("ropt", options);
    }



    /**
     * Handles a new canvas size. Every open text window depends on the size, so the window of the
     * current game screen or menu page is laid out again, the menu page is rebuilt when not
     * playing, and an open confirmation is reopened. activeMode is kept across loadScene, which
     * resets it.
     */
    private static void onSizeChanged(int newWidth, int newHeight)
    {
        requestedWidth = newWidth;
        screenWidth = newWidth;
        screenHeight = newHeight;
        dirty = true;
        if (inGame)
        {
            if (currentScreen == 6)
            {
                if (pictureShowing && currentTime - screenStartTime < 3000)
                {
                    showPictureNotice();
                }
                else
                {
                    showQuestionText();
                }
            }
            else if (currentScreen == 7)
            {
                openAnswerList();
                scrollToSelectedAnswer();
            }
            else if (currentScreen == 8)
            {
                if (trophyPopupShown)
                {
                    showTrophyPopup();
                }
                else
                {
                    showCorrectAnswer();
                }
            }
            else if (currentScreen == 5)
            {
                computeLayout();
            }
            else if (currentScreen == 9)
            {
                if (showingResult)
                {
                    drawMessage(115);
                }
                else
                {
                    drawRanking();
                }
            }
        }
        else
        {
            // menuStack[menuDepth] names the page shown; pages 9, 8 and 10 hold text windows that
            // need a new layout.
            int item = 0;
            if (menuOpen && menuDepth >= 0)
            {
                item = menuStack[menuDepth];
            }
            if (item == 9)
            {
                showTrophyInfo(0);
            }
            else
            {
                int secondItem = 0;
                if (menuOpen && menuDepth >= 0)
                {
                    secondItem = menuStack[menuDepth];
                }
                if (secondItem == 8)
                {
                    drawHighScores();
                }
                else
                {
                    int thirdItem = 0;
                    if (menuOpen && menuDepth >= 0)
                    {
                        thirdItem = menuStack[menuDepth];
                    }
                    if (thirdItem == 10)
                    {
                        drawMessage(98);
                    }
                }
            }
        }
        int activeModeBefore = activeMode;
        if (!playing && !inputActive)
        {
            loadScene();
        }
        activeMode = activeModeBefore;
        if (confirmDialogOpen)
        {
            // Clearing the flag first lets showDialog open the dialog again instead of returning
            // at once.
            confirmDialogOpen = false;
            showDialog(confirmItem);
        }
    }



    /**
     * Called between load steps: after initialisation it advances the clock, repaints the loading
     * screen at most every 200 ms, and marks the screen dirty for the next normal frame.
     */
    private static void loadingTick(int unusedA, int unusedB)
    {
        if (!initialized)
        {
            return;
        }
        updateTimer();
        if (currentTime - loadingPaintTime > 200)
        {
            paintLoadingScreen();
            loadingPaintTime = currentTime;
        }
        dirty = true;
    }



    /**
     * Draws the small loading panel over whatever is on screen; used around long layouts and card
     * changes.
     */
    private static void requestFullRedraw()
    {
        showLoadingText = true;
        paintLoadingScreen();
    }



    /**
     * Called by the platform when the canvas is hidden. During the splash a key event is posted to
     * end it (keyPressed adds 50 back to shortTable[16] - 50). Sounds stop, a running game drops
     * to its menu, and paused makes the main loop sleep.
     */
    public final void hideNotify()
    {
        if (startupActive && !confirmDialogOpen)
        {
            instance.keyPressed(shortTable[16] - 50);
        }
        dirty = true;
        stopAllSounds();
        if (playing)
        {
            resetState();
        }
        paused = true;
    }



    /**
     * Called when the canvas is shown again: restarts menu music, or in a game lets the loop
     * choose music, drops stale key state and forces a full repaint before unpausing.
     */
    public final void showNotify()
    {
        if (graphicsLoaded)
        {
            if (!inGame)
            {
                stopAllSounds();
                startSound(4);
            }
            else
            {
                currentSound = -1;
            }
        }
        clearKeys();
        dirty = true;
        needsRepaint = true;
        if (startupActive && !confirmDialogOpen)
        {
            instance.keyPressed(shortTable[16] - 50);
        }
        paused = false;
    }



    /**
     * Landscape means wider than high; several layouts then subtract 35 px from the width and move
     * the soft key labels to the right edge.
     */
    private static boolean isLandscape()
    {
        boolean landscape = false;
        if (screenWidth > screenHeight)
        {
            landscape = true;
        }
        return landscape;
    }



    /**
     * Reads record 1 of store 'name', or null when the store is missing or unreadable; the store
     * is closed in every case.
     */
    private static byte[] loadRecord(String name)
    {
        RecordStore store = null;
        byte[] data = null;
        try
        {
            data = (store = RecordStore.openRecordStore(name, false)).getRecord(1);
        }
        catch (Exception ignored)
        {
        }
        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception ignored)
        {
        }
        return data;
    }



    /**
     * Stores data as record 1 of 'name', creating the store and record the first time and
     * overwriting record 1 afterwards. Returns false if any step failed; the store is closed
     * either way.
     */
    private static boolean saveRecord(String name, byte[] data)
    {
        RecordStore store = null;
        boolean saved = true;
        try
        {
            store = RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream stream;
            (stream = new ByteArrayOutputStream()).write(data, 0, data.length);
            byte[] bytes = stream.toByteArray();
            if (store.getNumRecords() == 0)
            {
                store.addRecord(bytes, 0, bytes.length);
            }
            else
            {
                store.setRecord(1, bytes, 0, bytes.length);
            }
        }
        catch (Exception error)
        {
            saved = false;
        }
        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception ignored)
        {
        }
        return saved;
    }



    /**
     * Deletes a whole record store; a missing store is ignored.
     */
    private static void deleteRecord(String name)
    {
        try
        {
            RecordStore.deleteRecordStore(name);
            return;
        }
        catch (Exception ignored)
        {
            return;
        }
    }



    /**
     * Closes and forgets the resource stream; does nothing when none is open.
     */
    private static void closeStream()
    {
        if (resourceStream != null)
        {
            try
            {
                resourceStream.close();
            }
            catch (Exception ignored)
            {
            }
            resourceStream = null;
        }
    }



    /**
     * Opens resource "/name" as the shared stream positioned at offset, closing any earlier stream
     * first; when opening fails the shared stream stays null.
     */
    private static void openResource(String name, long offset)
    {
        try
        {
            loadingTick(4, (int) offset);
            closeStream();
            // InputStream.skip may skip fewer bytes than asked, so the loop below repeats until
            // the whole offset is used up.
            DataInputStream stream = new DataInputStream(instance.getClass()
                    .getResourceAsStream(new StringBuffer("/").append(name).toString()));
            // skip to the requested offset
            for (; offset > 0L; offset -= stream.skip(offset))
            {
            }
            resourceStream = stream;
            return;
        }
        catch (Exception ignored)
        {
            return;
        }
    }



    /**
     * Throws any Throwable without declaring it: the cast to T is unchecked and erased, so
     * readFully can pass an IOException on while its signature declares nothing.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Reads exactly length bytes into buffer from offset, looping because read may return fewer;
     * any exception reaches the caller unchanged through rethrow.
     */
    private static void readFully(int offset, int length, byte[] buffer)
    {
        try
        {
            int read;
            for (; length > 0; length -= read)
            {
                read = resourceStream.read(buffer, offset, length);
                offset += read;
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }



    /**
     * Reads length bytes at offset from resource "b0" into a new array; if reading fails, the rest
     * of the array stays zero.
     */
    private static byte[] loadData(int unusedId, int offset, int length, byte[] unusedBuffer)
    {
        byte[] data = new byte[length];
        try
        {
            openResource(new StringBuffer("b").append(0).toString(), offset);
            readFully(0, length, data);
            closeStream();
        }
        catch (Exception ignored)
        {
        }
        return data;
    }



    /**
     * Frees a string group's range so it can be collected and loaded again later.
     */
    private static void unloadStrings(int group)
    {
        for (int index = shortTable[group + 33]; index < shortTable[33 + (group + 1)]; index++)
        {
            strings[index] = null;
        }
    }



    /**
     * Loads string group 'group' from resource "l" at offset intTable[group], one UTF string per
     * index of the group's range; a non-null first string means the group is already loaded.
     */
    private static void loadStrings(int group)
    {
        // already loaded
        if (strings[shortTable[group + 33]] != null)
        {
            return;
        }
        try
        {
            openResource("l", intTable[group]);
            for (int index = shortTable[group + 33]; index < shortTable[33 + (group + 1)]; index++)
            {
                strings[index] = resourceStream.readUTF();
            }
            closeStream();
            return;
        }
        catch (Exception ignored)
        {
            return;
        }
    }



    /**
     * Replaces the first "%argNumber" marker in text with value; text without the marker comes
     * back unchanged. Example: "Round %1" with "3" and 1 gives "Round 3".
     */
    private static String replaceArg(String text, String value, int argNumber)
    {
        String marker = new StringBuffer("%").append(argNumber).toString();
        int markerPos;
        if ((markerPos = text.indexOf(marker)) == -1)
        {
            return text;
        }
        return new StringBuffer().append(text.substring(0, markerPos)).append(value)
                .append(text.substring(markerPos + marker.length(), text.length())).toString();
    }



    /**
     * Fills %1, %2 and so on with values in order, one replacement per marker.
     */
    private static String formatString(String text, String[] values)
    {
        for (int index = 0; index < values.length; index++)
        {
            text = replaceArg(text, values[index], index + 1);
        }
        return text;
    }



    /**
     * Empties the event queue and forgets all held keys, so nothing pressed before a screen change
     * acts on the next screen.
     */
    private static void clearKeys()
    {
        synchronized (keyQueue)
        {
            keyQueueSize = 0;
        }
        for (int key = 0; key < 110; key++)
        {
            keyDown[key] = false;
        }
    }



    /**
     * Platform callback. Wakes an idle main loop, then queues the key as pressed unless its code
     * lies outside -50..59; a queue holding 19 events is emptied first, dropping the older events.
     */
    public final void keyPressed(int keyCode)
    {
        lastWakeTime = (int) System.currentTimeMillis();
        synchronized (sleepLock)
        {
            sleepLock.notifyAll();
        }
        int tooHigh = 0;
        if (keyCode + 50 >= 110)
        {
            tooHigh = 1;
        }
        int tooLow = 0;
        if (keyCode < -50)
        {
            tooLow = 1;
        }
        if ((tooHigh | tooLow) != 0)
        {
            return;
        }
        repaintPending = true;
        synchronized (keyQueue)
        {
            if (keyQueueSize >= 19)
            {
                clearKeys();
            }
            keyCode += 50;
            keyQueue[keyQueueSize] = keyCode;
            keyQueuePressed[keyQueueSize] = true;
            keyQueueSize++;
        }
    }



    /**
     * Same as keyPressed for a release, queued with the pressed flag false; it does not wake the
     * idle loop.
     */
    public final void keyReleased(int keyCode)
    {
        int tooHigh = 0;
        if (keyCode + 50 >= 110)
        {
            tooHigh = 1;
        }
        int tooLow = 0;
        if (keyCode < -50)
        {
            tooLow = 1;
        }
        if ((tooHigh | tooLow) != 0)
        {
            return;
        }
        repaintPending = true;
        synchronized (keyQueue)
        {
            if (keyQueueSize >= 19)
            {
                clearKeys();
            }
            keyCode += 50;
            keyQueue[keyQueueSize] = keyCode;
            keyQueuePressed[keyQueueSize] = false;
            keyQueueSize++;
        }
    }



    /**
     * Replays queued events on the game thread. Presses update keyDown and go to text entry, the
     * text window, widget navigation, the menu or the current game screen, in that order; releases
     * of held keys activate the focused widget. A pending screen switch empties the queue so later
     * events do not spill into the new screen.
     */
    private static void processKeys()
    {
        for (int index = 0; keyQueued(index); index++)
        {
            int key = keyQueue[index];
            if (keyQueuePressed[index])
            {
                keyDown[key] = true;
                if (inputActive)
                {
                    if (keyMatches(key, 46))
                    {
                        lastDigitKey = -1;
                    }
                    else
                    {
                        int digit;
                        int digitIndex;
                        // Stored codes 98..107 are raw codes 48..57, the MIDP number key codes,
                        // giving digit 0..9; other keys give -1.
                        if ((digitIndex = (digit = key - 98) >= 0 && digit <= 9 ? digit : -1) != -1)
                        {
                            // repeated presses of the same digit key cycle through its characters
                            if (lastDigitKey == digitIndex && currentTime - lastDigitTime < 1000)
                            {
                                // Moves to the next character of the same key, wrapping to the
                                // first (a key with three characters cycles 0, 1, 2, 0); the last
                                // typed character is replaced rather than a new one appended.
                                if (++charCycleIndex == keyCharOffsets[digitIndex + 1] - keyCharOffsets[digitIndex])
                                {
                                    charCycleIndex = 0;
                                }
                                if (inputText.length() > 0)
                                {
                                    inputText = inputText.substring(0, inputText.length() - 1);
                                }
                                inputText = new StringBuffer().append(inputText)
                                        .append((char) keyChars[keyCharOffsets[digitIndex] + charCycleIndex]).toString();
                            }
                            else if (lastDigitKey != digitIndex || currentTime - lastDigitTime >= 1000)
                            {
                                // A different key or a pause of a second starts a new character;
                                // at the length limit it replaces the last character instead of
                                // growing the text.
                                charCycleIndex = 0;
                                if (inputText.length() == inputMaxLength)
                                {
                                    inputText = inputText.substring(0, inputText.length() - 1);
                                }
                                inputText = new StringBuffer().append(inputText)
                                        .append((char) keyChars[keyCharOffsets[digitIndex] + charCycleIndex]).toString();
                            }
                            // Starts the one-second window in which another press of this key
                            // cycles the character.
                            lastDigitTime = currentTime;
                            lastDigitKey = digitIndex;
                        }
                        else if (keyMatches(key, 262160))
                        {
                            inputConfirmed = true;
                        }
                        else if (keyMatches(key, 131103))
                        {
                            // Delete removes the last character and ends any cycling, so the next
                            // digit starts a fresh character.
                            if (inputText.length() > 0)
                            {
                                inputText = inputText.substring(0, inputText.length() - 1);
                                charCycleIndex = 0;
                                blinkOn = true;
                            }
                            lastDigitTime = currentTime;
                            lastDigitKey = -1;
                        }
                    }
                }
                else
                {
                    if (activeMode != 0)
                    {
                        if (activeMode == 0)
                        {
                            continue;
                        }
                        int consumed;
                        // Text windows with mode bit 1 take the scroll key sets first: one scrolls
                        // a line back, the other a line on, and the key is then consumed.
                        if ((activeMode & 1) == 1)
                        {
                            if (keyMatches(key, 131084))
                            {
                                scrollTextLine(4);
                                consumed = 1;
                            }
                            else if (keyMatches(key, 131086))
                            {
                                scrollTextLine(2);
                                consumed = 1;
                            }
                            else
                            {
                                consumed = 0;
                            }
                        }
                        else
                        {
                            consumed = 0;
                        }
                        if (consumed != 0)
                        {
                            continue;
                        }
                    }
                    keyHandled = false;
                    if (!textEntryActive)
                    {
                        // Starts key repeat for this key; the main loop calls handleNavigation
                        // again while it stays held.
                        repeatKey = key;
                        repeatCount = 0;
                        repeatStart = currentTime;
                        handleNavigation(key);
                    }
                    if (!keyHandled)
                    {
                        if (!playing)
                        {
                            handleMenuKey(key);
                        }
                        else
                        {
                            // Key 43 leaves the running game for its menu.
                            if (keyMatches(key, 43))
                            {
                                stopAllSounds();
                                currentSound = -1;
                                resetState();
                            }
                            else
                            {
                                switch (currentScreen)
                                {
                                    case 5:
                                        {
                                            if (keyMatches(key, 262152))
                                            {
                                                // In mode 3 there is no round title, so the question
                                                // starts at once with a fresh timer; other modes
                                                // show the round title screen (10) first.
                                                if (gameMode == 3)
                                                {
                                                    nextScreen = 6;
                                                    resetTimer();
                                                    playSound(16, 128, 1);
                                                    break;
                                                }
                                                nextScreen = 10;
                                                playSound(16, 128, 1);
                                            }
                                            break;
                                        }
                                    case 6:
                                        {
                                            // During the picture phase a key skips ahead: within
                                            // the first 3 s it jumps to the picture and countdown,
                                            // later it moves time to 8 s so updateQuestion
                                            // switches to the question text.
                                            if (pictureShowing)
                                            {
                                                if (!keyMatches(key, 44) && !keyMatches(key, 262152) && !keyMatches(key, 131076)
                                                        && !keyMatches(key, 131078))
                                                {
                                                    break;
                                                }
                                                if (playTime - screenStartTime <= 3000)
                                                {
                                                    screenStartTime = playTime - 3000;
                                                    playSound(16, 128, 1);
                                                    break;
                                                }
                                                screenStartTime = playTime - 8000;
                                                playSound(16, 128, 1);
                                                break;
                                            }
                                            if (!keyMatches(key, 44) && !keyMatches(key, 262152) && !keyMatches(key, 131076)
                                                    && !keyMatches(key, 131078))
                                            {
                                                break;
                                            }
                                            // From the question text the answers screen follows.
                                            nextScreen = 7;
                                            playSound(16, 128, 1);
                                            break;
                                        }
                                    case 7:
                                        handleAnswerKey(key);
                                        break;
                                    case 8:
                                        {
                                            if (keyMatches(key, 262152))
                                            {
                                                playSound(16, 128, 1);
                                                // Pending trophies are shown one popup per key press
                                                // before the turn moves on.
                                                trophyIndex = takeNextTrophy();
                                                boolean trophyPending = false;
                                                if (trophyIndex >= 0)
                                                {
                                                    trophyPending = true;
                                                }
                                                trophyPopupShown = trophyPending;
                                                if (trophyPending)
                                                {
                                                    showTrophyPopup();
                                                }
                                                else
                                                {
                                                    setActiveMode(0, true);
                                                }
                                                if (!trophyPopupShown)
                                                {
                                                    // A wrong answer in modes 0..2 shows the right
                                                    // answer once before moving on.
                                                    if (gameMode != 3 && !answerCorrect && !correctAnswerShown)
                                                    {
                                                        correctAnswerShown = true;
                                                        showCorrectAnswer();
                                                        break;
                                                    }
                                                    int turnContinues;
                                                    // turnContinues is 0 when the game ends: in mode 3
                                                    // once the player has no lives left, otherwise after
                                                    // the last round.
                                                    if (gameMode == 3 && slots[0].lives <= 0)
                                                    {
                                                        turnContinues = 0;
                                                    }
                                                    else if (++currentPlayer >= slotCount)
                                                    {
                                                        // Every player had a turn, so a new round starts; in
                                                        // mode 3 reaching round indexes 9 and 29 earns
                                                        // trophies 2 and 5.
                                                        roundIndex++;
                                                        if (gameMode == 3)
                                                        {
                                                            if (roundIndex >= 9)
                                                            {
                                                                unlockTrophy(2);
                                                            }
                                                            if (roundIndex >= 29)
                                                            {
                                                                unlockTrophy(5);
                                                            }
                                                        }
                                                        currentPlayer = 0;
                                                        if (gameMode != 3 && roundIndex >= roundCount)
                                                        {
                                                            turnContinues = 0;
                                                        }
                                                        else
                                                        {
                                                            // The game is saved at each round boundary so it can
                                                            // be resumed later.
                                                            saveGame();
                                                            startNextQuestion();
                                                            turnContinues = 1;
                                                        }
                                                    }
                                                    else
                                                    {
                                                        startNextQuestion();
                                                        turnContinues = 1;
                                                    }
                                                    if (turnContinues != 0)
                                                    {
                                                        // Every fifth round in modes 0..2 the ranking screen
                                                        // comes before the next turn.
                                                        if (gameMode != 3 && currentPlayer == 0 && roundIndex % 5 == 0 && roundIndex > 0)
                                                        {
                                                            nextScreen = 9;
                                                            break;
                                                        }
                                                        nextScreen = 5;
                                                        break;
                                                    }
                                                    nextScreen = 9;
                                                }
                                            }
                                            break;
                                        }
                                    case 9:
                                        {
                                            if (keyMatches(key, 262152))
                                            {
                                                // On the ranking screen the key first closes a
                                                // message, then starts the count-up, then skips it
                                                // by setting rankCursor to -1; once counting is done
                                                // it ends the game after the last round or goes to
                                                // the next turn.
                                                if (showingResult)
                                                {
                                                    showingResult = false;
                                                    drawRanking();
                                                    break;
                                                }
                                                if (waitingForKey)
                                                {
                                                    playSound(16, 128, 1);
                                                    waitingForKey = false;
                                                    screenStartTime = currentTime;
                                                    break;
                                                }
                                                if (rankCursor < 0)
                                                {
                                                    if (roundIndex >= roundCount)
                                                    {
                                                        gameOver = true;
                                                        if (currentSound != 8)
                                                        {
                                                            startSound(4);
                                                        }
                                                        playSound(10, 128, 1);
                                                        break;
                                                    }
                                                    nextScreen = 5;
                                                    break;
                                                }
                                                rankCursor = -1;
                                            }
                                            break;
                                        }
                                    case 10:
                                        {
                                            // After the round title the question starts with a
                                            // fresh 25 s timer.
                                            if (keyMatches(key, 262152))
                                            {
                                                resetTimer();
                                                nextScreen = 6;
                                                playSound(16, 128, 1);
                                            }
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                // A pending switch drops the rest of the queue so remaining events
                                // do not apply to the new screen.
                                if (nextScreen >= 0)
                                {
                                    clearKeys();
                                }
                            }
                        }
                    }
                }
            }
            else if (keyDown[key])
            {
                // Releases count only for keys seen pressed; they activate the focused widget, or
                // send actions 1 and 2 to a type 1 widget for the two side key sets.
                keyDown[key] = false;
                if (!inputActive)
                {
                    keyHandled = false;
                    if (!textEntryActive && (!inputLocked && widgetCount > 0))
                    {
                        menuModified = true;
                        menuModified = false;
                        if (navigationEnabled)
                        {
                            int hasSelection = 0;
                            if (focusedWidget != -1)
                            {
                                hasSelection = 1;
                            }
                            if (hasSelection != 0)
                            {
                                if (keyMatches(key, 262152))
                                {
                                    dispatchElementAction(focusedWidget, 0, 1);
                                }
                                else if (focusedWidget != -1 && widgets[focusedWidget].type == 1)
                                {
                                    if (keyMatches(key, 131076))
                                    {
                                        dispatchElementAction(focusedWidget, 1, 1);
                                    }
                                    else if (keyMatches(key, 131078))
                                    {
                                        dispatchElementAction(focusedWidget, 2, 1);
                                    }
                                }
                            }
                        }
                    }
                    if ((!keyHandled || focusedWidget != -1) && playing)
                    {
                        if (nextScreen >= 0)
                        {
                            clearKeys();
                        }
                    }
                }
            }
        }
    }



    // Tells whether the key queue holds an event at index; empties the queue once all are taken.
    private static boolean keyQueued(int index)
    {
        synchronized (keyQueue)
        {
            if (index < keyQueueSize)
            {
                return true;
            }
            // Reaching the end empties the queue under the lock; events queued while processKeys
            // ran are handled in this pass as long as they arrived before this check.
            keyQueueSize = 0;
            return false;
        }
    }



    /**
     * Whether any key of a set is held: a plain value below 110 is one stored code, larger values
     * name shortTable entries. Example: 131084 is count 2 at offset 12, so shortTable[12] and
     * shortTable[13] are checked.
     */
    private static boolean isKeyDown(int keySet)
    {
        // values from 65536 up hold a count in the high half and a table index in the low half
        if (keySet >= 65536)
        {
            for (int offset = 0; offset < keySet >> 16; offset++)
            {
                short key;
                if ((key = shortTable[(keySet & 0xFFFF) + offset]) < 110 && keyDown[key])
                {
                    return true;
                }
            }
            return false;
        }
        if (keySet < 110)
        {
            return keyDown[keySet];
        }
        return false;
    }



    /**
     * Same set encoding as isKeyDown, but tests whether one stored code belongs to the set; a
     * plain value must equal key.
     */
    private static boolean keyMatches(int key, int keySet)
    {
        if (keySet < 65536)
        {
            boolean same = false;
            if (key == keySet)
            {
                same = true;
            }
            return same;
        }
        for (int offset = 0; offset < keySet >> 16; offset++)
        {
            if (shortTable[(keySet & 0xFFFF) + offset] == key)
            {
                return true;
            }
        }
        return false;
    }



    /**
     * Requests a paint and blocks until the platform has run it: serviceRepaints returns once
     * pending repaints are done, and the handshake flags let callers also wait on paintDone.
     */
    private void repaintNow()
    {
        paintDone = false;
        paintRequested = true;
        repaint();
        serviceRepaints();
    }



    /**
     * Draws the frame the game thread prepared: the loading panel or loading screen, the text
     * entry page, a menu page, or the current game screen over its background, then the widgets.
     * It returns at once unless repaintNow set paintRequested.
     */
    public final void paint(Graphics g) {
        activeFont = -1;  // 매 프레임 폰트 재설정 강제
        if (!paintRequested) {
            return;
        }
        paintRequested = false;
        graphics = g;
        if (dirty) {
            setClip(0, 0, screenWidth, screenHeight);
        }
        widgetsDrawn = false;
        if (loading) {
            // 로딩 화면
            if (showLoadingText) {
                String text = strings[18];
                // 1 + count % 3 dots, so successive panel paints show 1, 2, 3, 1 dots.
                for (int dot = 0; dot < 1 + loadingDotCount % 3; dot++) {
                    text = new StringBuffer().append(text).append('.').toString();
                }
                loadingDotCount++;
                int baseWidth;
                // Panel width is the text with three dots plus a quarter; 80 px of text gives a
                // 100 px panel.
                int panelW = (baseWidth = textWidth(0, new StringBuffer().append(strings[18]).append("...").toString())) + (baseWidth >> 2);
                int height = fontSmall.getHeight();
                int panelY = (screenHeight >> 1) - (height >> 1) - height;
                graphics.setColor(0x000000);
                graphics.fillRect((screenWidth >> 1) - (panelW >> 1) - 1, panelY + 2, panelW, height << 1);
                graphics.setColor(0x000000);
                graphics.fillRect((screenWidth >> 1) - (panelW >> 1), panelY, panelW, height << 1);
                graphics.setColor(0xEAEFF0);
                graphics.drawRect((screenWidth >> 1) - (panelW >> 1), panelY, panelW, height << 1);
                drawText(0, text, (screenWidth >> 1) - (textWidth(0, new StringBuffer().append(strings[18]).append("...").toString()) >> 1), screenHeight >> 1,
                        0x24);
                showLoadingText = false;
            } else {
                setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // One more dot about every 1024 ms, cycling through 0..3 dots.
                int dotCount = (currentTime >> 10) % 4;
                int dotX = (screenWidth >> 1) - 27;
                if (graphicsLoaded) {
                    drawSprite(0x5d, screenWidth >> 1, screenHeight >> 1, 0x03, 0);
                    drawText(32773, strings[18], screenWidth >> 1, screenHeight >> 1, 0x21);
                    if (dotCount > 0) {
                        drawSprite(0, dotX, screenHeight >> 1, 0x11, 0);
                    }
                    dotX += 27;
                    if (dotCount > 1) {
                        drawSprite(0, dotX, screenHeight >> 1, 0x11, 0);
                    }
                    dotX += 27;
                    if (dotCount > 2) {
                        drawSprite(0, dotX, screenHeight >> 1, 0x11, 0);
                    }
                } else {
                    // Before images are loaded the dots are plain red squares.
                    graphics.setColor(0xff0000);
                    if (dotCount > 0) {
                        graphics.fillRect(dotX, screenHeight >> 1, 13, 13);
                    }
                    dotX += 26;
                    if (dotCount > 1) {
                        graphics.fillRect(dotX, screenHeight >> 1, 13, 13);
                    }
                    dotX += 26;
                    if (dotCount > 2) {
                        graphics.fillRect(dotX, screenHeight >> 1, 13, 13);
                    }
                }
            }
        } else if (inputActive) {
            // The name being typed is shown with a trailing underscore as cursor.
            editedName = new StringBuffer().append(inputText).append('_').toString();
            drawBackground();
            drawPageTitle();
        } else if (!playing) {
            paintScreen();
        } else {
            // 게임 진행 중 화면 (currentScreen에 따라)
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            int imageId;
            // Background sprite follows the shuffled background order; rotateBackground keeps the
            // matching image group loaded.
            switch (backgroundOrder[backgroundIndex]) {
                case 0:
                    imageId = 0x7e;
                    break;
                case 1:
                    imageId = 0x5d;
                    break;
                case 2:
                    imageId = 0x7f;
                    break;
                case 3:
                    imageId = 0x80;
                    break;
                case 4:
                    imageId = 0x81;
                    break;
                default:
                    imageId = 0x5d;
                    break;
            }
            drawSprite(imageId, screenWidth >> 1, screenHeight >> 1, 0x03, 0);
            graphics.setColor(0xffffff);
            switch (currentScreen) {
                case 5:
                    {
                        int rightX = (isLandscape() ? screenWidth - 32 - 3 : screenWidth) - 58;
                        int bottomY = (isLandscape() ? screenHeight : screenHeight - 30) - 63;
                        // Cases fall through: 4 players draw corners 3, 2, 1 and 0, 3 players 2, 1
                        // and 0, 2 players 1 and 0; a single player gets the top bar instead.
                        switch (slotCount) {
                            case 1:
                                drawCurrentPlayer();
                                break;
                            case 4:
                                drawPlayerCorner(3, rightX, bottomY, 36);
                                // fall through
                            case 3:
                                drawPlayerCorner(2, 0, bottomY, 40);
                                // fall through
                            case 2:
                                drawPlayerCorner(1, rightX, 0, 20);
                                drawPlayerCorner(0, 0, 0, 24);
                                break;
                            default:
                                break;
                        }
                        String bannerText;
                        int bannerX;
                        int areaHeight;
                        if (gameMode == 3) {
                            bannerText = roundTitle;
                            bannerX = screenWidth >> 1;
                            areaHeight = screenHeight;
                        } else {
                            bannerText = strings[111];
                            bannerX = screenWidth >> 1;
                            areaHeight = isLandscape() ? screenHeight : screenHeight - 30;
                        }
                        drawBanner(bannerText, bannerX, areaHeight >> 1);
                        showPauseSoftKeys();
                        break;
                    }
                case 6:
                    if (pictureShowing) {
                        // The first 3 s of the picture phase show the notice text, then the
                        // picture with a countdown.
                        if (playTime - screenStartTime < 3000) {
                            drawPanel((screenWidth - (screenWidth - 44)) / 2, gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, screenWidth - 44,
                                    screenHeight - 63 - 31 - 22 - getFontHeight(32773));
                            paintText(windowFont, contentX, contentY, scrollPos >> 10);
                        } else {
                            // 카운트다운 이미지와 남은 초
                            int image;
                            int imgW = spriteWidth(image = cardImage >= 0 ? 130 + cardImage : -1);
                            int imgH = spriteHeight(image);
                            int centerY = (screenHeight - getFontHeight(0)) / 2;
                            drawPanel((screenWidth >> 1) - imgW / 2 - 9, centerY - imgH / 2 - 9, imgW + 18, imgH + 18);
                            drawSprite(image, (screenWidth >> 1) - imgW / 2, centerY - imgH / 2, 20, 0);
                            int sinceStart = playTime - screenStartTime - 3000;
                            // Seconds left of the 5 s picture phase: 1 + (4999 - t) / 1000 shows 5
                            // at t = 0 and 1 from t = 4000.
                            drawText(32773, new StringBuffer().append(1 + (4999 - sinceStart) / 1000).toString(), screenWidth >> 1,
                                    screenHeight - getFontHeight(0) / 4, 0x21);
                        }
                    } else {
                        drawCurrentPlayer();
                        int panelTop = gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70;
                        if (gameMode == 3) {
                            panelTop = (getFontHeight(0) << 1) + 3 + 23;
                        }
                        drawPanel((screenWidth - (screenWidth - 44)) / 2, panelTop, screenWidth - 44, screenHeight - 63 - 31 - 22 - getFontHeight(32773));
                        paintText(windowFont, contentX, contentY, scrollPos >> 10);
                        boolean canScrollUp = false;
                        if (topLine > 0 || scrollPos > 0) {
                            canScrollUp = true;
                        }
                        boolean canScrollDown = false;
                        if (topLine < scrollLineCount - 1) {
                            canScrollDown = true;
                        }
                        drawScrollArrows(canScrollUp, canScrollDown);
                        // Right arrow sprite beside the question panel, moved by arrowBounce.
                        drawSprite(4, screenWidth - (screenWidth - (screenWidth - 44)) / 2 / 2 + arrowBounce(),
                                (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + (screenHeight - 63 - 31 - 22 - getFontHeight(32773)) / 2, 0x03, 0);
                        drawHud();
                    }
                    showPauseSoftKeys();
                    break;
                case 7:
                    {
                        drawCurrentPlayer();
                        int panelTop = gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70;
                        if (gameMode == 3) {
                            panelTop = (getFontHeight(0) << 1) + 3 + 23;
                        }
                        drawPanel((screenWidth - (screenWidth - 44)) / 2, panelTop, screenWidth - 44, screenHeight - 63 - 31 - 22 - getFontHeight(32773));
                        paintText(windowFont, contentX, contentY, scrollPos >> 10);
                        boolean canScrollUp = false;
                        if (topLine > 0 || scrollPos > 0) {
                            canScrollUp = true;
                        }
                        boolean canScrollDown = false;
                        if (topLine < scrollLineCount - 1) {
                            canScrollDown = true;
                        }
                        drawScrollArrows(canScrollUp, canScrollDown);
                        // Left arrow sprite beside the answers panel, moved by arrowBounce.
                        drawSprite(3, (screenWidth - (screenWidth - 44)) / 2 / 2 + arrowBounce(),
                                (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + (screenHeight - 63 - 31 - 22 - getFontHeight(32773)) / 2, 0x03, 0);
                        drawHud();
                        showPauseSoftKeys();
                        break;
                    }
                case 8:
                    drawAnswerResult();
                    break;
                case 9:
                    if (showingResult) {
                        drawPanel((screenWidth - (screenWidth - 44)) / 2, gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, screenWidth - 44,
                                screenHeight - 63 - 31 - 22 - getFontHeight(32773));
                        paintText(windowFont, contentX, contentY, scrollPos >> 10);
                        boolean canScrollUp = false;
                        if (topLine > 0 || scrollPos > 0) {
                            canScrollUp = true;
                        }
                        boolean canScrollDown = false;
                        if (topLine < scrollLineCount - 1) {
                            canScrollDown = true;
                        }
                        drawScrollArrows(canScrollUp, canScrollDown);
                        drawLabels(4, -1);
                    } else if (waitingForKey) {
                        drawBanner(strings[113], screenWidth >> 1, screenHeight >> 1);
                    } else {
                        paintText(windowFont, contentX, contentY, scrollPos >> 10);
                        if (roundIndex >= roundCount) {
                            drawText(32771, strings[105], screenWidth >> 1, 6, 0x11);
                        } else {
                            drawText(32771, rankingTitle, screenWidth >> 1, 6, 0x11);
                        }
                        boolean canScrollUp = false;
                        if (topLine > 0 || scrollPos > 0) {
                            canScrollUp = true;
                        }
                        boolean canScrollDown = false;
                        if (topLine < scrollLineCount - 1) {
                            canScrollDown = true;
                        }
                        drawScrollArrows(canScrollUp, canScrollDown);
                    }
                    drawLabels(4, 57);
                    break;
                case 10:
                    drawCurrentPlayer();
                    drawBanner(roundTitle, screenWidth >> 1, screenHeight >> 1);
                    showPauseSoftKeys();
                    break;
                default:
                    break;
            }
            // The game frame redraws everything, so the next frame does not need the full-screen
            // clip reset.
            dirty = false;
        }
        drawWidgets();
        paintDone = true;
    }



    /**
     * Shows the loading screen from the game thread during a load and waits until the platform has
     * painted it; skipped while a paint is still in progress.
     */
    private static void paintLoadingScreen() {
        if (!paintDone) {
            return;
        }
        needsRepaint = false;
        loading = true;
        instance.repaintNow();
        do {
            try {
                Thread.yield();
            } catch (Exception exception) {}
        } while (!paintDone);
        loading = false;
        dirty = true;
    }



    /**
     * Game thread body: loads the tables and startup resources once, then runs the main loop until
     * gameThread is cleared.
     */
    public final void run() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        requestedWidth = screenWidth;
        initialized = false;
        scoreTableMode = -1;
        paintDone = true;
        activeMode = 0;
        startScroll(0, 0);
        scrollPos = 0;
        textScrollDuration = 0;
        scrollStart = 0;
        pendingText = null;
        try {
            // Resource "i" holds the three index tables in order: 24 bytes, 470 shorts, then 112
            // ints.
            openResource("i", 0L);
            byteTable = new byte[24];
            readFully(0, 24, byteTable);
            shortTable = new short[470];
            for (int i = 0; i < 470; i++) {
                shortTable[i] = resourceStream.readShort();
            }
            intTable = new int[112];
            for (int i = 0; i < 112; i++) {
                intTable[i] = resourceStream.readInt();
            }
            closeStream();
        } catch (IOException ioexception) {}
        if (!initialized) {
            timeBase = (int) System.currentTimeMillis();
            currentTime = 0;
            realTime = 0;
            previousTime = 0;
            resetTiming();
            // Missing or wrong-sized options get defaults: sound on, volume 0.
            if ((options = loadRecord("ropt")) == null || options.length != 7) {
                options = new byte[7];
                for (int i = 0; i < 7; i++) {
                    options[i] = 0;
                }
                options[0] = 1;
                options[1] = 0;
            }
            // Sound always starts off; its level is parked in savedVolume until the startup
            // question turns sound on.
            options[0] = 0;
            savedVolume = options[1];
            options[1] = 0;
            if (!soundInitialized) {
                initSound();
            }
            // Marks bank 0 as wanted; loadSounds reads it once sound is enabled.
            if (soundBankStates[0] <= 0) {
                soundBankStates[0] = 1;
                if (options[0] != 0) {
                    loadSounds();
                }
            }
            widgets = new Widget[20];
            drawOrder = new int[20];
            widgetCount = 0;
            focusedWidget = -1;
            pendingElement = -1;
            horizontalNavigation = false;
            inputLocked = false;
            navigationEnabled = false;
            sprites = new GameObject[10];
            shiftLeft = 0;
            setVerticalOnly(true);
            startupActive = true;
            queuedScene = -1;
            fullScreen = false;
            menuOpen = false;
            pageTitleId = -1;
            pendingScene = -1;
            confirmDialogOpen = false;
            loadingPaintTime = currentTime;
            reopenAnswers = false;
            turnCount = 0;
            answerCorrect = false;
            currentSound = -1;
            gameMode = 1;
            slotCount = 2;
            continueMode = false;
            // Slots start empty; names and avatars are copied in when a game starts.
            slots = new SaveSlot[4];
            for (int i = 0; i < 4; i++) {
                slots[i] = new SaveSlot();
                slots[i].name = "";
                slots[i].scoreText = "";
                slots[i].score = 0;
                slots[i].index = i;
                slots[i].bonus = 0;
            }
            answerTexts = new String[4];
            for (int i = 0; i < 4; i++) {
                answerTexts[i] = "";
            }
            unlocked = new boolean[10];
            newTrophies = new boolean[10];
            for (int i = 0; i < 10; i++) {
                newTrophies[i] = false;
            }
            loadTrophies();
            backgroundOrder = new int[5];
            for (int i = 0; i < 5; i++) {
                backgroundOrder[i] = i;
            }
            // Backgrounds appear in a new random order each launch.
            shuffle(backgroundOrder);
            backgroundIndex = -1;
            slotNames = null;
            loadedCardPacks = new int[5];
            for (int i = 0; i < loadedCardPacks.length; i++) {
                loadedCardPacks[i] = -1;
            }
            // 67 bytes at offset 62 of "b0": the picture index of each card from 438 on.
            cardImageTable = loadData(0, 62, 67, null);
            loadedImageSets = new int[5];
            for (int i = 0; i < loadedImageSets.length; i++) {
                loadedImageSets[i] = -1;
            }
            // 505 cards, one per entry of deckOrder.
            deckOrder = new int[505];
            if (!continueMode) {
                // The shift register starts from 1 and is advanced a random 1..32768 times, so the
                // deck differs between launches while staying reproducible from a saved seed.
                randomSeed = 1;
                for (int i = nextRandom() & 0x7fff; i >= 0; i--) {
                    advanceRandom();
                }
                startDeck();
            } else {
                shuffleDeck();
                deckPosition++;
            }
            // String group 0 and image group 0 are needed by the loading screen and the menus.
            loadStrings(0);
            initialized = true;
            loadImageGroup(0);
            graphicsLoaded = true;
        }
        inGame = false;
        playing = false;
        loading = false;
        needsRepaint = false;
        dirty = true;
        inputActive = false;
        showLoadingText = false;
        paused = false;
        // Enters the splash, or the main menu when the splash is over.
        selectScreen();
        clearKeys();
        // One pass per frame: clock, input, update, repaint, then an optional idle sleep. While
        // paused the inner loop sleeps 100 ms per turn instead.
        mainLoop: while (true) {
            if (gameThread == null) {
                return;
            }
            idle = false;
            do {
                if (!paused) {
                    updateTimer();
                    processKeys();
                    if (gameThread == null) {
                        return;
                    }
                    if (activeMode != 0 && (activeMode & 1) != 0) {
                        // Holding a scroll key adds momentum proportional to the frame time, as
                        // long as no timed scroll runs and there is room to move that way.
                        if (isKeyDown(131084) && !isScrollAnimating() && (topLine > 0 || scrollPos > 0)) {
                            addScrollVelocity(-frameDelta * 48);
                        }
                        if (isKeyDown(131086) && !isScrollAnimating() && topLine < scrollLineCount - 1) {
                            addScrollVelocity(frameDelta * 48);
                        }
                    }
                    if (inputActive) {
                        dirty = false;
                        needsRepaint = true;
                    } else {
                        if (needsFocusReset) {
                            focusWidgetById(-1);
                        }
                        // 초점 항목이 화면 안에 보이도록 카메라 이동
                        if (scrollActive && focusedWidget != -1 && !widgets[focusedWidget].fixedPosition) {
                            // Focused widget's position at the target offset; each side that
                            // leaves the view minus the margin gives the shift to bring it back,
                            // with the top and left cases applied last.
                            int widgetIndex;
                            int itemX = widgetScreenX(widgetIndex = focusedWidget) + scrollTargetX;
                            int itemY = widgetScreenY(widgetIndex) + scrollTargetY;
                            int itemWidth = widgets[widgetIndex].width;
                            int itemHeight = widgets[widgetIndex].height;
                            int deltaX = 0;
                            int deltaY = 0;
                            if (itemX + itemWidth + scrollMargin > viewX + viewWidth) {
                                deltaX = viewX + viewWidth - itemX - itemWidth - scrollMargin;
                            }
                            if (itemY + itemHeight + scrollMargin > viewY + viewHeight) {
                                deltaY = viewY + viewHeight - itemY - itemHeight - scrollMargin;
                            }
                            if (itemX - scrollMargin < viewX) {
                                deltaX = viewX - itemX + scrollMargin;
                            }
                            if (itemY - scrollMargin < viewY) {
                                deltaY = viewY - itemY + scrollMargin;
                            }
                            int targetX = scrollTargetX + deltaX;
                            int targetY = scrollTargetY + deltaY;
                            int clampedX = clampScrollX(targetX);
                            int clampedY = clampScrollY(targetY);
                            // Only a changed target starts a new 400 ms glide, starting from the
                            // offset shown now so the motion stays smooth.
                            if (clampedX != scrollTargetX || clampedY != scrollTargetY) {
                                scrollDuration = 400;
                                scrollStartX = scrollOffsetX();
                                scrollStartY = scrollOffsetY();
                                scrollTargetX = clampedX;
                                scrollTargetY = clampedY;
                                scrollStartTime = currentTime;
                            }
                        }
                        // 키 반복 입력: 처음 400ms, 이후 100ms 간격
                        if (!isKeyDown(repeatKey)) {
                            // Releasing the key stops repeating.
                            repeatKey = 0;
                        } else {
                            // First repeat comes 400 ms after the press, later ones every 100 ms;
                            // a long frame catches up with several calls, so a key held 650 ms has
                            // repeated at 400, 500 and 600 ms.
                            for (int held = currentTime - repeatStart; held > 400 && repeatCount < 1 || held > 100 && repeatCount >= 1; held = currentTime - repeatStart) {
                                handleNavigation(repeatKey);
                                if (repeatCount < 1) {
                                    repeatStart += 400;
                                } else {
                                    repeatStart += 100;
                                }
                                repeatCount++;
                            }
                        }
                    }
                    if (playing) {
                        int stillPlaying;
                        if (gameOver) {
                            stillPlaying = 0;
                        } else {
                            // Starts the next music piece once the current one has run its length.
                            if (currentSound < 0 || currentTime > soundEndTime) {
                                playNextMusic();
                            }
                            if (nextScreen >= 0) {
                                // Leaving a screen: text screens drop their scroll mode, and the
                                // ranking keeps the counted scores as the base for the next
                                // count-up.
                                switch (currentScreen) {
                                    case 6:
                                        setActiveMode(0, true);
                                        break;
                                    case 7:
                                        setActiveMode(0, true);
                                        break;
                                    case 9:
                                        rankOrder = null;
                                        for (int k = 0; k < slotCount; k++) {
                                            slots[k].baseScore = slots[k].score;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Entering the new screen sets up its content before it becomes
                                // current.
                                switch (nextScreen) {
                                    case 5:
                                        startTurn();
                                        break;
                                    case 6:
                                        startQuestion();
                                        break;
                                    case 7:
                                        startAnswerScreen();
                                        break;
                                    case 8:
                                        startAnswerResult();
                                        break;
                                    case 9:
                                        rankPlayers();
                                        break;
                                    case 10:
                                        // Round title text, strings[112] with %1 = 3 for the third
                                        // round.
                                        roundTitle = replaceArg(strings[112], new StringBuffer().append(roundIndex + 1).toString(), 1);
                                        break;
                                    default:
                                        break;
                                }
                                screenStartTime = currentTime;
                                currentScreen = nextScreen;
                                nextScreen = -1;
                                clearKeys();
                            }
                            // Per-frame updates of the timed screens.
                            switch (currentScreen) {
                                case 6:
                                    updateQuestion();
                                    break;
                                case 7:
                                    updateAnswerScreen();
                                    break;
                                case 9:
                                    updateRanking();
                                    break;
                                default:
                                    break;
                            }
                            needsRepaint = true;
                            stillPlaying = 1;
                        }
                        if (stillPlaying == 0) {
                            if (gameThread == null) {
                                return;
                            }
                            // Game over: frees the game resources, restarts timing and returns to
                            // the menu.
                            unloadGameResources();
                            resetTiming();
                            inGame = false;
                            playing = false;
                            dirty = true;
                            needsRepaint = false;
                            selectScreen();
                            clearKeys();
                        }
                    } else if (!updateFrame()) {
                        if (gameThread == null) {
                            return;
                        }
                        // updateFrame returned false because a game was chosen: a new one starts,
                        // or an interrupted one resumes by redoing its saved text layout and input
                        // mode.
                        needsRepaint = false;
                        dirty = true;
                        playing = true;
                        if (!inGame) {
                            resetDialog();
                            resetTiming();
                            inGame = true;
                            startGame();
                        } else if (messageText != null) {
                            layoutText(savedLayoutTag, savedFont, messageText, messageWidth, messageHeight, false, messageCentered);
                            activeMode = savedMode;
                        }
                        clearKeys();
                    }
                    if (gameThread == null) {
                        return;
                    }
                    updateTextScroll();
                    if (needsRepaint) {
                        // A changed width means a resize; layouts are redone before painting.
                        if (requestedWidth != instance.getWidth()) {
                            onSizeChanged(instance.getWidth(), instance.getHeight());
                        }
                        instance.repaintNow();
                        // Waits for the paint to finish and repeats while key events arrive
                        // meanwhile.
                        do {
                            repaintPending = false;
                            try {
                                Thread.yield();
                            } catch (Exception ignored) {}
                        } while (!paintDone || repaintPending);
                        needsRepaint = false;
                    } else {
                        if (gameThread == null) {
                            return;
                        }
                        try {
                            Thread.yield();
                        } catch (Exception ignored) {}
                    }
                    // 오래 유휴 상태면 잠시 대기
                    boolean idleInMenu = !playing & idle;
                    // In a menu with no key press for 10 s the thread waits up to 10 s on
                    // sleepLock; keyPressed notifies it to wake at once.
                    boolean longSinceWake = false;
                    if (lastWakeTime + 10000 < (int) System.currentTimeMillis()) {
                        longSinceWake = true;
                    }
                    if (idleInMenu & longSinceWake) {
                        synchronized (sleepLock) {
                            try {
                                sleepLock.wait(10000L);
                            } catch (Exception ignored) {
                                lastWakeTime = (int) System.currentTimeMillis();
                            }
                        }
                    }
                    // Restarts the outer loop, which checks gameThread before the next frame.
                    continue mainLoop;
                }
                try {
                    Thread.sleep(100L);
                } catch (Exception ignored) {}
            } while (gameThread != null);
            return;
        }
    }



    /**
     * Ends the game thread at its next check, silences sound and saves the options; called from
     * outside the game thread.
     */
    public static void stopGame() {
        gameThread = null;
        stopAllSounds();
        saveOptions();
    }



    /**
     * Leaves play for the menu: sound stops and selectScreen shows the in-game menu.
     */
    private static void resetState() {
        stopAllSounds();
        playing = false;
        dirty = true;
        selectScreen();
    }



    /**
     * Chooses the page stack: the startup sound question during the splash, the in-game menu
     * (pendingScene or page 2) during a game, or the main menu, page 0, plus any queued page.
     */
    private static void selectScreen() {
        if (startupActive) {
            loadImageGroup(1);
            loadStrings(1);
            options[0] = 0;
            showDialog(9);
            return;
        }
        gameSaved = false;
        menuDepth = -1;
        if (inGame) {
            if (pendingScene != -1) {
                pushScene(pendingScene);
                pendingScene = -1;
            } else {
                pushScene(2);
            }
            stopAllSounds();
            return;
        }
        loadStrings(2);
        // Names load once per session; a pending resume flag in options[6] is cleared and the
        // saved game loaded right away.
        if (!menuOpen && !menuOpen) {
            nameColumnLeft = 0;
            nameColumnRight = 0;
            loadSlotNames();
            if (options[6] != 0) {
                options[6] = 0;
                saveOptions();
                handleCommand(15);
            }
            menuOpen = true;
        }
        pushScene(0);
        if (queuedScene != -1) {
            pushScene(queuedScene);
            queuedScene = -1;
        }
    }



    /**
     * Frees the menu strings before play and forgets the dialog text.
     */
    private static void resetDialog() {
        unloadStrings(2);
        dialogText = null;
    }


	
	
	/**
	 * Per-frame menu update. During the splash it sets the animation up once and starts music
	 * after 3 s; otherwise it keeps the selected row visible and keeps music going. Returns false
	 * only when gameSaved is set, telling the main loop to go to play.
	 */
	private static boolean updateFrame()
	{
		if(startupActive)
		{
			if(!confirmDialogOpen)
			{
				if(!fullScreen)
				{
					splashOffset = screenWidth << 16;
					splashPhase = 0;
					splashPhaseStart = currentTime;
					splashStartTime = currentTime;
					splashVelocity = 2 << 16;
					splashImage = 112;
					splashSoundStarted = false;
					// A pending resume skips the splash by ending it at once with a posted key.
					if (options[6]!=0 )
					{
						splashPhase = 666;
						instance.keyPressed(shortTable[16] - 50);
					} 
					fullScreen = true;
				} 
				
				if(!splashSoundStarted)
				{
					if (currentTime - splashStartTime >= 3000)
					{
						startSound(0x11);
						splashSoundStarted = true;
					} 
				} 
			}
			
			needsRepaint = true;
			return true;
		} 
		
		if(gameSaved)
		{
			return false;
		} 
		// Scrolls so that menuScroll <= menuSelection < menuScroll + visibleRows.
		while(menuScroll > menuSelection)
		{
			menuScroll--;
		} 
		while(menuScroll + visibleRows <= menuSelection)
		{
			menuScroll++;
		} 
		
		updateScroll();

		// Makes the answers window rebuild when play returns.
		reopenAnswers = true;
		if(currentSound < 0 || (currentTime > soundEndTime))
		{
			playNextMusic();
		}
		needsRepaint = true;
		return true;
	}

 
	
	/**
	 * Opens the confirmation window for menu item 'item' if its record asks for one. Returns true
	 * when the caller may act at once (no confirmation needed, or one already open) and false
	 * after opening one. The text is strings[88] for item 7, otherwise strings[3] with the item's
	 * label as %1.
	 */
	private static boolean showDialog(int item)
	{
		int confirm;
		setClip(0, 0, screenWidth, screenHeight);
		
		// Menu item records are four shorts at shortTable[358 + 4 * item]: kind, value, state and
		// label string id.
		int itemOffset = item << 2;
		confirm = shortTable[358 + (itemOffset + 1)];
		
		if ( confirmDialogOpen || confirm != 1)
		{
			return true;
		} 
		
		confirmDialogOpen = true;
		confirmItem = item;
		savedMode = activeMode;
		switch (item)
		{
		case 7:
			dialogText = strings[88];
			break;
		default:
			dialogText = null;
			break;
		}
		
		if(dialogText == null)
		{
			dialogText = replaceArg(strings[3], strings[shortTable[358 + (itemOffset + 3)]], 1);
		}
		
		openTextWindow(32772, "\u0016" + dialogText, (screenWidth - 308) * 22 / 112 + 0x16 + screenWidth * 3 / 80, contentTop(), screenWidth - (((screenWidth - 308) * 22 / 112 + 0x16 + screenWidth * 3 / 80)<<1), contentBottom() - contentTop(), 0, 0, 12, false);
		
		setActiveMode(-1, false);
		dialogLine = 0;
		return false;
	}

 
	/**
	 * Runs menu item 'item' for action 1 (select) or 2 and 3 (the two side keys). Kind 1 opens a
	 * page, 4 flips an on/off option, 5 adjusts a slider, 2 runs a built-in command after
	 * confirmation, and 3 passes the item to handleCommand after confirmation.
	 */
	private static void activateItem(int item, int action)
	{
		short type = shortTable[358 + (item << 2)];
		short value = shortTable[358 + ((item << 2) + 1)];
		
		if (type == 1 && action == 1)
		{
			pushScene((int) value);
		} 
		if (type == 4)
		{

			if (action == 1)
			{
				// Flips the option between 0 and 1 and saves it; option 0 is sound, so sound is
				// stopped and a test sound played.
				options[(int) value] = (byte) (1 - options[(int) value]);
				saveOptions();
				if (value == 0)
				{
					stopAllSounds();
					playSound(3, 128, 1);
				} 
				onOptionChanged(value);
			} 
		} 
		
		if (type == 5)
		{
			if (action == 1)
			{
				adjustSetting((int) value, 100);
			} 
			if (action == 2)
			{
				adjustSetting((int) value, 1);
			} 
			if (action == 3)
			{
				adjustSetting((int) value, -1);
			} 
			if (value == 0)
			{
				if (options[(int) value] == 0)
				{

					stopAllSounds();
				} 
			} 
			saveOptions();
			onOptionChanged(value);
		} 
		
		if (type == 2 && action == 1)
		{

			// Built-in commands run only once confirmed or when no confirmation is needed.
			if (showDialog(item))
			{
				int id = item;
				
				if (id == 10)
				{
					// Item 10 returns to play (gameSaved makes updateFrame hand control back to
					// the game loop), item 5 quits the MIDlet and item 12 goes back one page.
					gameSaved = true;
				} 
				
				if (id == 5)
				{
					midlet.destroyApp(false);
				} 
				
				if (id == 12)
				{
					popScene();
				} 
				
				if (id == 13)
				{
					// Item 13 confirms: it runs the remembered item again while confirmDialogOpen
					// is still true, so showDialog lets it through instead of asking again. Item
					// 14 below cancels.
					if(confirmItem != -1)
					{
						activateItem(confirmItem, 1);
						confirmDialogOpen = false;
						setActiveMode(savedMode, false);
					}
					else
					{
						
						confirmDialogOpen = false;
					}
				} 
				
				if (id == 14)
				{
					confirmDialogOpen = false;
					if ( confirmItem != -1 )
					{
						setActiveMode(savedMode, false);
					} 
					
				} 
				
				// Item 7 wipes all progress: high scores of all four modes, the saved game,
				// trophies, names and the related option bytes, then reshuffles the deck.
				if (id == 7)
				{
					int savedScoreMode = scoreTableMode;
					for (int k = 0; k < 4; k++)
					{

						initScores(k);
					} 
					
					loadHighScores(savedScoreMode);
					deleteRecord("savegame");
					deleteRecord("trophies");
					
					for (int k = 0; k < 10; k++)
					{

						unlocked[k] = false;
					} 
					deleteRecord("names");
					resetSlotNames();
					{

						options[5] = 0;
					} 
					{

						options[6] = 0;
					} 
					{

						options[3] = 0;
					} 
					options[4] = 0;
					saveOptions();
					{

						rightArrowX = 0;
					} 
					
					startDeck();
				} 
				
				// Item 9 turns sound on with the level saved at startup, or 32 if that was 0, and
				// loads the sounds.
				if (id == 9)
				{
					options[1] = savedVolume;
					if(options[1] == 0)
					{
						options[1] = 32;
					} 
					
					options[0] = 1;
					setVolume(options[1]);
					loadSounds();
				} 
			} 
			
		} 
		
		
		if (type == 3 && action == 1)
		{
			if (showDialog(item))
			{
				handleCommand(item);
			} 
		} 
		
	}

 
	
	/**
	 * Menu key handler. An open confirmation takes yes, no and scrolling; the splash ends only on
	 * the confirm key set or once it finished; list pages move the cursor and activate items;
	 * custom pages handle their own keys. Key 43 backs out: from the top page it asks to quit or
	 * returns to the game.
	 */
	private static void handleMenuKey(int key)
	{
		if(gameSaved)
		{
			return;
		} 
		
		if (confirmDialogOpen)
		{
			if (keyMatches(key, 0x0040010))
			{

				playSound(1, 128, 1);
				activateItem(13, 1);
			} 
			
			if (keyMatches(key, 0x000002b))
			{

				playSound(1, 128, 1);
				activateItem(14, 1);
			} 
			
			if (keyMatches(key, 0x002000c))
			{

				dialogLine--;
				if (dialogLine < 0)
				{

					dialogLine = 0;
				} 
				
			} 
			
			if (keyMatches(key, 0x002000e))
			{

				dialogLine++;
				if (dialogLine >= dialogLineCount - 1)
				{

					dialogLine = dialogLineCount - 1;
				} 
				
			} 
			
			return;
		} 
		
		if (startupActive)
		{
			int stayOnSplash;
			if(fullScreen)
			{
				// The splash ends on the confirm key set or once phase 666 was reached; music
				// starts now if the splash had not started it.
				if (splashPhase != 666 && !keyMatches(key, 0x0040008))
				{

					stayOnSplash = 1;
				} 
				else
				{
					if (!splashSoundStarted)
					{
						currentSound = -1;
						playNextMusic();
					}
					stayOnSplash = 0;
				} 
				
				if(stayOnSplash == 0)
				{
					// Startup strings and images are freed and the main menu built.
					startupActive = false;
					unloadStrings(1);
					unloadImageGroup(1);
					selectScreen();
					clearKeys();
				}
				
			} 
			
			return;
		} 
		
		switch (menuMode)
		{
		case 5:
		case 0:
			{
				int step = 0;
				
				if (keyMatches(key, 0x002000c))
				{

					step = -1;
					playSound(2, 128, 1);
				} 
				
				if (keyMatches(key, 0x002000e))
				{
					step = 1;
					playSound(2, 128, 1);
				} 
				
				// Moves the cursor with wrap-around and keeps moving past rows whose state is not
				// 0, since those cannot be selected.
				while (step != 0)
				{
					blinkOn = true;
					lastBlinkTime = currentTime;
					menuSelection += step;
					if (menuSelection < 0)
					{

						menuSelection = menuItemCount - 1;
					} 
					
					if (menuSelection >= menuItemCount)
					{

						menuSelection = 0;
					} 
					

					int item = listIndices[menuSelection];
					if(shortTable[358 + ((item << 2) + 2)] == 0)
					{
						step = 0;
					}
				} 
				
				int item = listIndices[menuSelection];
				
				// The confirm key set selects (action 1); the two side key sets give actions 2 and
				// 3.
				if (keyMatches(key, 0x0040010) || keyMatches(key, 0x2001b) || keyMatches(key, 0x2001d))
				{
					
					int action = 1;
					
					if (keyMatches(key, 0x0040010))
					{

						playSound(1, 128, 1);
					} 
					else if (keyMatches(key, 0x2001b))
					{
						action = 2;
					} 
					else if (keyMatches(key, 0x2001d))
					{
						action = 3;
					} 
					
					activateItem(item, action);
				} 
				break;
			}
		case 2:
			{
				// Custom pages: 8 switches the high score mode with the side keys, 9 steps through
				// trophies, 13 changes player avatars; key 43 closes each.
				if (menuDepth >= 0)
				{
					int page = menuStack[menuDepth];
					int pressed = key;
					if(!editingName)
					{
						switch (page)
						{
						case 8:
						{
							int pressedKey = pressed;
							if(keyMatches(pressed, 0x20004))
							{
								cycleGameMode(false);
							} 
							
							if(keyMatches(pressedKey, 0x20006))
							{
								cycleGameMode(true);
							} 
							
							if (keyMatches(pressedKey, 0x000002b))
							{
								popScene();
								setActiveMode(0, true);
								playSound(1, 128, 1);
							} 
							
							if (keyMatches(pressedKey, 0x20000))
							{
								scrollTextLine(4);
							} 
							
							if(keyMatches(pressedKey, 0x20002))
							{
								scrollTextLine(2);
							} 
							break;
						}
						case 9: {
							if(keyMatches(pressed, 0x000002b))
							{
								popScene();
								setActiveMode(0, true);
								playSound(1, 128, 1);
							} 
							
							if(keyMatches(pressed, 0x20004))
							{
								showTrophyInfo(-1);
							} 
							
							if(keyMatches(pressed, 0x20006))
							{
								showTrophyInfo(1);
							} 
							break;
						} case 10:
							{
								if(keyMatches(pressed, 0x000002b))
								{
									popScene();
									setActiveMode(0, true);
									playSound(1, 128, 1);
								} 
								
								break;
							}
						case 13:
						{
							int pressedKey = pressed;
							// Leaving the names page saves names and avatars and removes its
							// widgets.
							if(keyMatches(pressed, 0x000002b) && !editingName)
							{
								saveSlotNames();
								clearWidgets();
								popScene();
								playSound(0, 128, 1);
								break;
							} 
							
							// Avatar changes apply to the focused name row; widget ids 1001..1004
							// are slots 0..3.
							if (focusedId() >= 1001 && focusedId() <= 1004)
							{
								int row = focusedId() - 1001;
								if (keyMatches(pressedKey, 0x20004))
								{
									cycleSlotAvatar(false, row);
								} 
								
								if (keyMatches(pressedKey, 0x20006))
								{
									cycleSlotAvatar(true, row);
								} 
								
							} 
							break;
						}
						default: break;
						}
					}
				} 
				
				// The blink resets on moves so the cursor shows straight away.
				if (keyMatches(key, 0x002000c) || keyMatches(key, 0x002000e))
				{
					blinkOn = true;
					lastBlinkTime = currentTime;
				} 
				
				return;
			}
		default: break;
		}
		
		if (keyMatches(key, 0x000002b))
		{
			
			playSound(0, 128, 1);
			
			if (menuDepth == 0)
			{
				if(!inGame)
				{
					activateItem(5, 1);
				} 
				else
				{
					activateItem(10, 1);
				} 
				
			} 
			
			else
			{

				activateItem(12, 1);
			} 
			
		} 
		
	}

 
	

	/**
	 * Rebuilds the page on top of the stack from its record at shortTable[276 + shortTable[343 +
	 * page]]: [0] layout mode, [1] title string, [2] entry count, then the entries. List modes
	 * fill listIndices and fix the selection, text mode opens a text window, and page 13 builds
	 * its widgets.
	 */
	private static void loadScene()
	{
		int page = menuStack[menuDepth];
		int base = (int) shortTable[343 + page];
		
		menuMode = (int) shortTable[276 + base];
		pageTitleId = (int) shortTable[276 + (base + 1)];
		menuItemCount = 0;
		menuScroll = 0;

		setActiveMode(0, false);
		
		int rowHeight = getFontHeight(32772);
		if (menuMode == 5)
		{
			rowHeight = menuItemHeight();
		} 
		
		// Rows that fit between the content top and bottom at the row height.
		visibleRows = contentBottom() - contentTop();
		visibleRows /= rowHeight;
		
		while (menuScroll > menuSelection)
		{
			menuScroll--;
		} 
		
		
		while (menuScroll + visibleRows <= menuSelection)
		{
			menuScroll++;
		} 
		
		
		if (menuMode == 5)
		{
			visibleRows = contentBottom() - contentTop();
			visibleRows /= menuItemHeight();
		} 
		
		else
		{
			visibleRows = contentBottom() - contentTop();
			visibleRows /= getFontHeight(32772);
			
		} 
		
		
		if (menuMode == 0 || menuMode == 5)
		{
			int firstSelectable = -1;
			for (int idx = 3; idx < shortTable[276 + (base + 2)] + 3; idx++)
			{

				short entry;
				int item;
				// Entries of -1 are gaps and state 2 entries are hidden; both are left out of the
				// list.
				if((entry = shortTable[276 + (base + idx)]) == -1)
				{
					continue;
				}
				
				item = (int) entry;

				if (shortTable[358 + ((item << 2) + 2)] == 2)
				{

					continue;
				} 
				listIndices[menuItemCount] = entry;

				if (firstSelectable == -1 && shortTable[358 + ((item << 2) + 2)] == 0)
				{

					firstSelectable = menuItemCount;
				} 
				
				menuItemCount++;
			} 
			
			
			// If the remembered row cannot be selected, the first selectable one takes its place.
			if (shortTable[358 + ((listIndices[menuSelection] << 2) + 2)] != 0 && firstSelectable > -1)
			{
				menuSelection = firstSelectable;
			} 
			
		} 
		
		else
		{
			if (menuMode == 1)
			{
				String text = "";
				
				short arg = shortTable[276 + (base + 3)];
				
				// Text source: type 1 is a plain string (page 3 adds strings[77] after a blank
				// line), type 2 the high score table of mode arg.
				switch (shortTable[276 + (base + 2)])
				{
				case 1:
					
					text = strings[arg];
					
					if (page == 3)
					{
						text += '\n' + "\n" + strings[77];
					} 
					
					break;
				case 2:
					if(arg < 256)
					{
						text = encodeScores(arg);
					} 
					
					break;
				default: break;
				}
				
				openTextWindow(32772, text, (screenWidth - 308) * 22 / 112 + 22 + screenWidth * 3 / 80, contentTop(),
						screenWidth - (((screenWidth - 308) * 22 / 112 + 22 + screenWidth * 3 / 80)<<1), contentBottom() - contentTop(), 0, 0, 12, false);
				
				setActiveMode(-1, false);
				
				// Counts the text as one row so the list logic has something to select.
				menuItemCount++;
			} 
			
			else if(menuMode == 2)
			{
				switch(page)
				{
				case 13:
					drawSlotList();
					break;
				}
			}
			
		} 
		
		switch(page)
		{
		case 2:
			shortTable[388] = 2;
			break;
		}
		
		if(page == 0)
		{
			shortTable[388] = 0;
		} 
		
		
		updateScroll();
	}

 
	
	/**
	 * Opens 'page' above the current one, saving the current cursor and starting the new page at
	 * row 0.
	 */
	private static void pushScene(int page)
	{
		if(menuDepth >= 0)
		{
			menuSelections[menuDepth] = menuSelection;
		} 
		
		menuDepth++;
		menuStack[menuDepth] = page;
		
		menuSelection = 0;
		
		loadScene();
	}

 
	
	/**
	 * Returns to the page below, restoring its saved cursor.
	 */
	private static void popScene()
	{
		menuDepth--;
		menuSelection = menuSelections[menuDepth];
		
		loadScene();
	}

 
	
	private static void updateScroll()
	{
		if (menuMode == 0 || menuMode == 5)
		{
			
			int rowHeight = getFontHeight(32772);
			if (menuMode == 5)
			{
				rowHeight = menuItemHeight();
			} 
			int top = contentTop();
		} 
	}

 
	
	private static void setOptions(boolean canScrollUp, boolean canScrollDown)
	{
		if (showLoadingText)
		{
			return;
		} 
		
		drawScrollArrows(canScrollUp, canScrollDown);
	}

 
	
	/**
	 * Draws soft key labels, string ids leftId and rightId, -1 for none; a label with an icon is
	 * drawn as the icon instead. In portrait the labels sit in the bottom corners; in landscape
	 * both go to the right edge, one near the bottom and one at the top.
	 */
	private static void drawLabels(int leftId, int rightId)
	{
		if (showLoadingText)
		{
			return;
		} 
		
		if (drawKeyIcon(true, leftId))
		{
			leftId = -1;
		} 
		
		if (drawKeyIcon(false, rightId))
		{
			rightId = -1;
		} 
		
		graphics.setColor(11184810);//GREY
		
		if (leftId != -1)
		{
			if (screenWidth > screenHeight)
			{
				drawText(32769, strings[leftId], screenWidth - (screenWidth >> 6), screenHeight - 1 - 30, 24);
			}
			else
			{
				drawText(32769, strings[leftId], (screenWidth >> 6), screenHeight - 1, 36);
			} 
		} 
		
		if (rightId != -1)
		{
			if (screenWidth > screenHeight)
			{
				drawText(32769, strings[rightId], screenWidth - (screenWidth >> 6), (screenHeight >> 6), 24);
			}
			else
			{
				drawText(32769, strings[rightId], screenWidth - (screenWidth >> 6), screenHeight - 1, 8 | 32);
			}
		} 
		
	}

 
	
	/**
	 * Page title string pageTitleId, centred at the top in the lower-case alias of font 3.
	 */
	private static void drawPageTitle()
	{
		graphics.setColor(16711680);
		drawText(32768 | 16384 | 3, strings[pageTitleId], screenWidth >> 1, getFontHeight(0) / 6, (1 | 16));
	}



    /**
     * Paints the non-playing screens: an open confirmation, the splash logos, or the current menu
     * page by its layout mode, ending with scroll arrows and soft key labels.
     */
    private static void paintScreen() {
        setClip(0, 0, screenWidth, screenHeight);
        if (confirmDialogOpen) {
            drawBackground();
            int y = contentY;
            graphics.setColor(11184810);
            paintText(32772, contentX, y, scrollPos >> 10);
            boolean canScrollUp = false;
            if (topLine > 0 || scrollPos > 0) {
                canScrollUp = true;
            }
            boolean canScrollDown = false;
            if (topLine < scrollLineCount - 1) {
                canScrollDown = true;
            }
            drawScrollArrows(canScrollUp, canScrollDown);
            drawLabels(1, 2);
            return;
        }
        if (startupActive) {
            if (options[6] == 0) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawSprite(93, screenWidth >> 1, screenHeight >> 1, 3, 0);
                // Splash: phase 0 slides the logo towards the centre, phase 1 flings it out; the
                // offset is 16.16 fixed point.
                switch (splashPhase) {
                    case 0:
                        // slide the logo towards the centre
                        splashVelocity = (splashOffset >> 16) * 131072 / screenWidth;
                        // Speed is proportional to the remaining distance, so the logo eases in:
                        // on a 240 px screen it starts 240 px right of centre with velocity
                        // 131072, and a 20 ms frame moves it 131072 * 20 / 2 >> 16 = 20 px.
                        splashOffset -= splashVelocity * frameDelta / 2;
                        // The last logo stays 8 s and then ends the splash; the others move to
                        // phase 1 after 4 s.
                        if (splashImage == 110) {
                            if (currentTime - splashPhaseStart > 8000) {
                                splashPhase = 666;
                                instance.keyPressed(shortTable[16] - 50);
                            }
                            break;
                        }
                        if (currentTime - splashPhaseStart > 4000) {
                            splashPhase++;
                            splashPhaseStart = currentTime;
                        }
                        break;
                    case 1:
                        // slide out and switch to the next logo
                        splashVelocity -= 28 * frameDelta;
                        // Phase 1 accelerates the logo away; after 3 s the next logo enters from
                        // the right, in the order 112, 111, 109, 110.
                        splashOffset += splashVelocity * frameDelta;
                        if (currentTime - splashPhaseStart > 3000) {
                            splashOffset = screenWidth << 16;
                            splashPhase = 0;
                            splashPhaseStart = currentTime;
                            if (splashImage == 112) {
                                splashImage = 111;
                                break;
                            }
                            if (splashImage == 111) {
                                splashImage = 109;
                                break;
                            }
                            if (splashImage == 109) {
                                splashImage = 110;
                            }
                        }
                        break;
                    default:
                        break;
                }
                drawSprite(splashImage, (screenWidth >> 1) + (splashOffset >> 16), screenHeight >> 1, 3, 0);
            }
            drawLabels(74, -1);
            return;
        }
        // Marks the menu as idle for the main loop's sleep check.
        idle = true;
        drawBackground();
        int y = contentTop();
        drawPageTitle();
        int leftLabel = -1;
        boolean canScrollUp = false;
        boolean canScrollDown = false;
        int rightLabel;
        // Right soft key label: strings[5] on sub-pages, strings[8] on the top page during a game,
        // strings[7] on the top page otherwise.
        if (menuDepth > 0) {
            rightLabel = 5;
        } else if (inGame) {
            rightLabel = 8;
        } else {
            rightLabel = 7;
        }
        switch (menuMode) {
            case 0:
                for (int index = menuScroll; index < menuItemCount && index - menuScroll < visibleRows; index++) {
                    int entry = listIndices[index] << 2;
                    short kind = shortTable[entry + 358];
                    short param = shortTable[358 + (entry + 1)];
                    short disabled = shortTable[358 + (entry + 2)];
                    short textId = shortTable[358 + (entry + 3)];
                    String label = strings[textId];
                    int color = 11184810;
                    // On/off options show the label plus strings[9] or strings[10] depending on
                    // the option byte.
                    if (kind == 4) {
                        String prefix = new StringBuffer().append(label).append(" : ").toString();
                        if (options[param] == 1) {
                            label = new StringBuffer().append(prefix).append(strings[9]).toString();
                        } else {
                            label = new StringBuffer().append(prefix).append(strings[10]).toString();
                        }
                    }
                    int x = screenWidth >> 1;
                    // Sliders centre the label and a 40 px bar as one block; option 0's bar shows
                    // the volume level in options[1].
                    if (kind == 5) {
                        label = new StringBuffer().append(label).append(" : ").toString();
                        int labelWidth;
                        int totalWidth = (labelWidth = textWidth(32772, label)) + 40;
                        int sliderX;
                        x = (sliderX = (screenWidth >> 1) - (totalWidth >> 1) + labelWidth) - (labelWidth >> 1);
                        if (param == 0) {
                            drawLevelBar(sliderX, y, getFontHeight(32772), options[1]);
                        } else {
                            drawLevelBar(sliderX, y, getFontHeight(32772), options[param]);
                        }
                    }
                    // State 1 rows are greyed; the selected row is white and chooses the left soft
                    // key label by its kind.
                    if (disabled == 1) {
                        color = 5592405;
                    } else if (index == menuSelection) {
                        color = 16777215;
                        if (kind == 4) {
                            leftLabel = 6;
                        } else if (kind == 5) {
                            if (param == 0) {
                                int on = 0;
                                if (options[1] != 0) {
                                    on = 1;
                                }
                                leftLabel = on + 9;
                            } else {
                                int on = 0;
                                if (options[param] != 0) {
                                    on = 1;
                                }
                                leftLabel = on + 9;
                            }
                        } else {
                            leftLabel = 4;
                        }
                    }
                    graphics.setColor(color);
                    drawText(index == menuSelection ? 32773 : 32772, label, x, y, 17);
                    if ((kind == 5 || kind == 6) && index == menuSelection) {
                        if (!showLoadingText) {
                            drawOptionArrows(true, true, entry, y);
                        }
                    }
                    y += getFontHeight(32772);
                }
                if (menuScroll > 0) {
                    canScrollUp = true;
                }
                if (menuScroll < menuItemCount - visibleRows) {
                    canScrollDown = true;
                }
                drawScrollArrows(canScrollUp, canScrollDown);
                drawLabels(leftLabel, rightLabel);
                return;
            case 1:
                {
                    graphics.setColor(11184810);
                    paintText(32772, (screenWidth - 308) * 22 / 112 + 22 + screenWidth * 3 / 80, windowY,
                            scrollPos >> 10);
                    boolean helpScrollUp = false;
                    if (topLine > 0 || scrollPos > 0) {
                        helpScrollUp = true;
                    }
                    boolean helpScrollDown = false;
                    if (topLine < scrollLineCount - 1) {
                        helpScrollDown = true;
                    }
                    drawScrollArrows(helpScrollUp, helpScrollDown);
                    drawLabels(-1, rightLabel);
                    return;
                }
            case 2:
                drawMenuOverlay(menuStack[menuDepth]);
                break;
            case 5:
                // Layout 5 draws each entry in a framed box: the selected one always, the others
                // only on pages 6, 7, 11 and 12.
                for (int index = menuScroll; index < menuItemCount && index - menuScroll < visibleRows; index++) {
                    int entry = listIndices[index] << 2;
                    short kind = shortTable[entry + 358];
                    if (shortTable[358 + (entry + 2)] != 1 && index == menuSelection) {
                        if (kind != 4 && kind != 5) {
                            leftLabel = 4;
                        } else {
                            leftLabel = 6;
                        }
                    }
                    int item = entry >> 2;
                    int itemY = y;
                    int selected = 0;
                    if (listIndices[menuSelection] == item) {
                        selected = 1;
                    }
                    int font = menuFontId();
                    int selectedFont = screenWidth < 280 ? 32770 : 32773;
                    int fontHeight = getFontHeight(font);
                    int itemWidth = widestMenuItem();
                    int defaultStyle = 1;
                    int menuId = 0;
                    if (menuOpen && menuDepth >= 0) {
                        menuId = menuStack[menuDepth];
                    }
                    switch (menuId) {
                        case 6:
                        case 11:
                        case 12:
                            itemY += (menuItemHeight() - fontHeight) / 2;
                            itemY -= 12;
                            defaultStyle = 0;
                            break;
                        case 7:
                            defaultStyle = 0;
                            break;
                        default:
                            itemY += 2;
                            itemY -= 6;
                            break;
                    }
                    itemY += 6;
                    if (selected != 0) {
                        drawFramedPanel((screenWidth >> 1) - itemWidth / 2, itemY, itemWidth, fontHeight + 4);
                    } else if (defaultStyle == 0) {
                        drawAltFramedPanel((screenWidth >> 1) - itemWidth / 2, itemY, itemWidth, fontHeight + 4);
                    }
                    itemY += 2;
                    short itemKind;
                    if ((itemKind = shortTable[358 + (item << 2)]) != 5) {
                        String label = strings[shortTable[358 + ((item << 2) + 3)]];
                        if (itemKind == 4) {
                            String prefix = new StringBuffer().append(label).append(" : ").toString();
                            if (options[shortTable[358 + ((item << 2) + 1)]] == 1) {
                                label = new StringBuffer().append(prefix).append(strings[9]).toString();
                            } else {
                                label = new StringBuffer().append(prefix).append(strings[10]).toString();
                            }
                        }
                        drawText(selected != 0 ? selectedFont : font, label, screenWidth >> 1, itemY, 17);
                    } else {
                        short setting;
                        if ((setting = shortTable[358 + ((item << 2) + 1)]) == 0) {
                            setting = 1;
                        }
                        String label = new StringBuffer().append(strings[shortTable[358 + ((item << 2) + 3)]])
                                .append(" : ").toString();
                        int labelWidth = textWidth(font, label);
                        drawText(selected != 0 ? selectedFont : font, label,
                                (screenWidth >> 1) - (labelWidth + 40) / 2, itemY, 20);
                        drawLevelBar((screenWidth >> 1) - (labelWidth + 40) / 2 + labelWidth, itemY, fontHeight,
                                options[setting]);
                        if (selected != 0) {
                            drawOptionArrows(true, true, item, itemY);
                        }
                    }
                    int currentMenu = 0;
                    if (menuOpen && menuDepth >= 0) {
                        currentMenu = menuStack[menuDepth];
                    }
                    // Page 7 adds two hint lines under each entry: strings 101 and 102 for item
                    // 20, 103 and 104 otherwise.
                    if (currentMenu == 7) {
                        int hintY = itemY + (fontHeight + 2 + 3);
                        if (item == 20) {
                            drawText(32769, strings[101], screenWidth >> 1, hintY, 17);
                            drawText(32769, strings[102], screenWidth >> 1, hintY + getFontHeight(0), 17);
                        } else {
                            drawText(32769, strings[103], screenWidth >> 1, hintY, 17);
                            drawText(32769, strings[104], screenWidth >> 1, hintY + getFontHeight(0), 17);
                        }
                    }
                    y += menuItemHeight();
                }
                if (menuScroll > 0) {
                    canScrollUp = true;
                }
                if (menuScroll < menuItemCount - visibleRows) {
                    canScrollDown = true;
                }
                drawScrollArrows(canScrollUp, canScrollDown);
                drawLabels(leftLabel, rightLabel);
                return;
            default:
                break;
        }
    }



    /**
     * Draws the icon for a soft key label when graphics are loaded and keyIconFor knows one,
     * returning true so the text label is skipped. The anchor picks the corner: the right side
     * when the horizontal bits equal RIGHT, the bottom when the vertical bits equal BOTTOM.
     */
    private static boolean drawKeyIcon(boolean leftSoftKey, int labelId) {
        int icon;
        if (graphicsLoaded) {
            int iconId = keyIconFor(labelId);
            icon = iconId > 0 ? iconId - 1 : -1;
        } else {
            icon = -1;
        }
        if (icon == -1) {
            return false;
        }
        int anchor;
        if (isLandscape()) {
            anchor = leftSoftKey ? 40 : 24;
        } else {
            anchor = leftSoftKey ? 36 : 40;
        }
        int x = 3;
        int y = 3;
        if ((anchor & 0xd) == 8) {
            x = screenWidth - 3;
        }
        if ((anchor & 0x32) == 32) {
            y = screenHeight - 3;
        }
        drawSprite(icon, x, y, anchor, 0);
        return true;
    }



    private static void saveSettings(int setting) {
        saveOptions();
    }

    /**
     * Handles slider option 'setting'; only 0, the volume, does anything. Step 100 toggles between
     * silent and 64, steps of +1 and -1 move by 8 with wrap-around (64 + 8 gives 0, 0 - 8 gives
     * 64). Sound is on exactly when the level is above 0, and a test sound plays at the new
     * volume.
     */
    private static void adjustSetting(int setting, int step) {
        if (setting == 0) {
            byte previous = options[1];
            if (step == 100) {
                // toggle between silent and full volume
                if (options[1] > 0) {
                    options[1] = 0;
                } else {
                    options[1] = 64;
                }
            } else if (step > 0) {
                if ((options[1] += 8) > 64) {
                    options[1] = 0;
                }
            } else if ((options[1] -= 8) < 0) {
                options[1] = 64;
            }
            if (options[1] == 0) {
                options[0] = 0;
            } else {
                options[0] = 1;
                loadSounds();
            }
            if (options[1] == 0 && previous != 0 || options[1] != 0 && previous == 0) {
                saveSettings(1);
            }
            setVolume(options[1]);
            playSound(3, 128, 1);
        }
    }



    /**
     * Runs widget action 'action': phase 2 means press and release, played as phase 0 then phase
     * 1. Action 0 in phase 0 activates the widget (state 1); other combinations do nothing, so
     * widgets fire on the press.
     */
    private static void dispatchElementAction(int element, int action, int phase) {
        while (true) {
            if (element == -1) {
                return;
            }
            if (phase != 2) {
                break;
            }
            dispatchElementAction(element, action, 0);
            phase = 1;
        }
        switch (action) {
            case 0:
                if (phase == 0) {
                    setWidgetState(element, 1, true);
                }
                return;
            default:
                return;
        }
    }



    /**
     * Focuses the widget only if it is enabled.
     */
    private static void focusIfEnabled(int element) {
        if (widgets[element].enabled) {
            setFocus(element);
        }
    }



    /**
     * Sets up focus once per page: the pending widget gets state 9 and, when nothing is focused,
     * the widget with id 0 gets focus if enabled.
     */
    private static void initFocus(boolean force) {
        if (!focusInitialized) {
            focusInitialized = true;
            if (widgetCount > 0) {
                if (pendingElement != -1) {
                    setWidgetState(pendingElement, 9, false);
                    pendingElement = -1;
                }
                if (focusedWidget == -1) {
                    int first;
                    if ((first = findElement(0)) != -1) {
                        focusIfEnabled(first);
                    }
                }
            }
        }
    }



    /**
     * Screen x used for navigation: shifted widgets on the left half of the view move left by
     * shiftLeft, those on the right half move right by shiftRight.
     */
    private static int shiftedX(int element) {
        int x = widgetScreenX(element);
        if (!widgets[element & 0xf0ffffff].shifted) {
            return x;
        }
        if (x < viewX + (viewWidth >> 1)) {
            return x - shiftLeft;
        }
        return x + shiftRight;
    }



    /**
     * Vertical counterpart: shifted widgets above the view's middle move up by shiftUp, the others
     * down by shiftDown.
     */
    private static int shiftedY(int element) {
        int y = widgetScreenY(element);
        if (!widgets[element & 0xf0ffffff].shifted) {
            return y;
        }
        if (y < viewY + (viewHeight >> 1)) {
            return y - shiftUp;
        }
        return y + shiftDown;
    }



    // Compares how close two candidates lie to a reference position; -1 means the first one is closer.
    private static int compareDistance(int from, int fromSize, int first, int firstSize, int second,
            int secondSize, int reserved, int fromCross, int fromCrossSize, int firstCross, int firstCrossSize,
            int secondCross, int secondCrossSize) {
        // Distances between centres along the move axis for both candidates, then across it.
        int firstDistance = from + (fromSize >> 1) - (first + (firstSize >> 1)) < 0
                ? -(from + (fromSize >> 1) - (first + (firstSize >> 1)))
                : from + (fromSize >> 1) - (first + (firstSize >> 1));
        int secondDistance = from + (fromSize >> 1) - (second + (secondSize >> 1)) < 0
                ? -(from + (fromSize >> 1) - (second + (secondSize >> 1)))
                : from + (fromSize >> 1) - (second + (secondSize >> 1));
        int firstCrossDistance = fromCross + (fromCrossSize >> 1) - (firstCross + (firstCrossSize >> 1)) < 0
                ? -(fromCross + (fromCrossSize >> 1) - (firstCross + (firstCrossSize >> 1)))
                : fromCross + (fromCrossSize >> 1) - (firstCross + (firstCrossSize >> 1));
        int secondCrossDistance = fromCross + (fromCrossSize >> 1) - (secondCross + (secondCrossSize >> 1)) < 0
                ? -(fromCross + (fromCrossSize >> 1) - (secondCross + (secondCrossSize >> 1)))
                : fromCross + (fromCrossSize >> 1) - (secondCross + (secondCrossSize >> 1));
        // Score d * 65536 / (d² + c²) favours candidates straight ahead: with d = 10 and c = 0 it
        // is 6553, with d = 10 and c = 10 it is 3276, so the first wins and -1 is returned.
        int firstScore = (firstDistance << 16)
                / (firstDistance * firstDistance + firstCrossDistance * firstCrossDistance);
        int secondScore = (secondDistance << 16)
                / (secondDistance * secondDistance + secondCrossDistance * secondCrossDistance);
        if (firstScore == secondScore) {
            return 0;
        }
        if (firstScore > secondScore) {
            return -1;
        }
        return 1;
    }



    // Returns the better focus target in the direction (dx, dy): the candidate or the best one so far.
    private static int pickCandidate(int dx, int dy, int fromX, int fromY, int fromWidth, int fromHeight, int x,
            int y, int width, int height, int candidate, int best) {
        // Candidates not entirely beyond the focused widget in the move direction, and disabled
        // ones, are rejected.
        if (dx > 0 && x + width <= fromX + fromWidth || dx < 0 && x >= fromX
                || dy > 0 && y + height <= fromY + fromHeight || dy < 0 && y >= fromY
                || !widgets[candidate & 0xf0ffffff].enabled) {
            return best;
        }
        if (best == -1) {
            return candidate;
        }
        int focus = focusedWidget;
        int focusX = shiftedX(focus);
        int focusY = shiftedY(focus);
        int focusWidth = widgets[focus & 0xf0ffffff].width;
        int focusHeight = widgets[focus & 0xf0ffffff].height;
        int candidateX = shiftedX(candidate);
        int candidateY = shiftedY(candidate);
        int candidateWidth = widgets[candidate & 0xf0ffffff].width;
        int candidateHeight = widgets[candidate & 0xf0ffffff].height;
        int bestX = shiftedX(best);
        int bestY = shiftedY(best);
        int bestWidth = widgets[best & 0xf0ffffff].width;
        int bestHeight = widgets[best & 0xf0ffffff].height;
        // In vertical-only mode horizontal position is ignored, treating all widgets as one
        // column.
        if (verticalOnly) {
            focusX = 0;
            candidateX = 0;
            bestX = 0;
            focusWidth = 1;
            candidateWidth = 1;
            bestWidth = 1;
        }
        int closer;
        if (dy == 0) {
            int result = compareDistance(focusX, focusWidth, candidateX, candidateWidth, bestX, bestWidth, 0,
                    focusY, focusHeight, candidateY, candidateHeight, bestY, bestHeight);
            closer = 0;
            if (result == -1) {
                closer = 1;
            }
        } else if (dx == 0) {
            int result = compareDistance(focusY, focusHeight, candidateY, candidateHeight, bestY, bestHeight, 0,
                    focusX, focusWidth, candidateX, candidateWidth, bestX, bestWidth);
            closer = 0;
            if (result == -1) {
                closer = 1;
            }
        } else {
            closer = 0;
        }
        if (closer != 0) {
            return candidate;
        }
        return best;
    }



    /**
     * Moves focus for a key press: sets up focus if needed, activates the focused widget on the
     * confirm key set, and otherwise picks the best selectable widget in the arrow's direction.
     * Left and right only count while horizontal navigation is on.
     */
    private static void handleNavigation(int keys) {
        if (!inputLocked && widgetCount > 0) {
            menuModified = true;
            menuModified = false;
            if (!navigationEnabled) {
                return;
            }
            int hadFocus = 0;
            if (focusedWidget != -1) {
                hadFocus = 1;
            }
            menuModified = true;
            if (focusInitialized && focusedWidget == -1) {
                setFocus(0);
            }
            if (!focusInitialized) {
                initFocus(true);
                if (focusedWidget == -1) {
                    focusIfEnabled(0);
                }
            }
            int handled = 0;
            if (hadFocus != 0) {
                if (keyMatches(keys, 262152)) {
                    dispatchElementAction(focusedWidget, 0, 0);
                    handled = 1;
                }
                if (handled == 0) {
                    int dx = 0;
                    int dy = 0;
                    if (keyMatches(keys, 131076) && horizontalNavigation) {
                        dx--;
                    }
                    if (keyMatches(keys, 131078) && horizontalNavigation) {
                        dx++;
                    }
                    if (keyMatches(keys, 131072)) {
                        dy--;
                    }
                    if (keyMatches(keys, 131074)) {
                        dy++;
                    }
                    if (dx != 0 || dy != 0) {
                        int best = -1;
                        int focusX;
                        int focusY;
                        int focusWidth;
                        int focusHeight;
                        if (focusedWidget != -1) {
                            focusX = shiftedX(focusedWidget);
                            focusY = shiftedY(focusedWidget);
                            focusWidth = widgets[focusedWidget].width;
                            focusHeight = widgets[focusedWidget].height;
                        } else {
                            focusX = 0;
                            focusY = 0;
                            focusHeight = 1;
                            focusWidth = 1;
                        }
                        shiftLeft = 0;
                        shiftRight = 0;
                        shiftDown = 0;
                        shiftUp = 0;
                        // work out how far shifted elements have to move out of the view
                        for (int k = 0; k < widgetCount; k++) {
                            // Only shifted, enabled widgets that overlap the bounds on the other
                            // axis and lie outside the view count; the furthest one sets the shift
                            // for its side.
                            if (widgets[k].shifted && widgets[k].enabled) {
                                int x = widgetScreenX(k);
                                int y = widgetScreenY(k);
                                int width = widgets[k].width;
                                if (y + widgets[k].height > boundsTop && y < boundsBottom) {
                                    if (x < viewX && x > boundsLeft) {
                                        int shift;
                                        if ((shift = x - boundsLeft) > shiftLeft) {
                                            shiftLeft = shift;
                                        }
                                    } else {
                                        int shift;
                                        if (x > viewX + viewWidth && x < boundsRight
                                                && (shift = boundsRight - x) > shiftRight) {
                                            shiftRight = shift;
                                        }
                                    }
                                }
                                if (x + width > boundsLeft && x < boundsRight) {
                                    if (y < viewY && y > boundsTop) {
                                        int shift;
                                        if ((shift = y - boundsTop) > shiftUp) {
                                            shiftUp = shift;
                                        }
                                    } else {
                                        int shift;
                                        if (y > viewY + viewHeight && y < boundsBottom
                                                && (shift = boundsBottom - y) > shiftDown) {
                                            shiftDown = shift;
                                        }
                                    }
                                }
                            }
                        }
                        // Every other selectable widget is tried; pickCandidate keeps the best so
                        // far.
                        for (int k = 0; k < widgetCount; k++) {
                            if (k != focusedWidget && widgets[k].selectable) {
                                int x = shiftedX(k);
                                int y = shiftedY(k);
                                int width = widgets[k].width;
                                int height = widgets[k].height;
                                if (verticalOnly) {
                                    best = pickCandidate(0, dy, 0, focusY, 1, focusHeight, 0, y, 1, height, k, best);
                                } else {
                                    best = pickCandidate(dx, dy, focusX, focusY, focusWidth, focusHeight, x, y, width,
                                            height, k, best);
                                }
                            }
                        }
                        if (best != -1) {
                            // High handle bits are masked off before focusing.
                            setFocus(best & 0xf0ffffff);
                        }
                    }
                }
            }
            menuModified = false;
        }
    }



    // Eases from one value to another over the given duration, clamped to both ends.
    private static int easeBetween(int from, int to, int t, int duration) {
        if (t < 0) {
            return from;
        }
        if (t > duration) {
            return to;
        }
        // Progress p = t * (512 - 256t/d) >> 8 equals d * (2x - x²) for x = t/d, an ease-out. From
        // 0 to 100 over 400 ms at t = 200: p = 200 * 384 >> 8 = 300 and the value is 100 * 300 /
        // 400 = 75. Rounding is clamped to the range.
        int value;
        if ((value = (from * (duration - (t * (-(t << 8) / duration + 512) >> 8))
                + to * (t * (-(t << 8) / duration + 512) >> 8)) / duration) < (from < to ? from : to)) {
            value = from < to ? from : to;
        }
        if (value > (from > to ? from : to)) {
            value = from > to ? from : to;
        }
        return value;
    }



    /**
     * Id of the focused widget, -1 when nothing is focused.
     */
    private static int focusedId() {
        if (focusedWidget == -1) {
            return -1;
        }
        return widgets[focusedWidget].id;
    }



    /**
     * Index of the first widget with this id, -1 when none.
     */
    private static int findElement(int id) {
        for (int k = 0; k < widgetCount; k++) {
            if (widgets[k].id == id) {
                return k;
            }
        }
        return -1;
    }



    /**
     * Vertical-only turns off left and right navigation and flattens horizontal distances in
     * pickCandidate.
     */
    private static void setVerticalOnly(boolean vertical) {
        horizontalNavigation = !vertical;
        verticalOnly = vertical;
    }



  /**
   * Moves widget 'id' so its anchor point is (x, y) with a 36 x 48 size, then recomputes the
   * bounding box over all widgets, since the move may shrink it.
   */
  private static void placeWidget(int id, int x, int y, int width, int height) {
    int index;
    if ((index = findElement(id)) == -1) {
      return;
    }
    widgets[index].anchorX = x;
    widgets[index].anchorY = y;
    widgets[index].width = 36;
    widgets[index].height = 48;
    updateWidgetPosition(widgets[index]);
    boundsLeft = Integer.MAX_VALUE;
    boundsTop = Integer.MAX_VALUE;
    boundsRight = Integer.MIN_VALUE;
    boundsBottom = Integer.MIN_VALUE;
    // recompute the bounding box of all widgets
    for (int w = 0; w < widgetCount; w++) {
      Widget widget = widgets[w];
      int left = widgetScreenX(w);
      int top = widgetScreenY(w);
      int right = left + widget.width;
      int bottom = top + widget.height;
      if (left < boundsLeft) {
        boundsLeft = left;
      }
      if (top < boundsTop) {
        boundsTop = top;
      }
      if (right > boundsRight) {
        boundsRight = right;
      }
      if (bottom > boundsBottom) {
        boundsBottom = bottom;
      }
    }
  }



  /**
   * Sets whether navigation may land on widget 'id'.
   */
  private static void setWidgetSelectable(int id, boolean selectable) {
    int index;
    if ((index = findElement(id)) != -1) {
      widgets[index].selectable = selectable;
    }
  }



  /** Derives the widget's top-left corner from its anchor point and pivot flags. */
  private static void updateWidgetPosition(Widget widget) {
    int pivot = widget.pivot;
    int anchor = widget.anchor;
    int dx = 0;
    int dy = 0;
    // Without anchor bit 0x10 the pivot gives an offset of 0, 1 or 2 half widths, negated for
    // anchor bit 8; with it the pivot gives +1 or -1 half widths. The vertical part below follows
    // the same scheme.
    if ((anchor & 0x10) == 0) {
      if ((pivot & 8) != 0) {
        dx = 2;
      }
      if ((pivot & 1) != 0) {
        dx = 1;
      }
      if ((anchor & 8) != 0) {
        dx = -dx;
      }
    } else {
      if ((pivot & 4) != 0) {
        dx = 1;
      }
      if ((pivot & 8) != 0) {
        dx = -1;
      }
    }
    if ((anchor & 0x20) == 0) {
      if ((pivot & 0x20) != 0) {
        dy = 2;
      }
      if ((pivot & 2) != 0) {
        dy = 1;
      }
      if ((anchor & 2) != 0) {
        dy = -dy;
      }
    } else {
      if ((pivot & 0x10) != 0) {
        dy = 1;
      }
      if ((pivot & 0x20) != 0) {
        dy = -1;
      }
    }
    // x = anchorX - dx * width / 2; dx 1 and width 36 give anchorX - 18.
    widget.x = widget.anchorX - (dx * widget.width >> 1);
    widget.y = widget.anchorY - (dy * widget.height >> 1);
  }



  /** Moves the draw order entry at the given position to the end, so it is drawn on top. */
  private static void moveToTop(int position) {
    int entry = drawOrder[position];
    int end;
    // This loop only sets end to widgetCount.
    for (end = position + 1; end < widgetCount; end++) {}
    for (int pos = position; pos < end - 1; pos++) {
      drawOrder[pos] = drawOrder[pos + 1];
    }
    drawOrder[end - 1] = entry;
  }



  private static void setWidgetLabel(int id, String label) {
    int index;
    if ((index = findElement(id)) != -1) {
      widgets[index].label = label;
    }
  }



  /**
   * Removes every widget and resets focus, navigation, viewport, scrolling and bounds to their
   * defaults for a new page.
   */
  private static void clearWidgets() {
    for (int w = 0; w < widgetCount; w++) {
      Widget widget;
      if ((widget = widgets[w]).values != null) {
        widget.values = null;
      }
      widget.label = null;
      widget.stateTimes = null;
      widgets[w] = null;
    }
    widgetCount = 0;
    focusedWidget = -1;
    menuModified = false;
    allowNoFocus = true;
    if (inputLocked) {
      for (int w = 0; w < widgetCount; w++) {
        setWidgetState(w, 6, false);
      }
    }
    inputLocked = false;
    fullScreen = false;
    confirmItem = 0;
    setVerticalOnly(false);
    scrollMargin = 0;
    scrollDuration = 400;
    scrollLocked = false;
    setViewport(0, 0, screenWidth, screenHeight);
    scrollStartTime = 0;
    scrollStartY = 0;
    scrollStartX = 0;
    scrollTargetY = 0;
    scrollTargetX = 0;
    scrollActive = false;
    textEntryActive = false;
    menuScroll = 0;
    verticalOnly = false;
    horizontalNavigation = true;
    boundsLeft = Integer.MAX_VALUE;
    boundsTop = Integer.MAX_VALUE;
    boundsRight = Integer.MIN_VALUE;
    boundsBottom = Integer.MIN_VALUE;
  }



  /**
   * Adds a widget with id and label at (x, y) of size width x height. A template is built and
   * positioned, then copied into a fresh widget whose 12 state times start at Integer.MIN_VALUE,
   * meaning never.
   */
  private static void addWidget(int id, String label, int anchor, int pivot, int x, int y, int width, int height) {
    Widget widget;
    (widget = new Widget()).type = 0;
    widget.id = id;
    widget.x = x;
    widget.y = y;
    widget.width = width;
    widget.height = height;
    widget.label = label;
    widget.flags = 1;
    widget.anchor = 5;
    widget.values = null;
    widget.toggled = false;
    widget.pressed = false;
    boolean fixed = false;
    Widget template = widget;
    widget.anchorX = template.x;
    template.anchorY = template.y;
    template.pivot = 20;
    updateWidgetPosition(template);
    widgets[widgetCount] = new Widget();
    widgets[widgetCount].stateTimes = new int[12];
    for (int s = 0; s < 12; s++) {
      widgets[widgetCount].stateTimes[s] = Integer.MIN_VALUE;
    }
    Widget created = widgets[widgetCount];
    Widget source = template;
    Widget target = created;
    created.type = source.type;
    target.id = source.id;
    target.index = source.index;
    target.anchor = source.anchor;
    target.pivot = source.pivot;
    target.x = source.x;
    target.y = source.y;
    target.width = source.width;
    target.height = source.height;
    target.label = source.label;
    target.flags = source.flags;
    target.toggled = source.toggled;
    target.pressed = source.pressed;
    if (source.values != null) {
      target.values = new int[source.values.length];
      for (int v = 0; v < source.values.length; v++) {
        target.values[v] = source.values[v];
      }
    } else {
      target.values = null;
    }
    widgets[widgetCount].index = widgetCount;
    widgets[widgetCount].state = -1;
    widgets[widgetCount].enabled = true;
    widgets[widgetCount].selectable = true;
    widgets[widgetCount].visible = true;
    widgets[widgetCount].frame = 0;
    // new widgets go to the front of the draw order
    for (int pos = widgetCount - 1; pos >= 0; pos--) {
      drawOrder[pos + 1] = drawOrder[pos];
    }
    drawOrder[0] = widgetCount;
    widgets[widgetCount].fixedPosition = fixed;
    // Positioned widgets grow the bounding box used for scroll limits and wrapped handles.
    if (!fixed) {
      int left = widgetScreenX(widgetCount);
      int top = widgetScreenY(widgetCount);
      int right = left + template.width;
      int bottom = top + template.height;
      if (left < boundsLeft) {
        boundsLeft = left;
      }
      if (top < boundsTop) {
        boundsTop = top;
      }
      if (right > boundsRight) {
        boundsRight = right;
      }
      if (bottom > boundsBottom) {
        boundsBottom = bottom;
      }
    }
    int newIndex = ++widgetCount - 1;
    setWidgetState(newIndex, 6, false);
    // Moves the new widget from the front to the end of the draw order, so it is drawn on top.
    moveToTop(0);
  }



  /**
   * Screen x of a widget. Bits 0x4000000 and 0x8000000 of the handle shift the position one
   * bounding box width (times four) to the left or right.
   */
  private static int widgetScreenX(int handle) {
    int span = boundsRight - boundsLeft;
    int shift = 0;
    if ((handle & 0x4000000) != 0) {
      shift = -span << 2;
    }
    if ((handle & 0x8000000) != 0) {
      shift = span << 2;
    }
    int index = handle & 0xf0ffffff;
    int width = widgets[index].width;
    // Anchor bit 4 places x from the left edge, bit 0x10 centres the widget on the screen centre
    // plus x, and otherwise x counts back from the right edge.
    if ((widgets[index].anchor & 4) != 0) {
      return widgets[index].x + shift;
    }
    if ((widgets[index].anchor & 0x10) != 0) {
      return (screenWidth >> 1) + widgets[index].x - (width >> 1) + shift;
    }
    return screenWidth - widgets[index].x + shift;
  }



  /**
   * Screen y of a widget. Bits 0x1000000 and 0x2000000 of the handle shift the position one
   * bounding box height (times four) up or down.
   */
  private static int widgetScreenY(int handle) {
    int span = boundsBottom - boundsTop;
    int shift = 0;
    if ((handle & 0x1000000) != 0) {
      shift = -span << 2;
    }
    if ((handle & 0x2000000) != 0) {
      shift = span << 2;
    }
    int index = handle & 0xf0ffffff;
    int height = widgets[index].height;
    // Anchor bit 1 places y from the top, bit 0x20 centres it around the screen middle, and
    // otherwise y counts up from the bottom.
    if ((widgets[index].anchor & 1) != 0) {
      return widgets[index].y + shift;
    }
    if ((widgets[index].anchor & 0x20) != 0) {
      return (screenHeight >> 1) + widgets[index].y - (height >> 1) + shift;
    }
    return screenHeight - widgets[index].y + shift;
  }



  /**
   * Scrolled widgets add the current eased scroll offset; fixed ones stay put.
   */
  private static int widgetDrawY(int handle) {
    int index = handle & 0xf0ffffff;
    if (!widgets[index].fixedPosition) {
      return widgetScreenY(index) + scrollOffsetY();
    }
    return widgetScreenY(index);
  }



  /**
   * Focuses the widget with this id; -1 clears focus where allowed.
   */
  private static void focusWidgetById(int id) {
    if (id == -1) {
      setFocus(-1);
    }
    int index;
    if ((index = findElement(id)) != -1) {
      setFocus(index);
    }
  }



  /**
   * Changes focus: the old widget gets state 5 and the new one state 4, and a focused widget moves
   * to the top of the draw order.
   */
  private static void setFocus(int index) {
    if (index == -1 && !allowNoFocus) {
      return;
    }
    if (focusedWidget != index) {
      int previous = focusedWidget;
      int blurState = 5;
      setWidgetState(previous, blurState, false);
      focusedWidget = index;
      int focusState = 4;
      setWidgetState(index, focusState, false);
    }
    if (index != -1) {
      for (int pos = 0; pos < widgetCount; pos++) {
        if (drawOrder[pos] == index) {
          moveToTop(pos);
          return;
        }
      }
      return;
    }
  }



  /**
   * Puts a widget in 'state' and records when, in stateTimes[state - 1], so states run 1..12.
   * Disabled widgets accept only state 7. State 1 is activation, where the widget's id picks the
   * action; state 4 (focus) plays a move sound on rows 1000..1004 when navigation is vertical
   * only.
   */
  private static void setWidgetState(int index, int state, boolean immediate) {
    if (!inputLocked && index >= 0) {
      if (!widgets[index].enabled && state != 7) {
        return;
      }
      navigationEnabled = true;
      widgets[index].state = state;
      widgets[index].stateTime = currentTime;
      widgets[index].stateTimes[state - 1] = currentTime;
      switch (state) {
        case 1:
          if ((widgets[index].flags & 1) != 0) {
            int id = widgets[index].id;
            int pos = 0;
            int found;
            while (true) {
              if (pos >= widgetCount) {
                found = -1;
                break;
              }
              if (widgets[pos].id == id) {
                found = pos;
                break;
              }
              pos++;
            }
            if (found >= -1 && !widgets[found].enabled) {
              return;
            }
            // Three reserved ids act as dialog buttons: yes, no and back.
            if (id == 268435456) {
              clearWidgets();
              activateItem(13, 1);
            } else if (id == 268435457) {
              clearWidgets();
              activateItem(14, 1);
            } else if (id == 268435458) {
              clearWidgets();
              activateItem(12, 1);
            }
            switch (id) {
              // Start button: copies edited names and avatars into the slots, saves them, discards
              // any saved game and its resume flags, and sets gameSaved so the main loop starts
              // play.
              case 1000:
                playSound(1, 128, 1);
                clearWidgets();
                for (int s = 0; s < slotCount; s++) {
                  slots[s].name = slotNames[s];
                  slots[s].avatar = slotAvatars[s];
                }
                saveSlotNames();
                deleteRecord("savegame");
                options[5] = 0;
                options[6] = 0;
                saveOptions();
                continueMode = false;
                gameSaved = true;
                return;
              case 1001:
              case 1002:
              case 1003:
              case 1004:
                {
                  playSound(1, 128, 1);
                  fullScreen = false;
                  textEntryActive = true;
                  currentPlayer = id - 1001;
                  editedName = slotNames[currentPlayer];
                  editingName = true;
                  String name = runDialog(strings[56], slotNames[currentPlayer], 58, 8);
                  playSound(1, 128, 1);
                  if (name.length() > 0 && currentPlayer >= 0) {
                    if (name.length() > 0) {
                      name = new StringBuffer().append(name.substring(0, 1).toUpperCase())
                          .append(name.substring(1).toLowerCase()).toString();
                    }
                    slotNames[currentPlayer] = name;
                    setWidgetLabel(id, name);
                    saveSlotNames();
                  }
                  editingName = false;
                  clearKeys();
                  fullScreen = true;
                  textEntryActive = false;
                  return;
                }
              case 2000:
              case 2001:
              case 2002:
              case 2003:
              case 2004:
              case 2005:
              case 2006:
              case 2007:
                {
                  // two arrow buttons per slot: even ids pick the next avatar, odd ids the previous one
                  currentPlayer = (id - 2000) / 2;
                  focusWidgetById(1001 + currentPlayer);
                  boolean forward = false;
                  if (id % 2 == 0) {
                    forward = true;
                  }
                  cycleSlotAvatar(forward, currentPlayer);
                  return;
                }
              default:
                return;
            }
          }
          return;
        case 4:
          {
            int id;
            if ((id = widgets[index].id) >= 1000 && id <= 1004 && verticalOnly) {
              playSound(2, 128, 1);
            }
            break;
          }
        case 5:
        case 9:
        case 10:
          break;
        case 6:
          return;
        default:
          return;
      }
      return;
    }
  }



  private static void drawWidgets() {
    if (widgetsDrawn) {
      return;
    }
    widgetsDrawn = true;
    if (inputLocked) {
      return;
    }
    int savedX = clipX;
    int savedY = clipY;
    int savedWidth = clipWidth;
    int savedHeight = clipHeight;
    for (int pos = 0; pos < widgetCount; pos++) {
      int index = drawOrder[pos];
      int id = widgets[index].id;
      int base = index & 0xf0ffffff;
      int drawX = !widgets[base].fixedPosition ? widgetScreenX(base) + scrollOffsetX() : widgetScreenX(base);
      int drawY = widgetDrawY(index);
      if (widgets[index].visible) {
        if (!widgets[index].fixedPosition) {
          setClip(viewX, viewY, viewWidth, viewHeight);
        } else {
          setClip(0, 0, screenWidth, screenHeight);
        }
        switch (widgets[index].type) {
          case 0:
            {
              String label = widgets[index].label;
              int focused = 0;
              if (focusedWidget == index) {
                focused = 1;
              }
              int slot = id - 1001;
              switch (id) {
                case 1000:
                  {
                    saveClip();
                    setClip(0, 0, screenWidth, screenHeight);
                    if (slotCount > 1) {
                      drawText(49155, strings[87], screenWidth >> 1, getFontHeight(0) / 6, 17);
                    } else {
                      drawText(49155, strings[86], screenWidth >> 1, getFontHeight(0) / 6, 17);
                    }
                    restoreClip();
                    int boxWidth = textWidth(32772, label) + 12;
                    drawY += 6;
                    if (focused != 0) {
                      drawFramedPanel((screenWidth >> 1) - boxWidth / 2, drawY - 2, boxWidth, getFontHeight(0) + 4);
                    } else {
                      drawPanel((screenWidth >> 1) - boxWidth / 2, drawY - 2, boxWidth, getFontHeight(0) + 4);
                    }
                    currentPlayer = -1;
                    break;
                  }
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                  {
                    if (focused != 0) {
                      currentPlayer = slot;
                    }
                    int lineY = drawY + (30 - getFontHeight(0)) / 2;
                    if (editingName && currentPlayer == slot) {
                      int right = screenWidth - (screenWidth - (screenWidth - 44)) / 2 - 18;
                      int maxWidth = textWidth(32770, "mmmmmmmm_");
                      int inputWidth = textWidth(32770, new StringBuffer().append(inputText).append('_').toString());
                      int left = (screenWidth - (screenWidth - 44)) / 2 + 57 + 6 + 6 >= right - maxWidth
                          ? (screenWidth - (screenWidth - 44)) / 2 + 57 + 6 + 6 : right - maxWidth;
                      if (right - inputWidth < left) {
                        left = right - inputWidth;
                      }
                      graphics.setColor(0);
                      graphics.fillRect(left - 3, lineY, right - left + 6, getFontHeight(0));
                      drawText(32770, editedName, right, lineY, 24);
                      continue;
                    }
                    int font;
                    int nameWidth = textWidth(font = focused + 32769, label);
                    int left = screenWidth - (screenWidth - (screenWidth - 44)) / 2 - 18 - nameWidth >= nameColumnLeft
                        ? screenWidth - (screenWidth - (screenWidth - 44)) / 2 - 18 - nameWidth : nameColumnLeft;
                    clipTo(nameColumnLeft, 0, nameColumnRight - nameColumnLeft, screenHeight);
                    drawText(font, label, left, lineY, 20);
                    restoreClip();
                    continue;
                  }
                case 2000:
                case 2002:
                case 2004:
                case 2006:
                  if (!isOtherPlayer((id - 2000) / 2)) {
                    drawSprite(4, drawX + 12, drawY + 16, 20, 0);
                  }
                  continue;
                case 2001:
                case 2003:
                case 2005:
                case 2007:
                  if (!isOtherPlayer((id - 2000) / 2)) {
                    drawSprite(3, drawX + 12, drawY + 16, 20, 0);
                  }
                  continue;
                default:
                  break;
              }
              drawText(focused + 32772, label, screenWidth >> 1, drawY, 17);
              break;
            }
          default:
            break;
        }
      }
    }
    setClip(savedX, savedY, savedWidth, savedHeight);
  }



  private static int scrollOffsetX() {
    return easeBetween(scrollStartX, scrollTargetX, currentTime - scrollStartTime, scrollDuration);
  }



  private static int scrollOffsetY() {
    return easeBetween(scrollStartY, scrollTargetY, currentTime - scrollStartTime, scrollDuration);
  }



  /** Limits a horizontal scroll offset so the widgets stay inside the viewport. */
  private static int clampScrollX(int offset) {
    if (!horizontalNavigation) {
      return scrollTargetX;
    }
    int span = boundsRight - boundsLeft + 2 * scrollMargin;
    int leftGap = 0;
    if (boundsLeft - scrollMargin + offset > viewX) {
      leftGap = 1;
    }
    int rightGap = 0;
    if (boundsRight + scrollMargin + offset < viewX + viewWidth) {
      rightGap = 1;
    }
    if (span < viewWidth) {
      if (leftGap != 0 && rightGap == 0) {
        offset = viewX + viewWidth - scrollMargin - boundsRight - 1;
      }
      if (leftGap == 0 && rightGap != 0 || leftGap == 0) {
        offset = viewX + scrollMargin - boundsLeft + 1;
      }
    } else {
      if (leftGap != 0 && rightGap == 0) {
        offset = viewX + scrollMargin - boundsLeft;
      }
      if (leftGap == 0 && rightGap != 0) {
        offset = viewX + viewWidth - scrollMargin - boundsRight;
      }
    }
    return offset;
  }



  /** Limits a vertical scroll offset so the widgets stay inside the viewport. */
  private static int clampScrollY(int offset) {
    int span = boundsBottom - boundsTop + 2 * scrollMargin;
    int topGap = 0;
    if (boundsTop - scrollMargin + offset > viewY) {
      topGap = 1;
    }
    int bottomGap = 0;
    if (boundsBottom + scrollMargin + offset < viewY + viewHeight) {
      bottomGap = 1;
    }
    if (span < viewHeight) {
      if (topGap != 0 && bottomGap == 0) {
        offset = viewY + viewHeight - scrollMargin - boundsBottom - 1;
      }
      if (topGap == 0 && bottomGap != 0 || topGap == 0) {
        offset = viewY + scrollMargin - boundsTop + 1;
      }
    } else {
      if (topGap != 0 && bottomGap == 0) {
        offset = viewY + scrollMargin - boundsTop;
      }
      if (topGap == 0 && bottomGap != 0) {
        offset = viewY + viewHeight - scrollMargin - boundsBottom;
      }
    }
    return offset;
  }



  private static void setViewport(int x, int y, int width, int height) {
    viewX = 0;
    viewY = y;
    viewWidth = width;
    viewHeight = height;
  }



  private static boolean loadHighScores(int mode) {
    if (highScoreValues == null) {
      highScoreValues = new int[50];
      scoreNames = new String[20];
    }
    scoreTableMode = mode;
    byte[] bytes;
    if ((bytes = loadRecord(new StringBuffer("420").append(scoreTableMode).toString())) != null) {
      try {
        recordBytesIn = new ByteArrayInputStream(bytes);
        recordDataIn = new DataInputStream(recordBytesIn);
        for (int n = 0; n < highScoreValues.length; n++) {
          highScoreValues[n] = recordDataIn.readInt();
        }
        for (int n = 0; n < scoreNames.length; n++) {
          scoreNames[n] = recordDataIn.readUTF();
        }
        recordBytesIn = null;
        recordDataIn = null;
        return true;
      } catch (Exception e) {}
      return true;
    }
    initScores(mode);
    return false;
  }



  private static boolean saveHighScores() {
    if (scoreTableMode < 0) {
      return false;
    }
    boolean saved = false;
    try {
      recordBytesOut = new ByteArrayOutputStream();
      recordDataOut = new DataOutputStream(recordBytesOut);
      for (int n = 0; n < highScoreValues.length; n++) {
        recordDataOut.writeInt(highScoreValues[n]);
      }
      for (int n = 0; n < scoreNames.length; n++) {
        recordDataOut.writeUTF(scoreNames[n]);
      }
      byte[] bytes = recordBytesOut.toByteArray();
      recordBytesOut = null;
      recordDataOut = null;
      return saveRecord(new StringBuffer("420").append(scoreTableMode).toString(), bytes);
    } catch (Exception e) {}
    return saved;
  }



  // highScoreValues: [0..9] scores, [10..19] ranks, [20..29] and [40..49] zeroed, [30..39] timestamps in seconds
  private static void initScores(int mode){
    if (highScoreValues == null) {
      highScoreValues = new int[50];
      scoreNames = new String[20];
    }
    scoreTableMode = mode;
    for (int index = 0; index < 10; index++) {
      highScoreValues[index + 10] = index + 1;
      int score;
      switch (mode) {
        case 0:
          score = 10000 - index * 1000;
          break;
        case 1:
          score = 20000 - index * 2000;
          break;
        case 2:
        case 3:
          score = 40000 - index * 4000;
          break;
        default:
          score = 0;
          break;
      }
      highScoreValues[index] = score;
      highScoreValues[index + 20] = 0;
      scoreNames[index] = "---";
      highScoreValues[index + 40] = 0;
      highScoreValues[index + 30] = (int) (System.currentTimeMillis() / 1000L);
      scoreNames[index + 10] = "";
    }
    saveHighScores();
  }



  private static String encodeScores(int mode){
    if( scoreTableMode != mode)
      loadHighScores(mode);
    StringBuffer text = new StringBuffer();
    for (int j = 0; j < 10; j++)
    {
      text.append('\024');
      text.append(highScoreValues[j + 10]);
      text.append(' ');
      text.append(scoreNames[j]);
      text.append('\025');
      text.append(highScoreValues[j]);
    }

    return text.toString();
  }



  // true while a timed scroll animation is still running
  private static boolean isScrollAnimating(){

    int animating = 0;
    if((textScrollStartTime + textScrollDuration) > currentTime){
      animating =1;
    }
    return animating!=0;
  }



  private static void startScroll(int duration, int step){

    scrollStart = scrollPos;
    textScrollStartTime = currentTime;
    scrollDistance = step;
    textScrollDuration = duration;
    scrollVelocity = 0;
  }



  private static void addScrollVelocity(int delta)
  {
    scrollVelocity += delta;
    scrollDistance = 0;
  }



  private static void clampScrollRange(){
    if(scrollPos < 0){
      scrollPos = 0;
    } else if(scrollLineCount > 0 && scrollPos > lineOffsets[scrollLineCount - 1] << 10){
      scrollPos = lineOffsets[scrollLineCount - 1] << 10;
    }
  }



  private static void updateTextScroll(){
    if(pendingText == null){
      return;
    }
    if((textScrollStartTime + textScrollDuration) > currentTime && textScrollDuration != 0){
      // ease in and out over the scroll duration
      int fromMiddle = (currentTime - textScrollStartTime) - (textScrollDuration >> 1);
      int distance = fromMiddle < 0 ? -fromMiddle : fromMiddle;
      int eased = (textScrollDuration >> 1) - distance;
      eased = (eased * eased) / (textScrollDuration >> 1);
      eased = (textScrollDuration >> 1) - eased;
      if(fromMiddle < 0){
        eased = -eased;
      }
      eased += textScrollDuration >> 1;
      scrollPos = scrollStart + ((eased * scrollDistance) / textScrollDuration);
      return;
    }
    if(scrollVelocity != 0){
      //simulate changing speed.
      scrollTimeAccumulator += frameDelta;
      while(scrollTimeAccumulator > 10){
        scrollPos += scrollVelocity;
        scrollStart = scrollPos;
        scrollVelocity = (scrollVelocity * 920) >> 10;
        if(scrollVelocity > -10 && scrollVelocity < 10){
          scrollVelocity = 0;
        }
        clampScrollRange();
        scrollTimeAccumulator -= 10;
      }
    }else
    {
      scrollPos = scrollStart + scrollDistance;
    }
    clampScrollRange();
    for(int j = 0; j < scrollLineCount; j++){
      if(lineOffsets[j] <= scrollPos >> 10 && lineOffsets[j + 1] > scrollPos >> 10){
        topLine = j;
        return;
      }
    }

  }



  private static void setActiveMode(int mode, boolean remember){
    if(remember){
      savedMode = mode;
    }
    activeMode = mode;
  }



  // Control codes in the text: \u0013n: font, \u001bn: color, \u0019n: inline image, \u001cn: floating image
  // (each number ends with ':'), \u0014/\u0015/\u0016: left/right/centered, \u0018: box start/end, \u001a: indent
  private static void layoutText(int tag, int font, String text, int width, int height, boolean saveFlag, boolean centered){
    topLine = 0;
    lineCount = 0;
    scrollPos = 0;
    startScroll(0, 0);
    int lastRedrawTime = (int) System.currentTimeMillis();
    layoutReady = false;
    if(saveFlag){
      savedLayoutTag = tag;
      savedFont = font;
      messageWidth = width;
      messageHeight = height;
      messageText = text;
      messageCentered = centered;
    }
    layoutTag = tag;
    pendingText = null;
    pendingText = text;
    visibleHeight = height;
    textRunCount = 0;
    scrollLineCount = 0;
    maxLineWidth = 0;
    int runIndex = 0;
    int pos = 0;
    int itemX = 0;
    int lineY = 0;
    int lineH = getFontHeight(font);
    int spaceWidth = textWidth(font, " ");
    int curLineHeight = 0;
    int align = centered ? 2 : 0;
    lineOffsets[0] = 0;
    int lineIndex = 1;
    int penX = 0;
    int rightEdge = width;
    int imageIndex = 0;
    int floatLeft = 0;
    int floatRight = width;
    int floatBottom = -1;
    int imageVAlignIndex = 0;
    int imageHAlignIndex = 0;
    int indent = 0;
    int tabStep;
    if((tabStep = width / 8) == 0){
      tabStep = 1;
    }
    int wordWidth = 0;
    int runVAlignIndex = 0;
    int alignChanged = 0;
    int runHAlignIndex = 0;
    int segmentStartX = 0;
    int segmentEndX = 0;
    int nextAlign = align;
    int length = text.length();
    highlightBoxCount = 0;
    int boxOpen = 0;
    short boxStartLine = 0;
    short boxStartY = 0;
    while(pos < length){
      if((!inGame || (!playing && inGame)) && (int) (System.currentTimeMillis() - lastRedrawTime) > 250){
        requestFullRedraw();
        lastRedrawTime = (int) System.currentTimeMillis();
      }
      char c = text.charAt(pos);
      pos++;
      int lineBreak = 0;
      int paragraphBreak = 0;
      switch(c){
        case '\t':
          if(align == 1){
            rightEdge = width + (rightEdge - width - tabStep) / tabStep * tabStep;
            break;
          }
          penX = (penX + tabStep) / tabStep * tabStep;
          break;
        case '\n':
          indent = 0;
          if(lineY < floatBottom - curLineHeight){
            lineY = floatBottom - curLineHeight;
          }
          floatBottom = -1;
          lineBreak = 1;
          paragraphBreak = 1;
          break;
        case '\u0013':
        case '\u0019':
        case '\u001b':
        case '\u001c':
        {
          int tokenStart = pos - 1;
          int number = 0;
          for(; text.charAt(pos) != ':'; pos++){
            number = number * 10 + (text.charAt(pos) - 48);
          }
          pos++;
          if(c != '\u0019' && c != '\u001c'){
            if(c == '\u001b'){
              textRuns[runIndex++] = (short) -(number + 1 + 16383);
              break;
            }
            textRuns[runIndex++] = (short) -(number + 1);
            font = markupFont(number);
            spaceWidth = textWidth(font, " ");
            lineH = getFontHeight(font);
            if(penX == segmentStartX){
              curLineHeight = lineH;
            }
            break;
          }
          int imageSize = inlineImageSize(number);
          int imageWidth = imageSize >> 16 & 0xffff;
          int imageHeight = imageSize & 0xffff;
          if(c == '\u0019'){
            itemX = penX;
            if((penX += imageWidth) > rightEdge && width - indent >= imageWidth){
              pos = tokenStart;
              lineBreak = 1;
              break;
            }
            inlineImages[imageIndex++] = (short) number;
            inlineImages[imageIndex++] = (short) itemX;
            inlineImages[imageIndex++] = (short) lineY;
            inlineImages[imageIndex++] = (short) imageHeight;
            if(curLineHeight < imageHeight){
              curLineHeight = imageHeight;
            }
            segmentEndX = penX;
            if(pos == length){
              lineBreak = 1;
            }
            break;
          }
          if(penX == 0){
            switch(align){
              case 0:
                itemX = 0;
                floatLeft = imageWidth;
                penX = imageWidth;
                break;
              case 1:
              {
                int rightX = width - imageWidth;
                itemX = rightX;
                floatRight = rightX;
                rightEdge = rightX;
                break;
              }
              case 2:
                itemX = (width - imageWidth) / 2;
                curLineHeight = imageHeight;
                lineBreak = 1;
                paragraphBreak = 1;
                for(int offset = lineH; offset < imageHeight; offset += lineH){
                  lineOffsets[lineIndex] = (short) (lineY + offset);
                  lineIndex++;
                }
                break;
              default:
                break;
            }
            segmentStartX = penX;
            floatBottom = lineY + imageHeight + 2;
            inlineImages[imageIndex++] = (short) number;
            inlineImages[imageIndex++] = (short) itemX;
            inlineImages[imageIndex++] = (short) lineY;
            inlineImages[imageIndex++] = (short) imageHeight;
            imageVAlignIndex = imageIndex;
            imageHAlignIndex = imageIndex;
            break;
          }
          indent = 0;
          lineBreak = 1;
          paragraphBreak = 1;
          pos = tokenStart;
          break;
        }
        case '\u0014':
        case '\u0015':
        case '\u0016':
          alignChanged = 1;
          nextAlign = c - 20;
          if(centered && align == 1 && nextAlign == 0 && penX > segmentStartX){
            lineBreak = 1;
          }
          if(align == 2 && nextAlign != 2 && penX > segmentStartX){
            lineBreak = 1;
          }
          break;
        case '\u0018':
          if(boxOpen != 0){
            highlightBoxes[highlightBoxCount++] = boxStartLine;
            highlightBoxes[highlightBoxCount++] = boxStartY;
            highlightBoxes[highlightBoxCount++] = (short) (lineY - boxStartY + curLineHeight + 2);
            boxOpen = 0;
            break;
          }
          boxStartLine = (short) (lineIndex - 1);
          boxStartY = (short) lineY;
          boxOpen = 1;
          break;
        case '\u001a':
          indent = penX;
          break;
        case ' ':
          if(penX > segmentStartX){
            penX += spaceWidth;
          }
          for(; pos < length && text.charAt(pos) == ' '; pos++){}
          break;
        default:
        {
          pos--;
          int wordStart = pos;
          int lastFit = -1;
          int available = rightEdge - penX;
          int breakAfter = 0;
          int fullWidth = floatRight - floatLeft - indent;
          for(; pos <= length; pos++){
            int ch = pos == length ? -1 : text.charAt(pos);
            if(ch == 32 || ch == 10 || ch == 9 || ch >= 19 && ch <= 28 || ch == -1){
              int measured;
              if((measured = textWidth(font, text.substring(wordStart, pos))) > available){
                if(lastFit >= 0){
                  pos = lastFit;
                  if(ch == 32 && measured - wordWidth < fullWidth){
                    breakAfter = 1;
                  }
                  break;
                }
                if(available < fullWidth && measured < fullWidth){
                  pos = wordStart;
                  lineBreak = 1;
                  break;
                }
                // the word is wider than a line: cut it where it stops fitting
                pos = wordStart + 1;
                int fitWidth;
                int prevWidth = fitWidth = textWidth(font, text.substring(wordStart, pos));
                for(; fitWidth < available; fitWidth = textWidth(font, text.substring(wordStart, pos))){
                  pos++;
                  prevWidth = fitWidth;
                }
                wordWidth = prevWidth;
                if(wordStart == --pos){
                  if(fitWidth < fullWidth){
                    lineBreak = 1;
                    break;
                  }
                  pos++;
                  wordWidth = textWidth(font, text.substring(wordStart, pos));
                }
                break;
              }
              lastFit = pos;
              wordWidth = measured;
              if(ch != 32){
                for(; text.charAt(pos - 1) == ' '; pos--){}
                int trimmedWidth = 0;
                if(pos > wordStart){
                  trimmedWidth = textWidth(font, text.substring(wordStart, pos));
                }
                wordWidth = trimmedWidth;
                break;
              }
            }
          }
          if(lineBreak == 0){
            itemX = penX;
            segmentEndX = penX += wordWidth;
            textRuns[runIndex++] = (short) wordStart;
            textRuns[runIndex++] = (short) (pos - wordStart);
            textRuns[runIndex++] = (short) itemX;
            textRuns[runIndex++] = (short) lineY;
            textRuns[runIndex++] = (short) wordWidth;
            textRuns[runIndex++] = (short) lineH;
            if(breakAfter != 0){
              lineBreak = 1;
            }
            if(curLineHeight < lineH){
              curLineHeight = lineH;
            }
          }
          break;
        }
      }
      if(pos == length){
        lineBreak = 1;
      }
      if(alignChanged != 0 || lineBreak != 0){
        if(maxLineWidth < penX){
          maxLineWidth = penX;
        }
        if(align != 0){
          // move the finished segment to the right or to the center
          int shift = rightEdge - segmentEndX;
          if(align == 2){
            shift = (shift + 1) / 2;
          }
          while(runHAlignIndex < runIndex){
            if(textRuns[runHAlignIndex] >= 0){
              textRuns[runHAlignIndex + 2] += shift;
              runHAlignIndex += 6;
              continue;
            }
            runHAlignIndex++;
          }
          for(; imageHAlignIndex < imageIndex; imageHAlignIndex += 4){
            inlineImages[imageHAlignIndex + 1] += shift;
          }
          if(align == 1){
            maxLineWidth = rightEdge;
            penX = segmentStartX;
            rightEdge = segmentStartX + shift;
          } else if(nextAlign == 1){
            penX = segmentEndX;
          } else{
            penX = segmentStartX;
            rightEdge -= segmentEndX;
          }
        } else{
          runHAlignIndex = runIndex;
          imageHAlignIndex = imageIndex;
        }
        segmentStartX = penX;
        alignChanged = 0;
        align = nextAlign;
      }
      if(lineBreak != 0){
        // center every item of the finished line vertically
        while(runVAlignIndex < runIndex){
          if(textRuns[runVAlignIndex] >= 0){
            textRuns[runVAlignIndex + 3] += (curLineHeight - textRuns[runVAlignIndex + 5]) / 2;
            runVAlignIndex += 6;
            continue;
          }
          runVAlignIndex++;
        }
        for(; imageVAlignIndex < imageIndex; imageVAlignIndex += 4){
          inlineImages[imageVAlignIndex + 2] += (curLineHeight - inlineImages[imageVAlignIndex + 3]) / 2;
        }
        lineY += curLineHeight;
        curLineHeight = lineH;
        if(lineY > floatBottom){
          penX = indent;
          rightEdge = width;
          floatLeft = 0;
          floatRight = width;
        } else{
          penX = indent > floatLeft ? indent : floatLeft;
          rightEdge = floatRight;
        }
        segmentStartX = penX;
        segmentEndX = penX;
        lineOffsets[lineIndex] = (short) lineY;
        lineIndex++;
      }
    }
    while(lineY <= floatBottom){
      lineY += lineH;
      lineOffsets[lineIndex] = (short) lineY;
      lineIndex++;
    }
    textHeight = lineY;
    textRunCount = runIndex;
    inlineImageCount = imageIndex;
    lineCount = lineIndex;
    while(lineIndex > 1){
      lineIndex--;
      if(lineOffsets[lineCount - 1] - lineOffsets[lineIndex - 1] > height){
        lineIndex++;
        break;
      }
    }
    scrollLineCount = lineIndex;
    layoutReady = true;
    showLoadingText = false;
  }



  private static void paintText(int font, int x, int y, int scrollOffset) {
    if(!layoutReady){
      return;
    }
    int currColor = graphics.getColor();
    int baseFont = font;
    int run = 0;
    int oldClipX = clipX;
    int oldClipY = clipY;
    int oldClipWidth = clipWidth;
    int oldClipHeight = clipHeight;
    int oldClipRight = oldClipX + oldClipWidth;
    int oldClipBottom = oldClipY + oldClipHeight;
    int top = y - 1;
    int right = 0 + screenWidth;
    int bottom = top + windowHeight - (contentY - windowY << 1) + 2;
    int left = oldClipX < 0 ? 0 : oldClipX;
    int clippedTop = top > oldClipY ? top : oldClipY;
    setClip(left, clippedTop, (right < oldClipRight ? right : oldClipRight) - left, (bottom < oldClipBottom ? bottom : oldClipBottom) - clippedTop);
    while(run < textRunCount){
      if(textRuns[run] >= 0){
        int runY;
        if((runY = textRuns[run + 3] - scrollOffset) > -textRuns[run + 5] && runY <= visibleHeight){
          int drawY = runY + y;
          int drawX = x + textRuns[run + 2];
          short start = textRuns[run];
          drawText(font, pendingText.substring(start, start + textRuns[run + 1]), drawX, drawY, 20);
        } else if(runY >= 0){
          break;
        }
        run += 6;
        continue;
      }
      int code;
      if((code = -textRuns[run] - 1) < 16383){
        font = code == 0 ? baseFont : markupFont(code);
      } else{
        code -= 16383;
        int newColor;
        if(code == 0){
          newColor = currColor;
        } else{
          newColor = code == 6 ? 0xaaaa00 : code == 8 ? 0xaaaa00 : selectedAnswer != code - 1 && code != 20 ? 0xffffff : 0xff0000;
        }
        graphics.setColor(newColor);
      }
      run++;
    }
    for(int i = 0; i < inlineImageCount; i += 4){
      int imageY;
      if((imageY = inlineImages[i + 2] - scrollOffset) >= -inlineImages[i + 3] && imageY < visibleHeight){
        int imageX = x + inlineImages[i + 1];
        short imageId = inlineImages[i];
        int drawY = imageY + y;
        if(imageId >= 1 && imageId <= 4){
          if(selectedAnswer == imageId - 1){
            drawSprite(4, imageX, drawY, 20, 0);
          }
        } else if(imageId >= 3000 && imageId < 9000){
          drawY += 34;
          drawSprite(105, imageX, drawY, 3, 0);
          int frame;
          switch(imageId - 3000){
            case 0:
              frame = 94;
            break;
            case 1:
              frame = 95;
            break;
            case 2:
              frame = 96;
            break;
            case 3:
              frame = 97;
            break;
            case 4:
              frame = 98;
            break;
            case 5:
              frame = 99;
            break;
            case 6:
              frame = 100;
            break;
            case 7:
              frame = 101;
            break;
            case 8:
              frame = 102;
            break;
            case 9:
              frame = 103;
            break;
            case 10:
              frame = 104;
            break;
            default:
              frame = 94;
            break;
          }
          drawSprite(frame, imageX, drawY, 3, 0);
        } else if(imageId >= 9000){
          // list entry: icon, tiled bar, value on the right and name on the left
          int barX = 0;
          int entry = imageId - 9000;
          int slot = rankOrder[entry];
          drawY += 18;
          drawSprite((entry >= rankCursor ? 35 : 49) + slots[slot].avatar, 0, drawY - 18, 20, 0);
          barX += 57;
          int barEnd = screenWidth - 18 - 6;
          clipTo(57, drawY, barEnd - 57, 30);
          for(; barX < barEnd; barX += 21){
            drawSprite(108, barX, drawY, 20, 0);
          }
          restoreClip();
          drawSprite(107, barEnd, drawY, 20, 0);
          int textY = drawY + (30 - getFontHeight(0)) / 2;
          int valueWidth = textWidth(32769, slots[entry].scoreText);
          int fontShift = 0;
          if(entry > rankCursor){
            fontShift = 1;
          }
          drawText(fontShift + 32769, new StringBuffer().append(slots[entry].scoreText).toString(), barEnd - valueWidth, textY, 20);
          clipTo(0, 0, barEnd - valueWidth, screenHeight);
          if(gameMode == 3){
            drawText(32769, slots[slot].name, 57, textY, 20);
          } else{
            drawText(32769, new StringBuffer().append(entry + 1).append(". ").append(slots[slot].name).toString(), 57, textY, 20);
          }
          restoreClip();
        }
      } else if(imageY >= 0){
        break;
      }
    }

    setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    graphics.setColor(currColor);
  }



  private static void openTextWindow(int font, String text, int x, int y, int width, int height, int padX, int padY, int alignFlags, boolean saveFlag) {
    int innerHeight = height - (padY << 1);
    int innerWidth = width - (padX << 1);

    layoutText(-1, font, text, innerWidth - 2, innerHeight, saveFlag, true);

    if((linesPerPage = innerHeight / getFontHeight(font)) < 1){
      linesPerPage = 1;
    }
    pageCount = 1;
    for(int line = 1; line < lineCount; line++){
      if(lineOffsets[line] - lineOffsets[topLine] >= visibleHeight){
        topLine = line - 1;
        pageCount++;
      }
    }
    maxScrollLine = scrollLineCount - 1;
    windowX = x + padX;
    windowY = y + padY;
    windowWidth = width - (padX << 1);
    windowHeight = height - (padY << 1);
    contentX = windowX;
    contentY = windowY;
    int totalHeight;
    if((totalHeight = textHeight) < windowHeight){
      contentY += windowHeight - totalHeight >> 1;
    }
    if(alignFlags != 0){
      if(pageCount == 1){
        int spare = height - (padY << 1) - totalHeight;
        if((alignFlags & 4) != 0 && (alignFlags & 8) != 0){
          windowY += spare >> 1;
          windowHeight -= spare;
        } else if((alignFlags & 4) != 0){
          windowY = contentY = windowY + windowHeight - totalHeight;
          windowHeight = totalHeight;
        } else if((alignFlags & 8) != 0){
          contentY = windowY;
          windowHeight = totalHeight;
        }
      }
      int spare = width - (padX << 1) - maxLineWidth;
      if((alignFlags & 1) != 0 && (alignFlags & 2) != 0){
        windowX += spare >> 1;
        windowWidth -= spare;
      } else if((alignFlags & 1) != 0){
        windowX += spare >> 1;
        windowWidth -= spare >> 1;
      } else if((alignFlags & 2) != 0){
        windowWidth -= spare >> 1;
      }
    }
    windowX -= padX;
    windowY -= padY;
    windowWidth += (padX << 1);
    windowHeight += (padY << 1);
    windowFont = font;
    topLine = 0;
  }



  private static boolean scrollTextLine(int direction){

    int lineUp = 4;
    int lineDown = 2;
    if(direction == lineUp && ((scrollPos & ((1 << 10) - 1)) != 0) && !isScrollAnimating()){
      startScroll(250, -(scrollPos - (lineOffsets[topLine] << 10)));
      return true;
    }
    if(direction == lineDown && ++topLine > maxScrollLine){
      topLine = maxScrollLine;
      return false;
    }
    if(direction == lineUp && --topLine < 0){
      topLine = 0;
      return false;
    }
    startScroll(250, (lineOffsets[topLine] << 10) - scrollPos);
    return true;
  }



    // Runs a modal text dialog until it is closed and returns the entered text
    private static String runDialog(String prompt, String initialText, int inputMode, int inputLimit) {
        keyChars = loadData(0, 0, 51, null);
        keyCharOffsets = loadData(0, 51, 11, null);
        inputMaxLength = 8;
        if (initialText == null) {
            inputText = "";
        } else {
            inputText = initialText;
        }
        charCycleIndex = 0;
        inputActive = true;
        inputConfirmed = false;
        lastDigitKey = -1;
        lastDigitTime = currentTime;
        boolean wasInGame = inGame;
        inGame = false;
        clearKeys();
        needsRepaint = true;
        dirty = true;
        while (!inputConfirmed && gameThread != null) {
            while (paused) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                if (gameThread == null) {
                    break;
                }
            }
            updateTimer();
            processKeys();
            if (gameThread == null) {
                break;
            }
            do {
                instance.repaintNow();
                repaintPending = false;
                try {
                    Thread.yield();
                } catch (Exception e) {
                }
            } while (!paintDone || repaintPending);
            needsRepaint = false;
        }
        keyChars = null;
        keyCharOffsets = null;
        inputActive = false;
        inGame = wasInGame;
        return inputText;
    }



    // Position of a character within its character group, 0 if absent
    private static int indexOfChar(int group, char c) {
        for (int i = 0; i < byteTable[3 + (group + 1 - 3)] - byteTable[3 + (group - 3)]; i++) {
            if (byteTable[4 + (byteTable[3 + (group - 3)] + i)] == c) {
                return i;
            }
        }
        return 0;
    }



    // Generate random number
    private static int nextRandom() {
        if (random == null) {
            random = new Random();
        }
        return random.nextInt() & 0x7fffffff;
    }



    // Method to shuffle an array
    private static void shuffle(int[] values) {
        int length = values.length;
        for (int i = 0; i < length; i++) {
            int j = i + nextRandom() % (length - i);
            int tmp = values[i];
            values[i] = values[j];
            values[j] = tmp;
        }
    }



    // Font for a text markup code; the selected answer's code and code 20 are highlighted
    private static int markupFont(int code) {
        if (code == 6) {
            return 32770;
        }
        if (code == 7) {
            return 32772;
        }
        if (code == 8) {
            return 32769;
        }
        if (code == 9) {
            return 32773;
        }
        if ((selectedAnswer == code - 1) || (code == 20)) {
            return 32770;
        }
        return 32769;
    }



    // Sets the text colour of a font alias and returns the plain font with its case flags
    private static int resolveFont(int font, boolean apply) {
        boolean upperCase = (font & 0x2000) != 0;
        boolean lowerCase = (font & 0x4000) != 0;
        font &= ~0xe000;

        switch (font) {
            case 1:
                if (apply)
                    graphics.setColor(0xEAEFF0);
                break;
            case 2:
                if (apply)
                    graphics.setColor(0xFFC600);
                break;
            case 3:
                if (apply)
                    graphics.setColor(0xB6CBD9);
                break;
            case 4:
                if (apply)
                    graphics.setColor(0xEAEFF0);
                break;
            case 5:
                if (apply)
                    graphics.setColor(0xFFC600);
                break;
        }

        font = 0;
        if (upperCase) {
            font |= 0x2000;
        }
        if (lowerCase) {
            font |= 0x4000;
        }
        return font;
    }



    private static void startTurn() {
        screenStartTime = currentTime;
        roundTitle = replaceArg(strings[112], "" + (roundIndex + 1), 1);
        for (int i = 0; i < slotCount; i++)
            slots[i].scoreText = "" + slots[i].score;
        if (currentPlayer == 0 && roundIndex % 5 == 0) {
            rotateBackground();
        }
        computeLayout();
    }



    private static void computeLayout() {
        namesBelowAvatars = false;
        hideAvatars = false;
        clipNamesToHalf = false;
        if (slotCount <= 1) {
            return;
        }
        int maxNameWidth = 0;
        for (int i = 0; i < slotCount; i++) {
            maxNameWidth = maxNameWidth >= textWidth(32769, slots[i].name) ? maxNameWidth : textWidth(32769, slots[i].name);
        }
        if (116 + maxNameWidth * 2 > (isLandscape() ? screenWidth - 32 - 3 : screenWidth)) {
            namesBelowAvatars = true;
            if (126 + (getFontHeight(0) << 2) + 59 > (isLandscape() ? screenHeight : screenHeight - 30)) {
                hideAvatars = true;
            }
            if (maxNameWidth > (isLandscape() ? screenWidth - 32 - 3 : screenWidth) >> 1) {
                clipNamesToHalf = true;
            }
        }
    }



    private static void drawPlayerCorner(int player, int x, int y, int anchor) {
        SaveSlot slot = slots[player];
        if ((namesBelowAvatars) && ((anchor == 36) || (anchor == 40))) {
            y -= 2 * getFontHeight(0);
        }
        if (!hideAvatars) {
            int blinkLeft = screenStartTime + 1500 - currentTime;
            // the current player's avatar blinks for a while after its turn starts
            if ((((blinkLeft < 0) || (((blinkLeft / 300) & 1) == 1) || (player != currentPlayer)) || (gameMode == 3))) {
                drawIconButton(slot.avatar, x, y, (player == currentPlayer));
            }
        } else {
            if ((anchor == 24) || (anchor == 20)) {
                y -= 63;
            }
            switch (anchor) {
                case 20:
                    y += 6;
                    break;
                case 24:
                    y += 6;
                    break;
            }
        }
        int nameFont = 32769;
        if (currentPlayer == player) nameFont++;
        if (clipNamesToHalf) {
            if ((anchor == 24) || (anchor == 40)) {
                setClip(0, 0, (isLandscape() ? screenWidth - 32 - 3 : screenWidth) >> 1, screenHeight);
            } else {
                setClip((isLandscape() ? screenWidth - 32 - 3 : screenWidth) >> 1, 0, (isLandscape() ? screenWidth - 32 - 3 : screenWidth) >> 1, screenHeight);
            }
        }
        if (namesBelowAvatars) {
            switch (anchor) {
                case 20:
                    x -= 6;
                    anchor = 24;
                    break;
                case 24:
                    x += 6;
                    anchor = 20;
                    break;
                case 36:
                    x -= 6;
                    anchor = 24;
                    break;
                case 40:
                    x += 6;
                    anchor = 20;
                    break;
            }
            if ((anchor == 24) || (anchor == 40)) {
                x += 58;
                if (clipNamesToHalf) {
                    if (((textWidth(32769, slot.name) + 6) > (isLandscape() ? screenWidth - 32 - 3 : screenWidth) >> 1)) {
                        x = (isLandscape() ? screenWidth - 32 - 3 : screenWidth) >> 1;
                        if (anchor == 24) anchor = 20;
                        if (anchor == 40) anchor = 36;
                    }
                }
            }
            y += 63;
        } else {
            int nameShift = (63 - 2 * getFontHeight(0)) / 2;
            if ((anchor == 24) || (anchor == 20)) {
                y += nameShift;
            } else {
                y -= nameShift;
            }
            switch (anchor) {
                case 20:
                    x -= 3;
                    anchor = 24;
                    break;
                case 24:
                    x += 61;
                    anchor = 20;
                    break;
                case 36:
                    x -= 3;
                    anchor = 40;
                    y += 63 - getFontHeight(0);
                    break;
                case 40:
                    x += 61;
                    anchor = 36;
                    y += 63 - getFontHeight(0);
                    break;
            }
        }
        drawText(nameFont, slot.name, x, y, anchor);
        y += getFontHeight(0);
        drawText(nameFont, slot.scoreText, x, y, anchor);
        setClip(0, 0, screenWidth, screenHeight);
    }



    private static void startQuestion() {
        boolean showPicture = false;
        int hasPicture = 0;
        if (currentCard >= 438) {
            hasPicture = 1;
        }

        if ((hasPicture == 1) && (!pictureShowing)) {
            showPicture = true;
        }

        pictureShowing = showPicture;

        if (showPicture) {
            showPictureNotice();
        } else {
            showQuestionText();
        }

        screenStartTime = playTime;
    }



    private static void showPictureNotice() {
        int x = (screenWidth - (screenWidth - 44)) / 2;
        int y = (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + 6;

        openTextWindow(32769, strings[110], x, y, screenWidth - 44, (screenHeight - 63 - 31 - 22 - getFontHeight(32773) - 2 - 12), 15, 0, 0, true);
        setActiveMode(-1, true);
    }



    private static void showQuestionText() {
        int x = (screenWidth - (screenWidth - 44)) / 2;
        int y = (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + 6;

        openTextWindow(32769, questionText, x, y, screenWidth - 44, (screenHeight - 63 - 31 - 22 - getFontHeight(32773) - 2 - 12), 15, 0, 0, true);
        setActiveMode(-1, true);
    }



    private static void updateQuestion() {
        if (pictureShowing) {
            if ((playTime - screenStartTime) >= 8000) {
                pictureShowing = false;
                showQuestionText();
                playSound(14, 128, 1);
            }
            return;
        }

        tickTimer();

        if (isTimeUp()) {
            nextScreen = 7;
        }
    }



    private static void drawCurrentPlayer() {
        SaveSlot slot = slots[currentPlayer];
        int offset = 0;
        if ((screenWidth >> 1) - textWidth(32772, slot.name) < 0)
            offset = (screenWidth >> 1) - textWidth(32772, slot.name);
        if ((getFontHeight(0) << 1) < 52) {
            drawSprite(113, (screenWidth >> 1) - 9 + offset, getFontHeight(0) << 1, 20, 4);
        }
        drawIconButton(slot.avatar, (screenWidth >> 1) - 58 + offset, 0, true);
        drawText(32772, slot.name, (screenWidth >> 1) + offset, 3, 20);
        drawText(32773, slot.scoreText, (screenWidth >> 1) + offset, getFontHeight(0), 20);
        if (gameMode == 3) {
            int lives = slot.lives;
            int curX = (screenWidth >> 1) + offset;
            int y = (getFontHeight(0) << 1) + 3;
            while (--lives >= 0) {
                drawSprite(0, curX, y, 20, 0);
                curX += 27;
            }

            // frames of the animation for a life just lost
            int lostLifeFrame = (currentTime - lifeLostTime) / 200;

            if (lostLifeFrame < 0) {
                drawSprite(0, curX, y, 20, 0);
                return;
            }

            if (lostLifeFrame < 5) {
                drawSprite(lostLifeFrame + 121, curX, y, 20, 0);
            }
        }
    }



    private static void drawHud() {
        drawTimeBar(turnTimeLeft, computeSpeedPoints());
    }



    private static void drawTimeBar(int timeLeft, int points) {
        // Frame of the time bar
        int barWidth = screenWidth - 90;
        int barX = (screenWidth >> 1) - barWidth / 2;
        int barY = screenHeight - 22 - 11;
        drawSprite(120, barX, barY, 20, 0);
        barX += 4;
        barWidth -= 8;
        setClip(barX, 0, barWidth, screenHeight);
        for (int i = 0; i < barWidth; i += 21) {
            drawSprite(119, barX + i, barY, 20, 0);
        }
        setClip(0, 0, screenWidth, screenHeight);
        drawSprite(120, barX + barWidth, barY, 20, 4);
        barX += 2;
        barWidth -= 4;
        barY += 3;
        if (timeLeft > 0) {
            timeLeft = timeLeft * barWidth / 25000;
            drawSprite(118, barX, barY, 24, 4);
            setClip(barX, 0, timeLeft, screenHeight);
            for (int i = 0; i < timeLeft; i += 4) {
                drawSprite(117, barX + i, barY, 20, 0);
            }
            setClip(0, 0, screenWidth, screenHeight);
            drawSprite(118, barX + timeLeft, barY, 20, 0);
        }
        if (points > 0) {
            drawText(32773, "" + points, screenWidth / 2, barY, 33);
        }
    }



    // Tiled background with corner and edge pieces
    private static void drawPanel(int x, int y, int w, int h) {
        saveClip();
        setClip(x, y, w, h);
        for (int tileY = 0; tileY < h; tileY += 32) {
            for (int tileX = 0; tileX < w; tileX += 32) {
                drawSprite(66, x + tileX, y + tileY, 20, 0);
            }
        }
        restoreClip();
        x += 3;
        w -= 6;
        y += 3;
        h -= 6;
        drawSprite(67, x, y, 40, 0);
        drawSprite(67, x + w, y, 36, 4);
        drawSprite(67, x, y + h, 24, 5);
        drawSprite(67, x + w, y + h, 20, 2);
        saveClip();
        setClip(x, y - 6, w, h + 12);
        for (int edgeX = x; edgeX < x + w; edgeX += 31) {
            drawSprite(68, edgeX, y, 36, 0);
            drawSprite(68, edgeX, y + h, 20, 2);
        }
        setClip(x - 31, y, w + 62, h);
        for (int edgeY = y; edgeY < y + h; edgeY += 31) {
            drawSprite(68, x, edgeY, 24, 1);
            drawSprite(68, x + w, edgeY, 20, 3);
        }
        restoreClip();
    }



    private static void startAnswerScreen() {
        openAnswerList();
        selectedAnswer = 0;
        answerLinesHidden = 0;
        reopenAnswers = false;
        updateAnswerOverflow();
    }



    private static void openAnswerList() {
        StringBuffer text;
        (text = new StringBuffer()).append('\024');
        for (int i = 1; i <= 4; i++) {
            text.append('\030');
            text.append('\031');
            text.append(i);
            text.append(':');
            text.append('\023');
            text.append(i);
            text.append(':');
            text.append(i);
            text.append('.');
            text.append(' ');
            text.append('\032');
            text.append(answerTexts[i - 1]);
            text.append('\030');
            text.append('\n');
        }

        answerWindowHeight = (screenHeight - 63 - 31 - 22 - getFontHeight(32773) - 2 - 12);
        openTextWindow(32769, text.toString(), (screenWidth - (screenWidth - 44)) / 2 - 12, (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + 6, screenWidth - 44 + 24, answerWindowHeight, 15, 0, 0, true);
        setActiveMode(2, true);
    }



    private static void updateAnswerScreen() {
        if (reopenAnswers) {
            openAnswerList();
            scrollToSelectedAnswer();
            reopenAnswers = false;
            return;
        }

        tickTimer();

        if (isTimeUp()) {
            endTurn(-1);
        }
    }



    private static void handleAnswerKey(int keys) {
        if (keyMatches(keys, 131076) || keyMatches(keys, 131078)) {
            nextScreen = 6;
            playSound(16, 128, 1);
            pictureShowing = true;
        } else {
            if (keyMatches(keys, 131072)) {
                if (--selectedAnswer < 0) {
                    selectedAnswer = 0;
                } else {
                    playSound(15, 128, 1);
                }
            }

            if (keyMatches(keys, 131074)) {
                if (answerLinesHidden > 0) {
                    int lines;
                    if ((answerWindowHeight / getFontHeight(0)) <= answerLinesHidden) {
                        lines = answerWindowHeight / getFontHeight(0);
                    } else {
                        lines = answerLinesHidden;
                    }
                    for (int i = 0; i < lines; i++) {
                        scrollTextLine(2);
                    }
                    answerLinesHidden -= lines;
                    return;
                } else if (++selectedAnswer >= 4) {
                    selectedAnswer = 3;
                    return;
                } else {
                    playSound(15, 128, 1);
                }
            }

            scrollToSelectedAnswer();

            if (keyMatches(keys, 262152)) {
                endTurn(selectedAnswer);
            }
        }
    }



    private static void updateAnswerOverflow() {
        if (highlightBoxes[(selectedAnswer * 3) + 2] > answerWindowHeight) {
            answerLinesHidden = (highlightBoxes[(selectedAnswer * 3) + 2] - answerWindowHeight) / getFontHeight(0) + 1;
        } else {
            answerLinesHidden = 0;
        }
    }



    private static void scrollToSelectedAnswer() {
        for (int remaining = textHeight; remaining >= 0; remaining -= getFontHeight(0)) {
            scrollTextLine(4);
        }
        for (int i = 0; i < selectedAnswer; i++) {
            for (int lines = highlightBoxes[i * 3 + 2] / getFontHeight(0); lines > 0; lines--) {
                scrollTextLine(2);
            }
        }
        updateAnswerOverflow();
    }



    private static void endTurn(int choice) {
        int pick = choice;
        if (!answerScored) {
            answerScored = true;
            int gained = 0;
            boolean correct = false;
            if (pick == correctChoice) {
                correct = true;
            }
            answerCorrect = correct;
            if (isTimeUp()) {
                answerCorrect = false;
            }
            if (++turnCount >= 50) {
                unlockTrophy(6);
            }
            if (answerCorrect) {
                byte count;
                if (gameMode == 3 && (count = options[3]) < 100) {
                    byte newCount = (byte) (count + 1);
                    options[3] = newCount;
                    if (newCount == 10) {
                        unlockTrophy(7);
                    }
                    if (newCount == 30) {
                        unlockTrophy(8);
                    }
                    if (newCount == 50) {
                        unlockTrophy(9);
                    }
                }
                slots[currentPlayer].progress++;
                slots[currentPlayer].streak++;
                if (turnTimeLeft < 2000) {
                    unlockTrophy(3);
                }
                if (slots[currentPlayer].streak == 3) {
                    unlockTrophy(0);
                }
                gained = computeSpeedPoints();
                slots[currentPlayer].score += gained;
                if (gained >= 3000) {
                    unlockTrophy(1);
                }
                playSound(11, 128, 1);
                if (gameMode != 3) {
                    if (slots[currentPlayer].score >= 30000) {
                        unlockTrophy(4);
                    }
                }
            } else {
                slots[currentPlayer].streak = 0;
                if (gameMode == 3) {
                    slots[currentPlayer].lives--;
                    lifeLostTime = currentTime + 500;
                    playSound(7, 128, 1);
                } else if (pick == -1) {
                    playSound(13, 128, 1);
                } else {
                    playSound(12, 128, 1);
                }
            }
        }

        nextScreen = 8;
    }



    private static void rankPlayers() {
        boolean survival = false;
        if (gameMode == 3) {
            survival = true;
        }
        waitingForKey = survival;
        if (gameMode == 3) {
            playSound(8, 128, 1);
        } else if (roundIndex >= roundCount) {
            playSound(8, 128, 1);
        }
        showingResult = false;
        screenStartTime = currentTime;
        rankCursor = slotCount - 1;
        int[] scores = new int[slotCount];
        rankOrder = new int[slotCount];
        for (int i = 0; i < slotCount; i++) {
            rankOrder[i] = i;
            scores[i] = slots[i].score;
        }
        for (int i = 0; i < slotCount; i++) {
            for (int j = 0; j < slotCount - 1; j++) {
                if (scores[j] < scores[j + 1]) {
                    int tmp = scores[j];
                    scores[j] = scores[j + 1];
                    scores[j + 1] = tmp;
                    int tmpIdx = rankOrder[j];
                    rankOrder[j] = rankOrder[j + 1];
                    rankOrder[j + 1] = tmpIdx;
                }
            }
        }
        if (roundIndex >= roundCount) {
            deleteRecord("savegame");
            options[5] = 0;
            options[6] = 0;
            saveOptions();
            for (int i = 0; i < slotCount; i++) {
                int mode = gameMode;
                String newName = slots[i].name;
                int newScore = slots[i].score;
                if (scoreTableMode != mode || highScoreValues == null) {
                    loadHighScores(mode);
                }
                int placed = -1;
                for (int k = 0; k < 10; k++) {
                    if (newScore > highScoreValues[k]) {
                        for (int m = 8; m >= k; m--) {
                            for (int n = 0; n < 5; n++) {
                                highScoreValues[m + 1 + n * 10] = highScoreValues[m + n * 10];
                            }
                            for (int n = 0; n < 2; n++) {
                                scoreNames[m + 1 + n * 10] = scoreNames[m + n * 10];
                            }
                        }
                        highScoreValues[k] = newScore;
                        highScoreValues[k + 10] = k;
                        highScoreValues[k + 20] = 0;
                        highScoreValues[k + 30] = (int) (System.currentTimeMillis() / 1000L);
                        highScoreValues[k + 40] = 0;
                        scoreNames[k] = newName;
                        scoreNames[k + 10] = "";
                        placed = k;
                        break;
                    }
                }
                if (placed >= 0) {
                    int rank = 1;
                    int prev = -1;
                    for (int k = 0; k < 10; k++) {
                        if (highScoreValues[k] == prev && highScoreValues[k + 40] != 0) {
                            highScoreValues[k + 10] = rank;
                        } else {
                            highScoreValues[k + 10] = k + 1;
                            rank = k + 1;
                            prev = highScoreValues[k];
                        }
                    }
                    saveHighScores();
                }
            }
        }
        if (!showingResult) {
            drawRanking();
        }
        rankingTitle = replaceArg(strings[108], "" + roundIndex, 1);
    }



    private static void drawRanking() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < slotCount; i++) {
            text.append('\031');
            text.append(i + 9000);
            text.append(":\n");
        }
        openTextWindow(32769, text.toString(), screenWidth / 8, 48, 6 * (screenWidth / 8), screenHeight - 48 - 30, 15, 0, 8, true);
        setActiveMode(-1, true);
    }



    // Counts each player's score up from its base value, one rank at a time from the last
    private static void updateRanking() {
        for (int i = 0; i < slotCount; i++) {
            int rankedSlot = rankOrder[i];
            slots[i].scoreText = "" + slots[rankedSlot].baseScore;
            if (i > rankCursor) {
                slots[i].scoreText = "" + slots[rankedSlot].score;
            } else if (i == rankCursor) {
                int elapsed;
                if ((elapsed = currentTime - screenStartTime) > 750) {
                    elapsed = 750;
                    rankCursor--;
                    screenStartTime = currentTime;
                }
                slots[i].scoreText = "" + (slots[rankedSlot].baseScore + ((slots[rankedSlot].score - slots[rankedSlot].baseScore) * elapsed / 750));
            }
        }
    }



   private static void startAnswerResult() {
      trophyPopupShown = false;
      timeLeftAtAnswer = turnTimeLeft;
      correctAnswerShown = false;
      boolean timeUp = false;
      if (turnTimeLeft <= 0) {
         timeUp = true;
      }

      timeRanOut = timeUp;
      resultSoundPlayed = false;
      pointsToCount = computeSpeedPoints();
   }



   private static void showTrophyPopup() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append('\u0019');
      buffer.append(3000 + trophyIndex);
      buffer.append(":\n");
      buffer.append('\u0013');
      buffer.append("6:");
      buffer.append(strings[getTitleStringId(trophyIndex)]);
      buffer.append("\n");
      buffer.append('\u0013');
      buffer.append("8:");
      buffer.append(strings[getDescStringId(trophyIndex)]);
      openTextWindow(32769, buffer.toString(), screenWidth / 8, gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, 6 * (screenWidth / 8), screenHeight - (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) - 30, 15, 15, 12, true);
      setActiveMode(-1, true);
   }



   private static void showCorrectAnswer() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(strings[109]);
      buffer.append(": \n");
      buffer.append('\u0013');
      buffer.append(20);
      buffer.append(':');
      buffer.append(answerTexts[correctChoice]);
      openTextWindow(32769, buffer.toString(), (screenWidth - (screenWidth - 44)) / 2, (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + 6, screenWidth - 44, screenHeight - 63 - 31 - 22 - getFontHeight(32773) - 2 - 12, 15, 0, 0, true);
      setActiveMode(-1, true);
   }



   private static void drawAnswerResult() {
      drawCurrentPlayer();
      if (trophyPopupShown) {
         drawPanel(windowX, windowY, windowWidth, windowHeight);
         paintText(windowFont, contentX, contentY, scrollPos >> 10);
         boolean canScrollUp = false;
         if (topLine > 0 || scrollPos > 0) {
            canScrollUp = true;
         }

         boolean canScrollDown = false;
         if (topLine < scrollLineCount - 1) {
            canScrollDown = true;
         }

         drawScrollArrows(canScrollUp, canScrollDown);
      } else if (correctAnswerShown) {
         drawPanel((screenWidth - (screenWidth - 44)) / 2, gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, screenWidth - 44, screenHeight - 63 - 31 - 22 - getFontHeight(32773));
         paintText(windowFont, contentX, contentY, scrollPos >> 10);
         boolean canScrollUp = false;
         if (topLine > 0 || scrollPos > 0) {
            canScrollUp = true;
         }

         boolean canScrollDown = false;
         if (topLine < scrollLineCount - 1) {
            canScrollDown = true;
         }

         drawScrollArrows(canScrollUp, canScrollDown);
      } else {
         if (!timeRanOut) {
            drawBanner(answerCorrect ? strings[106] : strings[107], screenWidth >> 1, screenHeight >> 1);
         } else {
            drawBanner(strings[116], screenWidth >> 1, screenHeight >> 1);
         }

         if (currentTime > screenStartTime + 500 && answerCorrect) {
            if (!resultSoundPlayed) {
               playSound(9, 128, 1);
               resultSoundPlayed = true;
            }

            // count the remaining bonus down into the displayed score
            if (pointsToCount > 0) {
               pointsToCount -= 3 * frameDelta;
            } else {
               pointsToCount = 0;
            }

            slots[currentPlayer].scoreText = (new StringBuffer()).append(slots[currentPlayer].score - pointsToCount).toString();
         }

         drawTimeBar(timeLeftAtAnswer, pointsToCount);
      }

      drawLabels(4, 57);
   }



   private static void drawHighScores() {
      loadHighScores(gameMode);
      StringBuffer buffer = new StringBuffer();

      for(int rank = 0; rank < 10; ++rank) {
         String rankText = (new StringBuffer()).append(highScoreValues[rank + 10]).toString();
         String name = scoreNames[rank];
         String scoreText = (new StringBuffer()).append(highScoreValues[rank]).toString();
         String[] args = new String[]{rankText, name, scoreText};
         buffer.append(formatString(strings[96], args));
      }

      openTextWindow(32769, buffer.toString(), screenWidth / 8, 2 * (getFontHeight(0) / 6) + getFontHeight(0) + getFontHeight(0) + 12 + 3, 6 * (screenWidth / 8), screenHeight - (2 * (getFontHeight(0) / 6) + getFontHeight(0)) - 30 - 12 - getFontHeight(0) - 12, 15, 0, 12, true);
      setActiveMode(-1, true);
   }



   private static void cycleGameMode(boolean forward) {
      playSound(2, 128, 1);
      if (forward) {
         ++gameMode;
      } else {
         --gameMode;
      }

      if (gameMode >= 4) {
         gameMode = 0;
      }

      if (gameMode < 0) {
         gameMode = 3;
      }

      drawHighScores();
   }



   private static void drawSlotList() {
      int itemWidth = 5 * screenWidth / 6;
      int rowY = contentTop();
      clearWidgets();
      setViewport(0, contentTop(), screenWidth, screenHeight - contentTop() - 30);
      scrollActive = true;
      navigationEnabled = true;
      setVerticalOnly(true);
      addWidget(1000, strings[85], 5, 20, screenWidth / 12, rowY, itemWidth, getFontHeight(0));
      setWidgetSelectable(1000, true);
      rowY += 50;

      for(int slot = 0; slot < slotCount; ++slot) {
         int itemId = slot + 1001;
         addWidget(itemId, slotNames[slot], 5, 20, screenWidth >> 1, rowY, 5 * screenWidth / 6, 48);
         setWidgetSelectable(itemId, true);
         if (slot == currentPlayer) {
            focusWidgetById(slot + 1001);
         }

         // two arrow buttons per row
         int buttonId = 2000 + (slot << 1);
         openBlankDialog(buttonId);
         openBlankDialog(buttonId + 1);
         placeWidget(buttonId, (screenWidth - (screenWidth - 44)) / 2 + 57 - 24 + 6, rowY + 6 - 16, 36, 48);
         placeWidget(buttonId + 1, (screenWidth - (screenWidth - 44)) / 2 - 12 - 6, rowY + 6 - 16, 36, 48);
         rowY += 48;
      }

      nameColumnLeft = (screenWidth - (screenWidth - 44)) / 2 + 57 + 12;
      if (currentPlayer < 0) {
         focusWidgetById(1000);
      } else {
         focusWidgetById(1001 + currentPlayer);
      }

      currentPlayer = -1;
      maxRowBottom = 0;
   }



   private static void cycleSlotAvatar(boolean forward, int slot) {
      if (forward) {
         ++slotAvatars[slot];
      } else {
         --slotAvatars[slot];
      }

      if (slotAvatars[slot] < 0) {
         slotAvatars[slot] = 13;
      }

      if (slotAvatars[slot] >= 14) {
         slotAvatars[slot] = 0;
      }

      // only slots without a custom name follow the default name
      if ((options[4] & 1 << slot) == 0) {
         slotNames[slot] = strings[59 + slotAvatars[slot]];
         setWidgetLabel(slot + 1001, slotNames[slot]);
      }

      playSound(2, 128, 1);
   }



   private static void loadSlotNames() {
      slotNames = new String[4];
      slotAvatars = new int[4];
      byte[] data;
      if ((data = loadRecord("names")) == null) {
         resetSlotNames();
      } else {
         try {
            recordBytesIn = new ByteArrayInputStream(data);
            recordDataIn = new DataInputStream(recordBytesIn);

            for(int slot = 0; slot < 4; ++slot) {
               slotAvatars[slot] = recordDataIn.readInt();
               slotNames[slot] = recordDataIn.readUTF();
            }

            recordBytesIn = null;
            recordDataIn = null;
         } catch (Exception e) {
         }

      }
   }



   private static void resetSlotNames() {
      for(int slot = 0; slot < 4; ++slot) {
         slotAvatars[slot] = slot;
         slotNames[slot] = strings[slot + 59];
      }

   }



   private static void saveSlotNames() {
      byte oldMask = options[4];
      int customMask = 0;

      try {
         recordBytesOut = new ByteArrayOutputStream();
         recordDataOut = new DataOutputStream(recordBytesOut);

         for(int slot = 0; slot < 4; ++slot) {
            recordDataOut.writeInt(slotAvatars[slot]);
            recordDataOut.writeUTF(slotNames[slot]);
            customMask |= slotNames[slot].equals(strings[59 + slotAvatars[slot]]) ? 0 : 1 << slot;
         }

         byte[] data = recordBytesOut.toByteArray();
         recordBytesOut = null;
         recordDataOut = null;
         saveRecord("names", data);
      } catch (Exception e) {
      }

      if (customMask != oldMask) {
         options[4] = (byte)customMask;
         saveOptions();
      }

   }



   private static int getTitleStringId(int index) {
      switch(index) {
      case 0:
         return 26;
      case 1:
         return 27;
      case 2:
         return 28;
      case 3:
         return 29;
      case 4:
         return 30;
      case 5:
         return 31;
      case 6:
         return 32;
      case 7:
         return 33;
      case 8:
         return 34;
      case 9:
         return 35;
      default:
         return 0;
      }
   }



   private static int getDescStringId(int index) {
      switch(index) {
      case 0:
         return 46;
      case 1:
         return 47;
      case 2:
         return 48;
      case 3:
         return 49;
      case 4:
         return 50;
      case 5:
         return 51;
      case 6:
         return 52;
      case 7:
         return 53;
      case 8:
         return 54;
      case 9:
         return 55;
      default:
         return 0;
      }
   }



   private static void saveGame() {
      try {
         recordBytesOut = new ByteArrayOutputStream();
         recordDataOut = new DataOutputStream(recordBytesOut);
         // pack the header fields into one int
         int header;
         if (gameMode == 3) {
            header = gameMode | slotCount << 2 | currentPlayer << 5;
         } else {
            header = gameMode | slotCount << 2 | currentPlayer << 5 | roundCount << 8;
         }

         header |= roundIndex << 13;
         recordDataOut.writeInt(header);

         for(int slot = 0; slot < slotCount; ++slot) {
            recordDataOut.writeInt(slots[slot].progress);
            recordDataOut.writeInt(slots[slot].score);
            if (gameMode == 3) {
               recordDataOut.writeInt(slots[slot].lives);
            }

            recordDataOut.writeInt(slots[slot].streak);
            recordDataOut.writeInt(slots[slot].bonus);
         }

         recordDataOut.writeInt(deckSeed);
         recordDataOut.writeInt(deckPosition);
         byte[] data = recordBytesOut.toByteArray();
         recordBytesOut = null;
         recordDataOut = null;
         saveRecord("savegame", data);
         options[5] = 1;
         options[6] = 1;
         saveOptions();
      } catch (Exception e) {
      }

   }



   private static void loadTrophies() {
      byte[] data;
      if ((data = loadRecord("trophies")) != null) {
         try {
            recordBytesIn = new ByteArrayInputStream(data);
            recordDataIn = new DataInputStream(recordBytesIn);

            for(int trophy = 0; trophy < 10; ++trophy) {
               unlocked[trophy] = recordDataIn.readBoolean();
            }

            recordBytesIn = null;
            recordDataIn = null;
         } catch (Exception e) {
         }

      }
   }



   private static int computeSpeedPoints() {
      return turnTimeLeft < 0 ? 0 : (turnTimeLeft + 2000 > 25000 ? 3000 : 1000 + turnTimeLeft * 2000 / 23000);
   }



   private static boolean isTimeUp() {
      return turnTimeLeft < 0;
   }



   private static void startNextQuestion() {
      nextCard();
      int[] order = new int[4];

      for(int i = 0; i < 4; ++i) {
         order[i] = i;
      }

      shuffle(order);
      questionText = currentCardText();
      correctChoice = order[0];

      for(int i = 0; i < 4; ++i) {
         answerTexts[order[i]] = strings[117 + currentCard * 5 + 1 + i];
      }

      advanceRandom();
      selectedAnswer = 0;
   }



   private static void resetTimer() {
      answerScored = false;
      turnTimeLeft = 25000;
   }



   private static void tickTimer() {
      turnTimeLeft -= frameDelta;
   }



   private static void unlockTrophy(int trophy) {
      if (gameMode == 3 || trophy == 4) {
         if (trophy >= 0 && trophy < 10) {
            if (!unlocked[trophy]) {
               unlocked[trophy] = true;
               newTrophies[trophy] = true;

               try {
                  recordBytesOut = new ByteArrayOutputStream();
                  recordDataOut = new DataOutputStream(recordBytesOut);

                  for(int i = 0; i < 10; ++i) {
                     recordDataOut.writeBoolean(unlocked[i]);
                  }

                  byte[] data = recordBytesOut.toByteArray();
                  recordBytesOut = null;
                  recordDataOut = null;
                  saveRecord("trophies", data);
               } catch (Exception e) {
               }

            }
         }
      }
   }



   private static int takeNextTrophy() {
      for(int trophy = 0; trophy < 10; ++trophy) {
         if (newTrophies[trophy]) {
            newTrophies[trophy] = false;
            return trophy;
         }
      }

      return -1;
   }



   private static void handleCommand(int command) {
      switch(command) {
      case 1:
         if (options[5] == 0) {
            pushScene(7);
         } else {
            pushScene(6);
         }
         break;
      case 6:
         gameMode = 0;
         drawHighScores();
         pushScene(8);
         setActiveMode(-1, true);
         break;
      case 11:
         options[6] = 0;
         saveOptions();
         gameSaved = true;
         gameOver = true;
         startSound(4);
         playSound(10, 128, 1);
         break;
      case 15:
         byte[] data;
         if ((data = loadRecord("savegame")) != null) {
            try {
               recordBytesIn = new ByteArrayInputStream(data);
               int header = (recordDataIn = new DataInputStream(recordBytesIn)).readInt();
               gameMode = header & 3;
               slotCount = header >> 2 & 7;
               currentPlayer = header >> 5 & 7;
               roundCount = header >> 8 & 31;
               roundIndex = header >> 13 & 0xFFFF;
               if (gameMode == 3) {
                  roundCount = -1;
               }

               for(int slot = 0; slot < slotCount; ++slot) {
                  slots[slot].progress = recordDataIn.readInt();
                  slots[slot].score = recordDataIn.readInt();
                  if (gameMode == 3) {
                     slots[slot].lives = recordDataIn.readInt();
                  }

                  slots[slot].streak = recordDataIn.readInt();
                  slots[slot].bonus = recordDataIn.readInt();
                  slots[slot].name = slotNames[slot];
                  slots[slot].scoreText = (new StringBuffer()).append(slots[slot].score).toString();
                  slots[slot].avatar = slotAvatars[slot];
               }

               randomSeed = recordDataIn.readInt();
               deckPosition = recordDataIn.readInt();
               shuffleDeck();
               recordBytesIn = null;
               recordDataIn = null;
            } catch (Exception e) {
            }
         }

         continueMode = true;
         gameSaved = true;
         break;
      case 16:
         pushScene(7);
         break;
      case 17:
         currentPlayer = -1;
         gameMode = 0;
         pushScene(12);
         break;
      case 18:
         currentPlayer = -1;
         gameMode = 1;
         pushScene(12);
         break;
      case 19:
         currentPlayer = -1;
         gameMode = 2;
         pushScene(12);
         break;
      case 20:
         currentPlayer = -1;
         slotCount = 1;
         gameMode = 3;
         pushScene(13);
         break;
      case 21:
         pushScene(11);
         break;
      case 22:
         trophyIndex = 0;
         showTrophyInfo(0);
         pushScene(9);
         setActiveMode(-1, true);
         break;
      case 24:
         currentPlayer = -1;
         slotCount = 2;
         pushScene(13);
         break;
      case 25:
         currentPlayer = -1;
         slotCount = 3;
         pushScene(13);
         break;
      case 26:
         currentPlayer = -1;
         slotCount = 4;
         pushScene(13);
         break;
      default:
         break;
      }

   }



   private static void drawMessage(int stringId) {
      openTextWindow(32769, strings[stringId], (screenWidth - (screenWidth - 44)) / 2, gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, screenWidth - 44, screenHeight - 63 - 31 - 22 - getFontHeight(32773), 15, 0, 0, true);
      setActiveMode(-1, true);
   }



   private static void showTrophyInfo(int step) {
      if (step != 0) {
         playSound(2, 128, 1);
      }

      if (step > 0) {
         ++trophyIndex;
      } else if (step < 0) {
         --trophyIndex;
      }

      if (trophyIndex >= 10) {
         trophyIndex = 0;
      }

      if (trophyIndex < 0) {
         trophyIndex = 9;
      }

      StringBuffer buffer;
      (buffer = new StringBuffer()).append('\u0019');
      if (unlocked[trophyIndex]) {
         buffer.append(3000 + trophyIndex);
         buffer.append(":\n");
         buffer.append(strings[getDescStringId(trophyIndex)]);
      } else {
         buffer.append(3010);
         buffer.append(":\n");
         int hintId;
         switch(trophyIndex) {
         case 0:
            hintId = 36;
            break;
         case 1:
            hintId = 37;
            break;
         case 2:
            hintId = 38;
            break;
         case 3:
            hintId = 39;
            break;
         case 4:
            hintId = 40;
            break;
         case 5:
            hintId = 41;
            break;
         case 6:
            hintId = 42;
            break;
         case 7:
            hintId = 43;
            break;
         case 8:
            hintId = 44;
            break;
         case 9:
            hintId = 45;
            break;
         default:
            hintId = 0;
         }

         buffer.append(strings[hintId]);
      }

      openTextWindow(32769, buffer.toString(), screenWidth / 8, 2 * (getFontHeight(0) / 6) + getFontHeight(0) + getFontHeight(0) + 12 + 3, 6 * (screenWidth / 8), screenHeight - (2 * (getFontHeight(0) / 6) + getFontHeight(0)) - 12 - 30 - getFontHeight(0) - 6, 15, 0, 8, true);
   }



   private static void drawBackground() {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      drawSprite(93, screenWidth >> 1, screenHeight >> 1, 3, 0);
      int page = 0;
      if (menuOpen && menuDepth >= 0) {
         page = menuStack[menuDepth];
      }

      if (page == 13) {
         setClip(0, contentTop(), screenWidth, screenHeight - contentTop() - 30);

         for(int slot = 0; slot < slotCount; ++slot) {
            int avatar = slotAvatars[slot];
            int widgetIndex = findElement(slot + 1001);
            int rowY = widgetIndex != -1 ? widgetDrawY(widgetIndex) : -1;
            int rowX = (screenWidth - (screenWidth - 44)) / 2;
            int avatarBase = 35;
            if (slot != currentPlayer) {
               avatarBase = 49;
            }

            drawSprite(avatarBase + avatar, rowX, rowY - 18, 20, 0);
            rowX += 57;
            int rowEnd = screenWidth - 18 - (screenWidth - (screenWidth - 44)) / 2;
            clipTo(rowX, rowY, rowEnd - rowX, 30);
            nameColumnRight = rowEnd;

            for(; rowX < rowEnd; rowX += 21) {
               drawSprite(108, rowX, rowY, 20, 0);
            }

            restoreClip();
            drawSprite(107, rowEnd, rowY, 20, 0);
            maxRowBottom = maxRowBottom >= rowY + 48 ? maxRowBottom : rowY + 48;
         }

         setClip(0, 0, screenWidth, screenHeight);
         if (editingName) {
            drawLabels(4, 99);
            return;
         }

         drawLabels(4, 5);
         return;
      }

      page = 0;
      if (menuOpen && menuDepth >= 0) {
         page = menuStack[menuDepth];
      }

      if (page == 0) {
         drawSprite(1, screenWidth <= (screenWidth >> 1) + 154 ? screenWidth : (screenWidth >> 1) + 154, 0, 24, 0);
         if (!confirmDialogOpen) {
            // widest menu entry
            int maxWidth;
            if (menuMode == 0 || menuMode == 5) {
               int savedCursor = menuSelection;
               int widest = 0;

               for(int entry = 0; entry < menuItemCount; ++entry) {
                  menuSelection = entry;
                  int fontId = 32772;
                  int entryOffset = listIndices[menuSelection] << 2;
                  short optionIndex = shortTable[358 + (entryOffset + 1)];
                  StringBuffer buffer;
                  (buffer = new StringBuffer()).append(strings[shortTable[358 + (entryOffset + 3)]]);
                  int width;
                  if (shortTable[entryOffset + 358] == 4) {
                     buffer.append(" : ");
                     buffer.append(options[optionIndex] != 0 ? strings[9] : strings[10]);
                     width = textWidth(fontId, buffer.toString());
                  } else if (shortTable[entryOffset + 358] == 5) {
                     buffer.append(" : ");
                     int labelWidth = textWidth(fontId, buffer.toString()) + 40 + 2 + (screenWidth >> 6);
                     int half;
                     if (((half = getFontHeight(32772) >> 1) & 1) == 0) {
                        ++half;
                     }

                     width = labelWidth + half * 2;
                  } else {
                     width = textWidth(fontId, buffer.toString());
                  }

                  if (width > widest) {
                     widest = width;
                  }
               }

               menuSelection = savedCursor;
               maxWidth = widest;
            } else {
               maxWidth = 0;
            }

            // total menu height, limited to the visible area
            int totalHeight;
            if (menuMode != 0 && menuMode != 5) {
               totalHeight = 0;
            } else {
               int rowHeight = getFontHeight(32772);
               if (menuMode == 5) {
                  rowHeight = menuItemHeight();
               }

               int height;
               if ((height = menuItemCount * rowHeight) > contentBottom() - contentTop()) {
                  height = contentBottom() - contentTop();
               }

               totalHeight = height;
            }

            int top = contentTop();
            drawPanel((screenWidth >> 1) - maxWidth / 2 - 36, top - 9, maxWidth + 72, totalHeight + 18);
            return;
         }

         drawPanel(windowX - 9, windowY - 9, windowWidth + 18, windowHeight + 18);
      } else if (menuMode == 1) {
         drawPanel((screenWidth - 308) * 22 / 112 + 22, contentTop(), screenWidth - 2 * ((screenWidth - 308) * 22 / 112 + 22), screenHeight - contentTop() - 30);
      }

   }



    private static int contentBottom() {
        return screenHeight - 30 - 3;
    }



    private static int contentTop() {
        int menu = 0;
        if (menuOpen && menuDepth >= 0) {
            menu = menuStack[menuDepth];
        }
        if (menu == 0) {
            if (gameSaved) {
                return 46;
            }
            return 74;
        }
        return 2 * (getFontHeight(0) / 6) + getFontHeight(0);
    }



    // Sprite shown for a game action key.
    private static int keyIconFor(int action) {
        switch (action) {
            case 1:
            case 4:
            case 6:
                return 90;
            case 2:
                return 88;
            case 5:
            case 8:
                return 86;
            case 57:
                return 92;
            default:
                return -1;
        }
    }



    private static void openBlankDialog(int dialog) {
        addWidget(dialog, "", 5, 20, 0, 0, 0, 0);
        setWidgetSelectable(dialog, false);
    }



    private static boolean isOtherPlayer(int player) {
        boolean other = false;
        if (player != currentPlayer) {
            other = true;
        }
        return other;
    }



    private static void drawScrollArrows(boolean up, boolean down) {
        if (up) {
            int x = screenWidth >> 1;
            int y;
            if (inGame && (playing || !inGame)) {
                if (currentScreen == 8 && waitingForKey) {
                    y = (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) - 12;
                } else if (currentScreen == 6 || currentScreen == 7 || currentScreen == 8) {
                    y = (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) - 12 - 3;
                } else {
                    y = contentTop() - 12;
                }
            } else {
                int menu = 0;
                if (menuOpen && menuDepth >= 0) {
                    menu = menuStack[menuDepth];
                }
                if (menu == 13) {
                    y = contentTop() - 12 - 3;
                } else if (menu == 9 || menu == 8) {
                    y = 2 * (getFontHeight(0) / 6) + getFontHeight(0) + getFontHeight(0) + 12 + 3 - 12;
                } else if (menuMode == 0 || menuMode == 5) {
                    y = contentTop() - 21;
                } else {
                    y = contentTop() - 12;
                }
            }
            drawSprite(5, x, y, 17, 0);
        }
        if (down) {
            int x = screenWidth >> 1;
            int y;
            if (inGame && (playing || !inGame)) {
                if ((currentScreen != 8 || !waitingForKey) && (currentScreen == 6 || currentScreen == 7 || currentScreen == 8)) {
                    y = (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + (screenHeight - 63 - 31 - 22 - getFontHeight(32773));
                } else {
                    y = contentBottom();
                }
            } else {
                int menu = 0;
                if (menuOpen && menuDepth >= 0) {
                    menu = menuStack[menuDepth];
                }
                if (menu == 13) {
                    y = contentTop() + (screenHeight - contentTop() - 30) - 3;
                } else if (menuMode == 0 || menuMode == 5) {
                    y = contentBottom() + 6;
                } else {
                    y = contentBottom();
                }
            }
            drawSprite(2, x, y + 3, 17, 0);
        }
    }



    private static void drawMenuOverlay(int menu) {
        if (menu == 9) {
            drawPanel((screenWidth - 308) * 22 / 112 + 22, contentTop(), screenWidth - 2 * ((screenWidth - 308) * 22 / 112 + 22), screenHeight - contentTop() - 30);
            paintText(windowFont, contentX, contentY, scrollPos >> 10);
            drawTitleWithArrows(strings[getTitleStringId(trophyIndex)], contentTop() + 5, true);
            boolean up = false;
            if (topLine > 0 || scrollPos > 0) {
                up = true;
            }
            boolean down = false;
            if (topLine < scrollLineCount - 1) {
                down = true;
            }
            drawScrollArrows(up, down);
            drawLabels(-1, 5);
            return;
        }
        if (menu == 8) {
            drawPanel((screenWidth - 308) * 22 / 112 + 22, contentTop(), screenWidth - 2 * ((screenWidth - 308) * 22 / 112 + 22), screenHeight - contentTop() - 30);
            paintText(windowFont, contentX, contentY, scrollPos >> 10);
            String title;
            switch (gameMode) {
                case 0:
                    title = strings[20];
                    break;
                case 1:
                    title = strings[21];
                    break;
                case 2:
                    title = strings[22];
                    break;
                case 3:
                    title = strings[23];
                    break;
                default:
                    title = "";
                    break;
            }
            drawTitleWithArrows(title, contentTop() + 5, true);
            boolean up = false;
            if (topLine > 0 || scrollPos > 0) {
                up = true;
            }
            boolean down = false;
            if (topLine < scrollLineCount - 1) {
                down = true;
            }
            drawScrollArrows(up, down);
            drawLabels(-1, 5);
            return;
        }
        if (menu == 13) {
            boolean up = false;
            if (boundsTop + scrollTargetY < viewY) {
                up = true;
            }
            boolean down = false;
            if (boundsBottom + scrollTargetY > viewY + viewHeight) {
                down = true;
            }
            drawScrollArrows(up, down);
        }
    }



    // One segment is drawn for every 8 units of the value.
    private static void drawLevelBar(int x, int y, int height, int value) {
        int top = y + height / 2 - 8;
        graphics.setColor(0);
        graphics.fillRect(x - 1, top - 1, 41, 16);
        int segments = value / 8;
        for (int i = 0; i < segments; i++) {
            drawSprite(6, x + i * 5, top, 20, 0);
        }
    }



    private static void drawOptionArrows(boolean left, boolean right, int entry, int y) {
        if (!left && !right) {
            return;
        }
        int lineHeight = getFontHeight(menuFontId());
        int offset = (textWidth(32772, strings[shortTable[358 + ((entry << 2) + 3)]] + " : ") + 40 >> 1) + 3;
        if (left) {
            drawSprite(3, (screenWidth >> 1) - offset, y + lineHeight / 2, 10, 0);
        }
        if (right) {
            drawSprite(4, (screenWidth >> 1) + offset, y + lineHeight / 2, 6, 0);
        }
    }



    private static int menuItemHeight() {
        int lineHeight = getFontHeight(menuFontId());
        int menu = 0;
        if (menuOpen && menuDepth >= 0) {
            menu = menuStack[menuDepth];
        }
        switch (menu) {
            case 6:
            case 11:
            case 12:
                {
                    int reduction = 0;
                    if (menu == 6) {
                        reduction = 1;
                    }
                    int rows = 3 - reduction;
                    int minHeight = lineHeight + 5;
                    int maxHeight = lineHeight * 2;
                    int height;
                    if ((height = (contentBottom() - contentTop()) / rows) > maxHeight) {
                        return maxHeight;
                    }
                    if (height < minHeight) {
                        return minHeight;
                    }
                    return height;
                }
            case 7:
                return lineHeight + 5 + 2 * getFontHeight(0) + 6;
            default:
                return lineHeight + 5;
        }
    }



    private static void onOptionChanged(int option) {
        if (option == 0 && options[0] != 0) {
            if (!inGame) {
                stopAllSounds();
                startSound(4);
                return;
            }
            currentSound = -1;
        }
    }



    private static int menuFontId() {
        if (screenWidth < 280) {
            return 32769;
        }
        return 32772;
    }



    private static int widestMenuItem() {
        int menu = 0;
        if (menuOpen && menuDepth >= 0) {
            menu = menuStack[menuDepth];
        }
        short entries = shortTable[276 + (shortTable[menu + 343] + 2)];
        int widest = 0;
        for (int item = 0; item < entries; item++) {
            short entry = shortTable[276 + (shortTable[menu + 343] + item + 3)];
            short visibility;
            if ((visibility = shortTable[358 + ((entry << 2) + 2)]) == 0 || visibility == 1) {
                int font = menuFontId();
                short type;
                int width;
                if ((type = shortTable[358 + (entry << 2)]) != 5) {
                    String label = strings[shortTable[358 + ((entry << 2) + 3)]];
                    if (type == 4) {
                        String prefix = new StringBuffer().append(label).append(" : ").toString();
                        if (options[shortTable[358 + ((entry << 2) + 1)]] == 1) {
                            label = new StringBuffer().append(prefix).append(strings[9]).toString();
                        } else {
                            label = new StringBuffer().append(prefix).append(strings[10]).toString();
                        }
                    }
                    width = textWidth(font, label);
                } else {
                    width = textWidth(font,
                            new StringBuffer().append(strings[shortTable[358 + ((entry << 2) + 3)]]).append(" : ").toString()) + 40
                            + 6 + 24;
                }
                if (width > widest) {
                    widest = width;
                }
            }
        }
        return widest;
    }



    private static void startGame() {
        loadStrings(3);
        loadImageGroup(2);
        rotateBackground();
        gameOver = false;
        needsRepaint = true;
        nextScreen = -1;
        answerCorrect = false;
        correctChoice = 0;
        resetPlayers: {
            if (!continueMode) {
                switch (gameMode) {
                    case 0:
                        roundCount = 5;
                        break;
                    case 1:
                        roundCount = 10;
                        break;
                    case 2:
                        roundCount = 20;
                        break;
                    case 3:
                        roundCount = -1;
                        break;
                    default:
                        break resetPlayers;
                }
                for (int i = 0; i < 4; i++) {
                    slots[i].score = 0;
                    slots[i].bonus = 0;
                    slots[i].lives = 3;
                    slots[i].progress = 0;
                    slots[i].streak = 0;
                }
                currentPlayer = 0;
                roundIndex = 0;
                turnCount = 0;
            }
        }
        startNextQuestion();
        currentScreen = 5;
        startTurn();
        startSound(6);
        playSound(10, 128, 1);
    }



    private static void unloadGameResources() {
        unloadStrings(3);
        unloadImageGroup(2);
    }



    // Swaps the loaded background image set for the next one in the cycle.
    private static void rotateBackground() {
        if (backgroundIndex >= 0) {
            switch (backgroundOrder[backgroundIndex]) {
                case 0:
                    unloadImageGroup(3);
                    break;
                case 2:
                    unloadImageGroup(4);
                    break;
                case 3:
                    unloadImageGroup(5);
                    break;
                case 4:
                    unloadImageGroup(6);
                    break;
                default:
                    break;
            }
            backgroundIndex = (backgroundIndex + 1) % 5;
        } else {
            backgroundIndex = 0;
        }
        switch (backgroundOrder[backgroundIndex]) {
            case 0:
                loadImageGroup(3);
                return;
            case 2:
                loadImageGroup(4);
                return;
            case 3:
                loadImageGroup(5);
                return;
            case 4:
                loadImageGroup(6);
                break;
            default:
                break;
        }
    }



    private static void drawIconButton(int icon, int x, int y, boolean pressed) {
        x += 4;
        y += 3;
        drawSprite(64, x, y, 20, 0);
        drawSprite((pressed ? 7 : 21) + icon, x, y, 20, 0);
        x -= 4;
        y -= 3;
        drawSprite(pressed ? 65 : 63, x, y, 20, 0);
    }



    private static void drawBanner(String text, int centerX, int y) {
        int width = textWidth(32771, text);
        int x = centerX - (width + 62) / 2;
        y -= 29;
        drawSprite(115, x, y, 20, 0);
        x += 31;
        int textX = x;
        saveClip();
        setClip(x, 0, width, screenHeight);
        for (int i = 0; i < width; i += 32) {
            drawSprite(114, x + i, y, 20, 0);
        }
        restoreClip();
        drawSprite(116, x + width, y, 20, 0);
        drawText(32771, text, textX, y + (59 - getFontHeight(0)) / 2, 20);
    }



    private static int arrowBounce() {
        int phase;
        switch (phase = currentTime / 100 % 8) {
            case 3:
                return 1;
            case 4:
                return 0;
            case 5:
            case 7:
                return -1;
            case 6:
                return -2;
            default:
                return phase;
        }
    }



    private static void drawTitleWithArrows(String title, int y, boolean arrows) {
        int width = screenWidth - 88;
        int left = (screenWidth - width) / 2;
        textWidth(32771, title);
        leftArrowX = left - 12;
        leftArrowY = y + 3;
        rightArrowX = left + width;
        rightArrowY = y + 3;
        int bounce = arrowBounce();
        drawSprite(3, leftArrowX + bounce, leftArrowY, 20, 0);
        drawSprite(4, rightArrowX - bounce, rightArrowY, 20, 0);
        drawText(32773, title, screenWidth >> 1, y, 17);
    }



    private static void fillPattern(int x, int y, int width, int height) {
        saveClip();
        clipTo(x, y, width, height);
        for (int row = 0; row < height; row += 32) {
            for (int col = 0; col < width; col += 32) {
                drawSprite(66, x + col, y + row, 20, 0);
            }
        }
        restoreClip();
    }



    private static void drawFramedPanel(int x, int y, int width, int height) {
        x -= 16;
        width += 32;
        fillPattern(x, y, width, height);
        x -= 2;
        y--;
        width += 4;
        height += 4;
        saveClip();
        clipTo(x + 6, 0, width - 12, screenHeight);
        for (int i = 0; i < width; i += 6) {
            drawSprite(74, x + i, y, 20, 0);
            drawSprite(69, x + i, y + height, 36, 0);
        }
        restoreClip();
        clipTo(0, y + 6, screenWidth, height - 12);
        for (int i = 0; i < height; i += 6) {
            drawSprite(72, x, y + i, 20, 0);
            drawSprite(73, x + width, y + i, 24, 0);
        }
        restoreClip();
        drawSprite(75, x, y, 20, 0);
        drawSprite(76, x + width, y, 24, 0);
        drawSprite(70, x, y + height, 36, 0);
        drawSprite(71, x + width, y + height, 40, 0);
        restoreClip();
    }



    private static void drawAltFramedPanel(int x, int y, int width, int height) {
        x -= 16;
        width += 32;
        fillPattern(x, y, width, height);
        x -= 2;
        y--;
        width += 4;
        height += 4;
        saveClip();
        clipTo(x + 6, 0, width - 12, screenHeight);
        for (int i = 0; i < width; i += 6) {
            drawSprite(82, x + i, y, 20, 0);
            drawSprite(77, x + i, y + height, 36, 0);
        }
        restoreClip();
        clipTo(0, y + 6, screenWidth, height - 12);
        for (int i = 0; i < height; i += 6) {
            drawSprite(80, x, y + i, 20, 0);
            drawSprite(81, x + width, y + i, 24, 0);
        }
        restoreClip();
        drawSprite(83, x, y, 20, 0);
        drawSprite(84, x + width, y, 24, 0);
        drawSprite(78, x, y + height, 36, 0);
        drawSprite(79, x + width, y + height, 40, 0);
    }



    private static int inlineImageSize(int value) {
        if (value >= 1 && value <= 4) {
            return 1048592;
        }
        if (value >= 3000 && value < 9000) {
            return 68;
        }
        if (value >= 9000) {
            return 48;
        }
        return 0;
    }



    private static void showPauseSoftKeys() {
        drawLabels(4, 57);
    }



    private static void startSound(int sound) {
        if (currentSound >= 0) {
            stopSound(currentSound);
        }
        currentSound = sound;
        soundEndTime = currentTime + intTable[sound + 74];
        playSound(sound, 128, 1);
    }



    private static void playNextMusic() {
        if (currentSound >= 0) {
            stopSound(currentSound);
        }
        if (!inGame) {
            if (currentSound == -1) {
                currentSound = 4;
                soundEndTime = currentTime + 5000;
                return;
            }
            currentSound = 4;
        } else if (playing || !inGame) {
            if (currentSound == 18) {
                currentSound = 5;
            } else {
                currentSound = 18;
            }
        }
        if (currentSound >= 0) {
            soundEndTime = currentTime + intTable[74 + currentSound];
            playSound(currentSound, 128, 1);
        }
    }



    private static void saveClip() {
        savedClipX = clipX;
        savedClipY = clipY;
        savedClipW = clipWidth;
        savedClipH = clipHeight;
    }



    private static void restoreClip() {
        setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }



    // Narrows the clip to its intersection with the given rectangle.
    private static void clipTo(int x, int y, int width, int height) {
        saveClip();
        int left = savedClipX >= x ? savedClipX : x;
        int top = savedClipY >= y ? savedClipY : y;
        int right = savedClipX + savedClipW <= x + width ? savedClipX + savedClipW : x + width;
        int bottom = savedClipY + savedClipH <= y + height ? savedClipY + savedClipH : y + height;
        setClip(left, top, right - left, bottom - top);
    }



    // Linear feedback shift register step.
    private static int advanceRandom() {
        return randomSeed = randomSeed >> 1 ^ -(randomSeed & 1) & 0x20000029 & 0x3fffffff;
    }



    private static void shuffleDeck() {
        for (int i = 0; i < deckOrder.length; i++) {
            deckOrder[i] = i;
        }
        deckSeed = randomSeed;
        int remaining = deckOrder.length;
        while (remaining > 0) {
            int pick = advanceRandom() % remaining;
            if (--remaining != pick) {
                int swap = deckOrder[pick];
                deckOrder[pick] = deckOrder[remaining];
                deckOrder[remaining] = swap;
            }
        }
    }



    private static void startDeck() {
        shuffleDeck();
        deckPosition = deckOrder.length;
        nextCard();
    }



    // Draws cards until one with text, keeping the needed resource groups loaded.
    private static void nextCard() {
        do {
            requestFullRedraw();
            if (--deckPosition < 0) {
                shuffleDeck();
                deckPosition = deckOrder.length - 1;
            }
            int pack = (currentCard = deckOrder[deckPosition]) / 10;
            int slot = 0;
            while (true) {
                if (slot >= loadedCardPacks.length) {
                    if (loadedCardPacks[0] >= 0) {
                        unloadStrings(4 + loadedCardPacks[0]);
                    }
                    for (int i = 1; i < loadedCardPacks.length; i++) {
                        loadedCardPacks[i - 1] = loadedCardPacks[i];
                    }
                    loadStrings(pack + 4);
                    loadedCardPacks[loadedCardPacks.length - 1] = pack;
                    break;
                }
                if (loadedCardPacks[slot] == pack) {
                    break;
                }
                slot++;
            }
            int imageIndex = currentCard - 438;
            if ((cardImage = imageIndex >= 0 && imageIndex < cardImageTable.length ? cardImageTable[imageIndex] & 0xff : -1) >= 0) {
                int imageSet = cardImage / 4;
                int setSlot = 0;
                while (true) {
                    if (setSlot >= loadedImageSets.length) {
                        if (loadedImageSets[0] >= 0) {
                            unloadImageGroup(7 + loadedImageSets[0]);
                        }
                        for (int i = 1; i < loadedImageSets.length; i++) {
                            loadedImageSets[i - 1] = loadedImageSets[i];
                        }
                        loadImageGroup(imageSet + 7);
                        loadedImageSets[loadedImageSets.length - 1] = imageSet;
                        break;
                    }
                    if (loadedImageSets[setSlot] == imageSet) {
                        break;
                    }
                    setSlot++;
                }
            }
            requestFullRedraw();
        } while (currentCardText().length() == 0);
    }



    private static String currentCardText() {
        return strings[117 + currentCard * 5];
    }



    public GameScreen() {
        super(false);
    }



    public GameScreen(MainMidlet owner) {
        super(false);
        midlet = owner;
        instance = this;
        setFullScreenMode(true);
        gameThread = new Thread(this);
    }

}
