import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {
  private static short[][] shortTables;
  private static boolean initialized = false;
  private static byte[] resourceBuffer = new byte[413400];
  private static Image[] images = new Image[160];
  private static int resourceLength;
  private static int tickCount = 0;
  private static Player music;
  private static boolean musicLoaded = false;

  private static int screenWidth;
  private static int screenHeight;
  private static int soundRequest;

  private static Font fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
  private static Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  private static int activeFontId = -1;
  private static int selectedIdx = -1;

  /** Clip rectangle that is saved before the widgets are drawn and restored afterwards. */
  private static int clipX;
  private static int clipY;
  private static int clipWidth;
  private static int clipHeight;

  private static int currentTime;
  private static int inputState;
  private static int inputLatch;

  private static byte[] gameState;
  private static short[] shortBuffer;
  private static boolean runningFlag;
  private static boolean pausedFlag;
  private static DataInputStream resourceStream;
  private static String[] texts = new String[2642];
  private static boolean[] levelFlags = new boolean[110];
  private static boolean[] optionFlags = new boolean[20];
  private static boolean keysLocked;
  private static Graphics graphics;
  private static boolean screenReady = false;
  private static boolean repaintPending;

  private static ByteArrayOutputStream recordBytesOut;
  private static DataOutputStream recordDataOut;
  private static ByteArrayInputStream recordBytesIn;
  private static DataInputStream recordDataIn;

  private static boolean exitRequested;
  private static boolean newGameRequested;
  private static boolean menuActive;
  private static int menuTimer;
  private static int menuOffset;
  private static boolean menuDirty;

  /** Bounding box of all widgets on the screen. */
  private static int boundsLeft;
  private static int boundsRight;
  private static int boundsTop;
  private static int boundsBottom;

  private static int widgetCount;
  private static Widget[] widgets;

  /** Widget indices in drawing order; the last entry is drawn on top. */
  private static int[] drawOrder;

  private static int focusedWidget;
  private static boolean menuSuspended;
  private static boolean scrollClamped;
  private static boolean focusSoundEnabled;
  private static boolean menuModified;
  private static boolean textEntryActive;
  private static boolean allowNoFocus;
  private static boolean menuDrawn;

  private static int scrollTargetX;
  private static int scrollTargetY;
  private static int scrollStartX;
  private static int scrollStartY;
  private static int scrollStartTime;

  private static int viewportX;
  private static int viewportY;
  private static int viewportWidth;
  private static int viewportHeight;

  private static boolean scrollActive;
  private static boolean scrollLocked;
  private static int scrollMargin;
  private static int scrollDuration;

  private static int recordIndex;
  private static int[] recordInts;
  private static String[] recordStrings;
  private static short[] shortCache = new short[400];
  private static String inputText;
  private static byte[] byteTable;
  private static int[] slotValues;
  private static String[] slotNames;
  private static int slotCount;
  private static int selectedSlot;
  private static boolean editingName;
  private static String editedName;
  private static int nameColumnLeft;
  private static int nameColumnRight;
  private static SaveSlot[] saveSlots;
  private static boolean continueAvailable;

  private static void placeWidget(int id, int x, int y, int sizeHint, int flagsHint) {
    int index;
    if ((index = findWidgetIndex(id)) == -1) {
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

  private static void setWidgetSelectable(int id, boolean selectable) {
    int index;
    if ((index = findWidgetIndex(id)) != -1) {
      widgets[index].selectable = selectable;
    }
  }

  /** Derives the widget's top-left corner from its anchor point and pivot flags. */
  private static void updateWidgetPosition(Widget widget) {
    int pivot = widget.pivot;
    int anchor = widget.anchor;
    int dx = 0;
    int dy = 0;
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
    widget.x = widget.anchorX - (dx * widget.width >> 1);
    widget.y = widget.anchorY - (dy * widget.height >> 1);
  }

  /** Moves the draw order entry at the given position to the end, so it is drawn on top. */
  private static void moveToTop(int position) {
    int entry = drawOrder[position];
    int end;
    for (end = position + 1; end < widgetCount; end++) {}
    for (int pos = position; pos < end - 1; pos++) {
      drawOrder[pos] = drawOrder[pos + 1];
    }
    drawOrder[end - 1] = entry;
  }

  private static void setWidgetLabel(int id, String label) {
    int index;
    if ((index = findWidgetIndex(id)) != -1) {
      widgets[index].label = label;
    }
  }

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
    int start = 0;
    if (menuSuspended) {
      for (int w = 0; w < widgetCount; w++) {
        int newState = 6;
        int target = w;
        setWidgetState(w, newState, false);
      }
    }
    menuSuspended = false;
    boolean active = false;
    menuActive = false;
    menuTimer = 0;
    setMenuTransition(false);
    int margin = 0;
    scrollMargin = 0;
    scrollDuration = 400;
    boolean locked = false;
    scrollLocked = false;
    setViewport(0, 0, screenWidth, screenHeight);
    scrollStartTime = 0;
    scrollStartY = 0;
    scrollStartX = 0;
    scrollTargetY = 0;
    scrollTargetX = 0;
    scrollActive = false;
    boolean entering = false;
    textEntryActive = false;
    menuOffset = 0;
    focusSoundEnabled = false;
    int offset = 0;
    scrollClamped = true;
    boundsLeft = Integer.MAX_VALUE;
    boundsTop = Integer.MAX_VALUE;
    boundsRight = Integer.MIN_VALUE;
    boundsBottom = Integer.MIN_VALUE;
  }

  private static void addWidget(int id, String label, int style, int group, int x, int y, int width, int height) {
    int kind = 0;
    int heightValue = height;
    int widthValue = width;
    int yValue = y;
    int xValue = x;
    int pivotValue = 20;
    int anchorValue = 5;
    String text = label;
    int widgetId = id;
    Widget widget;
    (widget = new Widget()).type = 0;
    widget.id = widgetId;
    widget.x = xValue;
    widget.y = yValue;
    widget.width = widthValue;
    widget.height = heightValue;
    widget.label = text;
    widget.flags = 1;
    widget.anchor = anchorValue;
    widget.values = null;
    widget.toggled = false;
    widget.pressed = false;
    boolean fixed = false;
    int pivotFlags = pivotValue;
    Widget template = widget;
    widget.anchorX = template.x;
    template.anchorY = template.y;
    template.pivot = pivotFlags;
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
    int newState = 6;
    int stateTarget = newIndex;
    setWidgetState(newIndex, newState, false);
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
    if ((widgets[index].anchor & 1) != 0) {
      return widgets[index].y + shift;
    }
    if ((widgets[index].anchor & 0x20) != 0) {
      return (screenHeight >> 1) + widgets[index].y - (height >> 1) + shift;
    }
    return screenHeight - widgets[index].y + shift;
  }

  private static int widgetDrawY(int handle) {
    int index = handle & 0xf0ffffff;
    if (!widgets[index].fixedPosition) {
      return widgetScreenY(index) + scrollOffsetY();
    }
    return widgetScreenY(index);
  }

  private static void focusWidgetById(int id) {
    if (id == -1) {
      setFocus(-1);
    }
    int index;
    if ((index = findWidgetIndex(id)) != -1) {
      setFocus(index);
    }
  }

  private static void setFocus(int index) {
    if (index == -1 && !allowNoFocus) {
      return;
    }
    if (focusedWidget != index) {
      int previous = focusedWidget;
      int blurState = 5;
      int blurred = previous;
      setWidgetState(previous, blurState, false);
      focusedWidget = index;
      int focusState = 4;
      int focused = index;
      setWidgetState(index, focusState, false);
    }
    if (index != -1) {
      int target = index;
      for (int pos = 0; pos < widgetCount; pos++) {
        if (drawOrder[pos] == target) {
          moveToTop(pos);
          return;
        }
      }
      return;
    }
  }

  private static void setWidgetState(int index, int state, boolean immediate) {
    if (!menuSuspended && index >= 0) {
      if (!widgets[index].enabled && state != 7) {
        return;
      }
      menuDirty = true;
      widgets[index].state = state;
      widgets[index].stateTime = currentTime;
      widgets[index].stateTimes[state - 1] = currentTime;
      switch (state) {
        case 1:
          if ((widgets[index].flags & 1) != 0) {
            int id;
            int wanted = id = widgets[index].id;
            int pos = 0;
            int found;
            while (true) {
              if (pos >= widgetCount) {
                found = -1;
                break;
              }
              if (widgets[pos].id == wanted) {
                found = pos;
                break;
              }
              pos++;
            }
            int foundIndex = found;
            if (found >= -1 && !widgets[foundIndex].enabled) {
              return;
            }
            if (id == 268435456) {
              clearWidgets();
              showScreen(13, 1);
            } else if (id == 268435457) {
              clearWidgets();
              showScreen(14, 1);
            } else if (id == 268435458) {
              clearWidgets();
              showScreen(12, 1);
            }
            int action = id;
            switch (id) {
              case 1000:
                playSound(1, 128, 1);
                clearWidgets();
                for (int s = 0; s < slotCount; s++) {
                  saveSlots[s].name = slotNames[s];
                  saveSlots[s].score = slotValues[s];
                }
                storeSaveSlots();
                clearRecord("savegame");
                gameState[5] = 0;
                gameState[6] = 0;
                initGame();
                continueAvailable = false;
                newGameRequested = true;
                return;
              case 1001:
              case 1002:
              case 1003:
              case 1004:
                {
                  playSound(1, 128, 1);
                  boolean inputOn = false;
                  menuActive = false;
                  boolean entering = true;
                  textEntryActive = true;
                  selectedSlot = action - 1001;
                  editedName = slotNames[selectedSlot];
                  editingName = true;
                  String name = promptText(texts[56], slotNames[selectedSlot], 58, 8);
                  playSound(1, 128, 1);
                  if (name.length() > 0 && selectedSlot >= 0) {
                    if (name.length() > 0) {
                      name = new StringBuffer().append(name.substring(0, 1).toUpperCase())
                          .append(name.substring(1).toLowerCase()).toString();
                    }
                    slotNames[selectedSlot] = name;
                    setWidgetLabel(action, name);
                  }
                  editingName = false;
                  restoreMenu();
                  boolean inputBack = true;
                  menuActive = true;
                  boolean leaving = false;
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
                  // two buttons per slot: even ids switch the option on, odd ids off
                  selectedSlot = (action - 2000) / 2;
                  focusWidgetById(1001 + selectedSlot);
                  boolean enable = false;
                  if (action % 2 == 0) {
                    enable = true;
                  }
                  setSlotFlag(enable, selectedSlot);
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
            if ((id = widgets[index].id) >= 1000 && id <= 1004 && focusSoundEnabled) {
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
    if (menuDrawn) {
      return;
    }
    menuDrawn = true;
    if (menuSuspended) {
      return;
    }
    int savedX = clipX;
    int savedY = clipY;
    int savedWidth = clipWidth;
    int savedHeight = clipHeight;
    for (int pos = 0; pos < widgetCount; pos++) {
      int index = drawOrder[pos];
      int id = widgets[index].id;
      int handle = index;
      int base = index & 0xf0ffffff;
      int drawX = !widgets[base].fixedPosition ? widgetScreenX(base) + scrollOffsetX() : widgetScreenX(base);
      int drawY = widgetDrawY(index);
      if (widgets[index].visible) {
        if (!widgets[index].fixedPosition) {
          setClip(viewportX, viewportY, viewportWidth, viewportHeight);
        } else {
          setClip(0, 0, screenWidth, screenHeight);
        }
        switch (widgets[index].type) {
          case 0:
            {
              String label = widgets[index].label;
              int focusedFlag = 0;
              if (focusedWidget == index) {
                focusedFlag = 1;
              }
              int focused = focusedFlag;
              String text = label;
              int textY = drawY;
              int textX = drawX;
              int widgetId = id;
              int slot = id - 1001;
              switch (widgetId) {
                case 1000:
                  {
                    saveClip();
                    setClip(0, 0, screenWidth, screenHeight);
                    if (slotCount > 1) {
                      drawText(49155, texts[87], screenWidth >> 1, fontHeight(0) / 6, 17);
                    } else {
                      drawText(49155, texts[86], screenWidth >> 1, fontHeight(0) / 6, 17);
                    }
                    restoreClip();
                    int boxWidth = textWidth(32772, text) + 12;
                    textY += 6;
                    if (focused != 0) {
                      drawHighlight((screenWidth >> 1) - boxWidth / 2, textY - 2, boxWidth, fontHeight(0) + 4);
                    } else {
                      drawFrame((screenWidth >> 1) - boxWidth / 2, textY - 2, boxWidth, fontHeight(0) + 4);
                    }
                    selectedSlot = -1;
                    break;
                  }
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                  {
                    if (focused != 0) {
                      selectedSlot = slot;
                    }
                    int lineY = textY + (30 - fontHeight(0)) / 2;
                    if (editingName && selectedSlot == slot) {
                      int right = screenWidth - (screenWidth - (screenWidth - 44)) / 2 - 18;
                      int maxWidth = textWidth(32770, "mmmmmmmm_");
                      int inputWidth = textWidth(32770, new StringBuffer().append(inputText).append('_').toString());
                      int left = (screenWidth - (screenWidth - 44)) / 2 + 57 + 6 + 6 >= right - maxWidth
                          ? (screenWidth - (screenWidth - 44)) / 2 + 57 + 6 + 6 : right - maxWidth;
                      if (right - inputWidth < left) {
                        left = right - inputWidth;
                      }
                      graphics.setColor(0);
                      graphics.fillRect(left - 3, lineY, right - left + 6, fontHeight(0));
                      drawText(32770, editedName, right, lineY, 24);
                      continue;
                    }
                    int font;
                    int nameWidth = textWidth(font = focused + 32769, text);
                    int left = screenWidth - (screenWidth - (screenWidth - 44)) / 2 - 18 - nameWidth >= nameColumnLeft
                        ? screenWidth - (screenWidth - (screenWidth - 44)) / 2 - 18 - nameWidth : nameColumnLeft;
                    pushClip(nameColumnLeft, 0, nameColumnRight - nameColumnLeft, screenHeight);
                    drawText(font, text, left, lineY, 20);
                    restoreClip();
                    continue;
                  }
                case 2000:
                case 2002:
                case 2004:
                case 2006:
                  if (!slotOptionHidden((widgetId - 2000) / 2)) {
                    drawSprite(4, textX + 12, textY + 16, 20, 0);
                  }
                  continue;
                case 2001:
                case 2003:
                case 2005:
                case 2007:
                  if (!slotOptionHidden((widgetId - 2000) / 2)) {
                    drawSprite(3, textX + 12, textY + 16, 20, 0);
                  }
                  continue;
                default:
                  break;
              }
              drawText(focused + 32772, text, screenWidth >> 1, textY, 17);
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
    return interpolate(scrollStartX, scrollTargetX, currentTime - scrollStartTime, scrollDuration);
  }

  private static int scrollOffsetY() {
    return interpolate(scrollStartY, scrollTargetY, currentTime - scrollStartTime, scrollDuration);
  }

  /** Limits a horizontal scroll offset so the widgets stay inside the viewport. */
  private static int clampScrollX(int offset) {
    if (!scrollClamped) {
      return scrollTargetX;
    }
    int span = boundsRight - boundsLeft + 2 * scrollMargin;
    int leftGapFlag = 0;
    if (boundsLeft - scrollMargin + offset > viewportX) {
      leftGapFlag = 1;
    }
    int leftGap = leftGapFlag;
    int rightGapFlag = 0;
    if (boundsRight + scrollMargin + offset < viewportX + viewportWidth) {
      rightGapFlag = 1;
    }
    int rightGap = rightGapFlag;
    if (span < viewportWidth) {
      if (leftGap != 0 && rightGap == 0) {
        offset = viewportX + viewportWidth - scrollMargin - boundsRight - 1;
      }
      if (leftGap == 0 && rightGap != 0 || leftGap == 0) {
        offset = viewportX + scrollMargin - boundsLeft + 1;
      }
    } else {
      if (leftGap != 0 && rightGap == 0) {
        offset = viewportX + scrollMargin - boundsLeft;
      }
      if (leftGap == 0 && rightGap != 0) {
        offset = viewportX + viewportWidth - scrollMargin - boundsRight;
      }
    }
    return offset;
  }

  /** Limits a vertical scroll offset so the widgets stay inside the viewport. */
  private static int clampScrollY(int offset) {
    int span = boundsBottom - boundsTop + 2 * scrollMargin;
    int topGapFlag = 0;
    if (boundsTop - scrollMargin + offset > viewportY) {
      topGapFlag = 1;
    }
    int topGap = topGapFlag;
    int bottomGapFlag = 0;
    if (boundsBottom + scrollMargin + offset < viewportY + viewportHeight) {
      bottomGapFlag = 1;
    }
    int bottomGap = bottomGapFlag;
    if (span < viewportHeight) {
      if (topGap != 0 && bottomGap == 0) {
        offset = viewportY + viewportHeight - scrollMargin - boundsBottom - 1;
      }
      if (topGap == 0 && bottomGap != 0 || topGap == 0) {
        offset = viewportY + scrollMargin - boundsTop + 1;
      }
    } else {
      if (topGap != 0 && bottomGap == 0) {
        offset = viewportY + scrollMargin - boundsTop;
      }
      if (topGap == 0 && bottomGap != 0) {
        offset = viewportY + viewportHeight - scrollMargin - boundsBottom;
      }
    }
    return offset;
  }

  private static void setViewport(int x, int y, int width, int height) {
    viewportX = 0;
    viewportY = y;
    viewportWidth = width;
    viewportHeight = height;
  }

  private static boolean loadRecord(int index) {
    if (recordInts == null) {
      recordInts = new int[50];
      recordStrings = new String[20];
    }
    recordIndex = index;
    byte[] bytes;
    if ((bytes = readRecord(new StringBuffer("420").append(recordIndex).toString())) != null) {
      try {
        recordBytesIn = new ByteArrayInputStream(bytes);
        recordDataIn = new DataInputStream(recordBytesIn);
        for (int n = 0; n < recordInts.length; n++) {
          recordInts[n] = recordDataIn.readInt();
        }
        for (int n = 0; n < recordStrings.length; n++) {
          recordStrings[n] = recordDataIn.readUTF();
        }
        recordBytesIn = null;
        recordDataIn = null;
        return true;
      } catch (Exception e) {}
      return true;
    }
    createRecord(index);
    return false;
  }

  private static boolean saveRecord() {
    if (recordIndex < 0) {
      return false;
    }
    boolean saved = false;
    try {
      recordBytesOut = new ByteArrayOutputStream();
      recordDataOut = new DataOutputStream(recordBytesOut);
      for (int n = 0; n < recordInts.length; n++) {
        recordDataOut.writeInt(recordInts[n]);
      }
      for (int n = 0; n < recordStrings.length; n++) {
        recordDataOut.writeUTF(recordStrings[n]);
      }
      byte[] bytes = recordBytesOut.toByteArray();
      recordBytesOut = null;
      recordDataOut = null;
      return writeRecord(new StringBuffer("420").append(recordIndex).toString(), bytes);
    } catch (Exception e) {}
    return saved;
  }
}
