package O;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Test helper: starts ML headless in MicroEmulator as the emulator does, and drives it by its commands and keys. */
class Emu {
	static ML ml;

	/** Starts the MIDlet, or starts it again in the same emulator, whose record store is kept. */
	static void start() throws Exception {
		// The first call runs the emulator. Later calls start the MIDlet again in it, keeping its
		// record store.
		if (MIDletBridge.getMicroEmulator()==null) Headless.main(new String[] {"--usesystemclassloader", "O.ML"});
		else ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
		ml=(ML)MIDletBridge.getCurrentMIDlet();
		waitFor(Splash.class);
	}

	/** Starts the MIDlet and skips the splash with a key. */
	static List list() throws Exception {
		start();
		key(Splash.KEY_NUM1);
		return waitFor(List.class);
	}

	static Displayable current() {
		return Display.getDisplay(ml).getCurrent();
	}

	static boolean ended() {
		return MIDletBridge.getCurrentMIDlet()!=ml;
	}

	static <T> T waitFor(Class<T> type) throws Exception {
		// The wait polls for at most 100 times 50 ms. A screen of another type then fails the
		// cast.
		for (int i=0; i<100 && !type.isInstance(current()); i++) Thread.sleep(50);
		return type.cast(current());
	}

	/** Waits until the events sent so far are handled. */
	static void sync() throws Exception {
		// An ended MIDlet's display would never run the callback.
		if (ended()) return;
		CountDownLatch done=new CountDownLatch(1);
		// This runs after every event queued before it.
		Display.getDisplay(ml).callSerially(done::countDown);
		done.await(5, TimeUnit.SECONDS);
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(ml).getDisplayAccess();
	}

	static void key(int... codes) throws Exception {
		for (int code: codes) access().keyPressed(code);
		sync();
	}

	/** Presses the current screen's command with that label, as its soft key would. */
	static void command(String label) throws Exception {
		Displayable d=current();
		// The command list is read by reflection, since Displayable gives no getter for it.
		Method commands=Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c: (Vector<?>)commands.invoke(d))
			if (((Command)c).getLabel().equals(label)) {
				access().commandAction((Command)c, d);
				sync();
				return;
			}
		throw new AssertionError("no command "+label+" on "+d);
	}

	/** The text of the alert shown, which its "OK" then dismisses. */
	static String alert() throws Exception {
		String text=waitFor(Alert.class).getString();
		command("OK");
		return text;
	}

	/** Opens chapter index on the list and returns the reader. */
	static BS read(int index) throws Exception {
		List list=waitFor(List.class);
		list.setSelectedIndex(index, true);
		command("Читать");
		return waitFor(BS.class);
	}

	/** The reader's info text, from the call key; "Назад" then returns to the reader. */
	static String info() throws Exception {
		// The key code -10 is the reader's call key, which opens the info form.
		key(-10);
		String text=((StringItem)waitFor(Form.class).get(0)).getText();
		command("Назад");
		waitFor(BS.class);
		return text;
	}

	/** The top line's index, as Info shows it. */
	static int position() throws Exception {
		return number(info(), "Позиция:\n  ");
	}

	static int number(String text, String after) {
		// The number is the run of digits just after the label. None found throws
		// NumberFormatException.
		int a=text.indexOf(after)+after.length(), b=a;
		while (b<text.length() && Character.isDigit(text.charAt(b))) b++;
		return Integer.parseInt(text.substring(a, b));
	}
}
