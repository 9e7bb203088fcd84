/*
 * Tests start ML through Emu and check the splash, the chapter list, title search, the help and
 * about forms, and the settings form. Emu.list restarts the MIDlet in the same emulator and skips
 * the splash with key 1, so most tests begin at the chapter list. The settings test measures the
 * reader by the line count that Info shows for the second chapter, before and after each change.
 */
package O;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The start, settings, title search, help and about, and the splash again. */
public class ListTest {
	@Test
	public void splashThenChapterTitles() throws Exception {
		Emu.start();
		// After 2.5 s the splash is still up, and it must then give way to the list without a key.
		Thread.sleep(2500);
		assertTrue(Emu.current() instanceof Splash);
		List list=Emu.waitFor(List.class);
		assertEquals(3, list.size());
		assertEquals("Глава 1. Утро", list.getString(0));
		assertEquals("Глава 3. Вечер", list.getString(2));
	}

	@Test
	public void informationShowsSplashUntilKey() throws Exception {
		Emu.list();
		Emu.command("Информация");
		// Opened from the list by Информация, the splash is still up after 3.5 s and leaves only
		// on a key.
		Thread.sleep(3500);
		assertTrue(Emu.current() instanceof Splash);
		Emu.key(Splash.KEY_NUM5);
		assertNotNull(Emu.waitFor(List.class));
	}

	@Test
	public void helpAndAboutReturnToList() throws Exception {
		for (String label: new String[] {"Помощь", "O программе"}) {
			Emu.list();
			Emu.command(label);
			assertEquals(label, Emu.waitFor(Form.class).getTitle());
			Emu.command("Назад");
			assertNotNull(Emu.waitFor(List.class));
		}
	}

	@Test
	public void titleSearch() throws Exception {
		List list=Emu.list();
		// Each case is a query and the index it should select. Null means no title matches, so
		// alert Text(11) appears and the selection stays at 0, as for Latin "GLAVA" and for the
		// empty query.
		String[][] cases= { {"глава 2", "1"}, {"вечер", "2"}, {"GLAVA", null}, {"", null} };
		for (String[] c: cases) {
			list.setSelectedIndex(0, true);
			Emu.command("Найти");
			Emu.waitFor(TextBox.class).setString(c[0]);
			Emu.command("Найти");
			if (c[1]==null) assertEquals(ML.Text(11), Emu.alert());
			Emu.waitFor(List.class);
			assertEquals(c[1]==null?0:Integer.parseInt(c[1]), list.getSelectedIndex());
		}
	}

	@Test
	public void settingsReachTheReader() throws Exception {
		Emu.list();
		int lines=lineCount();
		Form form=settings();
		assertEquals("FFFFD0", ((TextField)form.get(5)).getString());
		((ChoiceGroup)form.get(0)).setSelectedIndex(3, true);
		((ChoiceGroup)form.get(1)).setSelectedIndex(1, false);
		((TextField)form.get(4)).setString("FF0000");
		((TextField)form.get(5)).setString("XYZ");
		Emu.command("Назад");
		// The changed choices make the chapter take more lines.
		int large=lineCount();
		assertTrue(large>lines);
		// Emu.info returns to the reader, so it is still the current screen here.
		BS reader=Emu.waitFor(BS.class);
		Image image=Image.createImage(reader.getWidth(), reader.getHeight());
		reader.paint(image.getGraphics());
		int[] pixels=new int[image.getWidth()*image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		boolean red=false;
		for (int p: pixels) red|=(p&0xFFFFFF)==0xFF0000;
		// Red text pixels show that the new text color reached paint.
		assertTrue(red);
		// The bottom-right pixel is blank background and is still FFFFD0, so the value XYZ left
		// the background color unchanged.
		assertEquals(0xFFFFD0, pixels[pixels.length-1]&0xFFFFFF);
		((ChoiceGroup)settings().get(3)).setSelectedIndex(0, true);
		Emu.command("Назад");
		// Index 0 of the fourth choice adds still more lines.
		assertTrue(lineCount()>large);
	}

	/** Goes from the reader, if it is open, to the settings form. */
	private Form settings() throws Exception {
		// The reader's Назад shows the chapter list, from which Настройки opens the form.
		if (Emu.current() instanceof BS) Emu.command("Назад");
		Emu.waitFor(List.class);
		Emu.command("Настройки");
		return Emu.waitFor(Form.class);
	}

	/** Opens the second chapter and returns its line count, as Info shows it. */
	private int lineCount() throws Exception {
		Emu.read(1);
		return Emu.number(Emu.info(), "Размер:\n  ");
	}
}
