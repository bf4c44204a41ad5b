package gen;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders DejaVu Sans (Debian's fonts-dejavu-core) into the bitmap fonts /fnt/1.fnt .. 17.fnt
 * that com.torvibex.GDI.FontManager loads (AppConfig.fontFiles).
 * Usage: java gen.FontGenerator [outDir [ttfDir]], outDir defaults to src/main/resources/fnt,
 * ttfDir to /usr/share/fonts/truetype/dejavu.
 * <p>Files: 1.fnt is regular 14 px (FontManager's default font is the first file), 2..9 the
 * other regular heights, 10..14 bold, 15..17 italic (DejaVu Sans Oblique). Regular files have
 * style flag 0 (PlainBitmapFont); bold and italic files have style flag 1 (BitmapFont) and every
 * glyph carries style key 1 (bold) or 2 (italic), the key the font looks up, except the
 * missing-character box at code point 1, which has key 0.
 * <p>Layout, integers little-endian: version 5, style flag, height, ascent, bold, italic,
 * underline, charCount; code points (ascending); style keys (flag 1 only); widths (bytes); bit
 * offsets of the glyphs within a row; rowStride; height rows of rowStride bits, high bit first.
 */
public final class FontGenerator {
    static final int[] REGULAR = {14, 10, 11, 12, 13, 16, 18, 20, 24};
    static final int[] BOLD = {12, 14, 16, 18, 20};
    static final int[] ITALIC = {12, 14, 16};

    public static void main(String[] args) throws IOException {
        File out = new File(args.length > 0 ? args[0] : "src/main/resources/fnt");
        File ttf = new File(args.length > 1 ? args[1] : "/usr/share/fonts/truetype/dejavu");
        out.mkdirs();
        Font regular = load(new File(ttf, "DejaVuSans.ttf"));
        Font bold = load(new File(ttf, "DejaVuSans-Bold.ttf"));
        Font italic = load(new File(ttf, "DejaVuSans-Oblique.ttf"));
        int n = 1;
        for (int i = 0; i < REGULAR.length; i++)
            write(new File(out, (n++) + ".fnt"), render(regular, REGULAR[i], 0));
        for (int i = 0; i < BOLD.length; i++)
            write(new File(out, (n++) + ".fnt"), render(bold, BOLD[i], 1));
        for (int i = 0; i < ITALIC.length; i++)
            write(new File(out, (n++) + ".fnt"), render(italic, ITALIC[i], 2));
    }

    static Font load(File file) throws IOException {
        try {
            return Font.createFont(Font.TRUETYPE_FONT, file);
        } catch (java.awt.FontFormatException e) {
            throw new IOException(file + ": " + e.getMessage());
        }
    }

    /** Printable ASCII, Latin-1, Latin Extended-A, Cyrillic and the punctuation the UI draws. */
    static List<Integer> charset(Font font) {
        List<Integer> cps = new ArrayList<Integer>();
        addRange(cps, font, 0x20, 0x7E);
        addRange(cps, font, 0xA0, 0x17F);
        addRange(cps, font, 0x218, 0x21B);
        addRange(cps, font, 0x400, 0x45F);
        addRange(cps, font, 0x490, 0x491);
        int[] punct = {0x2013, 0x2014, 0x2018, 0x2019, 0x201A, 0x201C, 0x201D, 0x201E, 0x2020,
            0x2021, 0x2022, 0x2026, 0x2030, 0x2039, 0x203A, 0x20AC, 0x2116, 0x2122};
        for (int i = 0; i < punct.length; i++)
            addRange(cps, font, punct[i], punct[i]);
        return cps;
    }

    static void addRange(List<Integer> cps, Font font, int from, int to) {
        for (int c = from; c <= to; c++)
            if (font.canDisplay(c))
                cps.add(c);
    }

    static final class Rendered {
        int height, ascent;
        int style; // 0 regular, 1 bold, 2 italic: the style key of every glyph
        int[] codePoints;
        int[] widths;
        boolean[][] pixels; // per glyph, [row * width + column]
    }

    static Graphics2D graphics(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        return g;
    }

    /** The largest size whose ascent + descent fits the pixel height; spare rows go on top. */
    static Rendered render(Font base, int height, int style) {
        Graphics2D probe = graphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
        Font font = base.deriveFont(4f);
        for (float size = 4f; size < 64f; size += 0.25f) {
            FontMetrics fm = probe.getFontMetrics(base.deriveFont(size));
            if (fm.getAscent() + fm.getDescent() > height)
                break;
            font = base.deriveFont(size);
        }
        FontMetrics fm = probe.getFontMetrics(font);
        Rendered r = new Rendered();
        r.height = height;
        r.ascent = height - fm.getDescent();
        r.style = style;
        List<Integer> cps = charset(font);
        r.codePoints = new int[cps.size() + 1];
        r.widths = new int[cps.size() + 1];
        r.pixels = new boolean[cps.size() + 1][];
        // code point 1: the box drawn for a missing character
        int boxWidth = Math.max(3, height / 2);
        r.codePoints[0] = 1;
        r.widths[0] = boxWidth;
        r.pixels[0] = new boolean[boxWidth * height];
        int boxTop = r.ascent - fm.getAscent() * 2 / 3;
        for (int y = boxTop; y < r.ascent; y++)
            for (int x = 1; x < boxWidth - 1; x++)
                r.pixels[0][y * boxWidth + x] = y == boxTop || y == r.ascent - 1 || x == 1 || x == boxWidth - 2;
        for (int i = 0; i < cps.size(); i++) {
            int cp = cps.get(i);
            String s = new String(Character.toChars(cp));
            int w = Math.max(1, fm.stringWidth(s));
            BufferedImage img = new BufferedImage(w, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = graphics(img);
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, w, height);
            g.setColor(java.awt.Color.BLACK);
            g.setFont(font);
            g.drawString(s, 0, r.ascent);
            g.dispose();
            boolean[] px = new boolean[w * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < w; x++)
                    px[y * w + x] = (img.getRGB(x, y) & 0xFF) < 0x80;
            r.codePoints[i + 1] = cp;
            r.widths[i + 1] = w;
            r.pixels[i + 1] = px;
        }
        probe.dispose();
        return r;
    }

    static void write(File file, Rendered r) throws IOException {
        int count = r.codePoints.length;
        int[] offsets = new int[count];
        int stride = 0;
        for (int i = 0; i < count; i++) {
            offsets[i] = stride;
            stride += r.widths[i];
        }
        stride = (stride + 7) / 8 * 8;
        byte[] bits = new byte[stride * r.height / 8];
        for (int i = 0; i < count; i++)
            for (int y = 0; y < r.height; y++)
                for (int x = 0; x < r.widths[i]; x++)
                    if (r.pixels[i][y * r.widths[i] + x]) {
                        int bit = y * stride + offsets[i] + x;
                        bits[bit / 8] |= (byte) (0x80 >> (bit % 8));
                    }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(5);
        out.write(r.style != 0 ? 1 : 0);
        writeInt(out, r.height);
        writeInt(out, r.ascent);
        out.write(r.style & 1);
        out.write(r.style >> 1);
        out.write(0);
        writeInt(out, count);
        for (int i = 0; i < count; i++)
            writeInt(out, r.codePoints[i]);
        if (r.style != 0)
            for (int i = 0; i < count; i++)
                writeInt(out, r.codePoints[i] == 1 ? 0 : r.style);
        for (int i = 0; i < count; i++)
            out.write(r.widths[i]);
        for (int i = 0; i < count; i++)
            writeInt(out, offsets[i]);
        writeInt(out, stride);
        out.write(bits);
        FileOutputStream f = new FileOutputStream(file);
        try {
            out.writeTo(f);
        } finally {
            f.close();
        }
    }

    static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }
}
