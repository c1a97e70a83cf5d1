/*
 * Wraps one named record store, opened and created if absent at construction, that holds a single
 * UTF string. readName decodes the first record the enumeration yields and returns "Error" for an
 * empty store or a read failure. hasRecords also reports false when the store could not be opened.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class NameStore {
    private String fileName = "";
    /**
     * Left null when opening fails.
     */
    RecordStore recordStore;

    protected NameStore(String fileName) {
        this.fileName = fileName;
        try {
            this.recordStore =
                    RecordStore.openRecordStore(this.fileName, true);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public final String readName() {
        try {
            RecordEnumeration recordEnumeration =
                    recordStore.enumerateRecords(null, null, false);
            if (recordEnumeration.hasNextElement() &&
                    recordEnumeration.numRecords() > 0) {
                int recId = recordEnumeration.nextRecordId();
                ByteArrayInputStream bais =
                        new ByteArrayInputStream(recordStore.getRecord(recId));
                DataInputStream dis = new DataInputStream(bais);
                String name = dis.readUTF();
                System.out.println("name = " + name);
                return name;
            }
            return "Error";
        } catch (RecordStoreException re) {
            System.out.println(re);
            re.printStackTrace();
            return "Error";
        } catch (EOFException e) {
            System.out.println("getfileName seting EOFException" + e);
            e.printStackTrace();
            return "Error";
        } catch (IOException e) {
            System.out.println(e);
            e.printStackTrace();
            return "Error";
        }
    }

    public final boolean hasRecords() {
        try {
            if (recordStore.getNumRecords() > 0) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }
}
