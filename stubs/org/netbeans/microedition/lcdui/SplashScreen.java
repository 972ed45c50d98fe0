/*
 * Stand-in for NetBeans' org.netbeans.microedition.lcdui.SplashScreen (MIDP components library),
 * which no reachable registry serves. Written from Explorer's calls alone: it paints the image and
 * the text, and any key sends DISMISS_COMMAND to its command listener.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {
    /** Sent to the command listener, with this screen, when a key dismisses it. */
    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);

    private CommandListener listener;
    private String text;
    private Image image;

    public SplashScreen(Display display) {
    }

    public void setCommandListener(CommandListener l) {
        super.setCommandListener(l);
        listener = l;
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (image != null) {
            g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (text != null) {
            g.setColor(0x000000);
            g.drawString(text, getWidth() / 2, getHeight() - 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    protected void keyPressed(int keyCode) {
        if (listener != null) {
            listener.commandAction(DISMISS_COMMAND, this);
        }
    }
}
