import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Check, and the Inbox's rows: reading, reply, delete, and a restart */
public class InboxTest {
	private HttpServer gateway;
	private Phone phone;

	@Before
	public void start() throws Exception {
		gateway = Gateway.start(8080);
		phone = new Phone();
		Phone.gateway("send?from=bob&to=phone&text=first");
		Thread.sleep(5);
		Phone.gateway("send?from=carl&to=phone&text=S%C3%B8ren+%E2%82%AC");
	}

	@After
	public void stop() {
		if (gateway != null) gateway.stop(0);
	}

	private InfoBox check() throws Exception {
		phone.menu(4);
		InfoBox info = phone.finished();
		phone.press(info, "Back");
		return info;
	}

	private Inbox inbox() throws Exception {
		phone.menu(1);
		return (Inbox) phone.shown(Inbox.class);
	}

	@Test
	public void checkBringsNewMessagesNewestFirstUnreadAndOnlyOnce() throws Exception {
		assertEquals("2 new", ((Gauge) check().get(0)).getLabel());
		assertEquals("0 new", ((Gauge) check().get(0)).getLabel());

		Inbox inbox = inbox();
		assertEquals(2, inbox.size());
		Message newest = Phone.row(inbox, 0);
		assertEquals("carl", newest.getOriginator());
		assertEquals("Søren €", newest.getText());
		assertEquals(Message.STATUS_UNREAD, newest.getStatus());
		assertEquals("first", Phone.row(inbox, 1).getText());
		// kept across a restart
		Inbox again = new Inbox(phone.midlet, "Inbox", "inbox");
		assertEquals("first", Phone.row(again, 1).getText());
		assertArrayEquals(Phone.row(inbox, 1).getPersistentState(), again.sl.get(1));
	}

	@Test
	public void checkTurnsFetchedOutboxMessagesDelivered() throws Exception {
		phone.write("bob", "to be fetched");
		phone.write("dora", "not fetched");
		Phone.gateway("receive?user=bob");
		check();

		Outbox outbox = new Outbox(phone.midlet, "Outbox", "outbox");
		assertEquals(Message.STATUS_SENT, Phone.row(outbox, 0).getStatus());
		assertEquals(Message.STATUS_DELIVERED, Phone.row(outbox, 1).getStatus());
	}

	@Test
	public void aFailedCheckShowsWhyAndChangesNothing() throws Exception {
		phone.write("bob", "still sent");
		gateway.stop(0);
		gateway = null;
		InfoBox info = check();
		assertEquals(InfoBox.ERROR, ((Gauge) info.get(0)).getValue());
		assertTrue(((StringItem) info.get(1)).getText().length() > 0);
		assertEquals(0, inbox().size());
		assertEquals(Message.STATUS_SENT, Phone.row(new Outbox(phone.midlet, "Outbox", "outbox"), 0).getStatus());
	}

	@Test
	public void readingAMessageShowsItsSenderAndMarksItRead() throws Exception {
		check();
		Inbox inbox = inbox();
		phone.select(inbox, 1);
		Form shown = (Form) phone.shown(Form.class);
		assertEquals("De:", ((StringItem) shown.get(0)).getLabel());
		assertEquals("bob", ((StringItem) shown.get(0)).getText());
		assertEquals("first", ((StringItem) shown.get(1)).getText());
		assertEquals(Message.STATUS_READ, Phone.row(new Inbox(phone.midlet, "Inbox", "inbox"), 1).getStatus());
		assertEquals(Message.STATUS_UNREAD, Phone.row(inbox, 0).getStatus());
	}

	@Test
	public void replyOpensComposeToTheSender() throws Exception {
		check();
		phone.select(inbox(), 0);
		phone.press(phone.shown(Form.class), "Reply");
		Form compose = (Form) phone.shown(Form.class, "Write");
		assertEquals("carl", ((TextField) compose.get(0)).getString());
		assertEquals("", ((TextField) compose.get(1)).getString());
	}

	@Test
	public void deleteAndDeleteAllEmptyTheInboxAndItsStore() throws Exception {
		check();
		Inbox inbox = inbox();
		inbox.setSelectedIndex(0, true);
		phone.press(inbox, "Delete");
		assertEquals("first", Phone.row(new Inbox(phone.midlet, "Inbox", "inbox"), 0).getText());
		phone.press(inbox, "Delete all");
		assertEquals(0, inbox.size());
		assertEquals(0, new Inbox(phone.midlet, "Inbox", "inbox").size());
	}
}
