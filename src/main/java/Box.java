import com.weltarex.StoredList;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

/**
 *  Class for reading SMS messages. List of summaries is the file header list, from which the messagees
 *  Are resurected.
 */
class Box extends List implements CommandListener {

  	//UI
  	protected Display display = null;
  	protected RatMID mother = null;
  	protected Form insideForm = null;
  	protected StoredList sl = null;

	/**
	 * Shows the messages of one StoredList file, one row per record with the header and status
	 * icon; rows and records share indices.
	 */
	public Box(RatMID mother, String label, String file){
		super(label, List.IMPLICIT);
		this.sl = new StoredList(file);
		// Rows are loaded before the commands are added, so the size check below sees the stored
		// messages.
		this.sync(sl);
		this.mother = mother;
		this.display = mother.getDisplay();
		insideForm = new Form("");
		addCommand(RatMID.backCommand);
		if (this.size() > 0){
			addCommand(RatMID.deleteCommand);
			addCommand(RatMID.deleteAllCommand);
		}
		setCommandListener(this);
	}
	
	public void sync(StoredList list){
		Enumeration elements = list.sync(new Message());
		byte [] bytes = null;
		while(elements.hasMoreElements()){
			try{
				bytes = (byte[])elements.nextElement();
				Message m = new Message(bytes);
				super.append(m.getHeader(), m.getIcon()); 
			}
			catch(Exception e){ System.out.println(""); e.printStackTrace(); }		
		}
	}

	/**
	 * Insert the given object into the list, in sorted order. If the list
	 * is not sorted the order is not guaranteed.
	 */    
	public void insertAtTop(Message message){ insert(message, 0); }
	/**
	 * Messages compare newest first, so a new message goes before the first stored one that is not
	 * newer. With dates 300 and 100 stored, 200 goes at index 1.
	 */
	public void insert(Message message) throws Exception {
		Message m = new Message();

		// Find the first list item greater or equal to the new entry
		for(int i = 0; i < this.size(); i++){
			m.resurrect(this.sl.get(i));
			if(message.compareTo(m) <= 0)   {
					System.out.println("[Box] Insert at " + i);
					insert(message, i);
					return;
			}
		}
		add(message);  // sorts after everything, add at end
		System.out.println("[Box] Add at end");
		// Both paths add the delete commands; repeated adds of the same command have no effect.
		addCommand(RatMID.deleteCommand);
		addCommand(RatMID.deleteAllCommand);
	}
	private final void add(Message message) throws Exception{
		try{ 
			sl.add(message.getPersistentState());
		}
		catch(Exception e){ System.out.println(""); e.printStackTrace(); }
		super.append(message.getHeader(), message.getIcon()); 
	}
	private void insert(Message message, int index){
	  	// index equal to size() is accepted and means append at the end.
	  	if(index < 0 || index > size()) return;  // unlikely to happen
          	try{
          		sl.insert(message.getPersistentState(), index);
          	}
          	catch(Exception e){ return; }
		super.insert(index, message.getHeader(), message.getIcon()); // ui
		addCommand(RatMID.deleteCommand);
		addCommand(RatMID.deleteAllCommand);
	}

	/* 
	 * Delete a message
	 * @param i The index to delete
	*/
	public void delete(int index){
		if (index < 0 || index > size()) return;

          	 try {
          	 	sl.delete(index);
          	 	// Store and row are deleted inside the same try, so if the store delete throws,
          	 	// the row stays.
          	 	super.delete(index); //Display
     	    }
          	catch(Exception e){ System.out.println("Exception "+ e); }

         	 // Remove "Delete" menu, if there aren't any more messages
          	if (this.size() <= 0){
           		removeCommand(RatMID.editEntryCommand);
          		removeCommand(RatMID.deleteCommand);
          	}
	}
	/** Delete all messages in box */
	public void deleteAll(){
		// Always deletes index 0, because each deletion shifts the rest down. The loop ends when
		// the list is empty.
		while (this.size() > 0){
			delete(0);
		}
	}
	public void showMessage(Message message, final boolean out){
		// 1: Form
		// 2: HeaderLine
		// 3: SMS Text
		while (insideForm.size() > 0) insideForm.delete(0);
		insideForm.setTitle(message.getFullDate());

		// Outgoing messages show the recipient, incoming ones the originator.
		if(out)
			insideForm.append(new StringItem("A:", message.getRecipient()));
		else
			insideForm.append(new StringItem("De:", message.getOriginator()));
		insideForm.append(new StringItem(" ", message.getText()));

		display.setCurrent(insideForm);
	}

    /**
     * Does nothing here; Inbox and Outbox override it and register it on their detail forms.
     */
    public void commandAction(Command command, Displayable displayable) {}
}
