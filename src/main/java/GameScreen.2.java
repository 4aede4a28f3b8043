import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable
{
    private static short[][] shortTables;
    private static boolean loaded = false;
    private static int canvasWidth;
    private static int canvasHeight;
    private static int soundState = 0;
    private static Player musicPlayer;
    private static int volume = 100;
    private static Object[] resources;
    private static int width;
    private static int height;
    private static int requestedWidth;
    private static Font smallFont = Font.getFont(64, 1, 8);
    private static Font mediumFont = Font.getFont(64, 1, 0);
    private static Font largeFont = Font.getFont(64, 1, 16);
    private static Font plainSmallFont = Font.getFont(0, 0, 8);
    private static int currentMenu = -1;
    private static int nextMenu = -1;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int frameCount;
    private static int currentTime;
    private static int gameTime;
    private static int frameDelta;
    private static boolean blinkOn;
    private static int lastBlinkTime;
    private static boolean timerPaused;
    private static int elapsedTime;
    private static int previousTime;
    private static int sampleCount;
    private static int averageInterval;
    private static int timeBase;
    private static int[] timeSamples = new int[4];
    private static byte[] options;
    private static byte[] fontData;
    private static short[] dataTable;
    private static int[] stringOffsets;
    private static boolean active;
    private static boolean gameStarted;
    private static boolean fullRedraw;
    private static int loadProgress;
    private static DataInputStream resourceStream;
    private static String[] strings = new String[2642];
    private static int[] keyQueue = new int[20]; // queued key codes
    private static boolean[] keyDown = new boolean[110]; // key code on/off
    private static boolean[] keyQueuePressed = new boolean[20]; // queued event is a press
    private static int keyQueueSize = 0;
    private static boolean keyEvent;
    private static Graphics graphics;
    private static boolean painting = false;
    private static boolean paintDone;
    private static boolean inGame;
    private static boolean playing;
    public static boolean hidden;
    private static boolean wasShown;
    private static boolean dirty;
    private static GameScreen instance;
    private static int lastKeyTime;
    private static Object keyLock = new Object();
    private static boolean autoPauseEnabled;
    private static boolean deferredAction;
    private static boolean menuVisible;
    private static int deferredActionId;
    private static int[] menuItems = new int[6];
    private static int menuIndex;
    private static int menuScroll;
    private static int menuTop;
    private static int menuCount;
    private static boolean buttonsEnabled;
    private static int scrollX;
    private static int scrollY;
    private static int repeatKey;
    private static int repeatCount;
    private static int repeatStart;
    private static boolean keyHandled;
    private static int buttonCount;
    private static Button[] buttons;
    private static int selectedButton;
    private static boolean inputLocked;
    private static boolean releasing;
    private static boolean inputBlocked;
    private static int bonusScore;
    private static int totalScore;
    private static int softKeyMask;
    private static String inputText;
    private static boolean textInput;
    private static int inputMaxLength;
    private static int lastDigitKey;
    private static int lastDigitTime;
    private static int charCycleIndex;
    private static byte[] keyCharOffsets;
    private static byte[] keyChars;
    private static boolean inputConfirmed;
    private static boolean introRunning;
    private static int messageIndex;
    private static boolean waitingForKey;
    private static boolean showingResult;
    private static boolean hasWinner;
    private static boolean extraShown;
    private static int gameMode;
    private static int roundsPerLevel;
    private static int round;
    private static int level;
    private static int levelCount;
    private static boolean bonusDisabled;
    private static int winnerIndex;
    private static Fighter[] fighters;
    private static boolean gameCompleted;
    private static int state;
    private static int nextState;
    private static int introStartTime;
    private static int lastTickTime;
    private static int pendingScreen;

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
            return fontData[4 + (font - 3)];
        }
        switch (font)
        {
            case 0:
                return smallFont.getHeight();
            case 1:
                return mediumFont.getHeight();
            case 2:
                return largeFont.getHeight();
            case 16:
                return plainSmallFont.getHeight();
            default:
                return -1;
        }
    }

    private static void setClip(int x, int y, int clipW, int clipH)
    {
        clipX = x;
        clipY = y;
        clipWidth = clipW;
        clipHeight = clipH;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void resetTimer()
    {
        frameCount = 0;
        sampleCount = 0;
        frameDelta = 0;
        gameTime = 0;
        timerPaused = false;
        currentTime = (int) System.currentTimeMillis() - timeBase;
        for (int sample = 0; sample < 4; sample++)
        {
            timeSamples[sample] = 0;
        }
        blinkOn = true;
        lastBlinkTime = 0;
    }

    private static void updateTimer()
    {
        frameCount++;
        previousTime = currentTime;
        int step = (elapsedTime = (int) System.currentTimeMillis() - timeBase) - previousTime;
        for (int sample = 0; sample < 3; sample++)
        {
            timeSamples[sample] = timeSamples[sample + 1];
        }
        timeSamples[3] = elapsedTime;
        if (sampleCount < 4)
        {
            sampleCount++;
        }
        if (sampleCount > 1)
        {
            averageInterval = (elapsedTime - timeSamples[4 - sampleCount]) / (sampleCount - 1);
        }
        else
        {
            averageInterval = 0;
        }
        // advance by the average interval, then pull a quarter of the way towards the real time
        frameDelta = currentTime;
        frameDelta = (currentTime = (currentTime += averageInterval) + (elapsedTime - currentTime >> 2)) - frameDelta;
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
            gameTime += frameDelta;
        }
        if (currentTime - lastBlinkTime > 300)
        {
            blinkOn = !blinkOn;
            lastBlinkTime = currentTime;
        }
    }

    private static void saveOptions()
    {
        saveRecord("ropt", options);
    }

    private static void onSizeChanged(int newWidth, int newHeight)
    {
        requestedWidth = newWidth;
        width = newWidth;
        height = newHeight;
        dirty = true;
        if (inGame)
        {
            if (state == 6)
            {
                if (introRunning && currentTime - introStartTime < 3000)
                {
                    layoutIntro();
                }
                else
                {
                    layoutIntroEnd();
                }
            }
            else if (state == 7)
            {
                layoutSelection();
                layoutSelectionList();
            }
            else if (state == 8)
            {
                if (hasWinner)
                {
                    layoutWinner();
                }
                else
                {
                    layoutRoundEnd();
                }
            }
            else if (state == 5)
            {
                layoutRound();
            }
            else if (state == 9)
            {
                if (showingResult)
                {
                    showDialog(115);
                }
                else
                {
                    layoutSummary();
                }
            }
        }
        else
        {
            int item = 0;
            if (menuVisible && menuIndex >= 0)
            {
                item = menuItems[menuIndex];
            }
            if (item == 9)
            {
                openMenuPage(0);
            }
            else
            {
                int secondItem = 0;
                if (menuVisible && menuIndex >= 0)
                {
                    secondItem = menuItems[menuIndex];
                }
                if (secondItem == 8)
                {
                    layoutOptions();
                }
                else
                {
                    int thirdItem = 0;
                    if (menuVisible && menuIndex >= 0)
                    {
                        thirdItem = menuItems[menuIndex];
                    }
                    if (thirdItem == 10)
                    {
                        showDialog(98);
                    }
                }
            }
        }
        int savedMask = softKeyMask;
        if (!playing && !textInput)
        {
            layoutMenu();
        }
        softKeyMask = savedMask;
        if (deferredAction)
        {
            deferredAction = false;
            runDeferredAction(deferredActionId);
        }
    }

    private static void tick(int unusedA, int unusedB)
    {
        if (!active)
        {
            return;
        }
        updateTimer();
        if (currentTime - lastTickTime > 200)
        {
            refreshScreen();
            lastTickTime = currentTime;
        }
        dirty = true;
    }

    private static void requestFullRedraw()
    {
        fullRedraw = true;
        refreshScreen();
    }

    public final void hideNotify()
    {
        if (autoPauseEnabled && !deferredAction)
        {
            instance.keyPressed(dataTable[16] - 50);
        }
        dirty = true;
        stopSound();
        if (playing)
        {
            pauseGame();
        }
        hidden = true;
    }

    public final void showNotify()
    {
        if (gameStarted)
        {
            if (!inGame)
            {
                stopSound();
                setScreen(4);
            }
            else
            {
                pendingScreen = -1;
            }
        }
        clearKeys();
        dirty = true;
        wasShown = true;
        if (autoPauseEnabled && !deferredAction)
        {
            instance.keyPressed(dataTable[16] - 50);
        }
        hidden = false;
    }

    private static boolean isLandscape()
    {
        boolean landscape = false;
        if (width > height)
        {
            landscape = true;
        }
        return landscape;
    }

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

    private static void openResource(String name, long offset)
    {
        try
        {
            tick(4, (int) offset);
            closeStream();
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

    private static void unloadStrings(int group)
    {
        for (int index = dataTable[group + 33]; index < dataTable[33 + (group + 1)]; index++)
        {
            strings[index] = null;
        }
    }

    private static void loadStrings(int group)
    {
        // already loaded
        if (strings[dataTable[group + 33]] != null)
        {
            return;
        }
        try
        {
            openResource("l", stringOffsets[group]);
            for (int index = dataTable[group + 33]; index < dataTable[33 + (group + 1)]; index++)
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

    private static String replaceArg(String text, String value, int argNumber)
    {
        String marker = new StringBuffer("%").append(argNumber).toString();
        int indexOf;
        if ((indexOf = text.indexOf(marker)) == -1)
        {
            return text;
        }
        return new StringBuffer().append(text.substring(0, indexOf)).append(value)
                .append(text.substring(indexOf + marker.length(), text.length())).toString();
    }

    private static String formatString(String text, String[] values)
    {
        for (int index = 0; index < values.length; index++)
        {
            text = replaceArg(text, values[index], index + 1);
        }
        return text;
    }

    private static void clearKeys()
    {
        keyQueueSize = 0;
        for (int key = 0; key < 110; key++)
        {
            keyDown[key] = false;
        }
    }

    public final void keyPressed(int keyCode)
    {
        lastKeyTime = (int) System.currentTimeMillis();
        synchronized (keyLock)
        {
            keyLock.notifyAll();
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
        keyEvent = true;
        if (keyQueueSize >= 19)
        {
            clearKeys();
        }
        keyCode += 50;
        keyQueue[keyQueueSize] = keyCode;
        keyQueuePressed[keyQueueSize] = true;
        keyQueueSize++;
    }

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
        keyEvent = true;
        if (keyQueueSize >= 19)
        {
            clearKeys();
        }
        keyCode += 50;
        keyQueue[keyQueueSize] = keyCode;
        keyQueuePressed[keyQueueSize] = false;
        keyQueueSize++;
    }

    private static void processKeys()
    {
        for (int index = 0; index < keyQueueSize; index++)
        {
            int key = keyQueue[index];
            if (keyQueuePressed[index])
            {
                keyDown[key] = true;
                if (textInput)
                {
                    if (keyMatches(key, 46))
                    {
                        lastDigitKey = -1;
                    }
                    else
                    {
                        int digit;
                        int digitIndex;
                        if ((digitIndex = (digit = key - 98) >= 0 && digit <= 9 ? digit : -1) != -1)
                        {
                            // repeated presses of the same digit key cycle through its characters
                            if (lastDigitKey == digitIndex && currentTime - lastDigitTime < 1000)
                            {
                                if (++charCycleIndex == keyCharOffsets[digitIndex + 1] - keyCharOffsets[digitIndex])
                                {
                                    charCycleIndex = 0;
                                }
                                if (inputText.length() > 0)
                                {
                                    inputText = inputText.substring(0, inputText.length() - 1);
                                }
                                String text = inputText;
                                inputText = new StringBuffer().append(text)
                                        .append((char) keyChars[keyCharOffsets[digitIndex] + charCycleIndex]).toString();
                            }
                            else if (lastDigitKey != digitIndex || currentTime - lastDigitTime >= 1000)
                            {
                                charCycleIndex = 0;
                                if (inputText.length() == inputMaxLength)
                                {
                                    inputText = inputText.substring(0, inputText.length() - 1);
                                }
                                String text = inputText;
                                inputText = new StringBuffer().append(text)
                                        .append((char) keyChars[keyCharOffsets[digitIndex] + charCycleIndex]).toString();
                            }
                            lastDigitTime = currentTime;
                            lastDigitKey = digitIndex;
                        }
                        else if (keyMatches(key, 262160))
                        {
                            inputConfirmed = true;
                        }
                        else if (keyMatches(key, 131103))
                        {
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
                    if (softKeyMask != 0)
                    {
                        if (softKeyMask == 0)
                        {
                            continue;
                        }
                        int consumed;
                        if ((softKeyMask & 1) == 1)
                        {
                            if (keyMatches(key, 131084))
                            {
                                softKeyPressed(4);
                                consumed = 1;
                            }
                            else if (keyMatches(key, 131086))
                            {
                                softKeyPressed(2);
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
                    if (!inputBlocked)
                    {
                        repeatKey = key;
                        repeatCount = 0;
                        repeatStart = currentTime;
                        handleKey(key);
                    }
                    if (!keyHandled)
                    {
                        if (!playing)
                        {
                            handleMenuKey(key);
                        }
                        else
                        {
                            if (keyMatches(key, 43))
                            {
                                stopSound();
                                pendingScreen = -1;
                                pauseGame();
                            }
                            else
                            {
                                switch (state)
                                {
                                    case 5:
                                        {
                                            if (keyMatches(key, 262152))
                                            {
                                                if (gameMode == 3)
                                                {
                                                    nextState = 6;
                                                    prepareIntro();
                                                    playSound(16, 128, 1);
                                                    break;
                                                }
                                                nextState = 10;
                                                playSound(16, 128, 1);
                                            }
                                            break;
                                        }
                                    case 6:
                                        {
                                            if (introRunning)
                                            {
                                                if (!keyMatches(key, 44) && !keyMatches(key, 262152) && !keyMatches(key, 131076)
                                                        && !keyMatches(key, 131078))
                                                {
                                                    break;
                                                }
                                                if (gameTime - introStartTime <= 3000)
                                                {
                                                    introStartTime = gameTime - 3000;
                                                    playSound(16, 128, 1);
                                                    break;
                                                }
                                                introStartTime = gameTime - 8000;
                                                playSound(16, 128, 1);
                                                break;
                                            }
                                            if (!keyMatches(key, 44) && !keyMatches(key, 262152) && !keyMatches(key, 131076)
                                                    && !keyMatches(key, 131078))
                                            {
                                                break;
                                            }
                                            nextState = 7;
                                            playSound(16, 128, 1);
                                            break;
                                        }
                                    case 7:
                                        handleSelectionKey(key);
                                        break;
                                    case 8:
                                        {
                                            if (keyMatches(key, 262152))
                                            {
                                                playSound(16, 128, 1);
                                                winnerIndex = findWinner();
                                                boolean found = false;
                                                if (winnerIndex >= 0)
                                                {
                                                    found = true;
                                                }
                                                hasWinner = found;
                                                if (found)
                                                {
                                                    layoutWinner();
                                                }
                                                else
                                                {
                                                    recordResult(0, true);
                                                }
                                                if (!hasWinner)
                                                {
                                                    if (gameMode != 3 && !bonusDisabled && !extraShown)
                                                    {
                                                        extraShown = true;
                                                        layoutRoundEnd();
                                                        break;
                                                    }
                                                    int continues;
                                                    if (gameMode == 3 && fighters[0].lives <= 0)
                                                    {
                                                        continues = 0;
                                                    }
                                                    else if (++round >= roundsPerLevel)
                                                    {
                                                        level++;
                                                        if (gameMode == 3)
                                                        {
                                                            if (level >= 9)
                                                            {
                                                                unlockAward(2);
                                                            }
                                                            if (level >= 29)
                                                            {
                                                                unlockAward(5);
                                                            }
                                                        }
                                                        round = 0;
                                                        if (gameMode != 3 && level >= levelCount)
                                                        {
                                                            continues = 0;
                                                        }
                                                        else
                                                        {
                                                            advanceLevel();
                                                            startNextRound();
                                                            continues = 1;
                                                        }
                                                    }
                                                    else
                                                    {
                                                        startNextRound();
                                                        continues = 1;
                                                    }
                                                    if (continues != 0)
                                                    {
                                                        if (gameMode != 3 && round == 0 && level % 5 == 0 && level > 0)
                                                        {
                                                            nextState = 9;
                                                            break;
                                                        }
                                                        nextState = 5;
                                                        break;
                                                    }
                                                    nextState = 9;
                                                }
                                            }
                                            break;
                                        }
                                    case 9:
                                        {
                                            if (keyMatches(key, 262152))
                                            {
                                                if (showingResult)
                                                {
                                                    showingResult = false;
                                                    layoutSummary();
                                                    break;
                                                }
                                                if (waitingForKey)
                                                {
                                                    playSound(16, 128, 1);
                                                    waitingForKey = false;
                                                    introStartTime = currentTime;
                                                    break;
                                                }
                                                if (messageIndex < 0)
                                                {
                                                    if (level >= levelCount)
                                                    {
                                                        gameCompleted = true;
                                                        if (pendingScreen != 8)
                                                        {
                                                            setScreen(4);
                                                        }
                                                        playSound(10, 128, 1);
                                                        break;
                                                    }
                                                    nextState = 5;
                                                    break;
                                                }
                                                messageIndex = -1;
                                            }
                                            break;
                                        }
                                    case 10:
                                        {
                                            if (keyMatches(key, 262152))
                                            {
                                                prepareIntro();
                                                nextState = 6;
                                                playSound(16, 128, 1);
                                            }
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                if (nextState >= 0)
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
                keyDown[key] = false;
                if (!textInput)
                {
                    keyHandled = false;
                    if (!inputBlocked && (!inputLocked && buttonCount > 0))
                    {
                        releasing = true;
                        releasing = false;
                        if (buttonsEnabled)
                        {
                            int hasSelection = 0;
                            if (selectedButton != -1)
                            {
                                hasSelection = 1;
                            }
                            if (hasSelection != 0)
                            {
                                if (keyMatches(key, 262152))
                                {
                                    pressButton(selectedButton, 0, 1);
                                }
                                else if (selectedButton != -1 && buttons[selectedButton].kind == 1)
                                {
                                    if (keyMatches(key, 131076))
                                    {
                                        pressButton(selectedButton, 1, 1);
                                    }
                                    else if (keyMatches(key, 131078))
                                    {
                                        pressButton(selectedButton, 2, 1);
                                    }
                                }
                            }
                        }
                    }
                    if ((!keyHandled || selectedButton != -1) && playing)
                    {
                        if (nextState >= 0)
                        {
                            clearKeys();
                        }
                    }
                }
            }
        }
        keyQueueSize = 0;
    }

    private static boolean isKeyDown(int keySet)
    {
        // values from 65536 up hold a count in the high half and a table index in the low half
        if (keySet >= 65536)
        {
            for (int offset = 0; offset < keySet >> 16; offset++)
            {
                short key;
                if ((key = dataTable[(keySet & 0xFFFF) + offset]) < 110 && keyDown[key])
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
            if (dataTable[(keySet & 0xFFFF) + offset] == key)
            {
                return true;
            }
        }
        return false;
    }

    private void repaintNow()
    {
        paintDone = false;
        painting = true;
        repaint();
        serviceRepaints();
    }
}
