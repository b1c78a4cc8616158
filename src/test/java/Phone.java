import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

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

	/** Waits until a screen of the given type shows, and returns it */
	Displayable shown(Class type) throws InterruptedException {
		Displayable d = null;
		for (int i = 0; i < 500; i++){
			d = Display.getDisplay(midlet).getCurrent();
			if (type.isInstance(d)) return d;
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

	/** Selects row i of the list */
	void select(List list, int i){
		list.setSelectedIndex(i, true);
		fire(List.SELECT_COMMAND, list);
	}

	private void fire(Command c, Displayable d){
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(c, d);
	}
}
