import com.telsaria.HttpListener;
import com.telsaria.HttpSender;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: main menu, compose form, and the screens that every other class calls as mother.
 */
public class RatMID extends MIDlet implements CommandListener, HttpListener {
	static Command backCommand = new Command("Back", Command.BACK, 1);
	static Command newEntryCommand = new Command("New", Command.SCREEN, 1);
	static Command editEntryCommand = new Command("Edit", Command.SCREEN, 1);
	static Command deleteCommand = new Command("Delete", Command.SCREEN, 1);
	static Command saveCommand = new Command("Save", Command.SCREEN, 1);
	static Command deleteAllCommand = new Command("Delete all", Command.SCREEN, 1);
	static Command replyCommand = new Command("Reply", Command.SCREEN, 1);
	static Command sendCommand = new Command("Send", Command.SCREEN, 1);
	private static Command exitCommand = new Command("Exit", Command.EXIT, 1);

	/** The running MIDlet, for the static warn */
	private static RatMID instance = null;

	/** Screen that displayLastForm returns to; null means the main menu */
	public Displayable lastScreen = null;

	private List menu = null;
	private Form composeForm;
	private TextField toField;
	private TextField textField;
	private Inbox inbox;
	private Outbox outbox;
	private AddressBook addressBook;
	private InfoBox infoBox;

	/** RatMID-Server and RatMID-User from the JAD */
	private String server;
	private String user;

	/** Which request the HttpSender callbacks answer; set before the sender starts */
	private static final int SEND = 1;
	private static final int RECEIVE = 2;
	private static final int STATUS = 3;
	private int request;
	/** Messages that the running Check brought into the Inbox */
	private int received;
	/** Recipient and text of the message being sent */
	private String sendTo;
	private String sendText;

	protected void startApp(){
		instance = this;
		// startApp runs again after a pause; the screens are made once.
		if (menu == null){
			server = getAppProperty("RatMID-Server");
			user = getAppProperty("RatMID-User");
			infoBox = new InfoBox("");
			infoBox.addCommand(backCommand);
			infoBox.setCommandListener(this);

			toField = new TextField("To", "", 50, TextField.ANY);
			textField = new TextField("Text", "", 160, TextField.ANY);
			composeForm = new Form("Write");
			composeForm.append(toField);
			composeForm.append(textField);
			composeForm.addCommand(sendCommand);
			composeForm.addCommand(backCommand);
			composeForm.setCommandListener(this);

			inbox = new Inbox(this, "Inbox", "inbox");
			outbox = new Outbox(this, "Outbox", "outbox");
			addressBook = new AddressBook("Address book", this);

			menu = new List("RatMID", List.IMPLICIT);
			menu.append("Write", null);
			menu.append("Inbox", null);
			menu.append("Outbox", null);
			menu.append("Address book", null);
			menu.append("Check", null);
			menu.addCommand(exitCommand);
			menu.setCommandListener(this);
		}
		displayLastForm();
	}

	protected void pauseApp(){}

	protected void destroyApp(boolean unconditional){}

	public Display getDisplay(){ return Display.getDisplay(this); }

	/** Shows lastScreen, or the main menu where there is none */
	public void displayLastForm(){
		getDisplay().setCurrent(lastScreen != null ? lastScreen : menu);
	}

	/** Shows an alert, then next */
	static void warn(String title, String text, Image image, AlertType type, Displayable next){
		Alert alert = new Alert(title, text, image, type);
		instance.getDisplay().setCurrent(alert, next);
	}

	/**
	 * Shows the compose form filled with recipient and text. jump: Back returns to the screen
	 * showing now; otherwise to the main menu.
	 */
	public void compose(String recipient, String text, boolean jump){
		lastScreen = jump ? getDisplay().getCurrent() : null;
		toField.setString(recipient == null ? "" : recipient);
		textField.setString(text == null ? "" : text);
		getDisplay().setCurrent(composeForm);
	}

	/** Command handler of the main menu and the compose form */
	public void commandAction(Command command, Displayable displayable){
		if (command == exitCommand) notifyDestroyed();
		else if (displayable == composeForm){
			if (command == backCommand){
				displayLastForm();
				lastScreen = null;
			}
			else if (command == sendCommand) send();
		}
		else if (displayable == infoBox){
			lastScreen = null;
			displayLastForm();
		}
		else if (command == List.SELECT_COMMAND){
			int index = menu.getSelectedIndex();
			System.out.println("[RatMID] Menu " + index);
			lastScreen = null;
			if (index == 0) compose("", null, false);
			else if (index == 1) getDisplay().setCurrent(inbox);
			else if (index == 2) getDisplay().setCurrent(outbox);
			else if (index == 3) getDisplay().setCurrent(addressBook);
			else if (index == 4) check();
		}
	}

