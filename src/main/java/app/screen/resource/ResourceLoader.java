package app.screen.resource;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads the fields of a record and the images of a .bin pack: the pack's images stand one after
 * another, each an int length and then the PNG's bytes.
 */
public class ResourceLoader {

    private static DataInputStream pack;

    /**
     * The text inside the n-th [...] group; for example field 2 of "[abc][2]" is "2".
     */
    public static String getField(String s, int n) {
        int start = -1;
        for (int i = 0; i < n; i++) {
            start = s.indexOf('[', start + 1);
        }
        return s.substring(start + 1, s.indexOf(']', start));
    }

    /**
     * Reads the next image of the pack, opening it on the first call; last closes it.
     */
    public static Image loadImage(String name, boolean last) throws IOException {
        if (pack == null) {
            pack = new DataInputStream(ResourceLoader.class.getResourceAsStream(name));
        }
        byte[] data = new byte[pack.readInt()];
        pack.readFully(data);
        if (last) {
            pack.close();
            pack = null;
        }
        return Image.createImage(data, 0, data.length);
    }
}
