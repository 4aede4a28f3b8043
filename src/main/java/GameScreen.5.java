import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private static short[][] bwData;
    private static boolean jr = false;
    private static int[] bgColorArray;
    private static int[] bgAnimArray;
    private static int escTimer = 0;
    private static int jrnum = 0;
    private static int bgAnim = 100;
    private static int screenWidth;
    private static int screenHeight;
    private static int viewportHeight;
    private static Font bfont = Font.getFont(64, 1, 8);
    private static Font mfont = Font.getFont(0, 0, 8);
    private static int currentTrack = -1;
    private static int nextTrack = -1;
    private static int startTime;
    private static int currentTime;
    private static int frameDelta;
    private static boolean repaintNeeded;
    private static int offsetX;
    private static int offsetY;
    private static int areaWidth;
    private static int areaHeight;
    private static byte[] settings;
    private static short[] resourceData;
    private static boolean paused;
    private static boolean iconsEnabled;
    private static byte keyState;
    private static boolean arrowsHidden;
    private static String[] texts = new String[2642];
    private static boolean loaded;
    private static Graphics graphics;
    private static boolean gameStarted;
    private static boolean exitRequested;
    private static GameScreen instance;
    private static boolean menuVisible;
    private static boolean splashMode;
    private static boolean textViewMode;
    private static boolean styledMenu;
    private static int[] menuStack = new int[6];
    private static int[] menuCursorStack = new int[6];
    private static int[] menuItems = new int[8];
    private static int menuDepth;
    private static int menuSelection;
    private static int menuItemCount;
    private static int menuType;
    private static int menuScroll;
    private static int menuRows;
    private static boolean navigationEnabled;
    private static int shiftLeft;
    private static int shiftRight;
    private static int shiftDown;
    private static int shiftUp;
    private static int boundsLeft;
    private static int boundsRight;
    private static int boundsTop;
    private static int boundsBottom;
    private static int elementCount;
    private static UiElement[] elements;
    private static int[] elementOrder;
    private static boolean focusInitialized;
    private static int focusedElement;
    private static boolean inputLocked;
    private static boolean horizontalNavigation;
    private static boolean verticalOnly;
    private static boolean navigating;
    private static int pendingElement;
    private static int focusTimer;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int[] lineOffsets;
    private static int textScroll;
    private static int textLineCount;
    private static int helpTextY;
    private static int textX;
    private static int textY;
    private static int textLine;
    private static int splashImage;
    private static int splashOffset;
    private static int splashPhase;
    private static int splashPhaseStart;
    private static int splashVelocity;

    private static void paintScreen() {
        setClip(0, 0, screenWidth, screenHeight);
        if (textViewMode) {
            drawBackground();
            int y = textY;
            graphics.setColor(11184810);
            drawTextBlock(32772, textX, y, textScroll >> 10);
            boolean canScrollUp = false;
            if (textLine > 0 || textScroll > 0) {
                canScrollUp = true;
            }
            boolean canScrollDown = false;
            if (textLine < textLineCount - 1) {
                canScrollDown = true;
            }
            drawScrollArrows(canScrollUp, canScrollDown);
            drawSoftKeys(1, 2);
            return;
        }
        if (splashMode) {
            if (settings[6] == 0) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawSprite(93, screenWidth >> 1, screenHeight >> 1, 3, 0);
                switch (splashPhase) {
                    case 0:
                        // slide the logo towards the centre
                        splashVelocity = (splashOffset >> 16) * 131072 / screenWidth;
                        splashOffset -= splashVelocity * frameDelta / 2;
                        if (splashImage == 110) {
                            if (currentTime - splashPhaseStart > 8000) {
                                splashPhase = 666;
                                instance.keyPressed(resourceData[16] - 50);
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
            drawSoftKeys(74, -1);
            return;
        }
        menuVisible = true;
        drawBackground();
        int y = menuTop();
        drawMenuTitle();
        int leftKey = -1;
        boolean canScrollUp = false;
        boolean canScrollDown = false;
        int rightKey;
        if (menuDepth > 0) {
            rightKey = 5;
        } else if (gameStarted) {
            rightKey = 8;
        } else {
            rightKey = 7;
        }
        switch (menuType) {
            case 0:
                for (int index = menuScroll; index < menuItemCount && index - menuScroll < menuRows; index++) {
                    int entry = menuItems[index] << 2;
                    short kind = resourceData[entry + 358];
                    short param = resourceData[358 + (entry + 1)];
                    short disabled = resourceData[358 + (entry + 2)];
                    short textId = resourceData[358 + (entry + 3)];
                    String label = texts[textId];
                    int color = 11184810;
                    if (kind == 4) {
                        String prefix = new StringBuffer().append(label).append(" : ").toString();
                        if (settings[param] == 1) {
                            label = new StringBuffer().append(prefix).append(texts[9]).toString();
                        } else {
                            label = new StringBuffer().append(prefix).append(texts[10]).toString();
                        }
                    }
                    int x = screenWidth >> 1;
                    if (kind == 5) {
                        label = new StringBuffer().append(label).append(" : ").toString();
                        int labelWidth;
                        int totalWidth = (labelWidth = textWidth(32772, label)) + 40;
                        int sliderX;
                        x = (sliderX = (screenWidth >> 1) - (totalWidth >> 1) + labelWidth) - (labelWidth >> 1);
                        if (param == 0) {
                            drawSlider(sliderX, y, lineHeight(32772), settings[1]);
                        } else {
                            drawSlider(sliderX, y, lineHeight(32772), settings[param]);
                        }
                    }
                    if (disabled == 1) {
                        color = 5592405;
                    } else if (index == menuSelection) {
                        color = 16777215;
                        if (kind == 4) {
                            leftKey = 6;
                        } else if (kind == 5) {
                            if (param == 0) {
                                int on = 0;
                                if (settings[1] != 0) {
                                    on = 1;
                                }
                                leftKey = on + 9;
                            } else {
                                int on = 0;
                                if (settings[param] != 0) {
                                    on = 1;
                                }
                                leftKey = on + 9;
                            }
                        } else {
                            leftKey = 4;
                        }
                    }
                    graphics.setColor(color);
                    drawText(index == menuSelection ? 32773 : 32772, label, x, y, 17);
                    if ((kind == 5 || kind == 6) && index == menuSelection) {
                        if (!arrowsHidden) {
                            drawSliderArrows(true, true, entry, y);
                        }
                    }
                    y += lineHeight(32772);
                }
                if (menuScroll > 0) {
                    canScrollUp = true;
                }
                if (menuScroll < menuItemCount - menuRows) {
                    canScrollDown = true;
                }
                drawScrollArrows(canScrollUp, canScrollDown);
                drawSoftKeys(leftKey, rightKey);
                return;
            case 1:
                {
                    graphics.setColor(11184810);
                    drawTextBlock(32772, (screenWidth - 308) * 22 / 112 + 22 + screenWidth * 3 / 80, helpTextY,
                            textScroll >> 10);
                    boolean helpScrollUp = false;
                    if (textLine > 0 || textScroll > 0) {
                        helpScrollUp = true;
                    }
                    boolean helpScrollDown = false;
                    if (textLine < textLineCount - 1) {
                        helpScrollDown = true;
                    }
                    drawScrollArrows(helpScrollUp, helpScrollDown);
                    drawSoftKeys(-1, rightKey);
                    return;
                }
            case 2:
                drawCustomMenu(menuStack[menuDepth]);
                break;
            case 5:
                for (int index = menuScroll; index < menuItemCount && index - menuScroll < menuRows; index++) {
                    int entry = menuItems[index] << 2;
                    short kind = resourceData[entry + 358];
                    if (resourceData[358 + (entry + 2)] != 1 && index == menuSelection) {
                        if (kind != 4 && kind != 5) {
                            leftKey = 4;
                        } else {
                            leftKey = 6;
                        }
                    }
                    int item = entry >> 2;
                    int itemY = y;
                    int selected = 0;
                    if (menuItems[menuSelection] == item) {
                        selected = 1;
                    }
                    int font = menuFont();
                    int selectedFont = screenWidth < 280 ? 32770 : 32773;
                    int fontHeight = lineHeight(font);
                    int itemWidth = menuItemWidth();
                    int defaultStyle = 1;
                    int menuId = 0;
                    if (styledMenu && menuDepth >= 0) {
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
                        drawHighlight((screenWidth >> 1) - itemWidth / 2, itemY, itemWidth, fontHeight + 4);
                    } else if (defaultStyle == 0) {
                        drawItemFrame((screenWidth >> 1) - itemWidth / 2, itemY, itemWidth, fontHeight + 4);
                    }
                    itemY += 2;
                    short itemKind;
                    if ((itemKind = resourceData[358 + (item << 2)]) != 5) {
                        String label = texts[resourceData[358 + ((item << 2) + 3)]];
                        if (itemKind == 4) {
                            String prefix = new StringBuffer().append(label).append(" : ").toString();
                            if (settings[resourceData[358 + ((item << 2) + 1)]] == 1) {
                                label = new StringBuffer().append(prefix).append(texts[9]).toString();
                            } else {
                                label = new StringBuffer().append(prefix).append(texts[10]).toString();
                            }
                        }
                        drawText(selected != 0 ? selectedFont : font, label, screenWidth >> 1, itemY, 17);
                    } else {
                        short setting;
                        if ((setting = resourceData[358 + ((item << 2) + 1)]) == 0) {
                            setting = 1;
                        }
                        String label = new StringBuffer().append(texts[resourceData[358 + ((item << 2) + 3)]])
                                .append(" : ").toString();
                        int labelWidth = textWidth(font, label);
                        drawText(selected != 0 ? selectedFont : font, label,
                                (screenWidth >> 1) - (labelWidth + 40) / 2, itemY, 20);
                        drawSlider((screenWidth >> 1) - (labelWidth + 40) / 2 + labelWidth, itemY, fontHeight,
                                settings[setting]);
                        if (selected != 0) {
                            drawSliderArrows(true, true, item, itemY);
                        }
                    }
                    int currentMenu = 0;
                    if (styledMenu && menuDepth >= 0) {
                        currentMenu = menuStack[menuDepth];
                    }
                    if (currentMenu == 7) {
                        int hintY = itemY + (fontHeight + 2 + 3);
                        if (item == 20) {
                            drawText(32769, texts[101], screenWidth >> 1, hintY, 17);
                            drawText(32769, texts[102], screenWidth >> 1, hintY + lineHeight(0), 17);
                        } else {
                            drawText(32769, texts[103], screenWidth >> 1, hintY, 17);
                            drawText(32769, texts[104], screenWidth >> 1, hintY + lineHeight(0), 17);
                        }
                    }
                    y += menuItemHeight();
                }
                if (menuScroll > 0) {
                    canScrollUp = true;
                }
                if (menuScroll < menuItemCount - menuRows) {
                    canScrollDown = true;
                }
                drawScrollArrows(canScrollUp, canScrollDown);
                drawSoftKeys(leftKey, rightKey);
                return;
            default:
                break;
        }
    }

    private static boolean drawKeyIcon(boolean primary, int key) {
        int icon;
        if (iconsEnabled) {
            int iconId = iconFor(key);
            icon = iconId > 0 ? iconId - 1 : -1;
        } else {
            icon = -1;
        }
        if (icon == -1) {
            return false;
        }
        int anchor;
        if (softKeysSwapped()) {
            anchor = primary ? 40 : 24;
        } else {
            anchor = primary ? 36 : 40;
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

    private static void adjustSetting(int setting, int step) {
        if (setting == 0) {
            byte previous = settings[1];
            if (step == 100) {
                // toggle between silent and full volume
                if (settings[1] > 0) {
                    settings[1] = 0;
                } else {
                    settings[1] = 64;
                }
            } else if (step > 0) {
                if ((settings[1] += 8) > 64) {
                    settings[1] = 0;
                }
            } else if ((settings[1] -= 8) < 0) {
                settings[1] = 64;
            }
            if (settings[1] == 0) {
                settings[0] = 0;
            } else {
                settings[0] = 1;
                startSound();
            }
            if (settings[1] == 0 && previous != 0 || settings[1] != 0 && previous == 0) {
                saveSettings(1);
            }
            setVolume(settings[1]);
            playEffect(3, 128, 1);
        }
    }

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
                    sendElementEvent(element, 1, true);
                }
                return;
            default:
                return;
        }
    }

    private static void focusIfEnabled(int element) {
        if (elements[element].enabled) {
            focusElement(element);
        }
    }

    private static void initFocus(boolean force) {
        if (!focusInitialized) {
            focusInitialized = true;
            if (elementCount > 0) {
                if (pendingElement != -1) {
                    sendElementEvent(pendingElement, 9, false);
                    pendingElement = -1;
                }
                if (focusedElement == -1) {
                    int first;
                    if ((first = findElement(0)) != -1) {
                        focusIfEnabled(first);
                    }
                }
            }
        }
    }

    private static int shiftedX(int element) {
        int x = elementX(element);
        if (!elements[element & 0xf0ffffff].shifted) {
            return x;
        }
        if (x < viewX + (viewWidth >> 1)) {
            return x - shiftLeft;
        }
        return x + shiftRight;
    }

    private static int shiftedY(int element) {
        int y = elementY(element);
        if (!elements[element & 0xf0ffffff].shifted) {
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
        if (dx > 0 && x + width <= fromX + fromWidth || dx < 0 && x >= fromX
                || dy > 0 && y + height <= fromY + fromHeight || dy < 0 && y >= fromY
                || !elements[candidate & 0xf0ffffff].enabled) {
            return best;
        }
        if (best == -1) {
            return candidate;
        }
        int focus = focusedElement;
        int focusX = shiftedX(focus);
        int focusY = shiftedY(focus);
        int focusWidth = elements[focus & 0xf0ffffff].width;
        int focusHeight = elements[focus & 0xf0ffffff].height;
        int candidateX = shiftedX(candidate);
        int candidateY = shiftedY(candidate);
        int candidateWidth = elements[candidate & 0xf0ffffff].width;
        int candidateHeight = elements[candidate & 0xf0ffffff].height;
        int bestX = shiftedX(best);
        int bestY = shiftedY(best);
        int bestWidth = elements[best & 0xf0ffffff].width;
        int bestHeight = elements[best & 0xf0ffffff].height;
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

    private static void handleNavigation(int keys) {
        if (!inputLocked && elementCount > 0) {
            navigating = true;
            navigating = false;
            if (!navigationEnabled) {
                return;
            }
            int hadFocus = 0;
            if (focusedElement != -1) {
                hadFocus = 1;
            }
            navigating = true;
            if (focusInitialized && focusedElement == -1) {
                focusElement(0);
            }
            if (!focusInitialized) {
                initFocus(true);
                if (focusedElement == -1) {
                    focusIfEnabled(0);
                }
            }
            int handled = 0;
            if (hadFocus != 0) {
                if (isKey(keys, 262152)) {
                    dispatchElementAction(focusedElement, 0, 0);
                    handled = 1;
                }
                if (handled == 0) {
                    int dx = 0;
                    int dy = 0;
                    if (isKey(keys, 131076) && horizontalNavigation) {
                        dx--;
                    }
                    if (isKey(keys, 131078) && horizontalNavigation) {
                        dx++;
                    }
                    if (isKey(keys, 131072)) {
                        dy--;
                    }
                    if (isKey(keys, 131074)) {
                        dy++;
                    }
                    if (dx != 0 || dy != 0) {
                        int best = -1;
                        int focusX;
                        int focusY;
                        int focusWidth;
                        int focusHeight;
                        if (focusedElement != -1) {
                            focusX = shiftedX(focusedElement);
                            focusY = shiftedY(focusedElement);
                            focusWidth = elements[focusedElement].width;
                            focusHeight = elements[focusedElement].height;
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
                        for (int k = 0; k < elementCount; k++) {
                            if (elements[k].shifted && elements[k].enabled) {
                                int x = elementX(k);
                                int y = elementY(k);
                                int width = elements[k].width;
                                if (y + elements[k].height > boundsTop && y < boundsBottom) {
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
                        for (int k = 0; k < elementCount; k++) {
                            if (k != focusedElement && elements[k].focusable) {
                                int x = shiftedX(k);
                                int y = shiftedY(k);
                                int width = elements[k].width;
                                int height = elements[k].height;
                                if (verticalOnly) {
                                    best = pickCandidate(0, dy, 0, focusY, 1, focusHeight, 0, y, 1, height, k, best);
                                } else {
                                    best = pickCandidate(dx, dy, focusX, focusY, focusWidth, focusHeight, x, y, width,
                                            height, k, best);
                                }
                            }
                        }
                        if (best != -1) {
                            focusElement(best & 0xf0ffffff);
                        }
                    }
                }
            }
            navigating = false;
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

    private static int focusedId() {
        if (focusedElement == -1) {
            return -1;
        }
        return elements[focusedElement].id;
    }

    private static int findElement(int id) {
        for (int k = 0; k < elementCount; k++) {
            if (elements[k].id == id) {
                return k;
            }
        }
        return -1;
    }

    private static void setVerticalOnly(boolean vertical) {
        horizontalNavigation = !vertical;
        verticalOnly = vertical;
    }
}