	/** Sends the compose form's message through the gateway; an empty To only warns */
	private void send(){
		sendTo = toField.getString();
		sendText = textField.getString();
		if (sendTo.length() == 0){
			warn("Error", "You need to give a recipient", null, AlertType.WARNING, composeForm);
			return;
		}
		request = SEND;
		showProgress("Sending");
		String[] names = { "from", "to", "text" };
		String[] values = { user, sendTo, sendText };
		new HttpSender(this, HttpSender.buildURL(server + "send", names, values));
	}

	/** Check: new messages into the Inbox, then the delivery receipts of the Outbox */
	private void check(){
		request = RECEIVE;
		showProgress("Checking");
		String[] names = { "user" };
		String[] values = { user };
		new HttpSender(this, HttpSender.buildURL(server + "receive", names, values));
	}

	/** Each line of the receive answer, id TAB from TAB time TAB text, goes into the Inbox */
	private void receive(String answer){
		Vector lines = lines(answer);
		received = 0;
		for (int i = 0; i < lines.size(); i++){
			String line = (String) lines.elementAt(i);
			int from = line.indexOf('\t');
			int time = line.indexOf('\t', from + 1);
			int text = line.indexOf('\t', time + 1);
			if (from < 0 || time < 0 || text < 0) continue;
			Message message = new Message(line.substring(0, from), user, line.substring(from + 1, time),
				Message.STATUS_UNREAD, Long.parseLong(line.substring(time + 1, text)), line.substring(text + 1));
			try{ inbox.insert(message); received++; }
			catch(Exception e){ System.out.println(""); e.printStackTrace(); }
		}
		String ids = outbox.checkForUpdates();
		if (ids.length() > 0){
			request = STATUS;
			String[] names = { "ids" };
			String[] values = { ids };
			new HttpSender(this, HttpSender.buildURL(server + "status", names, values));
		}
		else infoBox.setProgress(InfoBox.SENT, received + " new");
	}

	/** Each line of the status answer, id SPACE status, updates its Outbox row */
	private void updateStatus(String answer){
		Vector lines = lines(answer);
		for (int i = 0; i < lines.size(); i++){
			String line = (String) lines.elementAt(i);
			int space = line.indexOf(' ');
			if (space > 0 && space + 1 < line.length()) outbox.updateMessage(line.substring(0, space), line.charAt(space + 1));
		}
		infoBox.setProgress(InfoBox.SENT, received + " new");
	}

	/** The non-empty lines of a gateway answer */
	private static Vector lines(String answer){
		Vector lines = new Vector();
		int start = 0;
		while (start < answer.length()){
			int end = answer.indexOf('\n', start);
			if (end < 0) end = answer.length();
			if (end > start) lines.addElement(answer.substring(start, end));
			start = end + 1;
		}
		return lines;
	}

	private void showProgress(String title){
		infoBox.reset(title);
		infoBox.setProgress(InfoBox.CONNECTING, "");
		getDisplay().setCurrent(infoBox);
	}

	/** The sent or errored message goes on top of the Outbox, in place of one being resent */
	private void storeSent(String id, char status){
		Message message = new Message(id, sendTo, user, status, System.currentTimeMillis(), sendText);
		outbox.deleteCurrent();
		try{ outbox.insert(message); }
		catch(Exception e){ System.out.println(""); e.printStackTrace(); }
	}

	public void eventConnected(HttpSender reporter){ infoBox.setProgress(InfoBox.SENDING, ""); }

	public void eventSent(HttpSender reporter){ infoBox.setProgress(InfoBox.RECEIVING, ""); }

	public void eventReceived(HttpSender reporter, byte[] data){
		String answer = null;
		try{ answer = new String(data, "UTF-8"); }
		catch(UnsupportedEncodingException e){ eventException(reporter, e); return; }
		System.out.println("[RatMID] Answer " + answer);
		if (request == RECEIVE) receive(answer);
		else if (request == STATUS) updateStatus(answer);
		else{
			storeSent(answer.trim(), Message.STATUS_SENT);
			infoBox.setProgress(InfoBox.SENT, "Sent");
		}
	}

	public void eventTimeOut(HttpSender reporter){ failed("No connection to the gateway"); }

	public void eventException(HttpSender reporter, Exception e){ failed(e.toString()); }

	/** Shows why the request failed; a failed send is kept in the Outbox as errored */
	private void failed(String reason){
		if (request == SEND) storeSent("", Message.STATUS_ERROR);
		infoBox.setProgress(InfoBox.ERROR, "");
		infoBox.appendMessage("Error", reason);
	}
}
