import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {

    private static short[][] tileMap;
    private static boolean loaded = false;
    private static int tickCount = 0;

    private static Player music;
    private static int volume = 100;
    private static int screenWidth;
    private static int screenHeight;
    private static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static int selectedIndex = -1;
    private static int clipX;
    private static int clock;
    private static int lastTime;
    private static int clipH;
    private static int[] frameTimes = new int[4];

    private static byte[] flags;
    private static byte[] cacheBytes;
    private static int[] delayTable;
    private static String[] strings = new String[2642];
    private static int accumulator = 0;
    private static boolean redrawNeeded;

    private static Graphics graphics;
    private static boolean frameDrawn;

    private static boolean inGame;
    public static boolean finished;
    private static boolean inMenu;
    private static boolean drawEnabled;

    public static Thread gameThread;
    private static GameScreen gameInstance;

    private static int offsetX;
    private static int alphaLevel;
    private static int frameTick;
    private static int starCount;
    private static int scrollDirection;
    private static int scrollPos;
    private static int aniFrameTime;
    private static int aniStartTime;
    private static int numRoad;
    private static int framesLeft;
    private static int runOffset;
    private static int focusTotal;
    private static int speedTotal;
    private static int aniSpeed;
    private static int aniY;
    private static int distance;
    private static int distBase;
    private static int distLeft;
    private static int distTotal;
    private static int lastSelected;

    private static int[] highScoreValues;
    private static String[] labels;
    private static short[] textLines = new short[400];
    private static short[] textLineInfo = new short[400];
    private static int pendingCoins;

    private static String dialogResult;
    private static boolean dialogOpen;
    private static int dialogStyle;
    private static int dialogSelection;
    private static int dialogSavedTime;
    private static int charCycle;
    private static byte[] charTable;
    private static byte[] charRanges;
    private static boolean dialogDone;

    private static Random random;
    private static String shortcutText;
    private static boolean hasNext;
    private static boolean hasPrev;
    private static boolean confirmed;
    private static boolean cancelled;
    private static int nextLevel;
    private static int lastSpeedTime;
    private static int bestTime;
    private static int lastChoice2;
    private static int[] rankOrder;
    private static String alternateText;
    private static int rankCursor;
    private static boolean survivalResult;
    private static boolean hasMessage;
    private static int gameMode;
    private static int slotCount;
    private static int selectedSlot;
    private static int bonusDamage;
    private static int critChance;
    private static boolean critical;
    private static boolean doubled;
    private static String introName;
    private static String[] helpLines;
    private static int correctChoice;
    private static int columnCount;
    private static boolean hasExtra;

    private static SaveSlot[] slots;
    private static int lastChoice;
    private static int gesture;
    private static int animFrame2;
    private static int animTime;

    // Runs a modal text dialog until it is closed and returns the entered text
    private static String runDialog(String prompt, String initialText, int inputMode, int inputLimit) {
        charRanges = readChunk(0, 0, 51, null);
        charTable = readChunk(0, 51, 11, null);
        dialogStyle = 8;
        if (initialText == null) {
            dialogResult = "";
        } else {
            dialogResult = initialText;
        }
        charCycle = 0;
        dialogOpen = true;
        dialogDone = false;
        dialogSelection = -1;
        dialogSavedTime = clock;
        boolean wasInGame = inGame;
        inGame = false;
        resetKeys();
        inMenu = true;
        drawEnabled = true;
        while (!dialogDone && gameThread != null) {
            while (finished) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                if (gameThread == null) {
                    break;
                }
            }
            updateTiming();
            processKeys();
            if (gameThread == null) {
                break;
            }
            do {
                gameInstance.requestRepaint();
                redrawNeeded = false;
                try {
                    Thread.yield();
                } catch (Exception e) {
                }
            } while (!frameDrawn || redrawNeeded);
            inMenu = false;
        }
        charRanges = null;
        charTable = null;
        dialogOpen = false;
        inGame = wasInGame;
        return dialogResult;
    }

    // Position of a character within its character group, 0 if absent
    private static int indexOfChar(int index, char c) {
        for (int i = 0; i < cacheBytes[3 + (index + 1 - 3)] - cacheBytes[3 + (index - 3)]; i++) {
            if (cacheBytes[4 + (cacheBytes[3 + (index - 3)] + i)] == c) {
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

    // Text style for a menu line; the selected line and line 20 are highlighted
    private static int getAnchorFlags(int id) {
        if (id == 6) {
            return 32770;
        }
        if (id == 7) {
            return 32772;
        }
        if (id == 8) {
            return 32769;
        }
        if (id == 9) {
            return 32773;
        }
        if ((nextLevel == id - 1) || (id == 20)) {
            return 32770;
        }
        return 32769;
    }

    // Sets the text colour of a style and returns its remaining flag bits
    private static int setTileStyle(int style, boolean apply) {
        boolean rtl = (style & 0x2000) != 0;
        boolean bold = (style & 0x4000) != 0;
        style &= ~0xe000;

        switch (style) {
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

        style = 0;
        if (rtl) {
            style |= 0x2000;
        }
        if (bold) {
            style |= 0x4000;
        }
        return style;
    }

    private static void startTurn() {
        gesture = clock;
        shortcutText = replaceParam(strings[112], "" + (bonusDamage + 1), 1);
        for (int i = 0; i < slotCount; i++)
            slots[i].label = "" + slots[i].score;
        if (selectedSlot == 0 && bonusDamage % 5 == 0) {
            advanceTrack();
        }
        computeLayout();
    }

    private static void computeLayout() {
        hasNext = false;
        hasPrev = false;
        confirmed = false;
        if (slotCount <= 1) {
            return;
        }
        int areaWidth = 0;
        for (int i = 0; i < slotCount; i++) {
            areaWidth = areaWidth >= textWidth(32769, slots[i].title) ? areaWidth : textWidth(32769, slots[i].title);
        }
        if (116 + areaWidth * 2 > (isProgressDone() ? screenWidth - 32 - 3 : screenWidth)) {
            hasNext = true;
            if (126 + (getFontHeight(0) << 2) + 59 > (isProgressDone() ? screenHeight : screenHeight - 30)) {
                hasPrev = true;
            }
            if (areaWidth > (isProgressDone() ? screenWidth - 32 - 3 : screenWidth) >> 1) {
                confirmed = true;
            }
        }
    }

    private static void drawRacer(int index, int x, int y, int pose) {
        SaveSlot slot = slots[index];
        if ((hasNext) && ((pose == 36) || (pose == 40))) {
            y -= 2 * getFontHeight(0);
        }
        if (!hasPrev) {
            int dt = gesture + 1500 - clock;
            // the current racer blinks for a while after its turn starts
            if ((((dt < 0) || (((dt / 300) & 1) == 1) || (index != selectedSlot)) || (gameMode == 3))) {
                drawButton(slot.icon, x, y, (index == selectedSlot));
            }
        } else {
            if ((pose == 24) || (pose == 20)) {
                y -= 63;
            }
            switch (pose) {
                case 20:
                    y += 6;
                    break;
                case 24:
                    y += 6;
                    break;
            }
        }
        int color = 32769;
        if (selectedSlot == index) color++;
        if (confirmed) {
            if ((pose == 24) || (pose == 40)) {
                setClipRect(0, 0, (isProgressDone() ? screenWidth - 32 - 3 : screenWidth) >> 1, screenHeight);
            } else {
                setClipRect((isProgressDone() ? screenWidth - 32 - 3 : screenWidth) >> 1, 0, (isProgressDone() ? screenWidth - 32 - 3 : screenWidth) >> 1, screenHeight);
            }
        }
        if (hasNext) {
            switch (pose) {
                case 20:
                    x -= 6;
                    pose = 24;
                    break;
                case 24:
                    x += 6;
                    pose = 20;
                    break;
                case 36:
                    x -= 6;
                    pose = 24;
                    break;
                case 40:
                    x += 6;
                    pose = 20;
                    break;
            }
            if ((pose == 24) || (pose == 40)) {
                x += 58;
                if (confirmed) {
                    if (((textWidth(32769, slot.title) + 6) > (isProgressDone() ? screenWidth - 32 - 3 : screenWidth) >> 1)) {
                        x = (isProgressDone() ? screenWidth - 32 - 3 : screenWidth) >> 1;
                        if (pose == 24) pose = 20;
                        if (pose == 40) pose = 36;
                    }
                }
            }
            y += 63;
        } else {
            int height = (63 - 2 * getFontHeight(0)) / 2;
            if ((pose == 24) || (pose == 20)) {
                y += height;
            } else {
                y -= height;
            }
            switch (pose) {
                case 20:
                    x -= 3;
                    pose = 24;
                    break;
                case 24:
                    x += 61;
                    pose = 20;
                    break;
                case 36:
                    x -= 3;
                    pose = 40;
                    y += 63 - getFontHeight(0);
                    break;
                case 40:
                    x += 61;
                    pose = 36;
                    y += 63 - getFontHeight(0);
                    break;
            }
        }
        drawText(color, slot.title, x, y, pose);
        y += getFontHeight(0);
        drawText(color, slot.label, x, y, pose);
        setClipRect(0, 0, screenWidth, screenHeight);
    }

    private static void showIntro() {
        boolean flag = false;
        int sel = 0;
        if (animTime >= 438) {
            sel = 1;
        }

        if ((sel == 1) && (!cancelled)) {
            flag = true;
        }

        cancelled = flag;

        if (flag) {
            drawTitle();
        } else {
            drawSummary();
        }

        gesture = lastTime;
    }

    private static void drawTitle() {
        int off1 = (screenWidth - (screenWidth - 44)) / 2;
        int off2 = (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + 6;

        openTextWindow(32769, strings[110], off1, off2, screenWidth - 44, (screenHeight - 63 - 31 - 22 - getFontHeight(32773) - 2 - 12), 15, 0, 0, true);
        setScrollTarget(-1, true);
    }

    private static void drawSummary() {
        int off1 = (screenWidth - (screenWidth - 44)) / 2;
        int off2 = (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + 6;

        openTextWindow(32769, introName, off1, off2, screenWidth - 44, (screenHeight - 63 - 31 - 22 - getFontHeight(32773) - 2 - 12), 15, 0, 0, true);
        setScrollTarget(-1, true);
    }

    private static void updateIntro() {
        if (cancelled) {
            if ((lastTime - gesture) >= 8000) {
                cancelled = false;
                drawSummary();
                playSound(14, 128, 1);
            }
            return;
        }

        tickTimer();

        if (isTimeUp()) {
            lastChoice = 7;
        }
    }

    private static void drawCurrentRacer() {
        SaveSlot slot = slots[selectedSlot];
        int offset = 0;
        if ((screenWidth >> 1) - textWidth(32772, slot.title) < 0)
            offset = (screenWidth >> 1) - textWidth(32772, slot.title);
        if ((getFontHeight(0) << 1) < 52) {
            drawFrame(113, (screenWidth >> 1) - 9 + offset, getFontHeight(0) << 1, 20, 4);
        }
        drawButton(slot.icon, (screenWidth >> 1) - 58 + offset, 0, true);
        drawText(32772, slot.title, (screenWidth >> 1) + offset, 3, 20);
        drawText(32773, slot.label, (screenWidth >> 1) + offset, getFontHeight(0), 20);
        if (gameMode == 3) {
            int i = slot.lives;
            int curX = (screenWidth >> 1) + offset;
            int y = (getFontHeight(0) << 1) + 3;
            while (--i >= 0) {
                drawFrame(0, curX, y, 20, 0);
                curX += 27;
            }

            // frames of the animation for a life just lost
            int timeLeft = (clock - lastSpeedTime) / 200;

            if (timeLeft < 0) {
                drawFrame(0, curX, y, 20, 0);
                return;
            }

            if (timeLeft < 5) {
                drawFrame(timeLeft + 121, curX, y, 20, 0);
            }
        }
    }

    private static void drawHud() {
        drawScorePanel(columnCount, computeScoreBase());
    }

    private static void drawScorePanel(int progress, int score) {
        // Panel
        int x = screenWidth - 90;
        int y = (screenWidth >> 1) - x / 2;
        int width = screenHeight - 22 - 11;
        drawFrame(120, y, width, 20, 0);
        y += 4;
        x -= 8;
        setClipRect(y, 0, x, screenHeight);
        for (int i = 0; i < x; i += 21) {
            drawFrame(119, y + i, width, 20, 0);
        }
        setClipRect(0, 0, screenWidth, screenHeight);
        drawFrame(120, y + x, width, 20, 4);
        y += 2;
        x -= 4;
        width += 3;
        if (progress > 0) {
            progress = progress * x / 25000;
            drawFrame(118, y, width, 24, 4);
            setClipRect(y, 0, progress, screenHeight);
            for (int i = 0; i < progress; i += 4) {
                drawFrame(117, y + i, width, 20, 0);
            }
            setClipRect(0, 0, screenWidth, screenHeight);
            drawFrame(118, y + progress, width, 20, 0);
        }
        if (score > 0) {
            drawText(32773, "" + score, screenWidth / 2, width, 33);
        }
    }

    // Tiled background with corner and edge pieces
    private static void drawFrame(int x, int y, int w, int h) {
        saveClip();
        setClipRect(x, y, w, h);
        for (int h2 = 0; h2 < h; h2 += 32) {
            for (int w2 = 0; w2 < w; w2 += 32) {
                drawFrame(66, x + w2, y + h2, 20, 0);
            }
        }
        restoreClip();
        x += 3;
        w -= 6;
        y += 3;
        h -= 6;
        drawFrame(67, x, y, 40, 0);
        drawFrame(67, x + w, y, 36, 4);
        drawFrame(67, x, y + h, 24, 5);
        drawFrame(67, x + w, y + h, 20, 2);
        saveClip();
        setClipRect(x, y - 6, w, h + 12);
        for (int vx2 = x; vx2 < x + w; vx2 += 31) {
            drawFrame(68, vx2, y, 36, 0);
            drawFrame(68, vx2, y + h, 20, 2);
        }
        setClipRect(x - 31, y, w + 62, h);
        for (int vy2 = y; vy2 < y + h; vy2 += 31) {
            drawFrame(68, x, vy2, 24, 1);
            drawFrame(68, x + w, vy2, 20, 3);
        }
        restoreClip();
    }

    private static void resetShop() {
        showHelp();
        nextLevel = 0;
        lastChoice2 = 0;
        hasExtra = false;
        updateCost();
    }

    private static void showHelp() {
        StringBuffer ls;
        (ls = new StringBuffer()).append('\024');
        for (int i = 1; i <= 4; i++) {
            ls.append('\030');
            ls.append('\031');
            ls.append(i);
            ls.append(':');
            ls.append('\023');
            ls.append(i);
            ls.append(':');
            ls.append(i);
            ls.append('.');
            ls.append(' ');
            ls.append('\032');
            ls.append(helpLines[i - 1]);
            ls.append('\030');
            ls.append('\n');
        }

        bestTime = (screenHeight - 63 - 31 - 22 - getFontHeight(32773) - 2 - 12);
        openTextWindow(32769, ls.toString(), (screenWidth - (screenWidth - 44)) / 2 - 12, (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + 6, screenWidth - 44 + 24, bestTime, 15, 0, 0, true);
        setScrollTarget(2, true);
    }

    private static void updateHelp() {
        if (hasExtra) {
            showHelp();
            refreshPurchases();
            hasExtra = false;
            return;
        }

        tickTimer();

        if (isTimeUp()) {
            endTurn(-1);
        }
    }

    private static void handleKey3(int keys) {
        if (isKeyMatch(keys, 131076) || isKeyMatch(keys, 131078)) {
            lastChoice = 6;
            playSound(16, 128, 1);
            cancelled = true;
        } else {
            if (isKeyMatch(keys, 131072)) {
                if (--nextLevel < 0) {
                    nextLevel = 0;
                } else {
                    playSound(15, 128, 1);
                }
            }

            if (isKeyMatch(keys, 131074)) {
                if (lastChoice2 > 0) {
                    int n;
                    if ((bestTime / getFontHeight(0)) <= lastChoice2) {
                        n = bestTime / getFontHeight(0);
                    } else {
                        n = lastChoice2;
                    }
                    for (int i = 0; i < n; i++) {
                        handleKey(2);
                    }
                    lastChoice2 -= n;
                    return;
                } else if (++nextLevel >= 4) {
                    nextLevel = 3;
                    return;
                } else {
                    playSound(15, 128, 1);
                }
            }

            refreshPurchases();

            if (isKeyMatch(keys, 262152)) {
                endTurn(nextLevel);
            }
        }
    }

    private static void updateCost() {
        if (textLineInfo[(nextLevel * 3) + 2] > bestTime) {
            lastChoice2 = (textLineInfo[(nextLevel * 3) + 2] - bestTime) / getFontHeight(0) + 1;
        } else {
            lastChoice2 = 0;
        }
    }

    private static void refreshPurchases() {
        for (int aD1 = pendingCoins; aD1 >= 0; aD1 -= getFontHeight(0)) {
            handleKey(4);
        }
        for (int i = 0; i < nextLevel; i++) {
            for (int j2 = textLineInfo[i * 3 + 2] / getFontHeight(0); j2 > 0; j2--) {
                handleKey(2);
            }
        }
        updateCost();
    }

    private static void endTurn(int choice) {
        int pick = choice;
        if (!doubled) {
            doubled = true;
            int gained = 0;
            boolean flag = false;
            if (pick == correctChoice) {
                flag = true;
            }
            critical = flag;
            if (isTimeUp()) {
                critical = false;
            }
            if (++animFrame2 >= 50) {
                unlockTrophy(6);
            }
            if (critical) {
                byte count;
                if (gameMode == 3 && (count = flags[3]) < 100) {
                    byte newCount = (byte) (count + 1);
                    flags[3] = newCount;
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
                slots[selectedSlot].wins++;
                slots[selectedSlot].streak++;
                if (columnCount < 2000) {
                    unlockTrophy(3);
                }
                if (slots[selectedSlot].streak == 3) {
                    unlockTrophy(0);
                }
                gained = computeScoreBase();
                slots[selectedSlot].score += gained;
                if (gained >= 3000) {
                    unlockTrophy(1);
                }
                playSound(11, 128, 1);
                if (gameMode != 3) {
                    if (slots[selectedSlot].score >= 30000) {
                        unlockTrophy(4);
                    }
                }
            } else {
                slots[selectedSlot].streak = 0;
                if (gameMode == 3) {
                    slots[selectedSlot].lives--;
                    lastSpeedTime = clock + 500;
                    playSound(7, 128, 1);
                } else if (pick == -1) {
                    playSound(13, 128, 1);
                } else {
                    playSound(12, 128, 1);
                }
            }
        }

        lastChoice = 8;
    }

    private static void rankRacers() {
        boolean flag = false;
        if (gameMode == 3) {
            flag = true;
        }
        survivalResult = flag;
        if (gameMode == 3) {
            playSound(8, 128, 1);
        } else if (bonusDamage >= critChance) {
            playSound(8, 128, 1);
        }
        hasMessage = false;
        gesture = clock;
        rankCursor = slotCount - 1;
        int[] scores = new int[slotCount];
        rankOrder = new int[slotCount];
        for (int i = 0; i < slotCount; i++) {
            rankOrder[i] = i;
            scores[i] = slots[i].score;
        }
        for (int i = 0; i < slotCount; i++) {
            for (int j2 = 0; j2 < slotCount - 1; j2++) {
                if (scores[j2] < scores[j2 + 1]) {
                    int tmp = scores[j2];
                    scores[j2] = scores[j2 + 1];
                    scores[j2 + 1] = tmp;
                    int tmpIdx = rankOrder[j2];
                    rankOrder[j2] = rankOrder[j2 + 1];
                    rankOrder[j2 + 1] = tmpIdx;
                }
            }
        }
        if (bonusDamage >= critChance) {
            deleteRecord("savegame");
            flags[5] = 0;
            flags[6] = 0;
            loadOptions();
            for (int i = 0; i < slotCount; i++) {
                int mode = gameMode;
                String newName = slots[i].title;
                int newScore = slots[i].score;
                if (lastSelected != mode || highScoreValues == null) {
                    loadSlotData(mode);
                }
                int placed = -1;
                for (int k = 0; k < 10; k++) {
                    if (newScore > highScoreValues[k]) {
                        for (int m = 8; m >= k; m--) {
                            for (int n = 0; n < 5; n++) {
                                highScoreValues[m + 1 + n * 10] = highScoreValues[m + n * 10];
                            }
                            for (int n = 0; n < 2; n++) {
                                labels[m + 1 + n * 10] = labels[m + n * 10];
                            }
                        }
                        highScoreValues[k] = newScore;
                        highScoreValues[k + 10] = k;
                        highScoreValues[k + 20] = 0;
                        highScoreValues[k + 30] = (int) (System.currentTimeMillis() / 1000L);
                        highScoreValues[k + 40] = 0;
                        labels[k] = newName;
                        labels[k + 10] = "";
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
                    saveSlotData();
                }
            }
        }
        if (!hasMessage) {
            drawRanking();
        }
        alternateText = replaceParam(strings[108], "" + bonusDamage, 1);
    }

    private static void drawRanking() {
        StringBuffer ls = new StringBuffer();
        for (int i = 0; i < slotCount; i++) {
            ls.append('\031');
            ls.append(i + 9000);
            ls.append(":\n");
        }
        openTextWindow(32769, ls.toString(), screenWidth / 8, 48, 6 * (screenWidth / 8), screenHeight - 48 - 30, 15, 0, 8, true);
        setScrollTarget(-1, true);
    }

    // Counts each racer's score up from its base value, one rank at a time from the last
    private static void updateRanking() {
        for (int i = 0; i < slotCount; i++) {
            int idx = rankOrder[i];
            slots[i].label = "" + slots[idx].baseScore;
            if (i > rankCursor) {
                slots[i].label = "" + slots[idx].score;
            } else if (i == rankCursor) {
                int elapsed;
                if ((elapsed = clock - gesture) > 750) {
                    elapsed = 750;
                    rankCursor--;
                    gesture = clock;
                }
                slots[i].label = "" + (slots[idx].baseScore + ((slots[idx].score - slots[idx].baseScore) * elapsed / 750));
            }
        }
    }
}
