/*
 * Keeps a name-sorted address book in a StoredList and mirrors each stored contact as a row of
 * this implicit List, so row i and stored record i describe the same contact. The constructor
 * decodes the stored records and appends their names. commandAction drives one entry form for both
 * adding and editing. Saving inserts the contact in name order, after first deleting the old
 * record when editing. Selecting a row hands that contact's username to RatMID.compose. OLD_ENTRY
 * carries the edited index from the edit command to the save command.
 */
import com.weltarex.StoredList;

import java.util.Enumeration;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * List of contacts for faster send
 */
class AddressBook extends List implements CommandListener{
	/**
	 * One form shared by Add and Edit; its title is set before each use.
	 */
	private Form addressBookEntryForm;
	private TextField nameField;
	private TextField usernameField;
	private RatMID mother;

	/** Boolean used to know whether to display address book or main form */
	public boolean jump = false;
	/**
	 * Index of the record being edited, or -1 while the form is adding a new contact.
	 */
	private int OLD_ENTRY = -1;  // When editing an existing entry
	
	/**
	 * Record order in this store must match row order in the list; add, insert and delete each
	 * change both.
	 */
	private StoredList sl = new StoredList("contacts6");


	public AddressBook(String label, RatMID mother) {
		super(label, List.IMPLICIT);
		// Contact is passed to sync as a RecordComparator ordering records by name; each
		// enumerated element is a stored byte array.
		Enumeration elements = sl.sync(new Contact());
		byte [] bytes = null;
			
		while(elements.hasMoreElements()){
			try{
				bytes = (byte[])elements.nextElement();
				Contact c = new Contact(bytes);
				super.append(c.getName(), null); 
			}
			catch(Exception e){ System.out.println(""); e.printStackTrace(); }		
		}
		this.mother = mother;
		addCommand(RatMID.backCommand);
		addCommand(RatMID.newEntryCommand);
		setCommandListener(this);
		// Edit and Delete are offered only while at least one row exists; delete() removes them
		// again once the list becomes empty.
		if (this.size() > 0){
				addCommand(RatMID.editEntryCommand);
				addCommand(RatMID.deleteCommand);
		}
		nameField = new TextField("Name", "", 20, TextField.ANY);
		usernameField = new TextField("Username", "", 20, TextField.ANY);

		addressBookEntryForm = new Form("");

		addressBookEntryForm.append(nameField);
		addressBookEntryForm.append(usernameField);
		
		addressBookEntryForm.addCommand(RatMID.backCommand);
		addressBookEntryForm.addCommand(RatMID.saveCommand);
		// The list and the form share this listener, and commandAction tells them apart by the
		// displayable.
		addressBookEntryForm.setCommandListener(this);

	}
	
	/**
	 * Insert the given object into the list, in sorted order. If the list
	 * is not sorted the order is not guaranteed.
	 */    
	public void insert(final Contact contact) throws Exception {
		Contact c = new Contact();
		// The search finds the first stored name at or after the new one. With Anna and Carl
		// stored, Bob compares positive against Anna and negative against Carl, so it goes in at
		// index 1.
		for(int i = 0; i < this.size(); i++){
			c.resurrect(this.sl.get(i));
			if(contact.compareTo(c) <= 0)	{
					System.out.println("[AddressBook] Insert at " + i);
					insert(contact, i);
					return;
			}
		}
		// An empty list, or a name sorting after every stored one, is appended at the end.
		add(contact);
		System.out.println("[AddressBook] Add at end");
	}
	private final void add(Contact contact) throws Exception {
		try{ 
			this.sl.add(contact.getPersistentState());
		}
		catch(Exception e){ System.out.println(""); e.printStackTrace(); }
		
		super.append(contact.getName(), null); 
	}
	private void insert(final Contact contact, int index){
	  	 // An index equal to size() means append. If the store insert throws, the row is not added
	  	 // either.
	  	 if(index < 0 || index > size()) return;  // unlikely to happen
          		 try{
          		 	sl.insert(contact.getPersistentState(), index);
          		 }
          		 catch(Exception e){ return; }
		super.insert(index, contact.getName(), null); // ui
	}
	 /** 
       * Delete entry in AddressBook
	 * @param i	index of entry to delete
      */
	public void delete(int i){
         	// A negative index means nothing is selected. A store failure is printed and the row
         	// is still removed.
         	if (i < 0) return;
          	 try {
          	 	sl.delete(i);
       		}
		catch(Exception e){ 
			System.out.println("Exception "+ e);
		}
          	super.delete(i); //Display
          	if (this.size() <= 0){
           		removeCommand(RatMID.editEntryCommand);
          		removeCommand(RatMID.deleteCommand);
          	}
	}

 	/** Command handler */
	public void commandAction(Command command, Displayable displayable) {
		if (command == RatMID.backCommand){
			// Clearing OLD_ENTRY makes the next save add a new contact instead of replacing one.
			this.OLD_ENTRY = -1;
			if(displayable == addressBookEntryForm)	{
				Display.getDisplay(mother).setCurrent(this);
			} else {
				jump = true;
				mother.displayLastForm();
			}
		}
		else if (command == RatMID.saveCommand){
			Contact contact = new Contact(nameField.getString(), usernameField.getString());
			// An empty name only raises a warning and stores nothing.
			if (nameField.getString().length() <= 0){
				RatMID.warn("Error", "You need to give a name for this contact", null,  AlertType.WARNING, this);
		        }
		        else {
		        	// An edit is done as delete-then-insert, so a renamed contact moves to its new
		        	// sorted position rather than staying at the old index.
		        	if (OLD_ENTRY >= 0){
				   delete(OLD_ENTRY);
			  	   OLD_ENTRY = -1;
				}
				try{
					insert(contact);
				}catch(Exception e){ System.out.println(""); e.printStackTrace(); return; }
			
				// The list is now non-empty; adding a command that is already present has no
				// effect.
				this.addCommand(RatMID.editEntryCommand);
				this.addCommand(RatMID.deleteCommand);
				Display.getDisplay(mother).setCurrent(this);
			}
		}
		else if (command == RatMID.newEntryCommand){
			nameField.setString("");
			usernameField.setString("");
			addressBookEntryForm.setTitle("Add");
			Display.getDisplay(mother).setCurrent(addressBookEntryForm);
		}

		int index = this.getSelectedIndex();
		// The commands below act on the selected row and do nothing when there is no selection.
		if (index < 0 ) return;

		if (command == List.SELECT_COMMAND){
			try{
				Contact contact = new Contact(sl.get(index));
				// jump tells compose whether the address book was left through Back.
				mother.compose(contact.getUsername(), null, jump );
			}
			catch(Exception e){ return; }
		}
		else if (command == RatMID.editEntryCommand){
			// Remember which record the form edits so that save replaces it.
			OLD_ENTRY = index;
	
			byte [] bytes = sl.get(index);
			Contact c = null;
			try { c = new Contact (bytes); }
			catch(Exception e){ return; }

			nameField.setString(c.getName());
			usernameField.setString(c.getUsername());		
			addressBookEntryForm.setTitle("Edit");		
			Display.getDisplay(mother).setCurrent(addressBookEntryForm);
		}
		else if (command == RatMID.deleteCommand){
			delete(index);
		}
	}
}
