package velmevio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the App once on the first startApp, shows it and starts its loop;
 * pauseApp pauses the App, a later startApp resumes it.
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
        } else {
            // The App stays current while paused (MicroEmulator's setCurrent of the current
            // Displayable would queue a hideNotify after the showNotify).
            app.skillCooldown.resume();
        }
    }

    protected void pauseApp() {
        app.skillCooldown.pause();
    }

    /** As App.exit, without notifyDestroyed: the loop and the music stop. */
    protected void destroyApp(boolean unconditional) {
        app.active = false;
        app.gameCanvas.stopBgm();
    }
}
