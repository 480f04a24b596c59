/*
 * Small working stand-in for the J2ME Font class (javax.microedition.lcdui.Font): face, style and
 * size; widths and heights are measured through the Target of the current Graphics, which the app
 * backs with Android's Paint and default typeface.
 */
package javax.microedition.lcdui;

import java.util.HashMap;
import java.util.Map;

public class Font {

    private static final Map<Integer, Font> fonts = new HashMap<>();

    final int face;
    final int style;
    final int size;

    private Font(final int face, final int style, final int size) {
        this.face = face;
        this.style = style;
        this.size = size;
    }

    /** Font.getFont(face, style, size): style bits 1 bold, 2 italic; size 8 small, 0 medium, 16 large. */
    public static Font getFont(final int face, final int style, final int size) {
        final int key = face << 16 | style << 8 | size;
        Font f = fonts.get(key);
        if (f == null) {
            f = new Font(face, style, size);
            fonts.put(key, f);
        }
        return f;
    }

    /** Font.stringWidth. */
    public int stringWidth(final String s) {
        return Graphics.measurer.stringWidth(s, style, size);
    }

    public int getHeight() {
        return Graphics.measurer.fontHeight(style, size);
    }

    public int getAscent() {
        return Graphics.measurer.fontAscent(style, size);
    }
}
