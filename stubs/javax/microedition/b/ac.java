/*
 * Small working stand-in for the J2ME Graphics class (javax.microedition.lcdui.Graphics under its
 * obfuscated name). For now only the constructor Texture uses; the drawing comes with the
 * graphics work.
 */
package javax.microedition.b;

public class ac {

    public ac() {
    }
}
