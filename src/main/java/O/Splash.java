/*
 * Shows a splash image centred on a black canvas, then moves to the next screen after three
 * seconds or on any key press. The owner and the next screen arrive through two calls to equals.
 * If I.z holds a code, a numeric password box asks for it before going on.
 */
package O;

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
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

class Splash
extends Canvas
implements CommandListener 
{
    private ML midlet = null;
    private Displayable nextDisplayable = null;

    private boolean proceed = true;
    private Image splashImage = null;
    private Timer timer = null;

/**
 * Works as a two-step setter and always returns false. The first call stores the owner and loads
 * the image. The next call stores the following screen and starts the timer. A null source clears
 * proceed, so no timer starts and proceed() skips the code prompt.
 */
public boolean equals(Object source) {
    if (source == null) proceed = false;
    if (this.midlet == null) {
        midlet = (ML)source;

        try {
            splashImage = Image.createImage("/Images/Splash.png");
        } catch (Exception splashE) { }
    } else if (nextDisplayable == null) {
        nextDisplayable = (Displayable)source;

        if (proceed) startTimer();
    }
    return false;
}

private void startTimer() {
    if (timer != null)
        timer.cancel();
    timer = new Timer();
    final TimerTask
        splashTimer = new TimerTask() {
            public void run() {
                if (Splash.this.timer != null)
                    proceed();
            }
        };
    repaint();
    timer.schedule(splashTimer, 3000);
}

private void proceed() {
    if (timer != null)
        timer.cancel();
    // The code prompt appears only when proceed is set and I.z is neither zero nor this fixed
    // value.
    if (I.z != 0 && proceed &&
        I.z != 0x1020304) {
        final Displayable td =
            new TextBox(ML.Text(34), "", 9, TextField.NUMERIC | TextField.PASSWORD);
        Display.getDisplay(midlet).setCurrent(td);
        td.addCommand(new Command(ML.Text(5),
            Command.BACK, 1));
        td.addCommand(new Command(ML.Text(35),
            Command.OK, 1));
        td.setCommandListener(this);
    } else Display.getDisplay(midlet).setCurrent(nextDisplayable);
}

public void commandAction(Command c, Displayable d) {
    if (c.getCommandType() == Command.OK) {
        try {
            // Non-numeric input throws NumberFormatException and gets the same error alert as a
            // wrong code. The alert then returns to the text box d.
            if (Integer.parseInt(
                ((TextBox)d).getString()) == I.z) {
                Display.getDisplay(midlet).setCurrent(nextDisplayable);
                return;
            }
        } catch (NumberFormatException nfise) { }
        Display.getDisplay(midlet).setCurrent(
            new Alert(ML.Text(34), ML.Text(36),
            null, AlertType.ERROR), d);
        return;
    }

    // Any command other than OK, such as BACK, asks the owner to exit.
    midlet.exitRequested();
}

public void paint(Graphics g) {
    int cw = getWidth();
    int ch = getHeight();

    g.setColor(0x000000);
    g.fillRect(0, 0, cw, ch);

    if (splashImage != null)
        g.drawImage(splashImage,
            cw / 2, ch / 2, g.HCENTER | g.VCENTER);
}

/**
 * proceed() cancels the timer first, so a key press before the three seconds end keeps the task
 * from switching screens a second time.
 */
public void keyPressed(final int key) {
    proceed();
}

}
