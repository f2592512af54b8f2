/*
 * Runs the game as a MIDlet: the first startApp builds, starts and shows a GameContext, and later
 * calls do nothing. GetAppInfo copies the name, version and link URLs from the application
 * properties into static fields. WebRequest prepares the audio, then opens a URL through the
 * platform on a separate thread. The static vibration helpers use the Display captured at first
 * start.
 */
package zewq;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameContext;

public class LQMIDlet extends MIDlet {

	public static String Version = null;
	public static String GameName = null;

	public static String UrlGmg = null;
	public static String UrlTop = null;

	public final static String LINK_GMG = "URL_ECAP_GMG";
	public final static String LINK_TOP = "URL_HS_ONLINE";
	public static boolean SUPPORT_GMG = false;

	public static Display display = null;
	public GameContext canvas = null;
	private boolean firstStart = true;
	private static boolean vibrationEnabled = false;

	public LQMIDlet() {
	}

	public void startApp() {
        // startApp also runs again on resume after pauseApp, so this flag keeps the canvas from
        // being rebuilt.
        if(firstStart) {
			display = Display.getDisplay(this);

			this.canvas = new GameContext(this);
			canvas.start();
			display.setCurrent(this.canvas);

			firstStart = false;
		}

	}

	public void pauseApp() {
	}

	public void destroyApp( boolean unconditional) {
		notifyDestroyed();
	}

	public void GetAppInfo() {
		try {
			GameName = this.getAppProperty("MIDlet-Name");
			Version = this.getAppProperty("MIDlet-Version");

			if ( Version == null ) {
				Version = "1.0.0";
			}

			UrlGmg = this.getAppProperty(LINK_GMG);

			// A link counts only if it is longer than four characters and contains "http:";
			// otherwise it is cleared and SUPPORT_GMG stays false.
			if ( UrlGmg != null && UrlGmg.length() > 4 && UrlGmg.indexOf("http:") >= 0 ) {
				SUPPORT_GMG = true;

			} else {
				UrlGmg = null;
				SUPPORT_GMG = false;
			}

			UrlTop = this.getAppProperty(LINK_TOP);

			if ( UrlTop == null ) {
				UrlTop = "http://www.game-scores.example/3dzewq2/processScore.php?idCompany=1";
			}

		} catch ( final Exception e ) {
			e.printStackTrace();
		}
	}

	public void WebRequest(final String s) {
		try {
            this.canvas.audio.prepareWebRequest();
			// platformRequest may block, so it runs on its own thread
			new Thread() {
				private final LQMIDlet midlet = LQMIDlet.this;
				private final String url;

				public final void run() {
					try {
                        midlet.platformRequest(url);
					} catch ( ConnectionNotFoundException e ) {
						e.printStackTrace();
					}
				}

				{
					url = s;
				}
			}.start();
        } catch(Exception e ) {
            e.printStackTrace();
        }
	}

	public static void vibrationSwitch() {
		vibrationEnabled = !vibrationEnabled;

		// Switching on gives a 100 ms buzz as feedback; switching off is silent.
		if(vibrationEnabled)
			vibrate(100);
	}

	public static boolean isVibrateEnabled() {
		return vibrationEnabled;
	}
	
	public static void vibrate(int duration) {
		if(isVibrateEnabled()) {
			try {
				// Needs display to have been set by startApp; any exception, including one from a
				// null display, is ignored.
				display.vibrate(duration);
			} catch ( Exception exception ) {
			}
		}
	}
}
