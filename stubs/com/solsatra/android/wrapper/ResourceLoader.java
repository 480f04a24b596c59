/*
 * Small working stand-in for the outside wrapper library's ResourceLoader: opens a file shipped
 * with the app, first from the app's assets (through AndroidUtils' Context), then as a class-path
 * resource. The stream holds the whole file, so available() gives its full length.
 */
package com.solsatra.android.wrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {

    /** The file's bytes as a stream, or null when neither place has it. */
    public static InputStream getResourceAsStream(final String path) {
        final String name = path.startsWith("/") ? path.substring(1) : path;
        InputStream in = null;
        if (AndroidUtils.getContext() != null) {
            try {
                in = AndroidUtils.getContext().getAssets().open(name);
            } catch (IOException e) {
                in = null;
            }
        }
        if (in == null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = ResourceLoader.class.getClassLoader();
            }
            in = loader.getResourceAsStream(name);
        }
        if (in == null) {
            return null;
        }
        try (InputStream source = in) {
            return new ByteArrayInputStream(source.readAllBytes());
        } catch (IOException e) {
            return null;
        }
    }
}
