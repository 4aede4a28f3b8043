import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends GameCanvas implements Runnable {
    private static short[][] palettes;
    private static boolean palettesLoaded = false;
    private static byte[] readBuffer = new byte[413400];
    private static int[] pixels;
    private static Image[] images = new Image[160];
    private static int[] frameTransforms = new int[160];
    private static int imageWidth;
    private static int imageHeight;
    private static int[] transformedPixels;
    private static int soundBlockedUntil = 0;
    private static int soundPriority = 0;
    private static byte[] soundBankStates;
    private static Player soundPlayer;
    private static int volume = 100;
    private static Object[] sounds;
    private static boolean soundInitialized = false;
    private static int state1;
    private static int state2;
    private static int state3;
    private static Font fontSmall = Font.getFont(64, 1, 8);
    private static Font fontMedium = Font.getFont(64, 1, 0);
    private static Font fontLarge = Font.getFont(64, 1, 16);
    private static Font fontSystem = Font.getFont(0, 0, 8);
    private static int activeFont = -1;
    private static int activeFontPass = -1;
    private static Graphics activeFontGraphics = null;
    private static int state4;
    private static int state5;
    private static int state6;
    private static int state7;
    private static int paintPass;
    private static int gameTime;
    private static int state8;
    private static int state9;
    private static boolean flag1;
    private static int state10;
    private static boolean flag2;
    private static int state11;
    private static int state12;
    private static int state13;
    private static int state14;
    private static int state15;
    private static int[] intArray1 = new int[4];
    private static byte[] settings;
    private static byte[] byteTable;
    private static short[] shortTable;
    private static int[] intTable;
    private static boolean flag3;
    private static boolean flag4;
    private static byte stateByte;
    private static boolean flag5;
    private static int state16;
    private static DataInputStream resourceStream;
    private static String[] strings = new String[2642];
    private static int[] intArray2 = new int[20];
    private static boolean[] flagArray1 = new boolean[110];
    private static boolean[] flagArray2 = new boolean[20];
    private static int state17 = 0;
    private static boolean flag6;
    private static Graphics graphics;
    private static boolean flag7 = false;
    private static boolean flag8;
    private static ByteArrayOutputStream byteOutput;
    private static DataOutputStream dataOutput;
    private static ByteArrayInputStream byteInput;
    private static DataInputStream dataInput;
    private static boolean flag9;
    private static boolean flag10;
    private static boolean flag11;
    public static boolean active;
    private static boolean flag12;
    private static boolean flag13;
    private static GameMidlet midlet;
    public static Thread thread;
    private static GameScreen instance;
    private static int state18;
    private static Object lock = new Object();
    private static boolean flag14;
    private static boolean flag15;
    private static boolean flag16;
    private static boolean flag17;
    private static boolean flag18;
    private static boolean flag19;
    private static int state19;
    private static String text1;
    private static int[] intArray3 = new int[6];
    private static int[] intArray4 = new int[6];
    private static int[] intArray5 = new int[8];
    private static int state20;
    private static int state21;
    private static int state22;
    private static int state23;
    private static int state24;
    private static int state25;
    private static int state26;
    private static int state27;
    private static int state28;
    private static int state29;
    private static boolean flag20;
    private static GameObject[] gameObjects;
    private static int state30;
    private static int state31;
    private static int state32;
    private static int state33;
    private static int state34;
    private static int state35;
    private static int state36;
    private static int state37;
    private static boolean flag21;
    private static int state38;
    private static int state39;
    private static int state40;
    private static int state41;
    private static int state42;
    private static Marker[] markers;
    private static int[] intArray6;
    private static boolean flag22;
    private static int state43;
    private static boolean flag23;
    private static boolean flag24;
    private static boolean flag25;
    private static boolean flag26;
    private static boolean flag27;
    private static boolean flag28;
    private static boolean flag29;
    private static boolean flag30;
    private static int state44;
    private static boolean flag31;
    private static int state45;
    private static int state46;
    private static int state47;
    private static int state48;
    private static int state49;
    private static int state50;
    private static int state51;
    private static int state52;
    private static int state53;
    private static boolean flag32;
    private static boolean flag33;
    private static int state54;
    private static int state55;
    private static int state56;
    private static int[] intArray7;
    private static String[] textList1;
    private static int state57;
    private static int state58;
    private static int state59;
    private static int state60;
    private static int state61;
    private static int state62;
    private static int state63;
    private static int state64;
    private static int state65;
    private static int state66;
    private static String text2;
    private static short[] shortArray1 = new short[2400];
    private static short[] shortArray2 = new short[400];
    private static short[] shortArray3 = new short[80];
    private static short[] shortArray4 = new short[400];
    private static int state67;
    private static int state68;
    private static int state69;
    private static int state70;
    private static int state71;
    private static int state72;
    private static int state73;
    private static int state74;
    private static int state75;
    private static int state76;
    private static int state77;
    private static int state78;
    private static int state79;
    private static int state80;
    private static int state81;
    private static String text3;
    private static boolean flag34;
    private static int state82;
    private static int state83;
    private static int state84;
    private static int state85;
    private static int state86;
    private static int state87;
    private static int state88;
    private static int state89;
    private static int state90;
    private static boolean flag35;
    private static String text4;
    private static boolean flag36;
    private static int state91;
    private static int state92;
    private static int state93;
    private static int state94;
    private static byte[] byteArray1;
    private static byte[] byteArray2;
    private static boolean flag37;
    private static Random random;
    private static String text5;
    private static boolean flag38;
    private static boolean flag39;
    private static boolean flag40;
    private static boolean flag41;
    private static int state95;
    private static int state96;
    private static int state97;
    private static int state98;
    private static int[] intArray8;
    private static String text6;
    private static int state99;
    private static boolean flag42;
    private static boolean flag43;
    private static boolean flag44;
    private static int state100;
    private static boolean flag45;
    private static boolean flag46;
    private static boolean flag47;
    private static int state101;
    private static int[] intArray9;
    private static String[] textList2;
    private static int state102;
    private static int state103;
    private static int state104;
    private static int state105;
    private static int state106;
    private static boolean flag48;
    private static boolean flag49;
    private static String text7;
    private static String[] textList3;
    private static int state107;
    private static int state108;
    private static boolean[] flagArray3;
    private static boolean[] flagArray4;
    private static int state109;
    private static int state110;
    private static boolean flag50;
    private static boolean flag51;
    private static String text8;
    private static int state111;
    private static int state112;
    private static int state113;
    private static int state114;
    private static int state115;
    private static int state116;
    private static int state117;
    private static int state118;
    private static boolean flag52;
    private static Element[] elements;
    private static boolean flag53;
    private static int state119;
    private static int state120;
    private static int state121;
    private static int state122;
    private static int state123;
    private static int state124;
    private static int state125;
    private static boolean flag54;
    private static int state126;
    private static int[] intArray10;
    private static int state127;
    private static int state128;
    private static int state129;
    private static int state130;
    private static int state131;
    private static int state132;
    private static int state133;
    private static int state134;
    private static int state135;
    private static int[] intArray11;
    private static int state136;
    private static int[] intArray12;
    private static int state137;
    private static int[] intArray13;
    private static byte[] byteArray3;
    private static int state138;
    private static int state139;

    // Copies pixels into transformedPixels, mirrored horizontally and/or vertically.
    private static void flipPixels(boolean mirrorX, boolean mirrorY) {
        int step = 1;
        int rowSkip = 0;
        int target = 0;
        int source = 0;
        if (mirrorX) {
            step = -1;
            target = 0 + (imageWidth - 1);
            if (!mirrorY) {
                rowSkip = imageWidth << 1;
            }
        }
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
        int step = imageHeight;
        int rowSkip = -imageWidth * imageHeight + 1;
        int target = 0;
        int source = 0;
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
        int index = shortTable[entry + 103];
        if (key != 0) {
            int current;
            do {
                if ((current = frameTransforms[index]) == 15) {
                    return index;
                }
                index++;
            } while (current != key);
            return index;
        }
        return index;
    }

    private static int spriteHeight(int sprite) {
        int index = lookupIndex(sprite, 0);
        if (images[index] == null) {
            return 0;
        }
        return images[index].getHeight();
    }

    private static int spriteWidth(int sprite) {
        int index = lookupIndex(sprite, 0);
        if (images[index] == null) {
            return 0;
        }
        return images[index].getWidth();
    }

    private static void loadImageGroup(int group) {
        int index = shortTable[group + 89];
        if (!palettesLoaded) {
            try {
                openResource("p", 0L);
                int count;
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
            for (; index < shortTable[89 + (group + 1)]; index = readImage(index)) {
                reportProgress(2, index);
            }
            closeResource();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    private static void unloadImageGroup(int group) {
        for (int index = shortTable[group + 89]; index < shortTable[89 + (group + 1)]; index++) {
            images[index] = null;
        }
    }

    // Reads one image and its transformed variants; returns the next free image slot.
    private static int readImage(int index) {
        try {
            int width = resourceStream.readUnsignedShort();
            int height = resourceStream.readUnsignedShort();
            int palette;
            readBytes(0, ((palette = resourceStream.readUnsignedByte()) == 255 ? width << 2 : width)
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
            images[index] = Image.createRGBImage(pixels, width, height, hasAlpha);
            int pixelCount = width * height;
            byte header;
            int variantCount;
            if ((variantCount = (header = resourceStream.readByte()) & 0xf) > 0) {
                for (int variant = 0; variant < variantCount; variant++) {
                    transformedPixels = new int[pixelCount];
                    byte transform;
                    byte code = transform = resourceStream.readByte();
                    int rotated = 0;
                    switch (code) {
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
                    int rotatedCopy = rotated;
                    if (rotated == 0) {
                        images[index + 1] = Image.createRGBImage(transformedPixels, width, height, hasAlpha);
                    } else {
                        images[index + 1] = Image.createRGBImage(transformedPixels, height, width, hasAlpha);
                    }
                    frameTransforms[index] = transform;
                    index++;
                    transformedPixels = null;
                }
                frameTransforms[index] = 15;
            }
        } catch (Exception ex) {}
        pixels = null;
        return index + 1;
    }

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
            if (soundBankStates[0] == 1) {
                short first = shortTable[256];
                short count = shortTable[255];
                openResource("s", intTable[first + 55]);
                System.gc();
                for (int sound = first; sound < first + count; sound++) {
                    reportProgress(3, sound);
                    byte type = byteTable[sound + 4];
                    int size = intTable[sound + 93];
                    short slot = shortTable[sound + 257];
                    if (type != 1 && type != 4 && type != 3 && type != 9 && type != 16 && type != 15 || sounds[slot] == null) {
                        try {
                            byte[] data = new byte[size];
                            readBytes(0, size, data);
                            try {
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
                soundBankStates[0] = 2;
            }
        }
    }

    private static void playSound(int sound, int loop, int channel) {
        byte type = byteTable[sound + 4];
        if (settings[0] != 0 && type != 0) {
            if (type != 3 && 128 < soundPriority && gameTime < soundBlockedUntil) {
                return;
            }
            if (type != 3) {
                soundBlockedUntil = gameTime + intTable[sound + 74];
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

    private static void stopAllSounds() {
        if (soundInitialized) {
            for (int bank = 0; bank < 1; bank++) {
                int slot = 0;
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

    private static int anchorOffsetX(int anchor, int width) {
        if ((anchor & 1) != 0) {
            return width >> 1;
        }
        if ((anchor & 8) != 0) {
            return width;
        }
        return 0;
    }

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
                y -= anchorOffsetY(anchor, fontHeight(font));
            }
            if ((font & 0x8000) == 0) {
                break;
            }
            int baseFont = font & ~0x8000;
            int savedY = y;
            int savedX = x;
            String savedText = text;
            int fontCopy = baseFont;
            int fontCopy2 = baseFont;
            int resolved;
            int nextFont = resolved = resolveFont(baseFont, true);
            anchor = 20;
            y = savedY;
            x = savedX;
            text = savedText;
            font = nextFont;
        }
        Graphics current = graphics;
        int fontId = font & 0x7f;
        Graphics target = current;
        int fontKey = fontId & 0x7f;
        if (activeFontGraphics != target || activeFontPass != paintPass || activeFont != fontKey) {
            activeFontGraphics = target;
            activeFontPass = paintPass;
            activeFont = fontKey;
            target.setFont(systemFont(fontKey));
        }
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
        graphics.drawString(text, x, y, anchor);
    }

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
            int fontCopy = baseFont;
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
        Font systemFont;
        return (systemFont = systemFont(font)).stringWidth(text);
    }

    private static Font systemFont(int font) {
        int fontId;
        switch (fontId = font & 0x7f) {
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
}
