import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** The address book, opened from the main menu, and its contacts across a restart */
public class AddressBookTest {
	private Phone phone;
	private AddressBook book;

	@Before
	public void open() throws Exception {
		phone = new Phone();
		phone.select((List) phone.shown(List.class), 3);
		book = (AddressBook) phone.shown(AddressBook.class);
	}

	private void save(String name, String username) throws Exception {
		Form form = (Form) phone.shown(Form.class);
		((TextField) form.get(0)).setString(name);
		((TextField) form.get(1)).setString(username);
		phone.press(form, "Save");
	}

	private void add(String name, String username) throws Exception {
		phone.press(book, "New");
		save(name, username);
		phone.shown(AddressBook.class);
	}

	private String rows(List list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) sb.append(list.getString(i)).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void contactsAreSortedByNameAndKeptAcrossRestarts() throws Exception {
		add("Ann", "ann");
		add("Carl", "carl");
		add("Bob", "bob");
		assertEquals("Ann Bob Carl", rows(book));

		// Edit renames Ann and moves her to her new place
		book.setSelectedIndex(0, true);
		phone.press(book, "Edit");
		save("Dora", "dora");
		phone.shown(AddressBook.class);
		assertEquals("Bob Carl Dora", rows(book));

		book.setSelectedIndex(1, true);
		phone.press(book, "Delete");
		assertEquals("Bob Dora", rows(book));

		// a restart reads the same record store
		assertEquals("Bob Dora", rows(new AddressBook("Address book", phone.midlet)));
	}

	@Test
	public void anEmptyNameWarnsAndStoresNothing() throws Exception {
		phone.press(book, "New");
		save("", "nobody");
		phone.shown(Alert.class);
		assertEquals(0, book.size());
		assertEquals(0, new AddressBook("Address book", phone.midlet).size());
	}

	@Test
	public void selectingAContactOpensComposeToItsUsername() throws Exception {
		add("Ann", "ann");
		phone.select(book, 0);
		Form compose = (Form) phone.shown(Form.class);
		assertEquals("ann", ((TextField) compose.get(0)).getString());
		phone.press(compose, "Back");
		phone.shown(List.class);
	}
}
