package O;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The reader screen: lays a chapter out in lines through SF and moves over them by the keys of
 * the help text ML.Text(43).
 */
public class BS extends Canvas implements CommandListener {
	// The largest chapter, in bytes, that the reader holds; the rest of a larger one is cut off.
	private static final int MAX=0x8000;
	/**
	 * Index i of marks is chapter and i+1 the place for bookmark i/2+1. Any failure reading the
	 * "place" store, such as a missing store, keeps these defaults.
	 */
	private final ML midlet;
	private final SF sf;
	public int chapter=0, autoScroll=0;
	// pos is the reading place as a character offset; marks holds chapter and pos of the nine
	// bookmarks, chapter -1 while unset; found is the offset of the last match of findText.
	private int pos=0, top=0, count=0, size=0, delay=10000, prefix=0, found=-1;
	/**
	 * marks holds nine bookmarks as chapter and place pairs. lines holds two ints per line and
	 * doubles in Layout when it fills.
	 */
	private int[] marks=new int[18], lines=new int[64];
	private String text="";
	private Timer timer;
	public BS(ML midlet) {
		this.midlet=midlet;
		sf=new SF(midlet, 0, 0, getWidth(), getHeight());
		for (int i=0; i<18; i+=2) marks[i]=-1;
		try {
			// Record 1 holds chapter, pos, then the 18 ints of marks, in the order that stop
			// writes them.
			RecordStore rs=RecordStore.openRecordStore("place", false);
			DataInputStream in=new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			chapter=in.readInt();
			pos=in.readInt();
			for (int i=0; i<18; i++) marks[i]=in.readInt();
			rs.closeRecordStore();
		} catch(Exception e) {}
	}
	public String ReadTitle(String name) throws Exception {
		InputStream in=getClass().getResourceAsStream(name);
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		int c;
		while ((c=in.read())>=0 && c!='\n') out.write(c);
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}
	/**
	 * number is the 1-based resource name, while chapter is 0-based. pos is kept only when the
	 * chapter stays the same, so Mark sets chapter before calling here.
	 */
	public void ShowBook(String number) {
		int n=Integer.parseInt(number)-1;
		if (n!=chapter) pos=0;
		chapter=n;
		sf.setClip(0, 0, getWidth(), getHeight());
		sf.setSize();
		// The text ML.Text(8) is laid out and painted right away, so it shows while the chapter
		// loads.
		Layout(ML.Text(8));
		repaint();
		serviceRepaints();
		String s;
		try {
			InputStream in=getClass().getResourceAsStream("/"+number);
			// One byte past MAX is read so that a chapter of more than MAX bytes can be told apart
			// from one of exactly MAX.
			byte[] b=new byte[MAX+1];
			int r;
			for (size=0; size<=MAX && (r=in.read(b, size, MAX+1-size))>0; size+=r);
			in.close();
			boolean big=size>MAX;
			// A cut inside a UTF-8 sequence moves back to the sequence's first byte.
			if (big) for (size=MAX; (b[size]&0xC0)==0x80; size--);
			s=new String(b, 0, size, "UTF-8");
			// The first line, the title, is dropped. The text ML.Text(38) goes in front when the
			// chapter was cut.
			s=(big?ML.Text(38):"")+s.substring(s.indexOf('\n')+1);
		} catch(Exception e) { s=ML.Text(9); }
		Layout(s);
		top=Line(pos);
		if (autoScroll!=0) Scroll();
		repaint();
	}
	// Breaks text into lines no wider than the screen: at spaces, and with I.hyphenation 1 also
	// between syllables, where a hyphen is drawn. lines holds each line's start and end offsets.
	private void Layout(String s) {
		// The width is 5 less than the screen because lines are drawn from x=2.
		int w=getWidth()-5, len=s.length(), p=0, e, x, brk;
		boolean syl=I.hyphenation==1;
		text=s;
		top=count=0;
		while (p<len) {
			for (x=0, brk=-1, e=p; e<len && s.charAt(e)!='\n'; e++) {
				char c=s.charAt(e);
				if (c==' ') brk=e;
				else if (syl && e>p && Syllable(s, e) && x+sf.charWidth('-', 0)<=w) brk=e;
				if ((x+=sf.charWidth(c, 0))>w) break;
			}
			// The array is grown before writing, so there is always room for this line's pair.
			if (count*2+2>lines.length) {
				int[] t=new int[lines.length*2];
				System.arraycopy(lines, 0, t, 0, lines.length);
				lines=t;
			}
			lines[count*2]=p;
			if (e<len && s.charAt(e)!='\n') {
				// With no break point, the line ends before the character that overflowed, but
				// holds at least one character so p always moves on. The spaces after a break are
				// skipped.
				e=brk>p?brk:Math.max(e, p+1);
				for (p=e; p<len && s.charAt(p)==' '; p++);
			} else p=e+1;
			lines[count++*2+1]=e;
		}
	}
	// Whether a word may break before s[e]: a consonant other than Ь, Ъ and Й that a vowel
	// follows, with two letters and a vowel before it in the word.
	private boolean Syllable(String s, int e) {
		char c=s.charAt(e);
		// e+1 must exist because a vowel has to follow s[e].
		if (e<2 || e+1>=s.length() || !Letter(c) || Vowel(c) || "ЬЪЙ".indexOf(CharUpperCase(c))>=0
			|| !Vowel(s.charAt(e+1)) || !Letter(s.charAt(e-2))) return false;
		for (int k=e-1; k>=0 && Letter(s.charAt(k)); k--)
			if (Vowel(s.charAt(k))) return true;
		return false;
	}
	private boolean Vowel(char c) {
		return "AEIOUYАЕЁИОУЫЭЮЯ".indexOf(CharUpperCase(c))>=0;
	}
	private boolean Letter(char c) {
		c=CharUpperCase(c);
		return c>='A' && c<='Z' || c>='Ѐ' && c<='Я' || c=='Ґ';
	}
	public char CharUpperCase(char c) {
		// 'а'..'я' sit exactly 32 above 'А'..'Я', as Latin does. 'ѐ'..'џ' sit 80 above 'Ѐ'..'Џ',
		// for example 'ё' becomes 'Ё'.
		if (c>='a' && c<='z' || c>='а' && c<='я') return (char)(c-32);
		if (c>='ѐ' && c<='џ') return (char)(c-80);
		return c=='ґ'?'Ґ':c;
	}
	// The index of the line that holds offset p.
	private int Line(int p) {
		int i=0;
		while (i<count-1 && lines[i*2+2]<=p) i++;
		return i;
	}
	private int LinesPerScreen() {
		// At least 1, so paging and scrolling always move even when a line is taller than the
		// screen.
		return Math.max(1, getHeight()/sf.getHeight());
	}
	protected void paint(Graphics g) {
		g.setColor(I.backColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(I.textColor);
		String s=text;
		int[] l=lines;
		for (int i=0, h=sf.getHeight(); i<LinesPerScreen() && top+i<count; i++) {
			int a=l[(top+i)*2], b=l[(top+i)*2+1];
			// A line ending neither at a paragraph end nor at a space was broken inside a word, so
			// it gets a hyphen.
			boolean last=b>=s.length() || s.charAt(b)=='\n', hyphen=!last && s.charAt(b)!=' ';
			sf.drawString(g, s.substring(a, b)+(hyphen?"-":""), 2, i*h, (I.flags&128)!=0 && !last, 0);
		}
	}
	// Moves the top line by d; moving down when the chapter's end is on screen opens the next.
	private void Move(int d) {
		// max is negative when the chapter is shorter than a screen, so every move down opens the
		// next chapter. For example, 100 lines at 10 per screen give max 90.
		int max=count-LinesPerScreen();
		if (d>0 && top>=max) midlet.Next();
		else top=Math.max(0, d>0?Math.min(top+d, max):top+d);
		repaint();
	}
	protected void keyPressed(int k) {
		// A star or pound press only sets prefix, which the next key always clears. *n sets
		// bookmark n and #n goes to it. A prefix before any other key leaves that key its usual
		// action.
		int n=k-KEY_NUM0, p=prefix;
		prefix=0;
		if (k==KEY_STAR || k==KEY_POUND) prefix=k;
		else if (p==KEY_POUND && n==0) { if (midlet.lastText.length()>0) findText(midlet.lastText); }
		else if (p!=0 && n>0 && n<=9) Mark(n*2-2, p==KEY_STAR);
		else if (k==-10) midlet.InfoDialog(top, count, size, delay, LinesPerScreen());
		else if (n==8 || n==2) Move(n==8?1:-1);
		else if (n==9 || n==3) Move(n==9?LinesPerScreen():-LinesPerScreen());
		else if (n==1 || n==7) { top=n==1?0:Math.max(0, count-LinesPerScreen()); repaint(); }
		else if (n==5) { autoScroll^=1; Scroll(); }
		else if (n==4 || n==6) { delay=Math.max(1000, delay+(n==4?1000:-1000)); Scroll(); }
		else if (n==0) midlet.searchDialog();
	}
	// Sets bookmark m at the current place, or goes to it when it is set.
	private void Mark(int m, boolean set) {
		if (set) {
			marks[m]=chapter;
			// A bookmark stores the start offset of the top line, so it survives a new layout.
			marks[m+1]=lines[top*2];
		} else if (marks[m]>=0) {
			chapter=marks[m];
			pos=marks[m+1];
			// The list selection follows, so the list and Next see the bookmarked chapter.
			midlet.ChapterList.setSelectedIndex(chapter, true);
			ShowBook(Integer.toString(chapter+1));
		}
	}
	// Restarts the autoscroll timer: a line at a time when smooth, else a screen at a time.
	private void Scroll() {
		if (timer!=null) timer.cancel();
		timer=null;
		if (autoScroll==0) return;
		final boolean smooth=(I.displayFlags&4)!=0;
		final int lps=LinesPerScreen();
		// The task cancels its own timer t, not the timer field, which a later Scroll may have
		// replaced.
		final Timer t=timer=new Timer();
		// In smooth mode a screen still takes delay in all. For example, 10000 ms over 20 lines is
		// one line every 500 ms.
		int ms=smooth?delay/lps:delay;
		t.schedule(new TimerTask() {
			public void run() {
				if (autoScroll==0) t.cancel();
				else Move(smooth?1:lps);
			}
		}, ms, ms);
	}
	public void findText(String s) {
		int from=lines[top*2], n=s.length(), i, k;
		// When the last match is on the top line, the search goes on after it, so repeating it
		// finds the next match.
		if (found>=from && found<lines[top*2+1]) from=found+1;
		for (i=from; i+n<=text.length(); i++) {
			for (k=0; k<n && CharUpperCase(text.charAt(i+k))==CharUpperCase(s.charAt(k)); k++);
			if (k==n) {
				top=Line(found=i);
				repaint();
				return;
			}
		}
		// ML shows the reader before this call, and MicroEmulator queues that; the alert is queued after it.
		final Display display=Display.getDisplay(midlet);
		display.callSerially(new Runnable() {
			public void run() {
				// After the alert, the reader is shown again.
				display.setCurrent(new Alert(null, ML.Text(11), null, AlertType.INFO), BS.this);
			}
		});
	}
	// Stops autoscroll's timer and stores the reading place and the bookmarks.
	public void stop() {
		if (timer!=null) timer.cancel();
		timer=null;
		// The saved place is the start of the top line. With nothing laid out, pos stays as it
		// was.
		if (count>0) pos=lines[top*2];
		try {
			ByteArrayOutputStream b=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(b);
			out.writeInt(chapter);
			out.writeInt(pos);
			for (int i=0; i<18; i++) out.writeInt(marks[i]);
			byte[] d=b.toByteArray();
			RecordStore rs=RecordStore.openRecordStore("place", true);
			if (rs.getNumRecords()==0) rs.addRecord(d, 0, d.length);
			else rs.setRecord(1, d, 0, d.length);
			rs.closeRecordStore();
		} catch(Exception e) {}
	}
	public void commandAction(Command c, Displayable d) {
		// An OK command pages down one screen. Any other command stops autoscroll, saves and goes
		// back to the list.
		if (c.getCommandType()==Command.OK) Move(LinesPerScreen());
		else {
			autoScroll=0;
			stop();
			Display.getDisplay(midlet).setCurrent(midlet.ChapterList);
		}
	}
}
