import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Sending through the gateway stand-in, and the Outbox's rows */
public class OutboxTest {
	private HttpServer gateway;
	private Phone phone;

	@Before
	public void start() throws Exception {
		gateway = Gateway.start(8080);
		phone = new Phone();
	}

	@After
	public void stop() {
		if (gateway != null) gateway.stop(0);
	}

	private Outbox outbox() throws Exception {
		phone.menu(2);
		return (Outbox) phone.shown(Outbox.class);
	}

	@Test
	public void sentMessagesGoOnTopOfTheOutboxAndReachTheGateway() throws Exception {
		assertEquals(InfoBox.SENT, ((Gauge) phone.write("bob", "first").get(0)).getValue());
		InfoBox info = phone.write("bob", "Søren pays 5€ & more");
		assertEquals("Sent", ((Gauge) info.get(0)).getLabel());

		Outbox outbox = outbox();
		assertEquals(2, outbox.size());
		assertEquals("2", Phone.row(outbox, 0).getID());
		assertEquals("1", Phone.row(outbox, 1).getID());
		assertEquals(Message.STATUS_SENT, Phone.row(outbox, 0).getStatus());
		String[] fetched = Phone.gateway("receive?user=bob").split("\n");
		assertTrue(fetched[0].startsWith("1\tphone\t"));
		assertTrue(fetched[1].startsWith("2\tphone\t"));
		assertTrue(fetched[1].endsWith("\tSøren pays 5€ & more"));
	}

	@Test
	public void anEmptyToWarnsAndSendsNothing() throws Exception {
		phone.menu(0);
		Form compose = (Form) phone.shown(Form.class, "Write");
		((TextField) compose.get(1)).setString("hello");
		phone.press(compose, "Send");
		phone.shown(Alert.class);
		assertEquals("1 U\n", Phone.gateway("status?ids=1"));
		assertEquals(0, new Outbox(phone.midlet, "Outbox", "outbox").size());
	}

	@Test
	public void aFailedSendShowsWhyAndKeepsAnErroredRow() throws Exception {
		gateway.stop(0);
		gateway = null;
		InfoBox info = phone.write("bob", "lost");
		assertEquals(InfoBox.ERROR, ((Gauge) info.get(0)).getValue());
		assertTrue(((StringItem) info.get(1)).getText().length() > 0);

		Outbox outbox = outbox();
		assertEquals(Message.STATUS_ERROR, Phone.row(outbox, 0).getStatus());
		assertEquals("", Phone.row(outbox, 0).getID());
	}

	@Test
	public void readingASentMessageShowsItsRecipientAndText() throws Exception {
		phone.write("bob", "hello bob");
		Outbox outbox = outbox();
		phone.select(outbox, 0);
		Form shown = (Form) phone.shown(Form.class);
		assertEquals("A:", ((StringItem) shown.get(0)).getLabel());
		assertEquals("bob", ((StringItem) shown.get(0)).getText());
		assertEquals("hello bob", ((StringItem) shown.get(1)).getText());
		phone.press(shown, "Back");
		phone.press(phone.shown(Outbox.class), "Back");
		phone.shown(List.class, "RatMID");
	}

	@Test
	public void forwardOpensComposeWithTheTextAndNoRecipient() throws Exception {
		phone.write("bob", "pass it on");
		phone.select(outbox(), 0);
		phone.press(phone.shown(Form.class), "Forward");
		Form compose = (Form) phone.shown(Form.class, "Write");
		assertEquals("", ((TextField) compose.get(0)).getString());
		assertEquals("pass it on", ((TextField) compose.get(1)).getString());
	}

	@Test
	public void resendingAnErroredMessageReplacesItsRow() throws Exception {
		gateway.stop(0);
		phone.write("bob", "try again");
		gateway = Gateway.start(8080);
		phone.write("carl", "later one");

		Outbox outbox = outbox();
		phone.select(outbox, 1);
		phone.press(phone.shown(Form.class), "Send");
		phone.send("bob", "try again");
		assertEquals(2, outbox.size());
		assertEquals("try again", Phone.row(outbox, 0).getText());
		assertEquals(Message.STATUS_SENT, Phone.row(outbox, 0).getStatus());
		assertEquals("later one", Phone.row(outbox, 1).getText());
	}

	@Test
	public void deleteAndDeleteAllEmptyTheOutboxAndItsStore() throws Exception {
		phone.write("bob", "one");
		phone.write("bob", "two");
		phone.write("bob", "three");
		Outbox outbox = outbox();
		outbox.setSelectedIndex(1, true);
		phone.press(outbox, "Delete");
		assertEquals(2, outbox.size());
		assertEquals("one", Phone.row(new Outbox(phone.midlet, "Outbox", "outbox"), 1).getText());
		phone.press(outbox, "Delete all");
		assertEquals(0, outbox.size());
		assertEquals(0, new Outbox(phone.midlet, "Outbox", "outbox").size());
	}
}
