/*
 * Wraps an image for anchored drawing. preload puts an image into a shared cache keyed by path,
 * and logs instead of throwing on failure. create takes the cached image for that exact path, or
 * loads a fresh one without caching it.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage {
    public static String basePath;
    private static final Hashtable cache = new Hashtable();
    private final Image image;
    public final int height;

    private SpriteImage(Image image) {
        this.image = image;
        this.height = image.getHeight();
    }

    public static final SpriteImage create(String path) throws IOException {
        Image image = (Image) cache.get(path);
        // A cache hit needs the same path string as in preload; otherwise every call loads the
        // image again.
        return new SpriteImage(image != null ? image : Image.createImage(path));
    }

    public static final void preload(String path) {
        try {
            cache.put(path, Image.createImage(path));
        } catch (IOException e) {
            Log.write("SpriteImage::preload " + path + " = " + e);
        }
    }

    public final void draw(Graphics graphics, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }
}
