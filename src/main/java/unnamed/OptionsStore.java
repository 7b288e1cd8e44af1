/*
 * Keeps game options in static fields and stores them as one seven-byte record in the RMS record
 * store named "options". loadOptions resets to defaults, opens the store without creating it and
 * reads record 1 byte by byte. saveOptions deletes the whole store, recreates it and adds a single
 * record. Both methods must keep the same field order. Booleans are written as 1 or 0, and any
 * positive byte reads back as true.
 */
package unnamed;

import env.CEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class OptionsStore {
    /**
     * Kept in a field so the catch blocks can still close the store.
     */
    private RecordStore store = null;

    public static boolean soundOn;
    public static boolean musicOn;
    public static byte level;
    public static boolean hasGun;
    public static boolean hasPistol;
    public static boolean showTips;
    public static boolean limitFps;

    public OptionsStore() {
        resetDefaults();
    }

    public final void resetDefaults()
    {
        soundOn = false;
        musicOn = false;
        level = 0;
        hasGun = false;
        hasPistol = false;
        showTips = true;
        limitFps = true;
    }

    public final void loadOptions()
    {
        // Defaults are set first, so a missing store leaves every option at its default.
        resetDefaults();

        try
        {
            System.out.println("Loading options... ");
            
            // false means the store is not created; a missing store throws a RecordStoreException,
            // which the outer catch handles.
            store = RecordStore.openRecordStore("options", false);
            if (store != null)
            {
                // Record IDs start at 1, so this is the one record that saveOptions adds to a
                // freshly created store.
                byte[]                  record = store.getRecord(1);
                ByteArrayInputStream    byteis = new ByteArrayInputStream(record);
                DataInputStream         dis = new DataInputStream(byteis);
                
                try
                {   
                    // Order must match saveOptions exactly. A zero or negative byte reads as
                    // false.
                    soundOn = dis.readByte() > 0;
                    musicOn = dis.readByte() > 0;
                    level = dis.readByte();
                    hasGun = dis.readByte() > 0;
                    hasPistol = dis.readByte() > 0;
                    showTips = dis.readByte() > 0;
                    limitFps = dis.readByte() > 0;
                } 
                catch (IOException e) 
                {
                    // A short record, for example 5 of the 7 bytes, throws EOFException. All
                    // fields, including those already read, then go back to their defaults.
                    resetDefaults();
                }
                
                try
                {
                    dis.close();
                    byteis.close();
                } 
                catch (IOException e)
                {
                    CEngine.showError("ERR: close ex: " + e);
                }           
                store.closeRecordStore();
                
                System.out.println("done.");
            } 
            else
            {
                CEngine.showError("ERR: recordStore==null");
            }
        }
        catch (RecordStoreException e)
        {
            System.out.println("not found");
            System.out.println("ERR: openRecordStore: " + e);
            // A store opened above whose record 1 is missing is closed again; one not open throws.
            try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException ex) { }
        }
    }
    
    public final void saveOptions()
    {
        System.out.println("Saving options... ");
        
        try
        {
            // Deleting first means the recreated store holds only the new record, so it gets ID 1
            // and loadOptions finds it.
            RecordStore.deleteRecordStore("options");
            System.out.println("deleted old... ");
        } 
        catch (RecordStoreException e)
        {
            // On the very first save no store exists yet; saving still goes on after this.
            System.out.println("old not found... ");
            System.out.println("ERR: deleteRecordStore: " + e);
        }
        try
        {
            System.out.println("saving... ");
            
            // true creates the store if it does not exist.
            store = RecordStore.openRecordStore("options", true);

            byte[]                  record = null;
            ByteArrayOutputStream   bos = null;
            DataOutputStream        dos = null;

            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            
            try
            {
                // Seven bytes in the order loadOptions reads them; level is written as its raw
                // byte value.
                dos.writeByte(soundOn ? 1 : 0);
                dos.writeByte(musicOn ? 1 : 0);
                dos.writeByte(level);
                dos.writeByte(hasGun ? 1 : 0);
                dos.writeByte(hasPistol ? 1 : 0);
                dos.writeByte(showTips ? 1 : 0);
                dos.writeByte(limitFps ? 1 : 0);
                // Flushing before toByteArray makes sure every written byte is in the buffer.
                dos.flush();
                record = bos.toByteArray();
            } 
            catch (IOException e) 
            {
                CEngine.showError("ERR: can't save int: " + e);
            }
            
            store.addRecord(record, 0, record.length);
            
            try 
            {
                dos.close();
                bos.close();
            } 
            catch (IOException e)
            {
                CEngine.showError("ERR: can't close stream: " + e);
            }
            
            store.closeRecordStore();
            System.out.println("done.");
        } 
        catch (RecordStoreException e)
        {
            CEngine.showError("ERR: openRecordStore: " + e);
            // A store left open by a failed addRecord is closed; one not open throws.
            try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException ex) { }
        }
    }
}
