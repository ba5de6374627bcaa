/*
 * Passes resource loads by id straight to Resources, and lets an instance read one resource's
 * bytes in order from memory through a DataInputStream.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import com.ulysseo.mad.Resources;

public final class ResourceReader {
    private DataInputStream stream;

    /**
     * The whole resource is loaded at construction; each read call then moves a single cursor
     * forward.
     */
    ResourceReader(int resourceGroup) {
        stream = null;
        byte[] data = Resources.loadBytes(resourceGroup);
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        stream = new DataInputStream(input);
    }

    static final Image loadImage(int id) {
        return Resources.loadImage(id);
    }

    static final byte[] loadBytes(int id) {
        return Resources.loadBytes(id);
    }

    static final String loadString(int id) {
        return Resources.loadString(id);
    }

    public final int read(byte[] data) throws IOException {
        return stream.read(data);
    }

    public final byte readByte() throws IOException {
        return stream.readByte();
    }

    public final int readUnsignedByte() throws IOException {
        return stream.readUnsignedByte();
    }

    /**
     * DataInputStream reads two bytes big-endian and throws EOFException past the end.
     */
    public final short readShort() throws IOException {
        return stream.readShort();
    }
}
