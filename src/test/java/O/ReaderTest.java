/*
 * Tests drive the reader BS by keys and commands and read its top line index through Info with
 * Emu.position. stop stores the place and the bookmarks in the record store, which survives
 * restarts, so most tests first press key 1 to start at the chapter's top.
 */
package O;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The reader screen BS as ML opens it. */
public class ReaderTest {
	@Test
	public void readAndMove() throws Exception {
		Emu.list();
		Emu.read(1);
		Emu.key(BS.KEY_NUM1);
		assertEquals(0, Emu.position());
		Emu.key(BS.KEY_NUM8, BS.KEY_NUM8, BS.KEY_NUM2);
		assertEquals(1, Emu.position());
		Emu.key(BS.KEY_NUM9);
		// Key 9 adds a screen of lines, so from position 1 this gives the lines per screen.
		int screen=Emu.position()-1;
		assertTrue(screen>1);
		// Two screens up from screen+1 clamp at 0.
		Emu.key(BS.KEY_NUM3, BS.KEY_NUM3);
		assertEquals(0, Emu.position());
		Emu.key(BS.KEY_NUM7);
		// Key 7 shows the last screen, whose top is the line count minus a screen.
		assertEquals(Emu.number(Emu.info(), "Размер:\n  ")-screen, Emu.position());
		Emu.key(BS.KEY_NUM1);
		// Дальше moves down a screen, as key 9 does.
		Emu.command("Дальше");
		assertEquals(screen, Emu.position());
	}

	@Test
	public void nextChapterThenExitAfterLast() throws Exception {
		List list=Emu.list();
		Emu.read(1);
		// Key 9 on the last screen calls Next, which opens the third chapter at its top and
		// selects it.
		Emu.key(BS.KEY_NUM7, BS.KEY_NUM9);
		assertEquals(2, list.getSelectedIndex());
		assertEquals(0, Emu.position());
		// The third chapter fits one screen, so key 9 at its top calls Next again, which ends the
		// MIDlet after the last chapter.
		Emu.key(BS.KEY_NUM9);
		assertTrue(Emu.ended());
	}

	@Test
	public void placeKeptAcrossExitAndStart() throws Exception {
		Emu.list();
		Emu.read(1);
		Emu.key(BS.KEY_NUM1, BS.KEY_NUM9, BS.KEY_NUM8);
		int place=Emu.position();
		// Назад runs stop, which stores the chapter and the top line's offset.
		Emu.command("Назад");
		Emu.waitFor(List.class);
		Emu.command("Выход");
		assertTrue(Emu.ended());
		assertEquals(1, Emu.list().getSelectedIndex());
		Emu.read(1);
		assertEquals(place, Emu.position());
		Emu.command("Назад");
		// Another chapter opens at its top, since ShowBook resets the place on a chapter change.
		Emu.read(0);
		assertEquals(0, Emu.position());
	}

	@Test
	public void searchInChapter() throws Exception {
		Emu.list();
		Emu.read(1);
		Emu.key(BS.KEY_NUM1, BS.KEY_NUM0);
		Emu.waitFor(TextBox.class).setString("МАЯК");
		Emu.command("Найти");
		Emu.waitFor(BS.class);
		int first=Emu.position();
		assertTrue(first>0);
		// # then 0 repeats the last query from after the match on the top line, so it reaches a
		// later match.
		Emu.key(BS.KEY_POUND, BS.KEY_NUM0);
		int second=Emu.position();
		assertTrue(second>first);
		Emu.key(BS.KEY_NUM0);
		Emu.waitFor(TextBox.class).setString("самолёт");
		Emu.command("Найти");
		assertEquals(ML.Text(11), Emu.alert());
		Emu.waitFor(BS.class);
		assertEquals(second, Emu.position());
	}

	@Test
	public void bookmarksAcrossChaptersAndStarts() throws Exception {
		Emu.list();
		Emu.read(1);
		Emu.key(BS.KEY_NUM1, BS.KEY_NUM9, BS.KEY_STAR, BS.KEY_NUM3);
		int place=Emu.position();
		// Bookmark 9 is unset, so # 9 leaves the top at 0.
		Emu.key(BS.KEY_NUM1, BS.KEY_POUND, BS.KEY_NUM9);
		assertEquals(0, Emu.position());
		Emu.command("Назад");
		Emu.command("Выход");
		List list=Emu.list();
		Emu.read(0);
		// Bookmark 3, kept across the restart, opens the second chapter and selects it in the
		// list.
		Emu.key(BS.KEY_POUND, BS.KEY_NUM3);
		assertEquals(1, list.getSelectedIndex());
		assertEquals(place, Emu.position());
	}

	@Test
	public void autoscrollSmoothOrByScreen() throws Exception {
		Emu.list();
		Emu.read(1);
		Emu.key(BS.KEY_NUM1, BS.KEY_NUM9);
		int screen=Emu.position();
		Emu.key(BS.KEY_NUM1, BS.KEY_NUM4);
		// Key 4 adds 1000 ms to the default delay of 10000.
		assertEquals(11000, interval());
		for (int i=0; i<10; i++) Emu.key(BS.KEY_NUM6);
		// Ten presses of 6 take the delay down to its floor of 1000.
		assertEquals(1000, interval());
		Emu.key(BS.KEY_NUM5);
		Thread.sleep(400);
		// Smooth scrolling moves a line every delay divided by lines per screen ms, so after 400
		// ms the top has moved, but by less than a screen.
		int smooth=Emu.position();
		assertTrue(smooth>0 && smooth<screen);
		Emu.ml.pauseApp();
		Thread.sleep(200);
		int stopped=Emu.position();
		Thread.sleep(400);
		assertEquals(stopped, Emu.position());
		I.displayFlags&=~4;
		// With bit 4 cleared, each tick moves a whole screen. Key 5 must turn autoscroll on again,
		// so it was off after pauseApp, and 1.5 s holds one tick at 1000 ms.
		Emu.key(BS.KEY_NUM1, BS.KEY_NUM5);
		Thread.sleep(1500);
		assertEquals(screen, Emu.position());
		// Turns autoscroll off so that no timer keeps running.
		Emu.key(BS.KEY_NUM5);
	}

	private int interval() throws Exception {
		return Emu.number(Emu.info(), ML.Text(25)+":\n  ");
	}

	@Test
	public void infoThenBackToReader() throws Exception {
		Emu.list();
		Emu.read(1);
		Emu.key(BS.KEY_NUM1, BS.KEY_NUM8);
		String info=Emu.info();
		assertEquals(1, Emu.number(info, "Позиция:\n  "));
		// Info also shows the chapter's size in bytes.
		assertTrue(info.contains(" ("+getClass().getResourceAsStream("/2").available()+"b)"));
		assertEquals(1, Emu.position());
	}
}
