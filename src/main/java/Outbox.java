/*
 * Shows sent messages as a Box and tracks their delivery status. checkForUpdates collects the ids
 * still at STATUS_SENT, and updateMessage writes a reported status into the matching record and
 * its row. Selecting a row shows the recipient and offers Send for messages in error or Forward
 * otherwise. Send stores the row index in CURRENT_MESSAGE so that deleteCurrent can later remove
 * the original.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class Outbox extends Box implements CommandListener {
	private Command forwardCommand = new Command("Forward", Command.SCREEN, 1);
	/**
	 * -1 means no resend is pending.
	 */
	public int CURRENT_MESSAGE = -1; 

	public Outbox(RatMID mother, String label, String file){
		super(mother, label, file);
		insideForm.addCommand(RatMID.backCommand);	
		insideForm.setCommandListener(this);
	}

	/**
	 * Check if any messages have status "sent", in this case they are candidates for being updated
	 * in the receipt procedure.
	 */
	public String checkForUpdates(){
		// With ids "12" and "15" at STATUS_SENT, the result is "12 15 ", ending in a space; it is
		// empty when none match.
		StringBuffer updateIDS = new StringBuffer();
		Message m = null;

		Enumeration elements = sl.enumerateElements();
		while(elements.hasMoreElements()){
			try{
				m = new Message((byte[]) elements.nextElement());
				if(m.getStatus() == Message.STATUS_SENT){ 
					updateIDS.append(m.getID());
					updateIDS.append(" ");
				}
			} catch(Exception e){ 
				System.out.println("[Outbox] Exception " + e); e.printStackTrace();
			}
		}
		System.out.println("X");
		// A length above 1 means at least one id and its separator.
		if(updateIDS.length() > 1) System.out.println("[Outbox] Updates IDs String: " + updateIDS);
		return updateIDS.toString();
	}
	
	public void updateMessage(String id, char status){
		Message m = null;
		// The search is linear and compares trimmed ids; only the first match is updated, and no
		// match changes nothing.
		for(int i = 0; i < this.size(); i++){
			try{
				m = new Message(this.sl.get(i));
				if(m.equals(new Message(id))){
					m.setStatus(status);
					sl.set(m.getPersistentState(), i);
					super.set(i, m.getHeader(),   m.getIcon()); // ui
					return;
				}
			}
			catch (Exception e){ System.out.println(" " + e); }
		}
	}

	public void deleteCurrent(){
		if(CURRENT_MESSAGE >= 0){
			// Reset to -1 so a second call deletes nothing.
			delete(CURRENT_MESSAGE);
			CURRENT_MESSAGE = -1;	
		}
	}

	public void commandAction(Command command, Displayable displayable){
		// BACK function
		if (command == RatMID.backCommand) {
			if (displayable == insideForm)
				display.setCurrent(this);
			else
				{ mother.lastScreen = null; mother.displayLastForm(); }
		}
		else if (command == RatMID.deleteCommand) delete(this.getSelectedIndex());
		else if (command == RatMID.deleteAllCommand){
			deleteAll();
			removeCommand(RatMID.deleteCommand);
			removeCommand(RatMID.deleteAllCommand);
		}
		else if (command == List.SELECT_COMMAND){
			int index = this.getSelectedIndex();
			if (index < 0 ) return;
       		Message message = Message.spawnInstance(sl.get(index));
          	if (message == null) return;
          	showMessage(message, true);
          	
          	// The detail form is reused between messages, so the opposite command is removed
          	// before this one is added.
          	if(message.getStatus() == Message.STATUS_ERROR){
          		this.insideForm.removeCommand(forwardCommand);		
          		this.insideForm.addCommand(RatMID.sendCommand);
          	}
          	else{
			this.insideForm.removeCommand(RatMID.sendCommand);		
          		this.insideForm.addCommand(forwardCommand);
          	}
      	}
      	// Functions in detailed view
      	else if (displayable == insideForm){
      		Message message = null;
			// The message shown in the detailed view is the one selected in the list
			int index = this.getSelectedIndex();
			// The shown message is decoded again from the selected row, since the form keeps no
			// reference to it.
			if (index >= 0) message = Message.spawnInstance(sl.get(index));
			if(command == RatMID.sendCommand){
				if (message == null) return;
				// Kept so the original can be deleted through deleteCurrent.
				CURRENT_MESSAGE = index;
				mother.compose(message.getRecipient(), message.getText(), true);
			}
			else if(command == forwardCommand){
				if (message == null) return;
				// Forward keeps the text and leaves the recipient empty.
				mother.compose("", message.getText(), true);
			}
			else
				Display.getDisplay(mother).setCurrent(this);
    			
      	}

	}
}
