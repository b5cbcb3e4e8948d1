/*
 * MIDlet entry point that publishes itself in the static instance other classes use to reach the
 * display and menu, builds the main menu, and shows the menu's game canvas when started.
 */
package five;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Five extends MIDlet {
    public static Five instance = null;
    public MainMenu menu;

    public Five() {
        instance = this;
        menu = new MainMenu();
    }

    public void startApp() {
        Display d = Display.getDisplay(this);
        d.setCurrent(menu.game);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
