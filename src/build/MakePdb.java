// Builds the resource file (a Palm resource database) from the text sources in src/main/pdb; format: src/main/pdb/FORMAT.md.
// usage: java src/build/MakePdb.java <source dir> <out.pdb>

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MakePdb
{
    /**
     * aSCA holds SCALE_MAX + SCALE_NEG + 1 = 501 u16 entries: 0..400 for px 0..400 and 401..500
     * for px -1..-100. field() writes negative px with the same mapping.
     */
    static final int SCALE_MAX = 400, SCALE_NEG = 100;
    static final String[] SIZES = { "small", "medium", "large" };
    static final String[] STYLES = { "plain", "bold", "italic", "bolditalic" };
    /**
     * In a field line each of these keywords sets the type of the values that follow it.
     */
    static final List<String> TYPES = Arrays.asList("u8", "u16", "u32", "px", "rgb");

    /** "TYPE:id" (id zero-padded for the order) -> record bytes */
    static Map<String, ByteArrayOutputStream> records = new TreeMap<>();
    /** lcid -> string id -> text, joined over all files */
    static Map<Integer, Map<Integer, String>> strings = new TreeMap<>();
    /**
     * Set to file:line before each line is handled so that fail() messages point at the source
     * line.
     */
    static String where;

    public static void main(String[] args) throws IOException
    {
        // Files are sorted by name so every run reads them in the same order. String ids and
        // record ids must be unique across all of them.
        File[] files = new File(args[0]).listFiles((d, n) -> n.endsWith(".txt"));
        Arrays.sort(files);
        for (File f : files)
        {
            read(f);
        }
        for (Map.Entry<Integer, Map<Integer, String>> table : strings.entrySet())
        {
            // One aSTR record per language id, built only after all files are read because one
            // table can take entries from several files. Each entry is a u16 id followed by
            // writeUTF's u16 byte length and the text, in ascending id order.
            DataOutputStream out = new DataOutputStream(record("aSTR", table.getKey(), true));
            for (Map.Entry<Integer, String> s : table.getValue().entrySet())
            {
                out.writeShort(s.getKey());
                out.writeUTF(s.getValue());
            }
            // Language 1033 is the reference: an id it has that another language lacks only gives
            // a warning, and extra ids in other languages are not reported.
            Map<Integer, String> english = strings.get(1033);
            if (english != null && table.getKey() != 1033)
            {
                for (Integer id : english.keySet())
                {
                    if (!table.getValue().containsKey(id))
                    {
                        System.err.println("warning: string " + id + " missing in language " + table.getKey());
                    }
                }
            }
        }
        write(args[1]);
    }

    static void read(File f) throws IOException
    {
        List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        // The open record, bank and strings table are locals, so no section continues into the
        // next file.
        ByteArrayOutputStream rec = null, bank = null;
        Map<Integer, String> table = null;
        for (int n = 0; n < lines.size(); n++)
        {
            where = f.getName() + ":" + (n + 1);
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("//"))
            {
                continue;
            }
            // Inside a strings section a digit line is "<id> <text>". The test comes before inline
            // comments are cut, so "//" inside a text is kept. A line without a space gets empty
            // text because a space is appended before indexOf, and a literal \n becomes a newline.
            if (table != null && Character.isDigit(line.charAt(0)))
            {
                int sp = (line + " ").indexOf(' ');
                String text = line.substring(sp).trim().replace("\\n", "\n");
                if (table.put(Integer.parseInt(line.substring(0, sp)), text) != null)
                {
                    fail("string " + line.substring(0, sp) + " defined twice");
                }
                continue;
            }
            if (line.contains("//"))
            {
                line = line.substring(0, line.indexOf("//")).trim();
            }
            String[] w = line.split("\\s+");
            // Inside a bank section each digit line is "id width height colour" and becomes the
            // 10-byte entry ImageBank.load reads: three u16, an alpha byte (0 for "none",
            // otherwise 255) and three colour bytes (black for "none").
            if (bank != null && Character.isDigit(line.charAt(0)))
            {
                u16(bank, num(w[0]));
                u16(bank, num(w[1]));
                u16(bank, num(w[2]));
                bank.write(w[3].equals("none") ? 0 : 255);
                rgb(bank, w[3].equals("none") ? "#000000" : w[3]);
                continue;
            }
            // Any other line ends a strings or bank section, but rec stays open until "end" or a
            // directive that replaces it.
            table = null;
            bank = null;
            switch (w[0])
            {
            case "record":
                // A \0 in the type lets a type shorter than four visible characters be padded with
                // NUL bytes to the required length.
                rec = record(w[1].replace("\\0", "\0"), num(w[2]), false);
                break;
            case "strings":
                table = strings.computeIfAbsent(num(w[1]), k -> new TreeMap<>());
                break;
            case "bank":
                // join is true, so bank sections with the same id append to one aBST record.
                bank = record("aBST", num(w[1]), true);
                break;
            case "end":
                rec = null;
                break;
            case "plan":
                rec = record("aPLN", num(w[1]), false);
                u16(rec, num(w[2]));
                u16(rec, num(w[3]));
                rgb(rec, w[4]);
                // plan, font and scale write a whole record and close it, so field lines after
                // them fail until a record is opened.
                rec = null;
                break;
            case "font":
                rec = record("aFNT", num(w[1]), false);
                rec.write(index(SIZES, w[2]));
                rec.write(index(STYLES, w[3]));
                rgb(rec, w[4]);
                rec = null;
                break;
            case "wave":
                // The count is in milliseconds at 8 samples each, so "wave 5 250" gives record 5
                // with 2000 samples.
                wave(record("WAVE", num(w[1]), false), num(w[2]) * 8);
                break;
            case "scale":
                rec = record("aSCA", num(w[1]), false);
                for (int i = 0; i <= SCALE_MAX + SCALE_NEG; i++)
                {
                    // Entry 403 holds 400 - 403 = -3, stored as 0xFFFD.
                    u16(rec, i <= SCALE_MAX ? i : SCALE_MAX - i);
                }
                rec = null;
                break;
            default:
                if (rec == null)
                {
                    fail("no open record for: " + line);
                }
                // For example "u16 3 4 u8 1" writes two u16 and one u8. A value before any keyword
                // fails.
                String type = null;
                for (String v : w)
                {
                    if (TYPES.contains(v))
                    {
                        type = v;
                    }
                    else if (type == null)
                    {
                        fail("unknown directive or field type: " + v);
                    }
                    else
                    {
                        field(rec, type, v);
                    }
                }
            }
        }
    }

    /** Appends one value of a typed field line. */
    static void field(ByteArrayOutputStream rec, String type, String v)
    {
        switch (type)
        {
        case "u8":
            rec.write(num(v));
            break;
        case "u16":
            u16(rec, num(v));
            break;
        case "u32":
            // High half, then low half. u16 keeps only the low 16 bits of each.
            u16(rec, num(v) >> 16);
            u16(rec, num(v));
            break;
        case "px":
            int px = num(v);
            if (px > SCALE_MAX || px < -SCALE_NEG)
            {
                fail("px out of the aSCA range: " + v);
            }
            // -3 becomes 400 + 3 = 403, the aSCA entry that holds -3.
            u16(rec, px >= 0 ? px : SCALE_MAX - px);
            break;
        case "rgb":
            rgb(rec, v);
            break;
        default:
            fail("unknown field type " + type);
        }
    }

    static ByteArrayOutputStream record(String type, int id, boolean join)
    {
        if (type.length() != 4)
        {
            fail("type must have 4 characters: " + type);
        }
        // Zero padding makes the TreeMap's string order match numeric id order within each type,
        // so write() emits records sorted by type, then id.
        String key = type + ":" + String.format("%05d", id);
        if (records.containsKey(key) && !join)
        {
            fail(type + " " + id + " defined twice");
        }
        return records.computeIfAbsent(key, k -> new ByteArrayOutputStream());
    }

    static int num(String v)
    {
        if (v.equals("-"))
        {
            return 0xFFFF;
        }
        try
        {
            // Hex is parsed as a long and then cast, so values up to 0xFFFFFFFF are accepted.
            // 0xFFFFFFFF becomes -1, which still writes FF FF FF FF as u32.
            return v.startsWith("0x") ? (int)Long.parseLong(v.substring(2), 16) : Integer.parseInt(v);
        }
        catch (NumberFormatException e)
        {
            fail("not a number: " + v);
            // fail always throws, so this return is never reached.
            return 0;
        }
    }

    static int index(String[] names, String name)
    {
        int i = Arrays.asList(names).indexOf(name);
        if (i < 0)
        {
            fail(name + " is none of " + Arrays.toString(names));
        }
        return i;
    }

    static void u16(ByteArrayOutputStream rec, int v)
    {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so negative values wrap: -1 gives
        // FF FF.
        rec.write(v >> 8);
        rec.write(v);
    }

    static void rgb(ByteArrayOutputStream rec, String v)
    {
        if (!v.matches("#[0-9A-Fa-f]{6}"))
        {
            fail("colour must be #RRGGBB: " + v);
        }
        int c = Integer.parseInt(v.substring(1), 16);
        rec.write(c >> 16);
        rec.write(c >> 8);
        rec.write(c);
    }

    /** A silent 8 kHz 8-bit mono WAVE of the given sample count. */
    static void wave(ByteArrayOutputStream rec, int samples)
    {
        // Each pair is a value and a byte count. A positive count writes the value big-endian, a
        // negative one little-endian. The first size counts the 36 header bytes after it plus the
        // samples.
        int[][] header = { { 0x52494646, 4 }, { 36 + samples, -4 }, { 0x57415645, 4 }, { 0x666d7420, 4 }, { 16, -4 },
            { 1, -2 }, { 1, -2 }, { 8000, -4 }, { 8000, -4 }, { 1, -2 }, { 8, -2 }, { 0x64617461, 4 }, { samples, -4 } };
        for (int[] h : header)
        {
            for (int i = 0; i < Math.abs(h[1]); i++)
            {
                rec.write(h[1] > 0 ? h[0] >> (8 * (h[1] - 1 - i)) : h[0] >> (8 * i));
            }
        }
        for (int i = 0; i < samples; i++)
        {
            // 0x80 is the midpoint of unsigned 8-bit samples, so the sound is silent.
            rec.write(0x80);
        }
    }

    static void write(String path) throws IOException
    {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        byte[] name = new byte[32];
        System.arraycopy("AWBoardGames".getBytes(StandardCharsets.US_ASCII), 0, name, 0, 12);
        out.write(name);
        out.writeShort(1);              // attributes: resource database
        out.writeShort(1);              // version
        out.writeInt(0);                // creation, modification, backup dates
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);                // modification number
        out.writeInt(0);                // app info, sort info
        out.writeInt(0);
        out.writeBytes("rsrc");         // type, creator
        out.writeBytes("AwBG");
        out.writeInt(0);                // unique id seed, next record list
        out.writeInt(0);
        out.writeShort(records.size());
        // Data starts after the 78-byte header and one 10-byte entry per record (4 bytes type, 2
        // bytes id, 4 bytes offset). Each offset adds the previous record's length; DataFile reads
        // the count at byte 76.
        int offset = 78 + 10 * records.size();
        for (Map.Entry<String, ByteArrayOutputStream> r : records.entrySet())
        {
            out.write(r.getKey().substring(0, 4).getBytes(StandardCharsets.ISO_8859_1));
            out.writeShort(Integer.parseInt(r.getKey().substring(5)));
            out.writeInt(offset);
            offset += r.getValue().size();
        }
        // The same TreeMap order as the entries above, so each record lands at its listed offset.
        for (ByteArrayOutputStream r : records.values())
        {
            r.writeTo(out);
        }
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(path))
        {
            file.writeTo(fos);
        }
        System.out.println(path + ": " + records.size() + " records, " + file.size() + " bytes");
    }

    static void fail(String message)
    {
        // The unchecked exception stops the build at the first error.
        throw new IllegalArgumentException(where + ": " + message);
    }
}
