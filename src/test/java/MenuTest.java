import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start shows the main menu, Exit ends the MIDlet */
public class MenuTest {
	@Test
	public void startShowsTheMainMenuAndExitEndsTheMIDlet() throws Exception {
		Phone phone = new Phone();
		List menu = (List) phone.shown(List.class);
		String[] rows = { "Write", "Inbox", "Outbox", "Address book", "Check" };
		assertEquals(rows.length, menu.size());
		for (int i = 0; i < rows.length; i++) assertEquals(rows[i], menu.getString(i));

		phone.press(menu, "Exit");
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
