/*
 * Turns the text files of the data directory into binary resources in the output directory.
 * readTables fills the three static tables from tables.txt and returns the /b0 bytes. packStrings,
 * packImages and packSounds then write /l, /p, the /g files and /s, and store their offsets and
 * indices in the same tables, replacing any values tables.txt put at those indices. packSounds
 * reads its sound count and slots from shortTable, so it must run after readTables. main writes /i
 * last so that /i holds every value the earlier steps recorded.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Build step: packs the readable data in src/main/data into the binary resources the game reads
 * from its jar (/i, /l, /p, /g0../g12, /s, /b0). Usage: java Pack.java DATA_DIR OUT_DIR
 */
public class Pack {
    /**
     * All three tables are written unchanged as /i: 24 bytes, then 470 big-endian shorts, then 112
     * big-endian ints, so /i is always 24 + 940 + 448 = 1412 bytes.
     */
    static byte[] byteTable = new byte[24];
    static short[] shortTable = new short[470];
    static int[] intTable = new int[112];
    /**
     * main sets this before any resource is written, and write resolves every file name against
     * it.
     */
    static File out;

    public static void main(String[] args) throws IOException {
        File data = new File(args[0]);
        out = new File(args[1]);
        // The directory must exist before write opens files in it; mkdirs returns false when it
        // already exists, and that result is ignored.
        out.mkdirs();
        byte[] keys = readTables(new File(data, "tables.txt"));
        packStrings(new File(data, "strings.txt"));
        packImages(new File(data, "images.txt"));
        packSounds();
        write("b0", keys);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(bytes);
        stream.write(byteTable);
        for (short value : shortTable) {
            stream.writeShort(value);
        }
        for (int value : intTable) {
            stream.writeInt(value);
        }
        write("i", bytes.toByteArray());
    }

    /**
     * Keeps every line except blank ones and those whose first character is '#'; a '#' line with
     * leading spaces is kept, and notes after values are removed later by stripNote.
     */
    static List<String> lines(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(file.toPath())) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Cuts the line at its first '#' and trims it, so "3 4 # x" gives "3 4"; a line without '#' is
     * only trimmed.
     */
    static String stripNote(String line) {
        int note = line.indexOf('#');
        return (note < 0 ? line : line.substring(0, note)).trim();
    }

    static void write(String name, byte[] content) throws IOException {
        FileOutputStream stream = new FileOutputStream(new File(out, name));
        stream.write(content);
        stream.close();
    }

    /** Fills the tables from "B|S|T index: values" lines; returns /b0 from the "K" and "P" lines. */
    static byte[] readTables(File file) throws IOException {
        StringBuilder keyChars = new StringBuilder();
        byte[] keyOffsets = new byte[11];
        byte[] pictures = new byte[67];
        for (String line : lines(file)) {
            // Splitting only at the first ':' keeps any colons inside key text. The head must be a
            // letter, one space and an index; two spaces give an empty index and a
            // NumberFormatException.
            String[] parts = line.split(":", 2);
            String[] head = parts[0].trim().split(" ");
            int first = Integer.parseInt(head[1]);
            // A K line appends the text between its first and last characters and records where
            // that text starts and ends. For example "K 0: 'abc'" then "K 1: 'de'" leave offsets
            // 0, 3, 5; first can be at most 9.
            if (head[0].equals("K")) {
                String chars = parts[1].trim();
                keyOffsets[first] = (byte) keyChars.length();
                keyChars.append(chars.substring(1, chars.length() - 1));
                keyOffsets[first + 1] = (byte) keyChars.length();
                continue;
            }
            // Values are split on any whitespace and go to consecutive indices from first on. The
            // casts keep only the low bits, so 200 on a B line is stored as -56.
            String[] values = stripNote(parts[1]).split("\\s+");
            for (int i = 0; i < values.length; i++) {
                int value = Integer.parseInt(values[i]);
                switch (head[0]) {
                    case "B": byteTable[first + i] = (byte) value; break;
                    case "S": shortTable[first + i] = (short) value; break;
                    case "T": intTable[first + i] = value; break;
                    // Any other letter fills pictures, where table index 438 maps to pictures[0],
                    // so indices 438 to 504 cover its 67 bytes.
                    default: pictures[first - 438 + i] = (byte) value;
                }
            }
        }
        ByteArrayOutputStream b0 = new ByteArrayOutputStream();
        // ISO-8859-1 encodes one byte per char, so /b0 is the key text, then the 11 offsets, then
        // 67 picture bytes: 78 bytes plus the text length.
        b0.write(keyChars.toString().getBytes("ISO-8859-1"));
        b0.write(keyOffsets);
        b0.write(pictures);
        return b0.toByteArray();
    }

