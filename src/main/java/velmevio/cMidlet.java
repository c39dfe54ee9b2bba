package velmevio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the App once on the first startApp, shows it and starts its loop.
 */
public class cMidlet extends MIDlet {

    private static cMidlet instance;

    private App app;

    public cMidlet() {
        instance = this;
    }

    static cMidlet getInstance() {
        return instance;
    }

    protected void startApp() {
        if (app == null) {
            app = new App();
            Display.getDisplay(this).setCurrent(app);
            new Thread(app).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
