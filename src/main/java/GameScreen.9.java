import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
   private static short[][] tileMap;
   private static boolean loaded = false;
   private static byte[] imageData = new byte[413400];
   private static int[] colorBuffer = new int[160];
   private static int[] indexBuffer;
   private static int tickCount = 0;
   private static int volume = 100;
   private static int screenWidth;
   private static int screenHeight;
   private static int scrollOffset;
   private static Font smallFont = Font.getFont(0, 0, 8);
   private static int selectedIndex = -1;
   private static int clipY;
   private static int clock;
   private static int delta;
   private static int blinkTime;
   private static int elapsed;
   private static int cursorIndex;
   private static int fontOffset;
   private static byte[] flags;
   private static byte[] cacheBytes;
   private static short[] dataTable;
   private static int[] delayTable;
   private static boolean dirtyAll;
   private static int animFrame3;
   private static DataInputStream resourceStream;
   private static String[] strings = new String[2642];
   private static int[] counters = new int[20];
   private static boolean[] stateFlags = new boolean[110];
   private static Graphics graphics;
   private static boolean muted = false;
   private static ByteArrayOutputStream bufferOut;
   private static DataOutputStream dataOut;
   private static ByteArrayInputStream bufferIn;
   private static DataInputStream dataIn;
   private static boolean loading;
   private static boolean inMenu;
   private static boolean gameSaved;
   private static boolean compactLayout;
   private static boolean hasSelection;
   private static int[] itemCodes = new int[6];
   private static int[] slotCounts = new int[6];
   private static int[] listIndices = new int[8];
   private static int selectedSlot;
   private static int cursor;
   private static int coinCount;
   private static int menuMode;
   private static boolean bossActive;
   private static int boundLeft;
   private static int boundRight;
   private static int boundTop;
   private static int boundBottom;
   private static int cameraRight;
   private static int focusedId;
   private static int rotation;
   private static int zoom;
   private static int pitch;
   private static int margin;
   private static int scrollY;
   private static int viewX;
   private static int offsetX;
   private static int offsetY;
   private static int screenX;
   private static boolean firePressed;
   private static int scrollLimit;
   private static int[] highScoreValues;
   private static String[] labels;
   private static int scrollPos;
   private static short[] shortBuffer = new short[400];
   private static int pageCount2;
   private static int bestScore2;
   private static int boxY;
   private static int boxW;
   private static int boxH;
   private static int contentX;
   private static int contentY;
   private static int fadeX;
   private static int currentPage;
   private static int nextLevel;
   private static boolean hasResult;
   private static int opacity;
   private static boolean blinking;
   private static boolean flashing;
   private static boolean selectable;
   private static int scoreBase;
   private static int[] menuIds;
   private static String[] slotNames;
   private static int gameMode;
   private static int slotCount;
   private static int selectedSlot2;
   private static int bonusDamage;
   private static int critChance;
   private static boolean critical;
   private static boolean doubled;
   private static String introName;
   private static String[] helpLines;
   private static int lastChoice2;
   private static int columnCount;
   private static boolean[] unlocked;
   private static boolean[] checkedItems;
   private static int menuIndex;
   private static int maxRowBottom;
   private static boolean editingName;
   private static int anchorX;
   private static int rowEndX;
   private static Player[] slots;
   private static boolean gameOver;
   private static int gesture;
   private static boolean continueMode;
   private static int animTime;
   private static int deckIndex;
   private static int bonusCount;
   private static int bestScore3;

   private static void resetRoundState() {
      hasResult = false;
      opacity = columnCount;
      blinking = false;
      boolean timeUp = false;
      if (columnCount <= 0) {
         timeUp = true;
      }

      flashing = timeUp;
      selectable = false;
      scoreBase = computeScoreBase();
   }

   private static void showSaveConfirm() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append('\u0019');
      buffer.append(3000 + menuIndex);
      buffer.append(":\n");
      buffer.append('\u0013');
      buffer.append("6:");
      buffer.append(strings[getTitleStringId(menuIndex)]);
      buffer.append("\n");
      buffer.append('\u0013');
      buffer.append("8:");
      buffer.append(strings[getDescStringId(menuIndex)]);
      openTextWindow(32769, buffer.toString(), screenWidth / 8, gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, 6 * (screenWidth / 8), screenHeight - (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) - 30, 15, 15, 12, true);
      setScrollTarget(-1, true);
   }

   private static void drawRacerInfo() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(strings[109]);
      buffer.append(": \n");
      buffer.append('\u0013');
      buffer.append(20);
      buffer.append(':');
      buffer.append(helpLines[lastChoice2]);
      openTextWindow(32769, buffer.toString(), (screenWidth - (screenWidth - 44)) / 2, (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + 6, screenWidth - 44, screenHeight - 63 - 31 - 22 - getFontHeight(32773) - 2 - 12, 15, 0, 0, true);
      setScrollTarget(-1, true);
   }

   private static void drawGameScreen() {
      drawCurrentRacer();
      if (hasResult) {
         drawFrame(bestScore2, boxY, boxW, boxH);
         paintText(fadeX, contentX, contentY, scrollPos >> 10);
         boolean canScrollUp = false;
         if (currentPage > 0 || scrollPos > 0) {
            canScrollUp = true;
         }

         boolean canScrollDown = false;
         if (currentPage < pageCount2 - 1) {
            canScrollDown = true;
         }

         drawScrollArrows(canScrollUp, canScrollDown);
      } else if (blinking) {
         drawFrame((screenWidth - (screenWidth - 44)) / 2, gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, screenWidth - 44, screenHeight - 63 - 31 - 22 - getFontHeight(32773));
         paintText(fadeX, contentX, contentY, scrollPos >> 10);
         boolean canScrollUp = false;
         if (currentPage > 0 || scrollPos > 0) {
            canScrollUp = true;
         }

         boolean canScrollDown = false;
         if (currentPage < pageCount2 - 1) {
            canScrollDown = true;
         }

         drawScrollArrows(canScrollUp, canScrollDown);
      } else {
         if (!flashing) {
            drawCenteredLabel(critical ? strings[106] : strings[107], screenWidth >> 1, screenHeight >> 1);
         } else {
            drawCenteredLabel(strings[116], screenWidth >> 1, screenHeight >> 1);
         }

         if (clock > gesture + 500 && critical) {
            if (!selectable) {
               playSound(9, 128, 1);
               selectable = true;
            }

            // count the remaining bonus down into the displayed score
            if (scoreBase > 0) {
               scoreBase -= 3 * delta;
            } else {
               scoreBase = 0;
            }

            slots[selectedSlot2].scoreText = (new StringBuffer()).append(slots[selectedSlot2].score - scoreBase).toString();
         }

         drawScorePanel(opacity, scoreBase);
      }

      drawLabels(4, 57);
   }

   private static void drawHighScores() {
      loadSlotData(gameMode);
      StringBuffer buffer = new StringBuffer();

      for(int rank = 0; rank < 10; ++rank) {
         String extraValue = (new StringBuffer()).append(highScoreValues[rank + 10]).toString();
         String name = labels[rank];
         String scoreValue = (new StringBuffer()).append(highScoreValues[rank]).toString();
         String[] args = new String[]{extraValue, name, scoreValue};
         buffer.append(formatString(strings[96], args));
      }

      openTextWindow(32769, buffer.toString(), screenWidth / 8, 2 * (getFontHeight(0) / 6) + getFontHeight(0) + getFontHeight(0) + 12 + 3, 6 * (screenWidth / 8), screenHeight - (2 * (getFontHeight(0) / 6) + getFontHeight(0)) - 30 - 12 - getFontHeight(0) - 12, 15, 0, 12, true);
      setScrollTarget(-1, true);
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
      int rowY = getPanelWidth();
      clearItems();
      setViewport(0, getPanelWidth(), screenWidth, screenHeight - getPanelWidth() - 30);
      firePressed = true;
      bossActive = true;
      setFlatMode(true);
      addItem(1000, strings[85], 5, 20, screenWidth / 12, rowY, itemWidth, getFontHeight(0));
      setItemVisible(1000, true);
      rowY += 50;

      for(int slot = 0; slot < slotCount; ++slot) {
         int itemId = slot + 1001;
         addItem(itemId, slotNames[slot], 5, 20, screenWidth >> 1, rowY, 5 * screenWidth / 6, 48);
         setItemVisible(itemId, true);
         if (slot == selectedSlot2) {
            focusItem(slot + 1001);
         }

         // two arrow buttons per row
         int buttonId = 2000 + (slot << 1);
         showDialog2(buttonId);
         showDialog2(buttonId + 1);
         setItemPosition(buttonId, (screenWidth - (screenWidth - 44)) / 2 + 57 - 24 + 6, rowY + 6 - 16, 36, 48);
         setItemPosition(buttonId + 1, (screenWidth - (screenWidth - 44)) / 2 - 12 - 6, rowY + 6 - 16, 36, 48);
         rowY += 48;
      }

      anchorX = (screenWidth - (screenWidth - 44)) / 2 + 57 + 12;
      if (selectedSlot2 < 0) {
         focusItem(1000);
      } else {
         focusItem(1001 + selectedSlot2);
      }

      selectedSlot2 = -1;
      maxRowBottom = 0;
   }

   private static void cycleSlotLevel(boolean forward, int slot) {
      if (forward) {
         ++menuIds[slot];
      } else {
         --menuIds[slot];
      }

      if (menuIds[slot] < 0) {
         menuIds[slot] = 13;
      }

      if (menuIds[slot] >= 14) {
         menuIds[slot] = 0;
      }

      // only slots without a custom name follow the default name
      if ((flags[4] & 1 << slot) == 0) {
         slotNames[slot] = strings[59 + menuIds[slot]];
         setItemLabel(slot + 1001, slotNames[slot]);
      }

      playSound(2, 128, 1);
   }

   private static void loadSlotNames() {
      slotNames = new String[4];
      menuIds = new int[4];
      byte[] data;
      if ((data = readRecord("names")) == null) {
         resetSlotNames();
      } else {
         try {
            bufferIn = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(bufferIn);

            for(int slot = 0; slot < 4; ++slot) {
               menuIds[slot] = dataIn.readInt();
               slotNames[slot] = dataIn.readUTF();
            }

            bufferIn = null;
            dataIn = null;
         } catch (Exception e) {
         }

      }
   }

   private static void resetSlotNames() {
      for(int slot = 0; slot < 4; ++slot) {
         menuIds[slot] = slot;
         slotNames[slot] = strings[slot + 59];
      }

   }

   private static void saveSlotNames() {
      byte oldMask = flags[4];
      int customMask = 0;

      try {
         bufferOut = new ByteArrayOutputStream();
         dataOut = new DataOutputStream(bufferOut);

         for(int slot = 0; slot < 4; ++slot) {
            dataOut.writeInt(menuIds[slot]);
            dataOut.writeUTF(slotNames[slot]);
            customMask |= slotNames[slot].equals(strings[59 + menuIds[slot]]) ? 0 : 1 << slot;
         }

         byte[] data = bufferOut.toByteArray();
         bufferOut = null;
         dataOut = null;
         writeRecord("names", data);
      } catch (Exception e) {
      }

      if (customMask != oldMask) {
         flags[4] = (byte)customMask;
         loadOptions();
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
         bufferOut = new ByteArrayOutputStream();
         dataOut = new DataOutputStream(bufferOut);
         // pack the header fields into one int
         int header;
         if (gameMode == 3) {
            header = gameMode | slotCount << 2 | selectedSlot2 << 5;
         } else {
            header = gameMode | slotCount << 2 | selectedSlot2 << 5 | critChance << 8;
         }

         header |= bonusDamage << 13;
         dataOut.writeInt(header);

         for(int slot = 0; slot < slotCount; ++slot) {
            dataOut.writeInt(slots[slot].progress);
            dataOut.writeInt(slots[slot].score);
            if (gameMode == 3) {
               dataOut.writeInt(slots[slot].lives);
            }

            dataOut.writeInt(slots[slot].streak);
            dataOut.writeInt(slots[slot].bonus);
         }

         dataOut.writeInt(bestScore3);
         dataOut.writeInt(deckIndex);
         byte[] data = bufferOut.toByteArray();
         bufferOut = null;
         dataOut = null;
         writeRecord("savegame", data);
         flags[5] = 1;
         flags[6] = 1;
         loadOptions();
      } catch (Exception e) {
      }

   }

   private static void loadTrophies() {
      byte[] data;
      if ((data = readRecord("trophies")) != null) {
         try {
            bufferIn = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(bufferIn);

            for(int trophy = 0; trophy < 10; ++trophy) {
               unlocked[trophy] = dataIn.readBoolean();
            }

            bufferIn = null;
            dataIn = null;
         } catch (Exception e) {
         }

      }
   }

   private static int computeScoreBase() {
      return columnCount < 0 ? 0 : (columnCount + 2000 > 25000 ? 3000 : 1000 + columnCount * 2000 / 23000);
   }

   private static boolean isTimeUp() {
      return columnCount < 0;
   }

   private static void startNewLevel() {
      playNextCard();
      int[] order = new int[4];

      for(int i = 0; i < 4; ++i) {
         order[i] = i;
      }

      shuffle(order);
      introName = getCurrentText();
      lastChoice2 = order[0];

      for(int i = 0; i < 4; ++i) {
         helpLines[order[i]] = strings[117 + animTime * 5 + 1 + i];
      }

      nextRandom();
      nextLevel = 0;
   }

   private static void resetTimer() {
      doubled = false;
      columnCount = 25000;
   }

   private static void tickTimer() {
      columnCount -= delta;
   }

   private static void unlockTrophy(int trophy) {
      if (gameMode == 3 || trophy == 4) {
         if (trophy >= 0 && trophy < 10) {
            if (!unlocked[trophy]) {
               unlocked[trophy] = true;
               checkedItems[trophy] = true;

               try {
                  bufferOut = new ByteArrayOutputStream();
                  dataOut = new DataOutputStream(bufferOut);

                  for(int i = 0; i < 10; ++i) {
                     dataOut.writeBoolean(unlocked[i]);
                  }

                  byte[] data = bufferOut.toByteArray();
                  bufferOut = null;
                  dataOut = null;
                  writeRecord("trophies", data);
               } catch (Exception e) {
               }

            }
         }
      }
   }

   private static int takeNextTrophy() {
      for(int trophy = 0; trophy < 10; ++trophy) {
         if (checkedItems[trophy]) {
            checkedItems[trophy] = false;
            return trophy;
         }
      }

      return -1;
   }

   private static void handleCommand(int command) {
      switch(command) {
      case 1:
         if (flags[5] == 0) {
            pushScene(7);
         } else {
            pushScene(6);
         }
         break;
      case 6:
         gameMode = 0;
         drawHighScores();
         pushScene(8);
         setScrollTarget(-1, true);
         break;
      case 11:
         flags[6] = 0;
         loadOptions();
         gameSaved = true;
         gameOver = true;
         setScreen(4);
         playSound(10, 128, 1);
         break;
      case 15:
         byte[] data;
         if ((data = readRecord("savegame")) != null) {
            try {
               bufferIn = new ByteArrayInputStream(data);
               int header = (dataIn = new DataInputStream(bufferIn)).readInt();
               gameMode = header & 3;
               slotCount = header >> 2 & 7;
               selectedSlot2 = header >> 5 & 7;
               critChance = header >> 8 & 31;
               bonusDamage = header >> 13 & 0xFFFF;
               if (gameMode == 3) {
                  critChance = -1;
               }

               for(int slot = 0; slot < slotCount; ++slot) {
                  slots[slot].progress = dataIn.readInt();
                  slots[slot].score = dataIn.readInt();
                  if (gameMode == 3) {
                     slots[slot].lives = dataIn.readInt();
                  }

                  slots[slot].streak = dataIn.readInt();
                  slots[slot].bonus = dataIn.readInt();
                  slots[slot].name = slotNames[slot];
                  slots[slot].scoreText = (new StringBuffer()).append(slots[slot].score).toString();
                  slots[slot].avatar = menuIds[slot];
               }

               bonusCount = dataIn.readInt();
               deckIndex = dataIn.readInt();
               bufferIn = null;
               dataIn = null;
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
         selectedSlot2 = -1;
         gameMode = 0;
         pushScene(12);
         break;
      case 18:
         selectedSlot2 = -1;
         gameMode = 1;
         pushScene(12);
         break;
      case 19:
         selectedSlot2 = -1;
         gameMode = 2;
         pushScene(12);
         break;
      case 20:
         selectedSlot2 = -1;
         slotCount = 1;
         gameMode = 3;
         pushScene(13);
         break;
      case 21:
         pushScene(11);
         break;
      case 22:
         menuIndex = 0;
         showTrophyInfo(0);
         pushScene(9);
         setScrollTarget(-1, true);
         break;
      case 24:
         selectedSlot2 = -1;
         slotCount = 2;
         pushScene(13);
         break;
      case 25:
         selectedSlot2 = -1;
         slotCount = 3;
         pushScene(13);
         break;
      case 26:
         selectedSlot2 = -1;
         slotCount = 4;
         pushScene(13);
         break;
      default:
         break;
      }

   }

   private static void drawMessage(int stringId) {
      openTextWindow(32769, strings[stringId], (screenWidth - (screenWidth - 44)) / 2, gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, screenWidth - 44, screenHeight - 63 - 31 - 22 - getFontHeight(32773), 15, 0, 0, true);
      setScrollTarget(-1, true);
   }

   private static void showTrophyInfo(int step) {
      if (step != 0) {
         playSound(2, 128, 1);
      }

      if (step > 0) {
         ++menuIndex;
      } else if (step < 0) {
         --menuIndex;
      }

      if (menuIndex >= 10) {
         menuIndex = 0;
      }

      if (menuIndex < 0) {
         menuIndex = 9;
      }

      StringBuffer buffer;
      (buffer = new StringBuffer()).append('\u0019');
      if (unlocked[menuIndex]) {
         buffer.append(3000 + menuIndex);
         buffer.append(":\n");
         buffer.append(strings[getDescStringId(menuIndex)]);
      } else {
         buffer.append(3010);
         buffer.append(":\n");
         int hintId;
         switch(menuIndex) {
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

   private static void paintScreen() {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      drawSprite(93, screenWidth >> 1, screenHeight >> 1, 3, 0);
      int code = 0;
      if (hasSelection && selectedSlot >= 0) {
         code = itemCodes[selectedSlot];
      }

      if (code == 13) {
         setClipRect(0, getPanelWidth(), screenWidth, screenHeight - getPanelWidth() - 30);

         for(int slot = 0; slot < slotCount; ++slot) {
            int avatar = menuIds[slot];
            int spriteIndex = findSpriteById(slot + 1001);
            int rowY = spriteIndex != -1 ? getItemScrollY(spriteIndex) : -1;
            int rowX = (screenWidth - (screenWidth - 44)) / 2;
            int avatarBase = 35;
            if (slot != selectedSlot2) {
               avatarBase = 49;
            }

            drawSprite(avatarBase + avatar, rowX, rowY - 18, 20, 0);
            rowX += 57;
            int rowEnd = screenWidth - 18 - (screenWidth - (screenWidth - 44)) / 2;
            clipTo(rowX, rowY, rowEnd - rowX, 30);
            rowEndX = rowEnd;

            for(; rowX < rowEnd; rowX += 21) {
               drawSprite(108, rowX, rowY, 20, 0);
            }

            restoreClip();
            drawSprite(107, rowEnd, rowY, 20, 0);
            maxRowBottom = maxRowBottom >= rowY + 48 ? maxRowBottom : rowY + 48;
         }

         setClipRect(0, 0, screenWidth, screenHeight);
         if (editingName) {
            drawLabels(4, 99);
            return;
         }

         drawLabels(4, 5);
         return;
      }

      code = 0;
      if (hasSelection && selectedSlot >= 0) {
         code = itemCodes[selectedSlot];
      }

      if (code == 0) {
         drawSprite(1, screenWidth <= (screenWidth >> 1) + 154 ? screenWidth : (screenWidth >> 1) + 154, 0, 24, 0);
         if (!compactLayout) {
            // widest menu entry
            int maxWidth;
            if (menuMode == 0 || menuMode == 5) {
               int savedCursor = cursor;
               int widest = 0;

               for(int entry = 0; entry < coinCount; ++entry) {
                  cursor = entry;
                  int fontId = 32772;
                  int offset = listIndices[cursor] << 2;
                  short flagIndex = dataTable[358 + (offset + 1)];
                  StringBuffer buffer;
                  (buffer = new StringBuffer()).append(strings[dataTable[358 + (offset + 3)]]);
                  int width;
                  if (dataTable[offset + 358] == 4) {
                     buffer.append(" : ");
                     buffer.append(flags[flagIndex] != 0 ? strings[9] : strings[10]);
                     width = textWidth(fontId, buffer.toString());
                  } else if (dataTable[offset + 358] == 5) {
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

               cursor = savedCursor;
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
                  rowHeight = getItemHeight();
               }

               int height;
               if ((height = coinCount * rowHeight) > getBottomY() - getPanelWidth()) {
                  height = getBottomY() - getPanelWidth();
               }

               totalHeight = height;
            }

            int top = getPanelWidth();
            drawFrame((screenWidth >> 1) - maxWidth / 2 - 36, top - 9, maxWidth + 72, totalHeight + 18);
            return;
         }

         drawFrame(bestScore2 - 9, boxY - 9, boxW + 18, boxH + 18);
      } else if (menuMode == 1) {
         drawFrame((screenWidth - 308) * 22 / 112 + 22, getPanelWidth(), screenWidth - 2 * ((screenWidth - 308) * 22 / 112 + 22), screenHeight - getPanelWidth() - 30);
      }

   }
}
