/*
 * Keeps one language number as the first byte of record 1 in the record store DASIS_LANG. Call
 * open before setLanguage or getLanguage. On first use, open creates the store and seeds record 1
 * with 0. Errors are printed, not thrown.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class LanguageStore {
    private RecordStore store = null;

    public void open() {
        // The field is set only at the end, so it stays null if neither open attempt succeeds.
        RecordStore store = null;
        
        try {
            // trying to open
            store = RecordStore.openRecordStore("DASIS_LANG", false);

        } catch (RecordStoreNotFoundException e) {
            // The store is created and seeded only when it does not exist, so the default record
            // is the first one ever added.
            try {
                // trying to create
                store = RecordStore.openRecordStore("DASIS_LANG", true);
                
                try {
                    // append the default record with id [1]
                    byte[] data = createDefaultRecord();
                    // The first record added to a new store gets id 1, which the getter and setter
                    // read and write.
                    store.addRecord(data, 0, data.length);
                } catch (RecordStoreException ex) {
                    System.out.println(ex);                    
                }
            } catch (Exception ex) {
                System.out.println("OpenRecordStore Error: " + 
                                    ex.getMessage());
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
        }
        
        this.store = store;
    }
    
    private byte[] createDefaultRecord() {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        try {
            dos.writeByte(0);
        } catch (IOException e) {
            System.out.println(e);
        }
        return bas.toByteArray();
    }
    
    public void setLanguage(int language) {
        try
        {
            // get first record
            byte[] data = store.getRecord(1);
            // change record
            data[0] = (byte)language;
            // store changes record id=1
            store.setRecord(1, data, 0, data.length);
        } catch(RecordStoreException e) {
            System.out.println(e);
        }
    }

    public int getLanguage() {
        int language = 0;
        byte [] data = new byte[1];
        
        try
        {
            // get first record
            data = store.getRecord(1);
            // get user language
            language = data[0];
        } catch(RecordStoreException e) {
            System.out.println(e);
        }
        return language;
    }
}
