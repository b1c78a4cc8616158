/*
 * Shows received messages as a Box. Selecting a row decodes that record and shows it in the detail
 * form with its originator. The first time an unread message is viewed, it is marked read in both
 * the store and the row. From the detail form, Reply composes a message to the sender.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

class Inbox extends Box {
	public Inbox(RatMID mother, String label, String file){
		super(mother, label, file);
		// Back and Reply belong only to the detail form; the list keeps the commands Box gave it.
		insideForm.addCommand(RatMID.backCommand);
		insideForm.addCommand(RatMID.replyCommand);
		insideForm.setCommandListener(this);
	}
    public void commandAction(Command command, Displayable displayable){
	// GoBack function
	if (command == RatMID.backCommand) {
		if (displayable == insideForm) {
			display.setCurrent(this);
		} else {
			// Leaving the list clears lastScreen before mother picks the screen to show.
			mother.lastScreen = null;
			mother.displayLastForm();
		}
	}
	// Item 0 of insideForm is the "De:" StringItem that showMessage appends first, so its text is
	// the sender.
	if(command == RatMID.replyCommand){
		//The sender of this message is stored in the first item of the text form
		mother.compose(((StringItem)insideForm.get(0)).getText(), null, false);
	}

	else if (command == RatMID.deleteCommand){
		delete(this.getSelectedIndex());
	}
	else if (command == RatMID.deleteAllCommand){
		deleteAll();
		// Once every message is deleted, both delete commands are removed.
		removeCommand(RatMID.deleteCommand);
		removeCommand(RatMID.deleteAllCommand);
	}
	else if (command == List.SELECT_COMMAND){
		int index = this.getSelectedIndex();
		if (index < 0 ) return;
       		System.out.println(" Resurrect Message: "+ index);
	        	// spawnInstance returns null for a record that cannot be decoded, and then nothing
	        	// is shown.
	        	Message message = Message.spawnInstance(sl.get(index));
          	if (message == null) return;
          	System.out.println(" Showing Message: "+ message);
          	showMessage(message, false);
          	// It the message is NOT read, then the ui must be updated
           	if (message.getStatus() == Message.STATUS_UNREAD){
             	 	message.setStatus(Message.STATUS_READ);
               	try{
              	 		// The record is rewritten first and the row refreshed after it; if either
              	 		// throws, the method returns before logging.
              	 		sl.set(message.getPersistentState(), index);
              	 		super.set(index, message.getHeader(), message.getIcon());
             	 	}
             	 	catch(Exception e){ return; }
              		System.out.println("[Inbox] Message #" + message.getID() + " Updated ");
           	}
		}
    	}
}
