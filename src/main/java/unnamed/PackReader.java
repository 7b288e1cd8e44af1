/*
 * Reads a sequential pack resource: an int file count, then entries made of an int name length, an
 * int data length, the name bytes and the data bytes. open reads the count and resets index. Each
 * readNext fills name, data and dataLen for the next entry and returns false once index reaches
 * fileCount. close releases the stream. Failures are reported through CEngine.showError.
 */
package unnamed;

import env.CEngine;

import java.io.DataInputStream;
import java.io.IOException;

public final class PackReader {

    public String name = null;
    /**
     * Name length from the current entry header; values above 255 are reported as an error.
     */
    private int nameLen = 0;
    public byte[] data = null;
    public int dataLen = 0;
    public int fileCount = 0;
    /**
     * Number of entries already read, compared with fileCount in readNext.
     */
    public int index = 0;
    private DataInputStream input = null;

    public PackReader() {
    }

    /**
     * Opens the pack at once, so readNext can be called straight away.
     */
    public PackReader(String path) {
        open(path);
    }

    public final void open(String path) {
        System.out.print("Opening pack... ");
        try {
            // The path is resolved by Class.getResourceAsStream, relative to this class's package
            // unless it starts with a slash.
            input = new DataInputStream(getClass().getResourceAsStream(path));
        } catch (Exception e) {
            CEngine.showError("Can't open pack '" + path + "': " + e);
        }
        try {
            fileCount = input.readInt();
        } catch (IOException e) {
            CEngine.showError("Can't read num of files in pack: " + e);
        }
        index = 0;
        // Counts above 1000 are reported as an error.
        if (fileCount > 1000) {
            CEngine.showError("To big files num: " + fileCount);
        }
        System.out.println("ok: " + fileCount + " files");
    }

    public final void close() {
        System.out.print("Closing pack... ");
        try {
            input.close();
            input = null;
            System.gc();
        } catch (IOException e) {
            CEngine.showError("Can't close pack: " + e);
        }
        System.out.println("ok.");
    }

    /**
     * Entries can only be read in order, because the stream moves forward through each header,
     * name and data block in turn.
     */
    public final boolean readNext() {
        if (index >= fileCount) {
            return false;
        }
        try {
            nameLen = input.readInt();
            dataLen = input.readInt();
            if (nameLen > 255) {
                CEngine.showError("To big name len: " + nameLen);
            }
        } catch (IOException e) {
            CEngine.showError("Can't read next (" + index + ") header from pack: " + e);
        }
        byte[] nameBytes = null;
        try {
            nameBytes = new byte[nameLen];
        } catch (OutOfMemoryError e) {
            CEngine.showError("Can't allocate " + nameLen + " bytes for namelen: " + e);
        }
        try {
            input.readFully(nameBytes);
        } catch (IOException e) {
            CEngine.showError("Can't read name from pack: " + e);
        }
        // The name bytes are decoded with the platform's default character encoding.
        name = new String(nameBytes);
        try {
            // A new array is allocated for each entry, so a data array taken from an earlier entry
            // is not overwritten by this read.
            data = new byte[dataLen];
        } catch (OutOfMemoryError e) {
            CEngine.showError("Can't allocate " + dataLen + " bytes for '" + name + "': " + e);
        }
        try {
            input.readFully(data);
        } catch (IOException e) {
            CEngine.showError("Can't read data for '" + name + "' from pack: " + e);
        }
        index++;
        return true;
    }
}
