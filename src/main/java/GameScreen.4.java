import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {
	private static short[][] tileMap;
	private static boolean loaded = false;
	private static int[] colorBuffer = new int[160];
	private static int[] workBuffer;
	private static int frameCount = 0;
	private static int frameTick = 0;
	private static byte[] saveData;
	private static Player music;
	private static int volume = 100;
	private static boolean dataLoaded = false;
	private static int screenWidth;
	private static int screenHeight;
	private static int viewportSize;
	private static Font boldFont = Font.getFont(64, 1, 8);
	private static Font fontMedium = Font.getFont(64, 1, 0);
	private static Font smallFont = Font.getFont(0, 0, 8);
	private static int selectedIndex = -1;
	private static int clipH;
	private static int fontBase;
	private static int clock;
	private static int accumulator;
	private static int delta;
	private static boolean atEnd;
	private static int blinkTime;
	private static int elapsed;
	private static int cursorIndex;
	private static int fontOffset;
	private static int cameraY;
	private static int[] frameTimes = new int[4];
	private static byte[] flags;
	private static short[] dataTable;
	private static byte currentMenu;
	private static boolean dirty2;
	private static int animFrame3;
	private static String[] strings = new String[2642];
	private static boolean[] unlocked = new boolean[110];
	private static Graphics graphics;
	private static boolean busy;
	private static boolean inMenu;
	private static MainMidlet midlet;
	private static GameScreen gameInstance;
	private static boolean gameSaved;
	private static boolean firstRun;
	private static boolean compactLayout;
	private static boolean fullScreen;
	private static int bestScore;
	private static String dialogText;
	private static int[] itemCodes = new int[6];
	private static int[] slotCounts = new int[6];
	private static int[] listIndices = new int[8];
	private static int selectedSlot;
	private static int cursor;
	private static int coinCount;
	private static int menuMode;
	private static int hitCount;
	private static int carIndex;
	private static int visibleRows;
	private static int fadeAlpha;
	private static int cursorState;
	private static int boundLeft;
	private static int boundTop;
	private static int boundBottom;
	private static int altitude;
	private static int lastSelected;
	private static int actionMask;
	private static int padding;
	private static int listLength;
	private static boolean[] enabledItems;
	private static boolean flipped;
	private static boolean editingName;
	private static int endX;
	private static int endY;
	private static int centerX;
	private static int baseTime2;
	private static int lastTimeMark;
	private static int introVelocity;
	private static boolean collided;
	private static int animFrame2;
	private static int animSpeed;
	private static int animLoop;
	
	
	private static boolean updateFrame()
	{
		if(firstRun)
		{
			if(!compactLayout)
			{
				if(!fullScreen)
				{
					endY = screenWidth << 16;
					centerX = 0;
					baseTime2 = clock;
					lastTimeMark = clock;
					introVelocity = 2 << 16;
					endX = 112;
					collided = false;
					if (flags[6]!=0 )
					{
						centerX = 666;
						gameInstance.keyPressed(dataTable[16] - 50);
					} 
					fullScreen = true;
				} 
				
				if(!collided)
				{
					if (clock - lastTimeMark >= 3000)
					{
						setScreen(0x11);
						collided = true;
					} 
				} 
			}
			
			inMenu = true;
			return true;
		} 
		
		if(gameSaved)
		{
			return false;
		} 
		while(carIndex > cursor)
		{
			carIndex--;
		} 
		while(carIndex + visibleRows <= cursor)
		{
			carIndex++;
		} 
		
		updateScroll();

		flipped = true;
		if(animSpeed < 0 || (clock > animLoop))
		{
			toggleScreen();
		}
		inMenu = true;
		return true;
	} 
	
	private static boolean showDialog(int item)
	{
		int kind;
		setClipRect(0, 0, screenWidth, screenHeight);
		
		int idx = item << 2;
		kind = dataTable[358 + (idx + 1)];
		
		if ( compactLayout || kind != 1)
		{
			return true;
		} 
		
		compactLayout = true;
		bestScore = item;
		padding = actionMask;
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
			dialogText = replacePlaceholder(strings[3], strings[dataTable[358 + (idx + 3)]], 1);
		}
		
		openTextWindow(32772, "\u0016" + dialogText, (screenWidth - 308) * 22 / 112 + 0x16 + screenWidth * 3 / 80, getPanelWidth(), screenWidth - (((screenWidth - 308) * 22 / 112 + 0x16 + screenWidth * 3 / 80)<<1), getBottomY() - getPanelWidth(), 0, 0, 12, false);
		
		setScrollTarget(-1, false);
		fadeAlpha = 0;
		return false;
	} 
	private static void activateItem(int item, int action)
	{
		short type = dataTable[358 + (item << 2)];
		short value = dataTable[358 + ((item << 2) + 1)];
		
		if (type == 1 && action == 1)
		{
			pushScene((int) value);
		} 
		if (type == 4)
		{

			if (action == 1)
			{
				flags[(int) value] = (byte) (1 - flags[(int) value]);
				loadOptions();
				if (value == 0)
				{
					stopAllSounds();
					playSound(3, (int) 128, (int) 1);
				} 
				handleSoftKey(value);
			} 
		} 
		
		if (type == 5)
		{
			if (action == 1)
			{
				adjustVolume((int) value, 100);
			} 
			if (action == 2)
			{
				adjustVolume((int) value, 1);
			} 
			if (action == 3)
			{
				adjustVolume((int) value, (int) -1);
			} 
			if (value == 0)
			{
				if (flags[(int) value] == 0)
				{

					stopAllSounds();
				} 
			} 
			loadOptions();
			handleSoftKey(value);
		} 
		
		if (type == 2 && action == 1)
		{

			if (showDialog(item))
			{
				int id = (int) item;
				
				if (id == 10)
				{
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
					if(bestScore != -1)
					{
						activateItem(bestScore, 1);
						compactLayout = false;
						setScrollTarget(padding, false);
					}
					else
					{
						
						compactLayout = false;
					}
				} 
				
				if (id == 14)
				{
					compactLayout = false;
					if ( bestScore != -1 )
					{
						setScrollTarget(padding, false);
					} 
					
				} 
				
				if (id == 7)
				{
					int savedLast = lastSelected;
					for (int k = 0; k < 4; k++)
					{

						initScores(k);
					} 
					
					lastSelected = savedLast;
					deleteRecord("savegame");
					deleteRecord("trophies");
					
					for (int k = 0; k < 10; k++)
					{

						enabledItems[k] = false;
					} 
					deleteRecord("names");
					resetSlotNames();
					{

						flags[5] = 0;
					} 
					{

						flags[6] = 0;
					} 
					{

						flags[3] = 0;
					} 
					flags[4] = 0;
					loadOptions();
					{

						animFrame2 = 0;
					} 
					
					resetDeck();
				} 
				
				if (id == 9)
				{
					flags[1] = currentMenu;
					if(flags[1] == 0)
					{
						flags[1] = 32;
					} 
					
					flags[0] = 1;
					setVolume(flags[1]);
					preloadSounds();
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
	
	private static void handleKey2(int key)
	{
		if(gameSaved)
		{
			return;
		} 
		
		if (compactLayout)
		{
			if (isKeyMatch(key, 0x0040010))
			{

				playSound(1, (int) 128, (int) 1);
				activateItem((int) 13, (int) 1);
			} 
			
			if (isKeyMatch(key, 0x000002b))
			{

				playSound(1, (int) 128, (int) 1);
				activateItem((int) 14, (int) 1);
			} 
			
			if (isKeyMatch(key, 0x002000c))
			{

				fadeAlpha--;
				if (fadeAlpha < 0)
				{

					fadeAlpha = 0;
				} 
				
			} 
			
			if (isKeyMatch(key, 0x002000e))
			{

				fadeAlpha++;
				if (fadeAlpha >= listLength - 1)
				{

					fadeAlpha = listLength - 1;
				} 
				
			} 
			
			return;
		} 
		
		if (firstRun)
		{
			int canLeave;
			if(fullScreen)
			{
				if (centerX != 666 && !isKeyMatch(key, 0x0040008))
				{

					canLeave = 1;
				} 
				else
				{
					if (!collided)
					{
						animSpeed = -1;
						toggleScreen();
					}
					canLeave = 0;
				} 
				
				if(canLeave == 0)
				{
					firstRun = false;
					clearStrings(1);
					unloadSprite(1);
					selectScreen();
					resetKeys();
				}
				
			} 
			
			return;
		} 
		
		switch (((int) menuMode))
		{
		case 5:
		case 0:
			{
				int step = 0;
				
				if (isKeyMatch(key, 0x002000c))
				{

					step = -1;
					playSound(2, (int) 128, (int) 1);
				} 
				
				if (isKeyMatch(key, 0x002000e))
				{
					step = 1;
					playSound(2, (int) 128, (int) 1);
				} 
				
				while (step != 0)
				{
					atEnd = true;
					blinkTime = clock;
					cursor += step;
					if (cursor < 0)
					{

						cursor = coinCount - 1;
					} 
					
					if (cursor >= coinCount)
					{

						cursor = 0;
					} 
					

					int item = (int) listIndices[cursor];
					short next;
					if((next = dataTable[358 + ((item << 2) + 2)]) == 0)
					{
						step = 0;
					}
				} 
				
				int item = (int) listIndices[(int) cursor];
				
				if (isKeyMatch(key, 0x0040010) || isKeyMatch(key, 0x2001b) || isKeyMatch(key, 0x2001d))
				{
					
					int mode = 1;
					
					if (isKeyMatch(key, 0x0040010))
					{

						playSound(1, (int) 128, (int) 1);
					} 
					else if (isKeyMatch(key, 0x2001b))
					{
						mode = 2;
					} 
					else if (isKeyMatch(key, 0x2001d))
					{
						mode = 3;
					} 
					
					activateItem(item, mode);
				} 
				break;
			}
		case 2:
			{
				if (selectedSlot >= 0)
				{
					int code = itemCodes[selectedSlot];
					int pressed = key;
					if(!editingName)
					{
						switch (code)
						{
						case 8:
						{
							int pressedKey = (int) pressed;
							if(isKeyMatch(pressed, 0x20004))
							{
								cycleGameMode(false);
							} 
							
							if(isKeyMatch(pressedKey, 0x20006))
							{
								cycleGameMode(true);
							} 
							
							if (isKeyMatch(pressedKey, 0x000002b))
							{
								popScene();
								setScrollTarget(0, true);
								playSound(1, (int) 128, (int) 1);
							} 
							
							if (isKeyMatch(pressedKey, 0x20000))
							{
								handleKey(4);
							} 
							
							if(isKeyMatch(pressedKey, 0x20002))
							{
								handleKey(2);
							} 
							break;
						}
						case 9: {
							if(isKeyMatch(pressed, 0x000002b))
							{
								popScene();
								setScrollTarget(0, true);
								playSound(1, (int) 128, (int) 1);
							} 
							
							if(isKeyMatch(pressed, 0x20004))
							{
								showTrophyInfo(-1);
							} 
							
							if(isKeyMatch(pressed, 0x20006))
							{
								showTrophyInfo(1);
							} 
							break;
						} case 10:
							{
								if(isKeyMatch(pressed, 0x000002b))
								{
									popScene();
									setScrollTarget(0, true);
									playSound(1, (int) 128, (int) 1);
								} 
								
								break;
							}
						case 13:
						{
							int pressedKey = (int) pressed;
							if(isKeyMatch(pressed, 0x000002b) && !editingName)
							{
								saveSlotNames();
								clearItems();
								popScene();
								playSound(0, (int) 128, (int) 1);
								break;
							} 
							
							if (getSelectedSpriteId() >= 1001 && getSelectedSpriteId() <= 1004)
							{
								int row = getSelectedSpriteId() - 1001;
								if (isKeyMatch(pressedKey, 0x20004))
								{
									cycleSlotLevel(false, row);
								} 
								
								if (isKeyMatch(pressedKey, 0x20006))
								{
									cycleSlotLevel(true, row);
								} 
								
							} 
							break;
						}
						default: break;
						}
					}
				} 
				
				if (isKeyMatch(key, 0x002000c) || isKeyMatch(key, 0x002000e))
				{
					atEnd = true;
					blinkTime = clock;
				} 
				
				return;
			}
		default: break;
		}
		
		if (isKeyMatch(key, 0x000002b))
		{
			
			playSound(0, (int) 128, (int) 1);
			
			if (selectedSlot == 0)
			{
				if(!busy)
				{
					activateItem((int) 5, (int) 1);
				} 
				else
				{
					activateItem((int) 10, (int) 1);
				} 
				
			} 
			
			else
			{

				activateItem(12, 1);
			} 
			
		} 
		
	} 
	

	private static void loadScene()
	{
		int itemCode = itemCodes[selectedSlot];
		int base = (int) dataTable[343 + itemCode];
		
		menuMode = (int) dataTable[276 + base];
		hitCount = (int) dataTable[276 + (base + 1)];
		coinCount = 0;
		carIndex = 0;

		setScrollTarget(0, false);
		
		int rowHeight = getFontHeight(32772);
		if (menuMode == 5)
		{
			rowHeight = getItemHeight();
		} 
		
		visibleRows = getBottomY() - getPanelWidth();
		visibleRows /= rowHeight;
		
		while (carIndex > cursor)
		{
			carIndex--;
		} 
		
		
		while (carIndex + visibleRows <= cursor)
		{
			carIndex++;
		} 
		
		
		if (menuMode == 5)
		{
			visibleRows = getBottomY() - getPanelWidth();
			visibleRows /= getItemHeight();
		} 
		
		else
		{
			visibleRows = getBottomY() - getPanelWidth();
			visibleRows /= getFontHeight(32772);
			
		} 
		
		
		if (menuMode == 0 || menuMode == 5)
		{
			int firstSelectable = -1;
			for (int idx = 3; idx < dataTable[276 + (base + 2)] + 3; idx++)
			{

				short entry;
				int i;
				if((entry = dataTable[276 + (base + idx)]) == -1)
				{
					continue;
				}
				
				i = (int) entry;

				if (dataTable[358 + ((int) (i << 2) + 2)] == 2)
				{

					continue;
				} 
				listIndices[coinCount] = entry;

				if (firstSelectable == -1 && dataTable[358 + ((i << 2) + 2)] == 0)
				{

					firstSelectable = (int) coinCount;
				} 
				
				coinCount++;
			} 
			
			
			if (dataTable[358 + ((int) (((int) listIndices[(int) cursor]) << 2) + 2)] != 0 && firstSelectable > -1)
			{
				cursor = firstSelectable;
			} 
			
		} 
		
		else
		{
			if (menuMode == 1)
			{
				String text = "";
				
				short kind;
				short arg = dataTable[276 + (base + 3)];
				
				switch (kind = dataTable[276 + (base + 2)])
				{
				case 1:
					
					text = strings[arg];
					
					if (itemCode == 3)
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
				
				openTextWindow(32772, text, (screenWidth - 308) * 22 / 112 + 22 + screenWidth * 3 / 80, getPanelWidth(),
						screenWidth - (((screenWidth - 308) * 22 / 112 + 22 + screenWidth * 3 / 80)<<1), getBottomY() - getPanelWidth(), 0, 0, 12, false);
				
				setScrollTarget(-1, false);
				
				coinCount++;
			} 
			
			else if(menuMode == 2)
			{
				int code = itemCode;
				switch(itemCode)
				{
				case 13:
					drawSlotList();
					break;
				}
			}
			
		} 
		
		int code = itemCode;
		switch(itemCode)
		{
		case 2:
			dataTable[388] = 2;
			break;
		}
		
		if(code == 0)
		{
			dataTable[388] = 0;
		} 
		
		
		updateScroll();
	} 
	
	private static void pushScene(int itemCode)
	{
		if(selectedSlot >= 0)
		{
			slotCounts[selectedSlot] = (int) cursor;
		} 
		
		selectedSlot++;
		itemCodes[selectedSlot] = (int) itemCode;
		
		cursor = 0;
		
		loadScene();
	} 
	
	private static void popScene()
	{
		selectedSlot--;
		cursor = (int) slotCounts[selectedSlot];
		
		loadScene();
	} 
	
	private static void updateScroll()
	{
		if (menuMode == 0 || menuMode == 5)
		{
			
			int fontHeight = getFontHeight(32772);
			if (menuMode == 5)
			{
				fontHeight = getItemHeight();
			} 
			int fontBoxWidth = getPanelWidth();
		} 
	} 
	
	private static void setOptions(boolean force, boolean silent)
	{
		if (dirty2)
		{
			return;
		} 
		
		drawScrollArrows(force, silent);
	} 
	
	private static void drawLabels(int leftId, int rightId)
	{
		if (dirty2)
		{
			return;
		} 
		
		if (highlightNearestTarget(true, leftId))
		{
			leftId = -1;
		} 
		
		if (highlightNearestTarget(false, rightId))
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
	
	private static void drawTitle2()
	{
		graphics.setColor(16711680);
		drawText(32768 | 16384 | 3, strings[hitCount], screenWidth >> 1, getFontHeight(0) / 6, (1 | 16));
	} 
	
}
