import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 메인 게임 클래스
 */
public final class GameScreen extends GameCanvas implements Runnable {
    private static short[][] shortTables;
    private static boolean stateFlag = false;
    private static byte[] dataBuffer = new byte[413400];
    private static int[] intBuffer = new int[160];
    private static int auxValue;
    private static int[] values;
    private static int cursor = 0;
    private static byte[] saveData;
    private static int volume = 100;
    private static Object[] resources;
    private static boolean dataLoaded = false;

    // ==================== 화면 크기 ====================
    private static int screenWidth;
    private static int screenHeight;
    /** 마지막으로 확인한 화면 너비 */
    private static int lastWidth;

    private static Font boldFont   = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static Font fontMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static Font fontLarge  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static Font smallFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** 현재 설정된 폰트 (-1=미설정) */
    private static int cachedFontKey = -1;
    private static int selectedIndex = -1;
    private static Graphics cachedGraphics = null;
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int clipH;
    private static int fontBase;
    /** 프레임 시계 */
    private static int clock;
    private static int timeNow;
    /** 프레임 간 경과 시간 */
    private static int delta;
    private static boolean atEnd;
    private static int blinkTime;
    private static int elapsed;
    private static int cursorIndex;
    private static int averageFrame;
    private static int startTime;
    /** 옵션 레코드("ropt") */
    private static byte[] flags;
    private static byte[] cacheBytes;
    private static short[] dataTable;
    private static int[] delayTable;
    private static boolean initialized;
    private static boolean graphicsLoaded;
    private static byte savedOption;
    private static boolean showLoadingText;
    private static int animFrame3;
    private static DataInputStream resourceStream;
    private static String[] strings = new String[2642];
    private static boolean[] achievements = new boolean[20];
    private static int frameIndex = 0;
    private static boolean repaintPending;
    private static Graphics graphics;
    private static boolean paintRequested = false;
    private static boolean paintDone;
    private static boolean gameStarted;
    private static boolean menuActive;
    private static boolean loading;
    public static boolean paused;
    private static boolean needsRepaint;
    private static boolean fullRedraw;
    // 게임 스레드
    public static Thread gameThread;
    private static GameScreen instance;
    private static int lastWakeTime;
    private static Object sleepLock = new Object();
    private static boolean idle;
    private static boolean cancelled;
    private static boolean firstRun;
    private static boolean tutorialShown;
    private static boolean fullScreen;
    private static boolean titleInitialized;
    private static int stageCount;
    private static String dialogText;
    private static int selectedSlot;
    private static int scoreTotal;
    private static int bestScore;
    private static int hitCount;
    private static int bonusScore;
    private static int queuedScene;
    private static int pendingScene;
    private static boolean dragging;
    private static Sprite[] sprites;
    private static int spriteCount;
    private static int menuOffset;
    private static int menuCursor;
    private static int pendingKey;
    private static int repeatCount;
    private static int lastRepeatTime;
    private static int menuScroll;
    private static int unitCount;
    private static Unit[] units;
    private static int[] drawOrder;
    private static int focusedId;
    private static boolean dragActive;
    private static boolean dropPending;
    private static boolean needsFocusReset;
    private static int hoverId;
    private static boolean hudDirty;
    private static int cameraX;
    private static int cameraY;
    private static int prevCameraX;
    private static int prevCameraY;
    private static int scrollStartTime;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static boolean followFocus;
    private static int focusMargin;
    private static int scrollDuration;
    private static int selectedMenu;
    private static int scrollPos;
    private static int scrollSpeed;
    private static int scrollTarget;
    private static int actionMask;
    private static int savedActionMask;
    private static String pendingText;
    private static int pageCount;
    private static int messageX;
    private static int messageY;
    private static int messageWidth;
    private static int messageHeight;
    private static String messageText;
    private static boolean messageKeepOpen;
    private static int textLeft;
    private static int textTop;
    private static int textId;
    private static int currentPage;
    private static String inputText;
    private static boolean inputActive;
    private static String menuTitle;
    private static boolean showCountdown;
    private static int[] highScores;
    private static String alternateText;
    private static boolean hasMessage;
    private static boolean hasExtra;
    private static int[] rankOrder;
    private static String[] slotNames;
    private static int gameMode;
    private static int slotCount;
    private static int roundIndex;
    private static int roundCount;
    private static boolean compactLayout;
    private static String[] helpLines;
    private static boolean[] enabledItems;
    private static boolean[] checkedItems;
    private static boolean bossActive;
    private static String inputDisplay;
    private static int shopPage;
    private static int shopCursor;
    private static SaveSlot[] slots;
    private static boolean exitMenu;
    private static int currentScreen;
    private static int nextScreen;
    private static int screenStartTime;
    private static boolean continueMode;
    private static int backgroundIndex;
    private static int[] backgroundOrder;
    private static int menuStartTime;
    private static int turnCount;
    private static int tickIndex;
    private static int nextTickTime;
    private static int[] deckCards;
    private static int deckIndex;
    private static int[] keyStates;
    private static int countdownImage;
    private static int[] bestTimes;
    private static byte[] levelBytes;
    private static int deckRound;

