/*
 * Stores strings as bytes in a MIDP record store opened or created by name, and reads them back
 * through one shared enumeration that stays in step with adds and deletes. If opening fails, the
 * store stays null and each later call only prints a stack trace. getAllRecords fills recordIds,
 * which deleteRecord uses to turn a list position into a record id, so getAllRecords must run
 * before deleteRecord.
 */
package app;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordManager {

    RecordStore store = null;
    RecordEnumeration enumeration;
    /**
     * Holds the record id for each position of the array last returned by getAllRecords. It is
     * null before the first call and after reading an empty store.
     */
    int[] recordIds;

    public RecordManager(String recordStoreName) {

        try {
            this.store = RecordStore.openRecordStore(recordStoreName, true);
            // No filter and no comparator, so every record is listed in an order the store
            // chooses. The true flag keeps the enumeration updated as records change.
            this.enumeration = this.store.enumerateRecords(null, null, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //************* Add to Record Store Function**************
    public final boolean addRecord(String record) {

        // Only a full store sets this, so false is also returned when another exception was caught
        // and nothing was added.
        boolean memoryIsFull = false;

        try {
            byte[] data = record.getBytes();
            this.store.addRecord(data, 0, data.length);
            System.out.println("Added Successfully");
        } catch (RecordStoreFullException e) {
            memoryIsFull = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("INTO ADD :");
        return (memoryIsFull);
    }

    //********* Get Records from Record Store Function ****************
    public final String[] getAllRecords() {

        String data[] = null;
        // Cleared first so that an empty store cannot leave the ids of an earlier read in place.
        this.recordIds = null;
        byte[] record;
        String dataInString;
        System.gc();

        try {
            enumeration.reset();

            int numOfRecords = enumeration.numRecords();

            // An empty store returns null, not an empty array.
            if (numOfRecords == 0) {
                System.out.println("No records found");

            } else {
                System.out.println("No. of Records: " + numOfRecords);
                data = new String[numOfRecords];
                this.recordIds = new int[numOfRecords];
                int i = 0;

                while (this.enumeration.hasNextElement()) {

                    this.recordIds[i] = this.enumeration.nextRecordId();
                    record = this.store.getRecord(this.recordIds[i]);

                    // A record with no data comes back as null and is turned into an empty string.
                    dataInString = (record == null) ? "" : new String(record);
                    data[i] = dataInString;
                    System.out.print("Record id: " + this.recordIds[i]
                            + ", record: " + dataInString);
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


        // Skips startIndex records, then reads at most endIndex records.
        public final Vector getRecords(int startIndex,int endIndex) {
            Vector s = null;
            System.gc();
    
            try {
                this.enumeration.reset();
                int count = this.enumeration.numRecords();
    
                if(count == 0) {
                    System.out.println("No records found");
                } else {
                    System.out.println("No. of Records: " + count);
                    s = new Vector();
    
                    int i=0;
                    // With 10 records, startIndex 2 and endIndex 3 return the records at positions
                    // 2, 3 and 4. A negative startIndex never matches, so this loop skips every
                    // record and the Vector comes back empty.
                    while(this.enumeration.hasNextElement() && i != startIndex) {
                        this.enumeration.nextRecord();
                        i++;
                    }
    
                    int j=0;
                    while(this.enumeration.hasNextElement() && j != endIndex) {
                        byte[] data = this.store.getRecord(this.enumeration.nextRecordId());
                        String rt = (data == null) ? "" : new String(data);
    
                        s.addElement(rt);
                        j++;
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return s;
        }

    //********** Delete Selected Record Function in Record Store *****************
    public final void deleteRecord(int recordId) {

        try {
            // recordId is a position, not an id. After a delete, call getAllRecords again before
            // deleting another.
            this.store.deleteRecord(recordIds[recordId]);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("into delete Selected record " + e.getMessage());
        }
    }
}