    static String unescape(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                c = text.charAt(++i);
                if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                } else if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            result.append(c);
        }
        return result.toString();
    }

    /** /l: group 0 = the 117 UI strings, groups 1..3 empty, group 4+p = cards 10p..10p+9 of 5 strings each
     * (the last group holds cards 500..504). */
    static void packStrings(File file) throws IOException {
        // Holds 117 UI strings plus five strings for each card 0 to 504: 117 + 505 × 5 = 2642. A
        // card line needs five text columns after its name.
        String[] strings = new String[2642];
        for (String line : lines(file)) {
            String[] parts = line.split("\t");
            if (parts[0].startsWith("card ")) {
                int card = Integer.parseInt(parts[0].substring(5));
                for (int i = 0; i < 5; i++) {
                    strings[117 + card * 5 + i] = unescape(parts[i + 1]);
                }
            } else {
                // Other lines are an index and an optional text after a tab; if an index appears
                // twice, the later text is kept.
                strings[Integer.parseInt(parts[0])] = unescape(parts.length > 1 ? parts[1] : "");
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(bytes);
        int index = 0;
        for (int group = 0; group < 55; group++) {
            // Group 0 ends at 117 and groups 1 to 3 end where they start. Each later group takes
            // 50 strings, capped at the array end: group 4 is 117..166, and group 54 starts at 117
            // + 50 × 50 = 2617 and holds 25 strings.
            int end = group == 0 ? 117 : group < 4 ? index : Math.min(index + 50, strings.length);
            // shortTable keeps the first string index of each group and intTable its byte offset
            // in /l.
            shortTable[33 + group] = (short) index;
            intTable[group] = stream.size();
            for (; index < end; index++) {
                // writeUTF writes a two-byte length and then modified UTF-8; a string that no line
                // set is written as empty.
                stream.writeUTF(strings[index] == null ? "" : strings[index]);
            }
        }
        // Index 88 follows group 54's entry at 87 and receives 2642, the end of the last group.
        shortTable[88] = (short) index;
        write("l", bytes.toByteArray());
    }

    /** /p (one palette) and /g0../g12: flat colour images with their transform variants. */
    static void packImages(File file) throws IOException {
        Map<String, Integer> colours = new HashMap<String, Integer>();
        ByteArrayOutputStream palette = new ByteArrayOutputStream();
        DataOutputStream paletteStream = new DataOutputStream(palette);
        ByteArrayOutputStream group = null;
        int groupNumber = -1;
        int slot = 0;
        for (String line : lines(file)) {
            String[] parts = stripNote(line).split("\\s+");
            if (parts[0].equals("colour")) {
                int rgb = Integer.parseInt(parts[2], 16);
                // Colour indices start at 1, in the order of the colour lines.
                colours.put(parts[1], colours.size() + 1);
                // Packs the colour to RGB565 by keeping the top 5, 6 and 5 bits of red, green and
                // blue: 0xFF8000 gives 0xF800 | 0x400 | 0 = 0xFC00.
                paletteStream.writeShort((rgb >> 8 & 0xf800) | (rgb >> 5 & 0x7e0) | (rgb >> 3 & 0x1f));
            } else if (parts[0].equals("alias")) {
                // Copies sprite parts[2]'s slot to sprite parts[1], so parts[2] needs an earlier
                // sprite line for its own slot to be set.
                shortTable[103 + Integer.parseInt(parts[1])] = shortTable[103 + Integer.parseInt(parts[2])];
            } else if (parts[0].equals("group")) {
                // Each group line finishes the previous group, so sprite lines need a group line
                // before them.
                if (group != null) {
                    write("g" + groupNumber, group.toByteArray());
                }
                group = new ByteArrayOutputStream();
                groupNumber = Integer.parseInt(parts[1]);
                shortTable[89 + groupNumber] = (short) slot;
            } else {
                String[] range = parts[0].split("-");
                String[] size = parts[1].split("x");
                int width = Integer.parseInt(size[0]);
                int height = Integer.parseInt(size[1]);
                int last = Integer.parseInt(range[range.length - 1]);
                // For example, "5-6 8x4 red 1 2" packs two sprites that are alike. Each has width,
                // height, a zero byte, 32 bytes of red's index, a count of 2 and two variant
                // bytes, 40 bytes in all, and takes 1 + 2 = 3 slots, so the two get slots s and s
                // + 3.
                for (int sprite = Integer.parseInt(range[0]); sprite <= last; sprite++) {
                    DataOutputStream stream = new DataOutputStream(group);
                    shortTable[103 + sprite] = (short) slot;
                    stream.writeShort(width);
                    stream.writeShort(height);
                    stream.writeByte(0);
                    for (int pixel = 0; pixel < width * height; pixel++) {
                        // A colour name without a colour line gives null here, and unboxing it
                        // throws a NullPointerException.
                        stream.writeByte(colours.get(parts[2]));
                    }
                    stream.writeByte(parts.length - 3);
                    for (int variant = 3; variant < parts.length; variant++) {
                        stream.writeByte(Integer.parseInt(parts[variant]));
                    }
                    slot += parts.length - 2;
                }
            }
        }
        // The last group is written after the loop, and shortTable[90 + its number] gets the final
        // slot count as its end.
        write("g" + groupNumber, group.toByteArray());
        shortTable[90 + groupNumber] = (short) slot;
        ByteArrayOutputStream palettes = new ByteArrayOutputStream();
        palettes.write(1);
        palettes.write(colours.size() + 1);
        palettes.write(palette.toByteArray());
        write("p", palettes.toByteArray());
    }

    /** /s: a silent 8 kHz WAV for each sound that does not share its slot with an earlier one. */
    static void packSounds() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(bytes);
        int samples = 400;
        Map<Integer, Integer> slotOffsets = new HashMap<Integer, Integer>();
        // The sound count and each sound's slot come from tables.txt through shortTable[255] and
        // shortTable[257] on; a count of zero or less leaves /s empty.
        for (int sound = 0; sound < shortTable[255]; sound++) {
            int slot = shortTable[257 + sound];
            // Each sound is 44 header bytes plus 400 samples, 444 bytes. Offsets are stored from
            // intTable[55] and lengths from intTable[93], so the 112 ints fit at most 19 sounds.
            intTable[93 + sound] = 44 + samples;
            // A sound whose slot already has a WAV reuses that WAV's offset, so each slot is
            // stored once.
            if (slotOffsets.containsKey(slot)) {
                intTable[55 + sound] = slotOffsets.get(slot);
                continue;
            }
            intTable[55 + sound] = stream.size();
            slotOffsets.put(slot, stream.size());
            stream.writeBytes("RIFF");
            // WAV fields are little-endian, so each is byte-reversed before DataOutputStream
            // writes it big-endian. The RIFF size counts all bytes after the first 8: 36 + 400.
            stream.writeInt(Integer.reverseBytes(36 + samples));
            stream.writeBytes("WAVEfmt ");
            stream.writeInt(Integer.reverseBytes(16));
            // These fields give PCM, one channel, 8000 samples and 8000 bytes per second, one byte
            // per frame and 8 bits per sample, so the 400 samples last 50 ms.
            stream.writeShort(Short.reverseBytes((short) 1));
            stream.writeShort(Short.reverseBytes((short) 1));
            stream.writeInt(Integer.reverseBytes(8000));
            stream.writeInt(Integer.reverseBytes(8000));
            stream.writeShort(Short.reverseBytes((short) 1));
            stream.writeShort(Short.reverseBytes((short) 8));
            stream.writeBytes("data");
            stream.writeInt(Integer.reverseBytes(samples));
            for (int i = 0; i < samples; i++) {
                // 8-bit PCM is unsigned with 128 as the midpoint, so every sample is silence.
                stream.writeByte(128);
            }
        }
        write("s", bytes.toByteArray());
    }
}
