/*
 * Draws text from a glyph atlas image using per-glyph metrics read from a binary resource, and
 * measures and word-wraps that text. encode first turns a string into a byte array with a
 * four-byte header. In that array printable ASCII keeps its code, characters listed in the pair
 * table become a byte above 127 naming their entry, and anything else becomes 0. wrapInPlace
 * writes line breaks into the array and caches the wrap width and line count in the header.
 * drawWrapped then walks the array line by line, placing each line by the anchor and clipping to a
 * box. Width lookups go through charWidths, which is filled once after the metrics load.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont2 {

    /**
     * Atlas image; every glyph is a rectangle cut from it by drawGlyph.
     */
    private Image fontImage;
    /**
     * Number of glyphs for bytes 32 and up: a byte b below 128 uses glyph b - 32, and glyph
     * indexes from this value on belong to bytes from 128.
     */
    private int firstCode;
    /**
     * Number of glyphs for bytes 128 and up; bytes from 128 + this value onward name pair-table
     * entries instead.
     */
    private int codeCount;
    /**
     * Count of single glyphs, and so the index in glyphWidth where the extra pair widths begin.
     */
    private int totalGlyphs;
    /**
     * Per-glyph tables indexed by glyph number, except charWidths, which is indexed by encoded
     * byte and already includes spacing; glyphWidth has pairCount extra slots after totalGlyphs
     * for pair widths.
     */
    private byte[] glyphWidth, charWidths, glyphHeight, glyphYOffset, glyphX, glyphY;
    /**
     * Two chars per entry: the two-byte UTF-8 value of a character, then its two component glyph
     * bytes packed high and low.
     */
    private char kernPairs[] = null;
    /**
     * Pixel height of one line, and the gap added after every glyph.
     */
    private int lineHeight, spacing;
    private int pairCount;
    /**
     * Standard CRC-32 lookup table, filled once when the class loads.
     */
    private static long crc_table[] = new long[256];
    static {
        int n, k;
        long c;
        for (n = 0; n < 256; n++) {
            c = (long) n;
            for (k = 0; k < 8; k++) {
                // Reflected CRC-32 step: shift right and fold in the polynomial when the dropped
                // bit was 1.
                c = ((c & 1) != 0) ? (0xedb88320L ^ (c >> 1)) : (c >> 1);
            }
            crc_table[n] = c;
        }
    }

    /**
     * Reads metrics from the resource fontId + ".hf" and the atlas from fontId + ".png". Each
     * failure is caught separately, so the font can come out without its tables or without its
     * image.
     */
    public BitmapFont2(String fontId) {
        InputStream fontDesc = null;
        try {
            fontDesc = "".getClass().getResourceAsStream(fontId + ".hf");
            loadMetrics(new DataInputStream(fontDesc));
        } catch (Exception ex) {
            new StringBuffer().append("!").append(ex.toString()).toString();
        } finally {
            try {
                if (fontDesc != null) {
                    fontDesc.close();
                }
            } catch (IOException ex1) {
            }
        }

        try {
            fontImage = Image.createImage(fontId + ".png");
        } catch (Exception ex) {
            new StringBuffer().append("createImage ").append(fontId).append(" Exception ").append(ex).toString();
        }

        new StringBuffer().append("Loading Font: ").append(fontId).toString();
    }

    /**
     * Expects three skipped bytes, then one unsigned byte each for spacing, line height,
     * firstCode, codeCount and pairCount, then four bytes per pair entry. The five glyph tables
     * follow in the order X, Y, height, width and y offset, each totalGlyphs bytes long. The order
     * of reads is the file layout, so reordering them misreads every font.
     */
    private void loadMetrics(DataInputStream bis) throws IOException {
        bis.read();
        bis.read();
        bis.read();

        spacing = bis.read();
        lineHeight = bis.read();
        firstCode = bis.read();
        codeCount = bis.read();
        totalGlyphs = firstCode + codeCount;
        pairCount = bis.read();
        kernPairs = new char[pairCount << 1];
        byte[] kernDesc = new byte[pairCount << 2];
        bis.readFully(kernDesc);

        glyphX = new byte[totalGlyphs];
        bis.readFully(glyphX, 0, totalGlyphs);
        glyphY = new byte[totalGlyphs];
        bis.readFully(glyphY, 0, totalGlyphs);
        glyphHeight = new byte[totalGlyphs];
        bis.readFully(glyphHeight, 0, totalGlyphs);
        glyphWidth = new byte[totalGlyphs + pairCount];
        bis.readFully(glyphWidth, 0, totalGlyphs);
        glyphYOffset = new byte[totalGlyphs];
        bis.readFully(glyphYOffset, 0, totalGlyphs);

        // Each pair record is a big-endian char followed by two glyph bytes. Its width, the wider
        // component advance minus spacing, is stored at totalGlyphs + entry. glyphAdvance needs
        // the single widths, which is why the width table is read before this loop.
        for (int i = 0, j = 0, t = totalGlyphs; i < (pairCount << 1);) {
            char c = (char) ((kernDesc[j++] & 0xff) << 8 | kernDesc[j++] & 0xff);
            int ws = kernDesc[j++];
            int we = kernDesc[j++];
            glyphWidth[t++] = (byte) (Math.max(glyphAdvance((byte) ws), glyphAdvance((byte) we)) - spacing);
            kernPairs[i++] = c;
            kernPairs[i++] = (char) ((ws & 0xff) << 8 | we & 0xff);
        }
        // charWidths gives the advance of every encoded byte from 32 to 127 + codeCount +
        // pairCount; other entries stay 0. Example: with firstCode 95, codeCount 10 and pairCount
        // 3, byte 138 maps to glyph index 10 + 95 = 105, the first pair width.
        charWidths = new byte[255];
        for (int i = 32; i < (128 + codeCount + pairCount); i++) {
            charWidths[i] = (byte) glyphAdvance((byte) i);
        }
    }

    /**
     * Returns null for null; otherwise an array four bytes longer than the text, with the header
     * zeroed. A character of 128 or more is matched against the pair table, and entry p becomes
     * byte 128 + codeCount + p. ASCII below 32 + firstCode keeps its code, so newlines pass
     * through; any other character stays 0, which draws and measures as nothing.
     */
    public final byte[] encode(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = new char[text.length()];
        byte[] encoded = new byte[4 + chars.length];
        int charCount = text.length();
        text.getChars(0, charCount, chars, 0);
        for (int i = 0; i < charCount; i++) {
            if (chars[i] >= 128) {
                // Bits 6 to 10 go to the lead byte and bits 0 to 5 to the continuation byte,
                // giving the UTF-8 form for values up to 0x7FF; e.g. U+00E9 becomes 0xC3A9.
                chars[i] = (char) (0xc080 | (chars[i] << 2) & 0x1f00 | chars[i] & 0x3f);
                for (int j = 0; j < pairCount << 1; j += 2) {
                    if (chars[i] == kernPairs[j]) {
                        // As an unsigned byte this is 128 + codeCount + p.
                        encoded[i + 4] = (byte) (-128 + (j >> 1) + codeCount);
                        break;
                    }
                }
            } else if (chars[i] < (32 + firstCode)) {
                encoded[i + 4] = (byte) (chars[i] & 0x7F);
            }
        }
        return encoded;
    }

    /**
     * Reverses encode: bytes below 128 are taken as ASCII, and higher ones are looked up in the
     * pair table and their UTF-8 value unpacked back to the character.
     */
    private String decode(byte[] encoded, int offset, int length) {
        char[] decoded = new char[length];
        for (int i = 0, k; i < length; i++) {
            k = encoded[offset + i] & 0xff;
            if (k < 128) {
                decoded[i] = (char) (encoded[offset + i] & 0x7f);
            } else {
                // Operator precedence makes this ((b & 0x7f) - codeCount) << 1, the even slot that
                // holds the character.
                decoded[i] = kernPairs[(encoded[offset + i] ^ 0xffffff80) - codeCount << 1];
                decoded[i] = (char) ((decoded[i] & 0x1f00) >> 2 | decoded[i] & 0x3f);
            }
        }
        return new String(decoded);
    }

    /**
     * Returns a byte's advance in pixels, glyph width plus spacing. It is 0 for control bytes and
     * for ASCII beyond the loaded glyphs. Other ASCII uses glyph b - 32, and high bytes use glyph
     * (b & 0x7f) + firstCode, which past the single glyphs reaches the pair widths. For a negative
     * byte, c ^ 0xffffff80 clears the sign-extended bits.
     */
    private int glyphAdvance(byte c) {
        if (0 <= c && c < 32) {
            return 0;
        } else if ((c & 128) == 0) {
            if ((0xff & c) - 32 >= firstCode) {
                return 0;
            }
            return glyphWidth[(0xff & c) - 32] + spacing;
        } else {
            return glyphWidth[(c ^ 0xffffff80) + firstCode] + spacing;
        }
    }

    public final int measureWidth(String toMeasure) {
        return measureWidth(encode(toMeasure));
    }

    /**
     * Sums charWidths from the first text byte up to the first CR or LF, so only the first line is
     * measured, then drops the trailing spacing. Example: advances 6 and 7 with spacing 1 give 12.
     * Null or header-only input gives 0.
     */
    private int measureWidth(byte[] encoded) {
        int res = 0;
        int enc = 4;
        if (encoded == null || enc >= encoded.length) {
            return 0;
        }
        for (; enc < encoded.length; enc++) {
            if (encoded[enc] == '\n' || encoded[enc] == '\r') {
                break;
            }
            res += charWidths[encoded[enc] & 0xff];
        }
        return res - spacing;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    /**
     * Returns a pixel height, not a count: lineHeight times one more than the number of CR and LF
     * bytes, or 0 when there is no text.
     */
    private int countLines(byte[] encoded) {
        int h = lineHeight;
        int i = 4;
        if (i >= encoded.length) {
            return 0;
        }
        for (; i < encoded.length; i++) {
            if (encoded[i] == '\n' || encoded[i] == '\r') {
                h += lineHeight;
            }
        }
        return h;
    }

    /**
     * Wraps a fresh encoding, so nothing is cached between calls, and returns the wrapped height
     * in pixels.
     */
    public final int wrapText(String text, int wrapWidth) {
        byte[] encoded = encode(text);
        wrapInPlace(encoded, wrapWidth);
        return countLines(encoded);
    }

    /**
     * Marks line breaks by overwriting a chosen space with byte 13, and returns the line count. A
     * line ends once its summed advance reaches the width, and it breaks at the last space seen. A
     * space followed by one of !?;:@/- is never a break point, which keeps that mark with the word
     * before it. A word wider than the line gets no break. Example: width 20 with every byte 4
     * wide turns "ab cd ef" into three lines, with 13 at both spaces.
     */
    public final int wrapInPlace(byte[] encoded, int desiredWrapWidth) {
        if (encoded == null || encoded.length <= 4) {
            return 0;
        }
        int lines = 0;
        int lineStart, maxNewLinePos, texW;
        int w, i = 4;
        w = maxNewLinePos = lineStart = 0;
        texW = encoded.length;
        // the header keeps the width of the last wrap and its line count
        if ((w = ((0x7f & encoded[0]) << 8) + (0xff & encoded[1])) == desiredWrapWidth) {
            return 0xff & encoded[2];
        }
        // A nonzero stored width means breaks from an earlier wrap are in the array, so every byte
        // 13 is turned back into a space before wrapping again.
        if (w != 0) {
            for (; i < texW; i++) {
                if (encoded[i] == 13) {
                    encoded[i] = ' ';
                }
            }
            i = 4;
        }
        for (; i < texW; i++) {
            w = 0;
            // Stops at LF, at the end, or once the width is reached; i then points past the last
            // byte counted.
            while (w < desiredWrapWidth && i < texW && encoded[i] != 10) {
                w += charWidths[encoded[i] & 0xff];
                if (encoded[i] == ' ') {
                    if (w >= desiredWrapWidth) {
                        // The line is already full at this space. If a mark follows, step onto it
                        // and let the loop end without recording a break here.
                        if (i + 1 < texW && "!?;:@/-".indexOf(encoded[i + 1]) != -1) {
                            i++;
                            continue;
                        }
                        maxNewLinePos = i;
                        break;
                    }
                    // Steps past the space; it becomes the break candidate only when the next byte
                    // is not one of the marks.
                    if (++i < texW) {
                        if ("!?;:@/-".indexOf(encoded[i]) == -1) {
                            maxNewLinePos = i - 1;
                        }
                        continue;
                    }
                }
                i++;
            }

            // For a full line, i moves back to the chosen space, which becomes 13, so the outer
            // i++ resumes right after it.
            if (w >= desiredWrapWidth) {
                if (maxNewLinePos > lineStart) {
                    encoded[i = maxNewLinePos] = 13;
                } else {
                    new StringBuffer().append("Word is too long: '").append(decode(encoded, lineStart + 1, i - lineStart - 1)).append("'").toString();
                }
            }
            lineStart = i;
            lines++;
        }

        // The width is read back from 15 bits (byte 0 masked with 0x7f) and the count from one
        // unsigned byte, so counts wrap modulo 256.
        encoded[0] = (byte) (desiredWrapWidth >> 8);
        encoded[1] = (byte) desiredWrapWidth;
        encoded[2] = (byte) lines;
        return lines;
    }

    public final int drawString(Graphics g, String toDraw, int x, int y, int anchor) {
        return drawStringCheck(g, toDraw, x, y, anchor);
    }

    /**
     * Draws without a wrap box or scrolling and returns bits 10-20 of drawWrapped's result, the
     * widest line's width in pixels.
     */
    public final int drawStringCheck(Graphics g, String toDraw, int x, int y, int anchor) {
        return drawWrapped(g, encode(toDraw), x, y, -1, -1, 0, anchor) >> 10 & 0x7ff;
    }
    /**
     * Clip rectangle in force when drawWrapped started; clipTo intersects against it and drawGlyph
     * restores it after each glyph.
     */
    private int clipX, clipY, clipWidth, clipHeight;
    private int clipRight, clipBottom;

    /**
     * Draws encoded text at (x, y) by anchor, optionally inside a wrapWidth by wrapHeight box
     * scrolled up by startY pixels. Returns -1 for null and 0 for header-only input. Otherwise the
     * low bits hold the drawn height and bits 10-20 the widest line. Bit 21 (0x200000) is set when
     * lines were skipped above the box. Bit 22 (0x400000) is set when text was cut at the box
     * bottom, and the height is then wrapHeight.
     */
    public final int drawWrapped(Graphics g, byte[] encoded, final int x, int y, int wrapWidth, int wrapHeight, int startY, int anchor) {
        int xoffset = 0;
        if (encoded == null) {
            return -1;
        }
        int i = 4;
        int code, code2;
        final int gd = encoded.length;
        int calcHeight = lineHeight;
        if (i >= gd) {
            return 0;
        }
        // An anchor of 0 is read as TOP | LEFT.
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        int ty = y;
        // Vertical anchors move the top by a share of the full height from countLines: BASELINE by
        // three quarters (30 of 40 pixels), BOTTOM by all of it, VCENTER by half.
        if ((anchor & Graphics.BASELINE) != 0) {
            ty -= (countLines(encoded) >> 2) + (countLines(encoded) >> 1);
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            ty -= countLines(encoded);
        } else if ((anchor & Graphics.VCENTER) != 0) {
            ty -= countLines(encoded) >> 1;
        }
        // lineTopY is the top of the line being drawn; startY moves the text up.
        int lineTopY = ty - startY;
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        clipRight = clipX + clipWidth;
        clipBottom = clipY + clipHeight;
        int returnValue = 0;
        int tx = x;
        // tx becomes the box's left edge. Right and centred anchors are offset by the wrap width
        // when one is given, else by the clip width, and the clip is narrowed to the box.
        if (wrapWidth > 0) {
            if ((anchor & Graphics.RIGHT) != 0) {
                tx -= wrapWidth;
            } else if ((anchor & Graphics.HCENTER) != 0) {
                tx -= wrapWidth >> 1;
            }
            if (wrapHeight > 0) {
                clipTo(g, tx, ty, wrapWidth, wrapHeight);
            } else {
                clipTo(g, tx, ty, wrapWidth, clipHeight);
            }
        } else {
            if ((anchor & Graphics.RIGHT) != 0) {
                tx -= clipWidth;
            } else if ((anchor & Graphics.HCENTER) != 0) {
                tx -= clipWidth >> 1;
            }
            if (wrapHeight > 0) {
                clipTo(g, tx, ty, clipWidth, wrapHeight);
            }
        }
        // With a box height, whole lines above the box top are skipped first, each consumed up to
        // and including its CR or LF. If nothing can fit or the text runs out, only the skipped
        // flag is returned.
        if (wrapHeight > 0) {
            if (lineTopY >= ty + wrapHeight - calcHeight) {
                return 0x200000;
            }
            while (i < gd && lineTopY <= ty - calcHeight) {
                returnValue |= 0x200000;
                do {
                    if (i < gd && ((code = (0xff & encoded[i++])) == '\r' || code == '\n')) {
                        break;
                    }
                } while (i < gd);
                if (i >= gd) {
                    return 0x200000;
                }
                lineTopY += calcHeight;
            }
            // A line that starts above the box top is partly hidden, which also counts as skipped.
            if (lineTopY < ty) {
                returnValue |= 0x200000;
            }
        }
        // for right or centred text, secondRun first only measures the coming line to place it
        boolean firstRun = false;
        boolean secondRun = false;
        if ((anchor & (Graphics.RIGHT | Graphics.HCENTER)) != 0) {
            secondRun = firstRun = true;
        }

        // Left-anchored text starts with firstRun false, so the first pass only sets it and the
        // next one draws. Right or centred text enters with both flags set, measures the first
        // line, then re-enters drawing from the same i.
        passes:
        while (true) {
            if (firstRun) {
                for (; i < gd; i++) {
                    code = (0xff & encoded[i]);
                    // Any byte below 32 other than CR and LF, including 0 for unencodable
                    // characters, draws nothing and adds no width.
                    if (!secondRun && code >= 32) {
                        // A space advances by glyph 0's width without drawing; other ASCII draws
                        // glyph code - 32, and bytes below 128 + codeCount draw glyph (code &
                        // 0x7f) + firstCode.
                        if (code == 32) {
                            tx += glyphWidth[0] + spacing;
                        } else if ((0x80 & code) == 0) {
                            tx += drawGlyph(g, code - 32, tx, lineTopY) + spacing;
                        } else {
                            code &= 0x7f;
                            if (code < codeCount) {
                                tx += drawGlyph(g, code + firstCode, tx, lineTopY) + spacing;
                            } else {
                                // A pair entry draws its two component glyphs, high byte then low,
                                // each centred in the pair width; e.g. a 4-pixel glyph in an
                                // 8-pixel pair is shifted 2 pixels. A component below 32 or beyond
                                // the glyph tables is skipped.
                                code2 = code - codeCount;
                                for (int k = 8; k >= 0; k -= 8) {
                                    code = kernPairs[(code2 << 1) + 1] >> k & 0xff;
                                    if (code < 32) {
                                        continue;
                                    } else if (code >= 128) {
                                        code -= 128 - firstCode;
                                    } else {
                                        code -= 32;
                                    }
                                    if (code >= totalGlyphs) {
                                        continue;
                                    }
                                    drawGlyph(g, code, tx + ((glyphWidth[totalGlyphs + code2] - glyphWidth[code]) >> 1), lineTopY);
                                }
                                tx += glyphWidth[totalGlyphs + code2] + spacing;
                            }
                        }
                    } else if (secondRun || code == '\n' || code == '\r') {
                        // At a line break, or before the first line when measuring, a right or
                        // centred line is measured from here to the next break, less spacing. tx
                        // is then placed so the line ends at x or centres on it. Left text instead
                        // records how far tx moved. Either way xoffset tracks the widest line.
                        if ((anchor & Graphics.LEFT) == 0) {
                            int lineWidth;
                            if (code < 32) {
                                lineWidth = 0;
                            } else {
                                lineWidth = charWidths[(0xff & encoded[i])];
                            }
                            int j = i;
                            while (++j < gd && encoded[j] != '\n' && encoded[j] != '\r') {
                                lineWidth += charWidths[(0xff & encoded[j])];
                            }
                            lineWidth -= spacing;
                            if (lineWidth > xoffset) {
                                xoffset = lineWidth;
                            }
                            if ((anchor & Graphics.RIGHT) != 0) {
                                tx = x - lineWidth;
                            } else if ((anchor & Graphics.HCENTER) != 0) {
                                tx = x - (lineWidth >> 1);
                            } else {
                                tx = x;
                            }
                        } else {
                            int lineWidth = tx - x;
                            if (lineWidth > xoffset) {
                                xoffset = lineWidth;
                            }
                            tx = x;
                        }
                        if (secondRun) {
                            firstRun = false;
                            continue passes;
                        }
                        // Next line; if it starts at or past the box bottom, drawing stops with
                        // the cut flag.
                        lineTopY += calcHeight;
                        if (wrapHeight > 0 && lineTopY >= ty + wrapHeight) {
                            return returnValue | 0x400000 | (wrapHeight) | (xoffset << 10);
                        }
                    }
                }
                // The last line has no closing break, so left text records its width here.
                if ((anchor & Graphics.LEFT) != 0) {
                    int lineWidth = tx - x;
                    if (lineWidth > xoffset) {
                        xoffset = lineWidth;
                    }
                }
                if (wrapHeight > 0) {
                    // A last line not fully inside the box sets the cut flag and reports
                    // wrapHeight as the height.
                    if (lineTopY + calcHeight > ty + wrapHeight) {
                        return returnValue | 0x400000 | (wrapHeight) | (xoffset << 10);
                    }
                }
                // The height runs from ty to the bottom of the last line reached.
                return returnValue | lineTopY - ty + calcHeight | (xoffset << 10);
            } else {
                secondRun = false;
                firstRun = true;
            }
        }
    }

    /**
     * Copies the glyph's rectangle from its unsigned atlas X and Y to (x, y + signed y offset),
     * restores the saved clip, and returns the glyph width without spacing.
     */
    private int drawGlyph(Graphics mg, int glyphIndex, int x, int y) {
        final int dw = glyphWidth[glyphIndex];
        final int dh = glyphHeight[glyphIndex];
        final int dx = x;
        final int dy = y + glyphYOffset[glyphIndex];
        final int dxx = (0xff & glyphX[glyphIndex]);
        final int dyy = (0xff & glyphY[glyphIndex]);
        mg.drawRegion(fontImage, dxx, dyy, dw, dh, Sprite.TRANS_NONE, dx, dy, Graphics.TOP | Graphics.LEFT);
        mg.setClip(clipX, clipY, clipWidth, clipHeight);
        return dw;
    }

    /**
     * Sets the clip to the given box intersected with the saved clip and returns true. If the
     * intersection is empty it leaves the clip unchanged and returns false.
     */
    private boolean clipTo(Graphics mg, int x, int y, int w, int h) {
        int left = x, right = x + w;
        if (left < clipX) {
            left = clipX;
        }
        if (right > clipRight) {
            right = clipRight;
        }
        if (right <= left) {
            return false;
        }
        int top = y, bottom = y + h;
        if (top < clipY) {
            top = clipY;
        }
        if (bottom > clipBottom) {
            bottom = clipBottom;
        }
        if (bottom <= top) {
            return false;
        }
        mg.setClip(left, top, right - left, bottom - top);
        return true;
    }
}
