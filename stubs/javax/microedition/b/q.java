/*
 * Small working stand-in for the J2ME Font class (javax.microedition.lcdui.Font under its
 * obfuscated name): face, style and size; widths and heights are measured through the Target of
 * the current Graphics (ac), which the app backs with Android's Paint and default typeface.
 */
package javax.microedition.b;

import java.util.HashMap;
import java.util.Map;

public class q {

    private static final Map<Integer, q> fonts = new HashMap<>();

    final int face;
    final int style;
    final int size;

    private q(final int face, final int style, final int size) {
        this.face = face;
        this.style = style;
        this.size = size;
    }

    /** Font.getFont(face, style, size): style bits 1 bold, 2 italic; size 8 small, 0 medium, 16 large. */
    public static q L(final int face, final int style, final int size) {
        final int key = face << 16 | style << 8 | size;
        q f = fonts.get(key);
        if (f == null) {
            f = new q(face, style, size);
            fonts.put(key, f);
        }
        return f;
    }

    /** Font.stringWidth. */
    public int ai(final String s) {
        return ac.measurer.stringWidth(s, style, size);
    }

    public int getHeight() {
        return ac.measurer.fontHeight(style, size);
    }

    public int getAscent() {
        return ac.measurer.fontAscent(style, size);
    }
}
