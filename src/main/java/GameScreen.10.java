import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
extends GameCanvas
implements Runnable {
    private static short[][] tileMap;
    private static boolean loaded = false;
    private static byte[] resourceBuffer = new byte[413400];
    private static int[] scratchBuffer = new int[160];
    private static int[] spriteOffsets;
    private static int frameCount = 0;
    private static int volume = 100;
    private static int screenWidth;
    private static int screenHeight;
    private static int frameDelay;
    private static Font smallFont = Font.getFont(0, 0, 8);
    private static int pressedKey = -1;
    private static int releasedKey = -1;
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int clipH;
    private static int currentTime;
    private static int pointerX;
    private static int pointerY;
    private static int pointerState;
    private static byte[] optionValues;
    private static short[] shortData;
    private static int[] intData;
    private static int lastFrameTime;
    private static String[] strings = new String[2642];
    private static int stringCount = 0;
    private static Graphics graphics;
    private static ByteArrayOutputStream bufferOut;
    private static boolean inGame;
    private static boolean gameStarted;
    private static boolean paused;
    private static boolean roundStarted;
    private static MainMidlet midlet;
    public static Thread gameThread;
    private static GameScreen gameInstance;
    private static boolean menuChanged;
    private static boolean compactHeader;
    private static boolean menuOpen;
    private static int[] menuStack = new int[6];
    private static int[] menuSelections = new int[6];
    private static int[] menuValues = new int[8];
    private static int menuDepth;
    private static int menuStyle;
    private static int menuLeft;
    private static int menuWidth;
    private static int itemsTop;
    private static int itemsBottom;
    private static int[] itemPositions;
    private static int itemCount;
    private static int scrollY;
    private static int scrollTarget;
    private static int scrollSpeed;
    private static int selectedItem;
    private static int viewTop;
    private static int viewLeft;
    private static int viewHeight;
    private static int viewWidth;
    private static int touchStartY;
    private static int touchLastY;
    private static int[] itemHeights;
    private static int textScroll;
    private static int textPageCount;
    private static int textTop;
    private static int textHeight;
    private static int textStart;
    private static int textPage;
    private static byte[] turnOrder;
    private static int[] scores;
    private static boolean resultShown;
    private static int[] roundResults;
    private static int gameMode;
    private static int currentPlayer;
    private static int roundNumber;
    private static int targetScore;
    private static boolean roundOver;
    private static int turnCount;
    private static int helpTopic;
    private static SaveSlot[] slots;
    private static boolean awaitingInput;
    private static int leftArrowX;
    private static int leftArrowY;
    private static int rightArrowX;
    private static int rightArrowY;
    private static int gameState;
    private static int pendingAction;
    private static boolean resumingGame;
    private static int backgroundIndex;
    private static int[] backgroundSets;
    private static int currentSound;
    private static int soundEndTime;
    private static int savedClipX;
    private static int savedClipY;
    private static int savedClipW;
    private static int savedClipH;
    private static int currentCard;
    private static int[] deckOrder;
    private static int deckPosition;
    private static int[] loadedCardPacks;
    private static int cardImage;
    private static int[] loadedImageSets;
    private static byte[] cardImageTable;
    private static int randomSeed;
    private static int deckSeed;

    private static int contentBottom() {
        return screenHeight - 30 - 3;
    }

    private static int contentTop() {
        int menu = 0;
        if (menuOpen && menuDepth >= 0) {
            menu = menuStack[menuDepth];
        }
        if (menu == 0) {
            if (compactHeader) {
                return 46;
            }
            return 74;
        }
        return 2 * (fontHeight(0) / 6) + fontHeight(0);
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
        showDialog(dialog, "", 5, 20, 0, 0, 0, 0);
        setDialogActive(dialog, false);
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
            if (inGame && (gameStarted || !inGame)) {
                if (gameState == 8 && resultShown) {
                    y = (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) - 12;
                } else if (gameState == 6 || gameState == 7 || gameState == 8) {
                    y = (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) - 12 - 3;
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
                    y = 2 * (fontHeight(0) / 6) + fontHeight(0) + fontHeight(0) + 12 + 3 - 12;
                } else if (menuStyle == 0 || menuStyle == 5) {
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
            if (inGame && (gameStarted || !inGame)) {
                if ((gameState != 8 || !resultShown) && (gameState == 6 || gameState == 7 || gameState == 8)) {
                    y = (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (screenHeight - 63 - 31 - 22 - fontHeight(32773));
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
                } else if (menuStyle == 0 || menuStyle == 5) {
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
            drawTextPage(textStart, textTop, textHeight, textScroll >> 10);
            drawTitleWithArrows(strings[topicTitleIndex(helpTopic)], contentTop() + 5, true);
            boolean up = false;
            if (textPage > 0 || textScroll > 0) {
                up = true;
            }
            boolean down = false;
            if (textPage < textPageCount - 1) {
                down = true;
            }
            drawScrollArrows(up, down);
            setSoftKeys(-1, 5);
            return;
        }
        if (menu == 8) {
            drawPanel((screenWidth - 308) * 22 / 112 + 22, contentTop(), screenWidth - 2 * ((screenWidth - 308) * 22 / 112 + 22), screenHeight - contentTop() - 30);
            drawTextPage(textStart, textTop, textHeight, textScroll >> 10);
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
            if (textPage > 0 || textScroll > 0) {
                up = true;
            }
            boolean down = false;
            if (textPage < textPageCount - 1) {
                down = true;
            }
            drawScrollArrows(up, down);
            setSoftKeys(-1, 5);
            return;
        }
        if (menu == 13) {
            boolean up = false;
            if (itemsTop + scrollY < viewTop) {
                up = true;
            }
            boolean down = false;
            if (itemsBottom + scrollY > viewTop + viewHeight) {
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
        int lineHeight = fontHeight(menuFontId());
        int offset = (textWidth(32772, strings[shortData[358 + ((entry << 2) + 3)]] + " : ") + 40 >> 1) + 3;
        if (left) {
            drawSprite(3, (screenWidth >> 1) - offset, y + lineHeight / 2, 10, 0);
        }
        if (right) {
            drawSprite(4, (screenWidth >> 1) + offset, y + lineHeight / 2, 6, 0);
        }
    }

    private static int menuItemHeight() {
        int lineHeight = fontHeight(menuFontId());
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
                return lineHeight + 5 + 2 * fontHeight(0) + 6;
            default:
                return lineHeight + 5;
        }
    }

    private static void onOptionChanged(int option) {
        if (option == 0 && optionValues[0] != 0) {
            if (!inGame) {
                stopAllTracks();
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
        short entries = shortData[276 + (shortData[menu + 343] + 2)];
        int widest = 0;
        for (int item = 0; item < entries; item++) {
            short entry = shortData[276 + (shortData[menu + 343] + item + 3)];
            short visibility;
            if ((visibility = shortData[358 + ((entry << 2) + 2)]) == 0 || visibility == 1) {
                int font = menuFontId();
                short type;
                int width;
                if ((type = shortData[358 + (entry << 2)]) != 5) {
                    String label = strings[shortData[358 + ((entry << 2) + 3)]];
                    if (type == 4) {
                        String prefix = new StringBuffer().append(label).append(" : ").toString();
                        if (optionValues[shortData[358 + ((entry << 2) + 1)]] == 1) {
                            label = new StringBuffer().append(prefix).append(strings[9]).toString();
                        } else {
                            label = new StringBuffer().append(prefix).append(strings[10]).toString();
                        }
                    }
                    width = textWidth(font, label);
                } else {
                    width = textWidth(font,
                            new StringBuffer().append(strings[shortData[358 + ((entry << 2) + 3)]]).append(" : ").toString()) + 40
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
        loadPack(3);
        loadImageSet(2);
        rotateBackground();
        awaitingInput = false;
        roundStarted = true;
        pendingAction = -1;
        roundOver = false;
        turnCount = 0;
        resetPlayers: {
            if (!resumingGame) {
                switch (gameMode) {
                    case 0:
                        targetScore = 5;
                        break;
                    case 1:
                        targetScore = 10;
                        break;
                    case 2:
                        targetScore = 20;
                        break;
                    case 3:
                        targetScore = -1;
                        break;
                    default:
                        break resetPlayers;
                }
                for (int i = 0; i < 4; i++) {
                    slots[i].score = 0;
                    slots[i].bonus = 0;
                    slots[i].lives = 3;
                    slots[i].wins = 0;
                    slots[i].losses = 0;
                }
                currentPlayer = 0;
                roundNumber = 0;
            }
        }
        resetBoard();
        gameState = 5;
        initRound();
        startSound(6);
        playTrack(10, 128, 1);
    }

    private static void unloadGameResources() {
        unloadPack(3);
        unloadImageSet(2);
    }

    // Swaps the loaded background image set for the next one in the cycle.
    private static void rotateBackground() {
        if (backgroundIndex >= 0) {
            switch (backgroundSets[backgroundIndex]) {
                case 0:
                    unloadImageSet(3);
                    break;
                case 2:
                    unloadImageSet(4);
                    break;
                case 3:
                    unloadImageSet(5);
                    break;
                case 4:
                    unloadImageSet(6);
                    break;
                default:
                    break;
            }
            backgroundIndex = (backgroundIndex + 1) % 5;
        } else {
            backgroundIndex = 0;
        }
        switch (backgroundSets[backgroundIndex]) {
            case 0:
                loadImageSet(3);
                return;
            case 2:
                loadImageSet(4);
                return;
            case 3:
                loadImageSet(5);
                return;
            case 4:
                loadImageSet(6);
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
        drawText(32771, text, textX, y + (59 - fontHeight(0)) / 2, 20);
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

    private static int rangeFlags(int value) {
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
        setSoftKeys(4, 57);
    }

    private static void startSound(int sound) {
        if (currentSound >= 0) {
            stopTrack(currentSound);
        }
        currentSound = sound;
        soundEndTime = currentTime + intData[sound + 74];
        playTrack(sound, 128, 1);
    }

    private static void playNextMusic() {
        if (currentSound >= 0) {
            stopTrack(currentSound);
        }
        if (!inGame) {
            if (currentSound == -1) {
                currentSound = 4;
                soundEndTime = currentTime + 5000;
                return;
            }
            currentSound = 4;
        } else if (gameStarted || !inGame) {
            if (currentSound == 18) {
                currentSound = 5;
            } else {
                currentSound = 18;
            }
        }
        if (currentSound >= 0) {
            soundEndTime = currentTime + intData[74 + currentSound];
            playTrack(currentSound, 128, 1);
        }
    }

    private static void saveClip() {
        savedClipX = clipX;
        savedClipY = clipY;
        savedClipW = clipW;
        savedClipH = clipH;
    }

    private static void restoreClip() {
        setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    // Narrows the clip to its intersection with the given rectangle.
    private static void clipTo(int x, int y, int width, int height) {
        int left = savedClipX >= x ? savedClipX : x;
        int top = savedClipY >= y ? savedClipY : y;
        int right = savedClipX + savedClipW <= x + width ? savedClipX + savedClipW : x + width;
        int bottom = savedClipY + savedClipH <= y + height ? savedClipY + savedClipH : y + height;
        saveClip();
        setClip(left, top, right - left, bottom - top);
    }

    // Linear feedback shift register step.
    private static int nextRandom() {
        return randomSeed = randomSeed >> 1 ^ -(randomSeed & 1) & 0x20000029 & 0x3fffffff;
    }

    private static void shuffleDeck() {
        for (int i = 0; i < deckOrder.length; i++) {
            deckOrder[i] = i;
        }
        deckSeed = randomSeed;
        int remaining = deckOrder.length;
        while (remaining > 0) {
            int pick = nextRandom() % remaining;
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
            pumpEvents();
            if (--deckPosition < 0) {
                shuffleDeck();
                deckPosition = deckOrder.length - 1;
            }
            int pack = (currentCard = deckOrder[deckPosition]) / 10;
            int slot = 0;
            while (true) {
                if (slot >= loadedCardPacks.length) {
                    if (loadedCardPacks[0] >= 0) {
                        unloadPack(4 + loadedCardPacks[0]);
                    }
                    for (int i = 1; i < loadedCardPacks.length; i++) {
                        loadedCardPacks[i - 1] = loadedCardPacks[i];
                    }
                    loadPack(pack + 4);
                    loadedCardPacks[loadedCardPacks.length - 1] = pack;
                    break;
                }
                if (loadedCardPacks[slot] == pack) {
                    break;
                }
                slot++;
            }
            int imageIndex = currentCard;
            imageIndex -= 438;
            if ((cardImage = imageIndex >= 0 && imageIndex < cardImageTable.length ? cardImageTable[imageIndex] & 0xff : -1) >= 0) {
                int imageSet = cardImage / 4;
                int setSlot = 0;
                while (true) {
                    if (setSlot >= loadedImageSets.length) {
                        if (loadedImageSets[0] >= 0) {
                            unloadImageSet(7 + loadedImageSets[0]);
                        }
                        for (int i = 1; i < loadedImageSets.length; i++) {
                            loadedImageSets[i - 1] = loadedImageSets[i];
                        }
                        loadImageSet(imageSet + 7);
                        loadedImageSets[loadedImageSets.length - 1] = imageSet;
                        break;
                    }
                    if (loadedImageSets[setSlot] == imageSet) {
                        break;
                    }
                    setSlot++;
                }
            }
            pumpEvents();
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
        gameInstance = this;
        setFullScreenMode(true);
        gameThread = new Thread(this);
    }
}
