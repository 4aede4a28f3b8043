import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
  private static short[][] tileMap;
  private static boolean stateFlag = false;
  private static int[] intTable;
  private static int screenWidth;
  private static int screenHeight;
  private static int tickCount;
  private static Font defaultFont = Font.getFont(0, 0, 8);
  private static int lastIndex = -1;
  private static int clipX;
  private static int clipY;
  private static int clipWidth;
  private static int clipHeight;
  private static int frameStart;
  private static int currentTime;
  private static int frameDelta;
  private static boolean renderFlag;
  private static int gameMode;
  private static int[] rectBuffer = new int[4];
  private static byte[] byteData;
  private static boolean textDirty;
  private static int cursor;
  private static Graphics graphics;
  private static boolean busy;
  private static boolean frameGeneration;
  private static boolean optionFlag;
  private static int menuIndex;
  private static int scoreTableMode;
  private static int[] scoreData;
  private static String[] scoreNames;
  private static int scrollPos;
  private static int scrollStart;
  private static int scrollDuration;
  private static int scrollStartTime;
  private static int scrollDistance;
  private static int scrollVelocity;
  private static int scrollTimeAccumulator;
  private static int activeMode;
  private static int savedMode;
  private static String letters;
  private static short[] arrX = new short[2400];
  private static short[] lineOffsets = new short[400];
  private static short[] inlineImages = new short[80];
  private static short[] highlightBoxes = new short[400];
  private static int textRunCount;
  private static int inlineImageCount;
  private static int scrollLineCount;
  private static int highlightBoxCount;
  private static int lineCount;
  private static int visibleHeight;
  private static int textHeight;
  private static int layoutTag;
  private static int savedLayoutTag;
  private static int linesPerPage;
  private static int pageCount;
  private static int maxScrollLine;
  private static int savedFont;
  private static int savedWidth;
  private static int savedHeight;
  private static String savedText;
  private static boolean savedCentered;
  private static int windowX;
  private static int windowY;
  private static int windowWidth;
  private static int windowHeight;
  private static int contentX;
  private static int contentY;
  private static int maxLineWidth;
  private static int windowFont;
  private static int topLine;
  private static boolean layoutReady;
  private static int selectedItem;
  private static int[] slotOrder;
  private static int entrySplit;
  private static int listMode;
  private static SlotInfo[] slotList;

  // scoreData: [0..9] scores, [10..19] ranks, [20..29] and [40..49] zeroed, [30..39] timestamps in seconds
  private static void initScores(int i){
    if (scoreData == null) {
      scoreData = new int[50];
      scoreNames = new String[20];
    }
    scoreTableMode = i;
    for (int index = 0; index < 10; index++) {
      scoreData[index + 10] = index + 1;
      int score;
      switch (i) {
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
      scoreData[index] = score;
      scoreData[index + 20] = 0;
      scoreNames[index] = "---";
      scoreData[index + 40] = 0;
      scoreData[index + 30] = (int) (System.currentTimeMillis() / 1000L);
      scoreNames[index + 10] = "";
    }
    saveSlotData();
  }

  private static String encodeScores(int i){
    if( scoreTableMode != i)
      loadSlotData(i);
    StringBuffer stringbuffer = new StringBuffer();
    for (int j = 0; j < 10; j++)
    {
      stringbuffer.append('\024');
      stringbuffer.append(scoreData[j + 10]);
      stringbuffer.append(' ');
      stringbuffer.append(scoreNames[j]);
      stringbuffer.append('\025');
      stringbuffer.append(scoreData[j]);
    }

    return stringbuffer.toString();
  }

  // true while a timed scroll animation is still running
  private static boolean isScrollAnimating(){

    int j = 0;
    if((scrollStartTime + scrollDuration) > currentTime){
      j =1;
    }
    return j!=0;
  }

  private static void startScroll(int duration, int step){

    scrollStart = scrollPos;
    scrollStartTime = currentTime;
    scrollDistance = step;
    scrollDuration = duration;
    scrollVelocity = 0;
  }

  private static void addScrollVelocity(int i)
  {
    scrollVelocity += i;
    scrollDistance = 0;
  }

  private static void clampScrollRange(){
    if(scrollPos < 0){
      scrollPos = 0;
    } else if(scrollLineCount > 0 && scrollPos > lineOffsets[scrollLineCount - 1] << 10){
      scrollPos = lineOffsets[scrollLineCount - 1] << 10;
    }
  }

  private static void updateScroll2(){
    if(letters == null){
      return;
    }
    if((scrollStartTime + scrollDuration) > currentTime && scrollDuration != 0){
      // ease in and out over the scroll duration
      int i = (currentTime - scrollStartTime) - (scrollDuration >> 1);
      int distance = i < 0 ? -i : i;
      int k1 = (scrollDuration >> 1) - distance;
      k1 = (k1 * k1) / (scrollDuration >> 1);
      k1 = (scrollDuration >> 1) - k1;
      if(i < 0){
        k1 = -k1;
      }
      k1 += scrollDuration >> 1;
      scrollPos = scrollStart + ((k1 * scrollDistance) / scrollDuration);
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

  private static void setActiveMode(int i, boolean flag){
    if(flag){
      savedMode = i;
    }
    activeMode = i;
  }

  // Control codes in the text: \u0013n: font, \u001bn: color, \u0019n: inline image, \u001cn: floating image
  // (each number ends with ':'), \u0014/\u0015/\u0016: left/right/centered, \u0018: box start/end, \u001a: indent
  private static void layoutText(int tag, int layoutFont, String layoutText, int layoutWidth, int layoutHeight, boolean saveFlag, boolean centered){
    topLine = 0;
    lineCount = 0;
    scrollPos = 0;
    startScroll(0, 0);
    int lastTime = (int) System.currentTimeMillis();
    layoutReady = false;
    if(saveFlag){
      savedLayoutTag = tag;
      savedFont = layoutFont;
      savedWidth = layoutWidth;
      savedHeight = layoutHeight;
      savedText = layoutText;
      savedCentered = centered;
    }
    layoutTag = tag;
    letters = null;
    letters = layoutText;
    visibleHeight = layoutHeight;
    textRunCount = 0;
    scrollLineCount = 0;
    maxLineWidth = 0;
    int runIndex = 0;
    int pos = 0;
    int itemX = 0;
    int lineY = 0;
    int lineH = getFontHeight(layoutFont);
    int spaceWidth = textWidth(layoutFont, " ");
    int curLineHeight = 0;
    int align = centered ? 2 : 0;
    lineOffsets[0] = 0;
    int lineIndex = 1;
    int penX = 0;
    int rightEdge = layoutWidth;
    int imageIndex = 0;
    int floatLeft = 0;
    int floatRight = layoutWidth;
    int floatBottom = -1;
    int imageVAlignIndex = 0;
    int imageHAlignIndex = 0;
    int indent = 0;
    int tabStep;
    if((tabStep = layoutWidth / 8) == 0){
      tabStep = 1;
    }
    int wordWidth = 0;
    int runVAlignIndex = 0;
    int alignChanged = 0;
    int runHAlignIndex = 0;
    int segmentStartX = 0;
    int segmentEndX = 0;
    int nextAlign = align;
    int length = layoutText.length();
    highlightBoxCount = 0;
    int boxOpen = 0;
    short boxStartLine = 0;
    short boxStartY = 0;
    while(pos < length){
      if((!busy || (!frameGeneration && busy)) && (int) (System.currentTimeMillis() - lastTime) > 250){
        requestUpdate();
        lastTime = (int) System.currentTimeMillis();
      }
      char c = layoutText.charAt(pos);
      pos++;
      int lineBreak = 0;
      int paragraphBreak = 0;
      switch(c){
        case '\t':
          if(align == 1){
            rightEdge = layoutWidth + (rightEdge - layoutWidth - tabStep) / tabStep * tabStep;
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
          for(; layoutText.charAt(pos) != ':'; pos++){
            number = number * 10 + (layoutText.charAt(pos) - 48);
          }
          pos++;
          if(c != '\u0019' && c != '\u001c'){
            if(c == '\u001b'){
              arrX[runIndex++] = (short) -(number + 1 + 16383);
              break;
            }
            arrX[runIndex++] = (short) -(number + 1);
            layoutFont = getFont(number);
            spaceWidth = textWidth(layoutFont, " ");
            lineH = getFontHeight(layoutFont);
            if(penX == segmentStartX){
              curLineHeight = lineH;
            }
            break;
          }
          int imageSize = getImageSize(number);
          int imageWidth = imageSize >> 16 & 0xffff;
          int imageHeight = imageSize & 0xffff;
          if(c == '\u0019'){
            itemX = penX;
            if((penX += imageWidth) > rightEdge && layoutWidth - indent >= imageWidth){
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
                int rightX = layoutWidth - imageWidth;
                itemX = rightX;
                floatRight = rightX;
                rightEdge = rightX;
                break;
              }
              case 2:
                itemX = (layoutWidth - imageWidth) / 2;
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
            highlightBoxes[highlightBoxCount++] = (short) boxStartLine;
            highlightBoxes[highlightBoxCount++] = (short) boxStartY;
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
          for(; pos < length && layoutText.charAt(pos) == ' '; pos++){}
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
            int ch = pos == length ? -1 : (int) layoutText.charAt(pos);
            if(ch == 32 || ch == 10 || ch == 9 || ch >= 19 && ch <= 28 || ch == -1){
              int measured;
              if((measured = textWidth(layoutFont, layoutText.substring(wordStart, pos))) > available){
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
                int prevWidth = fitWidth = textWidth(layoutFont, layoutText.substring(wordStart, pos));
                for(; fitWidth < available; fitWidth = textWidth(layoutFont, layoutText.substring(wordStart, pos))){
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
                  wordWidth = textWidth(layoutFont, layoutText.substring(wordStart, pos));
                }
                break;
              }
              lastFit = pos;
              wordWidth = measured;
              if(ch != 32){
                for(; layoutText.charAt(pos - 1) == ' '; pos--){}
                int trimmedWidth = 0;
                if(pos > wordStart){
                  trimmedWidth = textWidth(layoutFont, layoutText.substring(wordStart, pos));
                }
                wordWidth = trimmedWidth;
                break;
              }
            }
          }
          if(lineBreak == 0){
            itemX = penX;
            segmentEndX = penX += wordWidth;
            arrX[runIndex++] = (short) wordStart;
            arrX[runIndex++] = (short) (pos - wordStart);
            arrX[runIndex++] = (short) itemX;
            arrX[runIndex++] = (short) lineY;
            arrX[runIndex++] = (short) wordWidth;
            arrX[runIndex++] = (short) lineH;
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
            if(arrX[runHAlignIndex] >= 0){
              arrX[runHAlignIndex + 2] += shift;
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
          if(arrX[runVAlignIndex] >= 0){
            arrX[runVAlignIndex + 3] += (curLineHeight - arrX[runVAlignIndex + 5]) / 2;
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
          rightEdge = layoutWidth;
          floatLeft = 0;
          floatRight = layoutWidth;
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
      if(lineOffsets[lineCount - 1] - lineOffsets[lineIndex - 1] > layoutHeight){
        lineIndex++;
        break;
      }
    }
    scrollLineCount = lineIndex;
    layoutReady = true;
    textDirty = false;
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
    setClipRect(left, clippedTop, (right < oldClipRight ? right : oldClipRight) - left, (bottom < oldClipBottom ? bottom : oldClipBottom) - clippedTop);
    while(run < textRunCount){
      if(arrX[run] >= 0){
        int runY;
        if((runY = arrX[run + 3] - scrollOffset) > -arrX[run + 5] && runY <= visibleHeight){
          int drawY = runY + y;
          int drawX = x + arrX[run + 2];
          short start = arrX[run];
          drawText(font, letters.substring(start, start + arrX[run + 1]), drawX, drawY, 20);
        } else if(runY >= 0){
          break;
        }
        run += 6;
        continue;
      }
      int code;
      if((code = -arrX[run] - 1) < 16383){
        font = code == 0 ? baseFont : getFont(code);
      } else{
        code -= 16383;
        int newColor;
        if(code == 0){
          newColor = currColor;
        } else{
          newColor = code == 6 ? 0xaaaa00 : code == 8 ? 0xaaaa00 : selectedItem != code - 1 && code != 20 ? 0xffffff : 0xff0000;
        }
        graphics.setColor(newColor);
      }
      run++;
    }
    for(int k6 = 0; k6 < inlineImageCount; k6 += 4){
      int imageY;
      if((imageY = inlineImages[k6 + 2] - scrollOffset) >= -inlineImages[k6 + 3] && imageY < visibleHeight){
        int imageX = x + inlineImages[k6 + 1];
        short imageId = inlineImages[k6];
        int drawY = imageY + y;
        if(imageId >= 1 && imageId <= 4){
          if(selectedItem == imageId - 1){
            drawFrame(4, imageX, drawY, 20, 0);
          }
        } else if(imageId >= 3000 && imageId < 9000){
          drawY += 34;
          drawFrame(105, imageX, drawY, 3, 0);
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
          drawFrame(frame, imageX, drawY, 3, 0);
        } else if(imageId >= 9000){
          // list entry: icon, tiled bar, value on the right and name on the left
          int barX = 0;
          int entry = imageId - 9000;
          int slot = slotOrder[entry];
          drawY += 18;
          drawFrame((entry >= entrySplit ? 35 : 49) + slotList[slot].iconOffset, 0, drawY - 18, 20, 0);
          barX += 57;
          int barEnd = screenWidth - 18 - 6;
          clipTo(57, drawY, barEnd - 57, 30);
          for(; barX < barEnd; barX += 21){
            drawFrame(108, barX, drawY, 20, 0);
          }
          int endX = barEnd;
          restoreClip();
          drawFrame(107, endX, drawY, 20, 0);
          int textY = drawY + (30 - getFontHeight(0)) / 2;
          int valueWidth = textWidth(32769, slotList[entry].scoreText);
          int fontShift = 0;
          if(entry > entrySplit){
            fontShift = 1;
          }
          drawText(fontShift + 32769, new StringBuffer().append(slotList[entry].scoreText).toString(), barEnd - valueWidth, textY, 20);
          clipTo(0, 0, barEnd - valueWidth, screenHeight);
          if(listMode == 3){
            drawText(32769, slotList[slot].name, 57, textY, 20);
          } else{
            drawText(32769, new StringBuffer().append(entry + 1).append(". ").append(slotList[slot].name).toString(), 57, textY, 20);
          }
          restoreClip();
        }
      } else if(imageY >= 0){
        break;
      }
    }

    setClipRect(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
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
    for(int j4 = 1; j4 < lineCount; j4++){
      if(lineOffsets[j4] - lineOffsets[topLine] >= visibleHeight){
        topLine = j4 - 1;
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

  private static boolean handleKey(int key){

    int upKey = 4;
    int downKey = 2;
    if(key == upKey && ((scrollPos & ((1 << 10) - 1)) != 0) && !isScrollAnimating()){
      startScroll(250, -(scrollPos - (lineOffsets[topLine] << 10)));
      return true;
    }
    if(key == downKey && ++topLine > maxScrollLine){
      topLine = maxScrollLine;
      return false;
    }
    if(key == upKey && --topLine < 0){
      topLine = 0;
      return false;
    }
    startScroll(250, (lineOffsets[topLine] << 10) - scrollPos);
    return true;
  }

}
