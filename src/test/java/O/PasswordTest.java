/*
 * With the code I.z set, key 1 on the splash asks for a password. A wrong entry and an empty one
 * each bring alert Text(36) and the box again, and the right one opens the list.
 */
package O;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The book's password, asked for by the splash. */
public class PasswordTest {
	@Test
	public void wrongThenRightCodeThenExit() throws Exception {
		I.z=4321;
		Emu.start();
		Emu.key(Splash.KEY_NUM1);
		for (String code: new String[] {"1234", ""}) {
			Emu.waitFor(TextBox.class).setString(code);
			Emu.command("Ввод");
			assertEquals(ML.Text(36), Emu.alert());
		}
		Emu.waitFor(TextBox.class).setString("4321");
		Emu.command("Ввод");
		assertNotNull(Emu.waitFor(List.class));
		Emu.start();
		Emu.key(Splash.KEY_NUM1);
		Emu.waitFor(TextBox.class);
		Emu.command("Выход");
		assertTrue(Emu.ended());
	}
}
