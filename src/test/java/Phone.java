import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts RatMID in MicroEmulator's headless host, with record stores in memory, and drives it
 * through its screens' commands as a user would.
 */
class Phone {
	final RatMID midlet;

	Phone(){
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "RatMID", "--propertiesjad", "RatMID.jad" });
		midlet = (RatMID) MIDletBridge.getCurrentMIDlet();
	}

	Displayable shown(Class type) throws InterruptedException {
		return shown(type, null);
	}

	/** Waits until a screen of the given type, and title where one is given, shows */
	Displayable shown(Class type, String title) throws InterruptedException {
		Displayable d = null;
		for (int i = 0; i < 500; i++){
			d = Display.getDisplay(midlet).getCurrent();
			if (type.isInstance(d) && (title == null || title.equals(d.getTitle()))) return d;
			Thread.sleep(10);
		}
		throw new AssertionError("expected a " + type.getName() + " on the screen, not " + d);
	}

	/** Presses the command with this label on d */
	void press(Displayable d, String label) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		for (int i = 0; i < commands.size(); i++){
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)){
				fire(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d.getTitle());
	}

	/** Opens row i of the main menu */
	void menu(int i) throws InterruptedException {
		select((List) shown(List.class, "RatMID"), i);
	}

	/** Write on the main menu, Send, then Back from the progress screen */
	InfoBox write(String to, String text) throws Exception {
		menu(0);
		InfoBox info = send(to, text);
		press(info, "Back");
		return info;
	}

	/** The message stored at row i */
	static Message row(Box box, int i) {
		return Message.spawnInstance(box.sl.get(i));
	}

	/** Writes the compose form shown now, presses Send, and waits for the progress screen's end */
	InfoBox send(String to, String text) throws Exception {
		Form compose = (Form) shown(Form.class, "Write");
		((TextField) compose.get(0)).setString(to);
		((TextField) compose.get(1)).setString(text);
		press(compose, "Send");
		return finished();
	}

	/** Waits for the end of the progress screen's request: SENT, or ERROR with its reason */
	InfoBox finished() throws Exception {
		InfoBox info = (InfoBox) shown(InfoBox.class);
		Gauge progress = (Gauge) info.get(0);
		for (int i = 0; i < 500 && progress.getValue() != InfoBox.SENT && info.size() < 2; i++) Thread.sleep(10);
		return info;
	}

	/** Asks the gateway stand-in on port 8080 directly, as another user or curl would */
	static String gateway(String path) throws Exception {
		try (InputStream in = new URL("http://localhost:8080/" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Selects row i of the list */
	void select(List list, int i){
		list.setSelectedIndex(i, true);
		fire(List.SELECT_COMMAND, list);
	}

	private void fire(Command c, Displayable d){
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(c, d);
	}
}
