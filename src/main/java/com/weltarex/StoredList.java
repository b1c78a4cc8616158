package com.weltarex;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Use this class to handle dynamic RMS stores, it allows you to:
 * <ul>
 * <li>Create a Persistent List</li>
 * <li>Add elements to the list</li>
 * <li>Iterate throw elements of the list</li>
 * <li>Modify elements of the list</li>
 * </ul>
 * 
 * <p>All elements of a StoredList are of type byte[], when read from the
 * store they are ordered by the given RecordComparator.</p>
 * 
 */
public class StoredList {

	private String storeName = null;
	/**
	 * recordIds holds record ids and records holds record data. Both must change together so one
	 * index names one record.
	 */
	private Vector recordIds = null;
        private Vector records = null;
	private RecordStore rs = null;
	
	/**
	 * Creates a new StoredList with a given name
	 * @param name The RecordStore for this list, can't be more than 32 characters
	 */
	public StoredList(String name){
		storeName = name;
		records = new Vector(10);
		recordIds = new Vector(10);
	}
        
        /**
         * This method reads Data from the RMS, keeps the record ids
         * and the record data in parallel Vectors and returns
         * an Enumeration of the record data.
         * @param cmp a custom comparator to order records
         * @return an enumeration of the records, or null on failure.
         */
        public Enumeration sync(RecordComparator cmp){
            // Records are appended to what the lists already hold. On failure null is returned and
            // the lists may be partly filled.
            try{
                    readAll(cmp);
                    return records.elements();
            }catch(RecordStoreException e){
                    System.out.println("[StoredList] RecordStoreException");
            }catch(ClassNotFoundException e){
                    System.out.println("[StoredList] ClassNotFoundException");
            }catch(InstantiationException e){
                    System.out.println("[StoredList] InstantiationException ");
            }catch(IllegalAccessException e){
                    System.out.println("[StoredList] IllegalAccessException ");
            }
            return null;
        }
	
	private final void readAll(RecordComparator cmp)throws RecordStoreException, 
	ClassNotFoundException, InstantiationException, IllegalAccessException{
		System.out.println("[StoredList] Opening Record Store '"+storeName+"'");
		rs = RecordStore.openRecordStore( storeName, true );
		
        // No filter, so every record is read; the enumeration is a snapshot and is not kept
        // updated.
        RecordEnumeration re = rs.enumerateRecords(null, cmp, false);
        int rid;
        byte[] buf;
        try {
            while (re.hasNextElement()) {
                rid = re.nextRecordId();
                // The buffer is exactly the record's size, like the arrays passed to add or set.
                buf = new byte[rs.getRecordSize(rid)];
                System.out.println("[StoredList] Reading Record No. "+rid);
                rs.getRecord(rid, buf, 0);
                System.out.println("[StoredList] Adding Record No. "+rid);
                recordIds.addElement(new Integer(rid));
                records.addElement(buf);
            }
        } finally {
            re.destroy();
            rs.closeRecordStore();
        }
        System.gc();
	}

	/**
	 * Writes data to a given index in the persistent list
	 * @param data the record data
	 * @param index an int index
	 * @throws RecordStoreException
	 * @throws IOException
	 */
	public final void set(byte[] data, int index)throws RecordStoreException,
			IOException {
		rs = RecordStore.openRecordStore(storeName, true);
		int rid = ((Integer)recordIds.elementAt(index)).intValue();
		System.out.println("[StoredList] Writing Record No. " + rid);
		rs.setRecord(rid, data, 0, data.length);
		// The caller's array is kept by reference, so later changes to it alter what get returns
		// but not the store.
		records.setElementAt(data, index);
		rs.closeRecordStore();
	}

	/**
	 * Adds an element at the END of the list
	 * @param data	the record data
	 * @throws RecordStoreException
	 * @throws IOException
	 */
	public final void add(byte[] data) throws RecordStoreException,
			IOException {
		rs = RecordStore.openRecordStore(storeName, true);
		int rid = rs.addRecord(data, 0, data.length);
		System.out.println("[StoredList] Writing NEW Record No. "
				+ rid);
		// The new id goes at the end in memory whatever the comparator says; a later sync may
		// reorder it.
		recordIds.addElement(new Integer(rid));
		records.addElement(data);
		rs.closeRecordStore();
	}

	/**
	 * Inserts an element at a given position, all elements starting at that position
	 * will be moved down in the list.
	 * @param data	the record data
	 * @param index the position at the List to insert this record
	 * @throws RecordStoreException
	 * @throws IOException
	 */
	public final void insert(byte[] data, int index)
			throws RecordStoreException, IOException {
		rs = RecordStore.openRecordStore(storeName, true);
		int rid = rs.addRecord(data, 0, data.length);
		System.out.println("[StoredList] Writing NEW Record No. "
				+ rid);
		// index may range from 0 to size. The position is kept only in memory, since the next sync
		// orders records by the comparator.
		recordIds.insertElementAt(new Integer(rid), index);
		records.insertElementAt(data, index);
		rs.closeRecordStore();
	}

	/**
	 * Deletes an element at a given index in the List
	 * @param index a valid index
	 * @throws RecordStoreException
	 * @throws IOException
	 */
	public final void delete(int index) throws RecordStoreException, IOException {
		// The id is looked up before the store is opened, so an invalid index throws without
		// touching the store.
		int rid = ((Integer) recordIds.elementAt(index)).intValue();
		rs = RecordStore.openRecordStore(storeName, true);
		rs.deleteRecord(rid);
		recordIds.removeElementAt(index);
		records.removeElementAt(index);
        rs.closeRecordStore();
        System.out.println("[StoredList] Deleted Record No. " + rid + " at index " + index);
        
	}

	/**
	 * This method returns an element (the record data) at the given index
	 * in the StoredList
	 * @param index	a valid index for the list
	 * @return the record data at that index
	 */
	public byte[] get(int index) {
		return (byte[]) records.elementAt(index);
	}

	/**
	 * This method allows to enumerate the elements in the StoredList (if there is any data)
	 * @return an Enumeration of the byte arrays stored in the StoredList
	 */
	public Enumeration enumerateElements() {
		return records.elements();
	}
}
