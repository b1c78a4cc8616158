/*
 * Represents one SMS: a modem id, a status char, recipient, originator, time in milliseconds and
 * text. It is serialized to byte arrays for StoredList and rendered as a list header, a status
 * icon and a detail date. Both compareTo and the RecordComparator compare put newer messages
 * first, and equals compares trimmed ids. Inbox and Outbox decode records with spawnInstance or
 * the byte constructor, change the status, and write the record back through getPersistentState.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;

/** Class representing an SMS. */
public class Message implements RecordComparator {
	// STATUS
	public static final char STATUS_SENT = 'S';
	public static final char STATUS_DELIVERED = 'D';
	public static final char STATUS_FAILED = 'F';
	public static final char STATUS_UNKNOWN = 'U';
	public static final char STATUS_ERROR = 'E';
	
	// READ / UNREAD
	public static final char STATUS_READ = 'S';
	/**
	 * The read/unread values reuse the sent/delivered chars: STATUS_READ equals STATUS_SENT and
	 * STATUS_UNREAD equals STATUS_DELIVERED, so they also select the same icons.
	 */
	public static final char STATUS_UNREAD = 'D';

		
	/** Status of this SMS, one of the STATUS_ constants */
	private char status;
	
	/** IDs used when dealing externally */
	private String id;
	/**
	 * Only the id is set here, which is enough to act as a key for equals.
	 */
	public Message(String id){ this.id = id;}
	
	/** For array-based stores */
	private int rid = -1;

	public Message(byte [] bytes) throws IOException{ resurrect(bytes); }

	public Message(String id, String recipient, String originator, char status, long date, String text){
		// The id must be non-null because it is trimmed.
		this.id = id.trim();
		this.recipient = recipient;
		this.originator = originator;
		this.status = status;
		this.date = date;
		this.text = text;
	}
	/**
	 * An empty instance, to be filled by resurrect.
	 */
	public Message(){};

	/** Required for managed store indef */
	public String getID(){ return id; }
	
	/** Required for managed store indef */
	public void setRecordID(int rid){ this.rid = rid;}

	/** View ID */
	public int getRecordID(){ return rid;}
	
	// Status
	public char getStatus(){ return this.status; }
	public void setStatus(char status){ this.status = status; }
	
	/** Milliseconds */
	private long date;
	public long getTime(){ return date; }
	// HH:mm or DD-MM-YYYY
	public String getDate(){
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(this.date));
		// Messages more than 24 hours old show DD-MM-YYYY; newer ones show HH:mm, for example 9 h
		// 5 min gives "09:05". A future time gives a negative difference and shows HH:mm.
		if((new Date()).getTime() - this.date > (24*3600*1000L)){ // Hvis dato er mere end et døgn siden
			// Calendar.MONTH counts from 0, hence the +1.
			return zerofill(c.get(Calendar.DATE)) + "-" + zerofill(c.get(Calendar.MONTH) + 1) + "-" +c.get(Calendar.YEAR);
		}
		else{
			return "" + zerofill(c.get(Calendar.HOUR_OF_DAY)) + ":" + zerofill(c.get(Calendar.MINUTE));
		}

	}
	public String getFullDate(){
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(this.date));
		return "" + zerofill(c.get(Calendar.DATE)) + "-" + zerofill((c.get(Calendar.MONTH) + 1)) + "-" +c.get(Calendar.YEAR)
		           + " " + zerofill(c.get(Calendar.HOUR_OF_DAY)) + ":" + zerofill(c.get(Calendar.MINUTE));
	}
	private static final String zerofill(int t){
		// Only values below 10 get a leading zero: 7 becomes "07" and 12 stays "12".
		if(t > 9)	return "" + t;
		else		return "0" + t;
	}
	
	private String recipient;
	public String getRecipient() { return recipient; }
	
	private String originator;
	public String getOriginator(){ return originator; }

	private String text;
	public String getText() { return text; }

	/** Make message from bytes */
	public void resurrect(byte[] bytes) throws IOException{
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bais);
	
		// The field order mirrors getPersistentState: UTF id, char status, UTF recipient, UTF
		// originator, long date, UTF text. The record id is not stored.
		id = dis.readUTF();
		status = dis.readChar();
		recipient = dis.readUTF();
		originator = dis.readUTF();
		date = dis.readLong();
		text = dis.readUTF();
		dis.close();
	}
	
	/** Convert to byte array for storage */
	public byte [] getPersistentState() throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		// Every string field must be non-null here, or writeUTF throws.
		dos.writeUTF(this.id);
		dos.writeChar(this.status);
		dos.writeUTF(this.recipient);
		dos.writeUTF(this.originator);
		dos.writeLong(this.date);
		dos.writeUTF(this.text);
		dos.flush();

		byte [] retval = bos.toByteArray();
		dos.close(); bos.close();
		return retval;	
	}
	/** Static constructor */
	public static final Message spawnInstance(byte [] bytes){
		// Returns null for undecodable bytes; callers check for null.
		try{ return new Message(bytes);	} 
		catch(IOException ioe){ return null; }
	}

	/** Construct icon image based on status */
	public Image getIcon(){
		// The image resource is named after the status char, for example 'F' gives "/F.png". A
		// missing resource yields null.
		try{ return Image.createImage("/" + this.status + ".png"); }
		catch(IOException ioe){ return null; }
	}

	/**
	 * The header always shows the recipient, including for messages listed in Inbox.
	 */
	public String getHeader(){ return getDate() + " " + this.recipient; }

	/** Equality works on message ids, since modems assigns these */
	public boolean equals(Object object){
		Message message = (Message)object;
		// Both ids are trimmed, so " 12" equals "12".
		if(message.id.trim().equals(this.id.trim())){ 
			return true;
		}
		return false;
	}
	/** Sorting of SMS by date, newest first */
	public int compareTo(Object object){
		Message message = (Message)object;
		// A later date on this message returns -1, so newer messages sort first, and Box.insert
		// places a message before the first one that is older or equal.
		if(message.date < this.date) return -1;
		if(message.date > this.date) return 1;
		return 0;
	}

	/** RecordComparator interfacet. Used to sort byte arrays representing messages */
	public int compare(byte [] rec1, byte [] rec2){
		Message m1 = null, m2 = null;
		try{
			m1 = new Message(rec1);
			m2 = new Message(rec2);
		}
		catch(Exception e){ return RecordComparator.EQUIVALENT; }
		
		// The larger timestamp PRECEDES, which gives newest-first order in the store as well.
		if(m1.getTime() > m2.getTime()) return RecordComparator.PRECEDES;
		if(m1.getTime() <  m2.getTime()) return RecordComparator.FOLLOWS;
		return RecordComparator.EQUIVALENT;		
	}

	/** Custom output routine */
	public String toString(){
		return  
		"\n" + 
		" ==================== Message ======================="+ "\n" + 
		" Message ID:\t" + id + "\n" + 
		" Record ID:\t" + rid + "\n" + 
		" Status:\t" + status + "\n" + 
		" ====================================================";
	}
}