    public final void paint(Graphics g) {
        cachedFontKey = -1;  // 매 프레임 폰트 재설정 강제
        if (!paintRequested) {
            return;
        }
        paintRequested = false;
        graphics = g;
        if (fullRedraw) {
            setClipRect(0, 0, screenWidth, screenHeight);
        }
        hudDirty = false;
        if (loading) {
            // 로딩 화면
            if (showLoadingText) {
                String text = strings[18];
                for (int dot = 0; dot < 1 + animFrame3 % 3; dot++) {
                    text = new StringBuffer().append(text).append('.').toString();
                }
                animFrame3++;
                int baseWidth;
                int panelW = (baseWidth = textWidth(0, new StringBuffer().append(strings[18]).append("...").toString())) + (baseWidth >> 2);
                int height = boldFont.getHeight();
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
                setClipRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                int l = (clock >> 10) % 4;
                int l1 = (screenWidth >> 1) - 27;
                if (graphicsLoaded) {
                    drawFrame(0x5d, screenWidth >> 1, screenHeight >> 1, 0x03, 0);
                    drawText(32773, strings[18], screenWidth >> 1, screenHeight >> 1, 0x21);
                    if (l > 0) {
                        drawFrame(0, l1, screenHeight >> 1, 0x11, 0);
                    }
                    l1 += 27;
                    if (l > 1) {
                        drawFrame(0, l1, screenHeight >> 1, 0x11, 0);
                    }
                    l1 += 27;
                    if (l > 2) {
                        drawFrame(0, l1, screenHeight >> 1, 0x11, 0);
                    }
                } else {
                    graphics.setColor(0xff0000);
                    if (l > 0) {
                        graphics.fillRect(l1, screenHeight >> 1, 13, 13);
                    }
                    l1 += 26;
                    if (l > 1) {
                        graphics.fillRect(l1, screenHeight >> 1, 13, 13);
                    }
                    l1 += 26;
                    if (l > 2) {
                        graphics.fillRect(l1, screenHeight >> 1, 13, 13);
                    }
                }
            }
        } else if (inputActive) {
            inputDisplay = new StringBuffer().append(inputText).append('_').toString();
            paintScreen();
            drawInputHud();
        } else if (!menuActive) {
            renderGame();
        } else {
            // 메뉴 화면
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            int imageId;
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
            drawFrame(imageId, screenWidth >> 1, screenHeight >> 1, 0x03, 0);
            graphics.setColor(0xffffff);
            switch (currentScreen) {
                case 5:
                    {
                        int i2 = (isWideScreen() ? screenWidth - 32 - 3 : screenWidth) - 58;
                        int k2 = (isWideScreen() ? screenHeight : screenHeight - 30) - 63;
                        switch (slotCount) {
                            case 1:
                                drawCurrentRacer();
                                break;
                            case 4:
                                drawRacer(3, i2, k2, 36);
                                // fall through
                            case 3:
                                drawRacer(2, 0, k2, 40);
                                // fall through
                            case 2:
                                drawRacer(1, i2, 0, 20);
                                drawRacer(0, 0, 0, 24);
                                break;
                            default:
                                break;
                        }
                        String s;
                        int j1;
                        int l2;
                        if (gameMode == 3) {
                            s = menuTitle;
                            j1 = screenWidth >> 1;
                            l2 = screenHeight;
                        } else {
                            s = strings[111];
                            j1 = screenWidth >> 1;
                            l2 = isWideScreen() ? screenHeight : screenHeight - 30;
                        }
                        drawCenteredLabel(s, j1, l2 >> 1);
                        showMainMenu();
                        break;
                    }
                case 6:
                    if (showCountdown) {
                        if (timeNow - screenStartTime < 3000) {
                            drawPanel((screenWidth - (screenWidth - 44)) / 2, gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, screenWidth - 44,
                                    screenHeight - 63 - 31 - 22 - fontHeight(32773));
                            paintText(textId, textLeft, textTop, scrollPos >> 10);
                        } else {
                            // 카운트다운 이미지와 남은 초
                            int image;
                            int imgW = imageWidth(image = countdownImage >= 0 ? 130 + countdownImage : -1);
                            int imgH = imageHeight(image);
                            int centerY = (screenHeight - fontHeight(0)) / 2;
                            drawPanel((screenWidth >> 1) - imgW / 2 - 9, centerY - imgH / 2 - 9, imgW + 18, imgH + 18);
                            drawFrame(image, (screenWidth >> 1) - imgW / 2, centerY - imgH / 2, 20, 0);
                            int sinceStart = timeNow - screenStartTime - 3000;
                            drawText(32773, new StringBuffer().append(1 + (4999 - sinceStart) / 1000).toString(), screenWidth >> 1,
                                    screenHeight - fontHeight(0) / 4, 0x21);
                        }
                    } else {
                        drawCurrentRacer();
                        int k1 = gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70;
                        if (gameMode == 3) {
                            k1 = (fontHeight(0) << 1) + 3 + 23;
                        }
                        drawPanel((screenWidth - (screenWidth - 44)) / 2, k1, screenWidth - 44, screenHeight - 63 - 31 - 22 - fontHeight(32773));
                        paintText(textId, textLeft, textTop, scrollPos >> 10);
                        boolean flag = false;
                        if (currentPage > 0 || scrollPos > 0) {
                            flag = true;
                        }
                        boolean flag1 = false;
                        if (currentPage < pageCount - 1) {
                            flag1 = true;
                        }
                        drawScrollArrows(flag, flag1);
                        drawFrame(4, screenWidth - (screenWidth - (screenWidth - 44)) / 2 / 2 + getBobOffset(),
                                (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (screenHeight - 63 - 31 - 22 - fontHeight(32773)) / 2, 0x03, 0);
                        drawHud();
                    }
                    showMainMenu();
                    break;
                case 7:
                    {
                        drawCurrentRacer();
                        int k1 = gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70;
                        if (gameMode == 3) {
                            k1 = (fontHeight(0) << 1) + 3 + 23;
                        }
                        drawPanel((screenWidth - (screenWidth - 44)) / 2, k1, screenWidth - 44, screenHeight - 63 - 31 - 22 - fontHeight(32773));
                        paintText(textId, textLeft, textTop, scrollPos >> 10);
                        boolean flag = false;
                        if (currentPage > 0 || scrollPos > 0) {
                            flag = true;
                        }
                        boolean flag1 = false;
                        if (currentPage < pageCount - 1) {
                            flag1 = true;
                        }
                        drawScrollArrows(flag, flag1);
                        drawFrame(3, (screenWidth - (screenWidth - 44)) / 2 / 2 + getBobOffset(),
                                (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (screenHeight - 63 - 31 - 22 - fontHeight(32773)) / 2, 0x03, 0);
                        drawHud();
                        showMainMenu();
                        break;
                    }
                case 8:
                    drawGameScreen();
                    break;
                case 9:
                    if (hasExtra) {
                        drawPanel((screenWidth - (screenWidth - 44)) / 2, gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, screenWidth - 44,
                                screenHeight - 63 - 31 - 22 - fontHeight(32773));
                        paintText(textId, textLeft, textTop, scrollPos >> 10);
                        boolean flag2 = false;
                        if (currentPage > 0 || scrollPos > 0) {
                            flag2 = true;
                        }
                        boolean flag3 = false;
                        if (currentPage < pageCount - 1) {
                            flag3 = true;
                        }
                        drawScrollArrows(flag2, flag3);
                        drawLabels(4, -1);
                    } else if (hasMessage) {
                        drawCenteredLabel(strings[113], screenWidth >> 1, screenHeight >> 1);
                    } else {
                        paintText(textId, textLeft, textTop, scrollPos >> 10);
                        if (roundIndex >= roundCount) {
                            drawText(32771, strings[105], screenWidth >> 1, 6, 0x11);
                        } else {
                            drawText(32771, alternateText, screenWidth >> 1, 6, 0x11);
                        }
                        boolean flag4 = false;
                        if (currentPage > 0 || scrollPos > 0) {
                            flag4 = true;
                        }
                        boolean flag5 = false;
                        if (currentPage < pageCount - 1) {
                            flag5 = true;
                        }
                        drawScrollArrows(flag4, flag5);
                    }
                    drawLabels(4, 57);
                    break;
                case 10:
                    drawCurrentRacer();
                    drawCenteredLabel(menuTitle, screenWidth >> 1, screenHeight >> 1);
                    showMainMenu();
                    break;
                default:
                    break;
            }
            fullRedraw = false;
        }
        finishPaint();
        paintDone = true;
    }

    private static void waitForFrame() {
        if (!paintDone) {
            return;
        }
        needsRepaint = false;
        loading = true;
        instance.requestRepaint();
        do {
            try {
                Thread.yield();
            } catch (Exception exception) {}
        } while (!paintDone);
        loading = false;
        fullRedraw = true;
    }

    public final void run() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        lastWidth = screenWidth;
        initialized = false;
        selectedMenu = -1;
        paintDone = true;
        actionMask = 0;
        startScroll(0, 0);
        scrollPos = 0;
        scrollTarget = 0;
        scrollSpeed = 0;
        pendingText = null;
        try {
            openResource("i", 0L);
            cacheBytes = new byte[24];
            readFully(0, 24, cacheBytes);
            dataTable = new short[470];
            for (int i1 = 0; i1 < 470; i1++) {
                dataTable[i1] = resourceStream.readShort();
            }
            delayTable = new int[112];
            for (int j1 = 0; j1 < 112; j1++) {
                delayTable[j1] = resourceStream.readInt();
            }
            closeResource();
        } catch (IOException ioexception) {}
        if (!initialized) {
            startTime = (int) System.currentTimeMillis();
            clock = 0;
            elapsed = 0;
            cursorIndex = 0;
            resetTiming();
            if ((flags = readRecord("ropt")) == null || flags.length != 7) {
                flags = new byte[7];
                for (int i5 = 0; i5 < 7; i5++) {
                    flags[i5] = 0;
                }
                flags[0] = 1;
                flags[1] = 0;
            }
            flags[0] = 0;
            savedOption = flags[1];
            flags[1] = 0;
            int i3 = 0;
            if (!dataLoaded) {
                initSound();
            }
            if (saveData[0] <= 0) {
                saveData[0] = 1;
                if (flags[0] != 0) {
                    preloadSounds();
                }
            }
            units = new Unit[20];
            drawOrder = new int[20];
            unitCount = 0;
            focusedId = -1;
            hoverId = -1;
            dropPending = false;
            dragActive = false;
            dragging = false;
            sprites = new Sprite[10];
            spriteCount = 0;
            flushPendingSound(true);
            firstRun = true;
            queuedScene = -1;
            fullScreen = false;
            titleInitialized = false;
            hitCount = -1;
            pendingScene = -1;
            tutorialShown = false;
            menuStartTime = clock;
            bossActive = false;
            turnCount = 0;
            compactLayout = false;
            tickIndex = -1;
            gameMode = 1;
            slotCount = 2;
            continueMode = false;
            slots = new SaveSlot[4];
            for (int j5 = 0; j5 < 4; j5++) {
                slots[j5] = new SaveSlot();
                slots[j5].name = "";
                slots[j5].title = "";
                slots[j5].value = 0;
                slots[j5].index = j5;
                slots[j5].level = 0;
            }
            helpLines = new String[4];
            for (int j3 = 0; j3 < 4; j3++) {
                helpLines[j3] = "";
            }
            enabledItems = new boolean[10];
            checkedItems = new boolean[10];
            for (int k1 = 0; k1 < 10; k1++) {
                checkedItems[k1] = false;
            }
            loadSlotNames();
            backgroundOrder = new int[5];
            for (int k1 = 0; k1 < 5; k1++) {
                backgroundOrder[k1] = k1;
            }
            shuffle(backgroundOrder);
            backgroundIndex = -1;
            slotNames = null;
            keyStates = new int[5];
            for (int k6 = 0; k6 < keyStates.length; k6++) {
                keyStates[k6] = -1;
            }
            levelBytes = readChunk(0, 62, 67, null);
            bestTimes = new int[5];
            for (int l6 = 0; l6 < bestTimes.length; l6++) {
                bestTimes[l6] = -1;
            }
            deckCards = new int[505];
            if (!continueMode) {
                deckRound = 1;
                for (int k6 = nextRandom() & 0x7fff; k6 >= 0; k6--) {
                    advanceRandom();
                }
                resetDeck();
            } else {
                shuffleDeck();
                deckIndex++;
            }
            loadStrings(0);
            initialized = true;
            loadSprite(0);
            graphicsLoaded = true;
        }
        gameStarted = false;
        menuActive = false;
        loading = false;
        needsRepaint = false;
        fullRedraw = true;
        inputActive = false;
        showLoadingText = false;
        paused = false;
        selectScreen();
        resetKeys();
        mainLoop: while (true) {
            if (gameThread == null) {
                return;
            }
            idle = false;
            do {
                if (!paused) {
                    updateFrame();
                    processKeys();
                    if (gameThread == null) {
                        return;
                    }
                    if (actionMask != 0 && (actionMask & 1) != 0) {
                        if (isKeyDown(131084) && !isScrolling() && (currentPage > 0 || scrollPos > 0)) {
                            addScrollSpeed(-delta * 48);
                        }
                        if (isKeyDown(131086) && !isScrolling() && currentPage < pageCount - 1) {
                            addScrollSpeed(delta * 48);
                        }
                    }
                    if (inputActive) {
                        fullRedraw = false;
                        needsRepaint = true;
                    } else {
                        if (needsFocusReset) {
                            focusItem(-1);
                        }
                        // 초점 항목이 화면 안에 보이도록 카메라 이동
                        if (followFocus && focusedId != -1 && !units[focusedId].hidden) {
                            int j1;
                            int i = getItemX(j1 = focusedId) + cameraX;
                            int k = getItemY(j1) + cameraY;
                            int l = units[j1].width;
                            int i1 = units[j1].height;
                            int j2 = 0;
                            int k2 = 0;
                            if (i + l + focusMargin > viewX + viewWidth) {
                                j2 = viewX + viewWidth - i - l - focusMargin;
                            }
                            if (k + i1 + focusMargin > viewY + viewHeight) {
                                k2 = viewY + viewHeight - k - i1 - focusMargin;
                            }
                            if (i - focusMargin < viewX) {
                                j2 = viewX - i + focusMargin;
                            }
                            if (k - focusMargin < viewY) {
                                k2 = viewY - k + focusMargin;
                            }
                            int l2 = cameraX + j2;
                            int i3 = cameraY + k2;
                            int j3 = l2;
                            int k3 = 400;
                            int i4 = i3;
                            int k4 = l2;
                            int i5 = clampX(l2);
                            int j5 = clampY(i4);
                            if (i5 != cameraX || j5 != cameraY) {
                                scrollDuration = 400;
                                prevCameraX = getCursorX();
                                prevCameraY = getCursorY();
                                cameraX = i5;
                                cameraY = j5;
                                scrollStartTime = clock;
                            }
                        }
                        // 키 반복 입력: 처음 400ms, 이후 100ms 간격
                        if (!isKeyDown(pendingKey)) {
                            pendingKey = 0;
                        } else {
                            for (int held = clock - lastRepeatTime; held > 400 && repeatCount < 1 || held > 100 && repeatCount >= 1; held = clock - lastRepeatTime) {
                                handleKeyInput(pendingKey);
                                if (repeatCount < 1) {
                                    lastRepeatTime += 400;
                                } else {
                                    lastRepeatTime += 100;
                                }
                                repeatCount++;
                            }
                        }
                    }
                    if (menuActive) {
                        int count;
                        if (exitMenu) {
                            count = 0;
                        } else {
                            if (tickIndex < 0 || clock > nextTickTime) {
                                startNewLevel();
                            }
                            if (nextScreen >= 0) {
                                switch (currentScreen) {
                                    case 6:
                                        setScrollTarget(0, true);
                                        break;
                                    case 7:
                                        setScrollTarget(0, true);
                                        break;
                                    case 9:
                                        highScores = null;
                                        for (int k = 0; k < slotCount; k++) {
                                            slots[k].currentValue = slots[k].value;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                switch (nextScreen) {
                                    case 5:
                                        startTurn();
                                        break;
                                    case 6:
                                        showIntro();
                                        break;
                                    case 7:
                                        resetShop();
                                        break;
                                    case 8:
                                        resetRoundState();
                                        break;
                                    case 9:
                                        rankRacers();
                                        break;
                                    case 10:
                                        menuTitle = formatText(strings[112], new StringBuffer().append(roundIndex + 1).toString(), 1);
                                        break;
                                    default:
                                        break;
                                }
                                screenStartTime = clock;
                                currentScreen = nextScreen;
                                nextScreen = -1;
                                resetKeys();
                            }
                            switch (currentScreen) {
                                case 6:
                                    updateIntro();
                                    break;
                                case 7:
                                    updateHelp();
                                    break;
                                case 9:
                                    updateRanking();
                                    break;
                                default:
                                    break;
                            }
                            needsRepaint = true;
                            count = 1;
                        }
                        if (count == 0) {
                            if (gameThread == null) {
                                return;
                            }
                            resetGame();
                            resetTiming();
                            gameStarted = false;
                            menuActive = false;
                            fullRedraw = true;
                            needsRepaint = false;
                            selectScreen();
                            resetKeys();
                        }
                    } else if (!pauseCheck()) {
                        if (gameThread == null) {
                            return;
                        }
                        needsRepaint = false;
                        fullRedraw = true;
                        menuActive = true;
                        if (!gameStarted) {
                            resetDialog();
                            resetTiming();
                            gameStarted = true;
                            startLevel();
                        } else if (messageText != null) {
                            layoutText(messageX, messageY, messageText, messageWidth, messageHeight, false, messageKeepOpen);
                            actionMask = savedActionMask;
                        }
                        resetKeys();
                    }
                    if (gameThread == null) {
                        return;
                    }
                    updateScroll();
                    if (needsRepaint) {
                        if (lastWidth != instance.getWidth()) {
                            resizeScreen(instance.getWidth(), instance.getHeight());
                        }
                        instance.requestRepaint();
                        do {
                            repaintPending = false;
                            try {
                                Thread.yield();
                            } catch (Exception exception) {}
                        } while (!paintDone || repaintPending);
                        needsRepaint = false;
                    } else {
                        if (gameThread == null) {
                            return;
                        }
                        try {
                            Thread.yield();
                        } catch (Exception exception2) {}
                    }
                    // 오래 유휴 상태면 잠시 대기
                    boolean flag3 = !menuActive & idle;
                    boolean flag4 = false;
                    if (lastWakeTime + 10000 < (int) System.currentTimeMillis()) {
                        flag4 = true;
                    }
                    if (flag3 & flag4) {
                        synchronized (sleepLock) {
                            try {
                                sleepLock.wait(10000L);
                            } catch (Exception exception3) {
                                lastWakeTime = (int) System.currentTimeMillis();
                            }
                        }
                    }
                    continue mainLoop;
                }
                try {
                    Thread.sleep(100L);
                } catch (Exception exception1) {}
            } while (gameThread != null);
            return;
        }
    }

    public static void stopGame() {
        gameThread = null;
        stopAllSounds();
        saveOptions();
    }

    private static void resetState() {
        int step = 1;
        stopAllSounds();
        menuActive = false;
        fullRedraw = true;
        selectScreen();
    }

    private static void selectScreen() {
        if (firstRun) {
            loadSprite(1);
            loadStrings(1);
            flags[0] = 0;
            showDialog(9);
            return;
        }
        cancelled = false;
        selectedSlot = -1;
        if (gameStarted) {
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
        if (!titleInitialized && !titleInitialized) {
            shopPage = 0;
            shopCursor = 0;
            resetShopState();
            if (flags[6] != 0) {
                flags[6] = 0;
                saveOptions();
                handleCommand(15);
            }
            titleInitialized = true;
        }
        pushScene(0);
        if (queuedScene != -1) {
            pushScene(queuedScene);
            queuedScene = -1;
        }
    }

    private static void resetDialog() {
        clearStrings(2);
        dialogText = null;
    }
}
