import com.telsaria.HttpListener;
import com.telsaria.HttpSender;

import java.io.UnsupportedEncodingException;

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
	private int request;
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
		storeSent(answer.trim(), Message.STATUS_SENT);
		infoBox.setProgress(InfoBox.SENT, "Sent");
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
