/*
 * Keeps the display language as the first byte of record 1 in the DASIS_LANG record store.
 * openRecordStore must run before getLang or setLang; on first use it creates the store with a
 * single byte 0, so language 0 is the default.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Rms {
    private RecordStore langRecordStore = null;

    /* Opens the language store, creating it with a default record if missing */
    public void openRecordStore() {
        RecordStore rs = null;
        try {
            // Opening without create first lets a missing store be detected, so the default record
            // is added only when the store is new.
            rs = RecordStore.openRecordStore("DASIS_LANG", false);
        } catch (RecordStoreNotFoundException e) {
            try {
                rs = RecordStore.openRecordStore("DASIS_LANG", true);
                try {
                    byte buf[] = initLang();
                    rs.addRecord(buf, 0, buf.length);
                } catch (RecordStoreException e1) {
                    System.out.println(e1);
                }
            } catch (Exception e2) {
                System.out.println("OpenRecordStore Error: " + e2.getMessage());
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
        }
        langRecordStore = rs;
    }

    private byte[] initLang() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            dout.writeByte(0);
        } catch (IOException e) {
            System.out.println(e);
        }
        return bout.toByteArray();
    }

    public void setLang(int langType) {
        byte[] buff;
        try {
            // Record 1 is the one added when the store was created; its first byte is overwritten
            // and the record written back.
            buff = langRecordStore.getRecord(1);
            buff[0] = (byte) langType;
            langRecordStore.setRecord(1, buff, 0, buff.length);
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
    }

    /**
     * Returns 0 when reading the record fails.
     */
    public int getLang() {
        byte langType = 0;
        byte[] buff = new byte[1];
        try {
            buff = langRecordStore.getRecord(1);
            langType = buff[0];
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
        return langType;
    }
}
