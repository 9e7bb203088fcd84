/*
 * A MIDlet that builds a chapter list by asking the BS reader for the titles of resources "/1",
 * "/2" and so on, then shows that list or an optionally loaded splash canvas. A single
 * commandAction serves the chapter list and every short-lived form or text box. The `mode` field
 * records which of those is showing (1 text search, 2 info, 3 settings), so Back and Find know how
 * to read it; it is cleared after each such command. Settings live in the static fields of I, and
 * all labels come from Text.
 */
package O;

import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class ML extends MIDlet implements CommandListener {
	public final boolean isColor=true, isLight=false, bPr=true, bImg=false;
	private BS reader=new BS(this);
	public String lastText="";
	/**
	 * searchFlags keeps the last search box's input constraints so the next box reopens with them.
	 */
	private int searchFlags=0, mode=0;
	public final List ChapterList=new List(Text(0), List.IMPLICIT);
	private final Command readCommand=new Command(Text(1), Command.OK, 1),
				settingsCommand=new Command(Text(2), Command.SCREEN, 2),
				helpCommand=new Command(Text(3), Command.SCREEN, 3),
				aboutCommand=new Command(Text(4), Command.SCREEN, 4),
				exitCommand=new Command(Text(5), Command.EXIT, 1),
				findCommand=new Command(Text(6), Command.OK, 2),
				backCommand=new Command(Text(7), Command.EXIT, 2),
				nextCommand=new Command(Text(16), Command.OK, 1),
				splashCommand=new Command(Text(12), Command.SCREEN, 5);
	private Display display;
	public ML() {
		this.display=Display.getDisplay(this);
	}
	public void startApp() {
		Displayable next=display.getCurrent();
		if (next==null) {
			// l counts the titles loaded; the loop stops at the first ReadTitle failure, or after
			// 255 titles.
			int l=0;
			for (int j=1; j<=255; j++) {
				try {
					ChapterList.append(reader.ReadTitle("/"+Integer.toString(j)), null);
					// The read command is added only once, and only if at least one chapter
					// exists.
					if (l++==0) ChapterList.addCommand(readCommand);
				} catch(Exception e) { break; }
			}
			ChapterList.addCommand(exitCommand);
			ChapterList.addCommand(settingsCommand);
			ChapterList.addCommand(findCommand);
			ChapterList.addCommand(helpCommand);
			ChapterList.addCommand(aboutCommand);
			ChapterList.setCommandListener(this);
			// Only selected when the list is non-empty; an out-of-range index on an empty List
			// would throw.
			if (l!=0) ChapterList.setSelectedIndex(reader.chapter, true);
			next=ChapterList;
			// If the class cannot be loaded or cast, the exception is swallowed and the chapter
			// list is shown directly, without the splash command.
			try {
				// Splash is loaded by name and receives its references through equals()
				Canvas splash=(Canvas)Class.forName("O.Splash").newInstance();
				splash.equals(this);
				splash.equals(ChapterList);
				ChapterList.addCommand(splashCommand);
				next=splash;
			} catch(Exception fe) {}
		}
		display.setCurrent(next);
	}
	public void pauseApp() {
		reader.autoScroll=0;
	}
	public void destroyApp(boolean unconditional) {
		reader.stop();
	}
	void exitRequested() {
		destroyApp(false);
		notifyDestroyed();
	}
    public void commandAction(Command c, Displayable d) {
		if (d==ChapterList) {
			if (c==readCommand || c==List.SELECT_COMMAND) {
				display.setCurrent(reader);
				// List index 0 maps to resource "1", matching the numbering used in startApp.
				reader.ShowBook(Integer.toString(ChapterList.getSelectedIndex()+1));
				reader.addCommand(nextCommand);
				reader.addCommand(backCommand);
				reader.setCommandListener(reader);
			} else if (c==exitCommand) {
				exitRequested();
			} else if (c==helpCommand || c==aboutCommand) {
				Form form=new Form(c.getLabel());
				if (c==aboutCommand)
					form.append(Text(40)+Text(41).trim()+Text(42));
				else
					form.append(Text(43));
				display.setCurrent(form);
				form.addCommand(backCommand);
				form.setCommandListener(this);
			} else if (c==settingsCommand) {
				Form form=new Form(c.getLabel());
				String[] items= { Text(19), Text(20), Text(21), Text(22) };
				ChoiceGroup sizeGroup=new ChoiceGroup(Text(18), Choice.EXCLUSIVE, items, null);
				form.append(sizeGroup);
				// flags&3 yields 0-3, exactly indexing the four size entries.
				sizeGroup.setSelectedIndex(I.flags&3, true);
				String[] items2= { Text(23), Text(39) };
				ChoiceGroup styleGroup=new ChoiceGroup(null, Choice.MULTIPLE, items2, null);
				form.append(styleGroup);
				styleGroup.setSelectedIndex(0, (I.flags&4)!=0);
				styleGroup.setSelectedIndex(1, (I.flags&128)!=0);
				String[] items3= { Text(28) };
				ChoiceGroup scrollGroup=new ChoiceGroup(Text(25), Choice.MULTIPLE, items3, null);
				form.append(scrollGroup);
				scrollGroup.setSelectedIndex(0, (I.displayFlags&4)!=0);
				String[] items4= { Text(30), Text(31) };
				ChoiceGroup hyphenGroup=new ChoiceGroup(Text(29), Choice.EXCLUSIVE, items4, null);
				form.append(hyphenGroup);
				// hyphenation must stay 0 or 1 to index this two-entry group.
				hyphenGroup.setSelectedIndex(I.hyphenation, true);
				// Only the low 24 bits are shown, as up to six hex digits.
				TextField colorField=new TextField(Text(32), Integer.toHexString(I.textColor&0xFFFFFF).toUpperCase(), 6, TextField.EMAILADDR);
				form.append(colorField); colorField=new TextField(null, Integer.toHexString(I.backColor&0xFFFFFF).toUpperCase(), 6, TextField.EMAILADDR);
				form.append(colorField);
				display.setCurrent(form);
				form.addCommand(backCommand);
				form.setCommandListener(this);
				// Mode 3 makes Back read this form's six items back into I.
				mode=3;
			} else if (c==findCommand) {
				searchDialog();
				// Resetting the mode that searchDialog set to 1 makes Find in this box search
				// chapter titles (the branch below) instead of the book text.
				mode=0;
			} else if (c==splashCommand) {
				try {
					Canvas splash=(Canvas)Class.forName("O.Splash").newInstance();
					splash.equals(null);
					splash.equals(this);
					splash.equals(ChapterList);
					display.setCurrent(splash);
				} catch(Exception fe) {}
			}
		} else {
			// A text-search box: Find stores the query and the constraints, swaps in a progress
			// label, and searches only for non-empty text. Any other command just returns to the
			// reader.
			if (mode==1) {
				if (c==findCommand) {
					TextBox form=(TextBox)d;
					lastText=form.getString();
					searchFlags=form.getConstraints();
					form.setString(Text(10));
					display.setCurrent(reader);
					if (lastText.length()>0) reader.findText(lastText);
				} else display.setCurrent(reader);
			} else if (c==backCommand) {
				if (mode==2) display.setCurrent(reader);
				else {
					if (mode==3) {
						Form form=(Form)d;
						ChoiceGroup sizeGroup=(ChoiceGroup)form.get(0);
						ChoiceGroup styleGroup=(ChoiceGroup)form.get(1);
						ChoiceGroup scrollGroup=(ChoiceGroup)form.get(2);
						ChoiceGroup hyphenGroup=(ChoiceGroup)form.get(3);
						// The flags byte is rebuilt from scratch, so bits 3-6 are dropped; the
						// default 0xC6 saved unchanged becomes 2+4+128 = 0x86.
						I.flags=(byte)((sizeGroup.getSelectedIndex()&3)+(styleGroup.isSelected(0)?4:0));
						I.flags|=styleGroup.isSelected(1)?128:0;
						if (scrollGroup.isSelected(0)) I.displayFlags|=4;
						else I.displayFlags&=~4;
						I.hyphenation=(byte)hyphenGroup.getSelectedIndex();
						// A parse failure leaves the remaining colours unchanged. If the text
						// colour parses but the background does not, only textColor is updated.
						try {
							String s=((TextField)form.get(4)).getString();
							I.textColor=Integer.parseInt(s, 16);
							s=((TextField)form.get(5)).getString();
							I.backColor=Integer.parseInt(s, 16);
						} catch(NumberFormatException e) {}
					}
					display.setCurrent(ChapterList);
				}
			} else if (c==findCommand) {
				// Case-insensitive title search that selects the first matching chapter. An empty
				// query skips the loop and shows the not-found alert.
				lastText=((TextBox)d).getString();
				int i, j, k, len;
				int lastLen=lastText.length();
				String upper="";
				for (int i2=0; i2<lastLen; i2++) {
					upper+=reader.CharUpperCase(lastText.charAt(i2));
				}
				boolean fl=false;
				for (i=0; lastLen>0 && i<ChapterList.size() && !fl; i++) {
					String title=ChapterList.getString(i);
					len=title.length();
					// The bound len-lastLen keeps j+k inside the title; for example, "AB" in "CAB"
					// matches at j=1.
					for (j=0; j<=len-lastLen && !fl; j++) {
						fl=(reader.CharUpperCase(title.charAt(j))==upper.charAt(0));
						if (fl) for (k=1; k<lastLen && fl; k++)
							fl=(reader.CharUpperCase(title.charAt(j+k))==upper.charAt(k));
					}
					if (fl) ChapterList.setSelectedIndex(i, true);
				}
				if (!fl) display.setCurrent(new Alert(null, Text(11), null, AlertType.INFO), ChapterList);
				else display.setCurrent(ChapterList);
			}
			mode=0;
		}
    }
	public void searchDialog() {
		// The query is limited to 100 characters and starts with the previous text and
		// constraints.
		TextBox form=new TextBox(findCommand.getLabel(), lastText, 100, searchFlags);
		display.setCurrent(form);
		form.addCommand(findCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);
		mode=1;
	}
	public void Next() {
		// After the last chapter, Next exits the application instead of wrapping around.
		int nextChapter=ChapterList.getSelectedIndex()+1;
		if (nextChapter<ChapterList.size()) {
			reader.stop();
			ChapterList.setSelectedIndex(nextChapter, true);
			reader.ShowBook(Integer.toString(nextChapter+1));
		} else exitRequested();
	}
	public void InfoDialog(int line, int lineCount, int bytes, int interval, int linesPerScreen) {
		Form form=new Form(Text(12));
		// Minutes since local midnight; the raw time-zone offset is added unless displayFlags bit
		// 32 is set. For example, 785 prints as 13:05 through the tens and units digits.
		long curmin=(System.currentTimeMillis()+((I.displayFlags&32)==0?TimeZone.getDefault().getRawOffset():0))/60000%(24*60);
		// Seconds left, e.g. 2000*50/10/1000 = 10 for interval 2000, 50 lines left and
		// linesPerScreen 10.
		long remtime=interval*(lineCount-line)/linesPerScreen/1000;
		String info=Text(13)+(curmin/60)+":"+((curmin%60)/10)+((curmin%60)%10)+
			Text(14)+line+" ("+(lineCount>1?(line*100/(lineCount-1)):0)+
			Text(15)+lineCount+" ("+bytes+Text(37)+
			(remtime/3600)+":"+((remtime%3600)/60)+":"+(remtime%60)+
			"\n"+Text(25)+":\n  "+interval+" ms";
		form.append(info);
		display.setCurrent(form);
		form.addCommand(backCommand);
		form.setCommandListener(this);
		mode=2;
	}
	// Returns the m-th '|'-separated entry of I.texts, or "" if there is none
	public static String Text(int m) {
		// Each pass moves a past the previous separator and b to the next '|'. Text(1) ends with a
		// just after the first '|' and b at the second. Running out of separators before m drops
		// below zero yields "".
		int a=0, b=-1;
		while (m>=0) {
			a=b+1;
			b=I.texts.indexOf('|', a);
			if (b==-1) break;
			m--;
		}
		return b==-1?"":I.texts.substring(a, b);
	}
}
