/*
 * Holds one contact (name, username and a frequency counter) and converts it to and from the byte
 * arrays that AddressBook keeps in its StoredList. Both compareTo and the RecordComparator compare
 * order contacts by name, and equals also looks only at the name.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

class Contact implements RecordComparator{
	private String name = null;
	private String username = null;
	/**
	 * Starts at 0, changes only through incrementFrequency, and is stored as the last field of the
	 * record.
	 */
	private int frequency = 0;

	/** Normal constructor */
	public Contact(String name, String username) {
		this.name = name; this.username = username;
		frequency = 0;
	}

	/** Hack for bypassing constructor when just resurrecting */
	public Contact(){}
	
	/** Resurrect */
	public Contact(byte [] byteState) throws IOException{ resurrect(byteState); }

	public String getName(){ return this.name; }

	public String getUsername(){ return this.username; }

	public void incrementFrequency(){ frequency++; }

	public String getHeader(){ return name; }

	/** Two contacts are equal if their names are equal */
	public boolean equals(Object object){
		Contact contact = (Contact)object;
		// Username and frequency are ignored, so two entries with the same name are equal.
		if(this.name.equals(contact.name)) return true;
		return false;
	}
	/** Sorting of contacts by name */
	public int compareTo(Object object){
		String s = ((Contact)object).getName();
		return this.getName().compareTo(s);
	}

	/** RecordComparator interfacet. Used to sort byte arrays representing contacts*/
	public int compare(byte [] rec1, byte [] rec2){
		Contact m1 = null, m2 = null;
		try{ m1 = new Contact(rec1); m2 = new Contact(rec2); }
		catch(Exception e){ System.out.println(""); e.printStackTrace(); }
		
		// The comparison is case-sensitive by character code. "Anna" against "Bob" is negative and
		// maps to PRECEDES.
		int c = m1.getName().compareTo(m2.getName());

		if(c == 0) return RecordComparator.EQUIVALENT; 
		if(c < 0) return RecordComparator.PRECEDES;
		return RecordComparator.FOLLOWS;		
	}

	/** Restore from byte array */
	public void  resurrect(byte[] byteState) throws IOException{
		ByteArrayInputStream bais = new ByteArrayInputStream(byteState);
		DataInputStream dis = new DataInputStream(bais);
	
		// The read order must match the write order in getPersistentState: UTF name, UTF username,
		// int frequency.
		name = dis.readUTF();
		username = dis.readUTF();
		frequency = dis.readInt();

		dis.close();
	}
	
	/** Convert to byte array for storage */
	public byte[] getPersistentState() throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		// writeUTF throws for a null string and for any string whose encoding exceeds 65535 bytes.
		dos.writeUTF(getName());
		dos.writeUTF(getUsername());
		dos.writeInt(frequency);

		dos.flush();
		byte[] byteState = bos.toByteArray();
		dos.close();

		return byteState;
	}

}
