/*
 * Draws a log console that an input toggles on and off. A second input reloads the "log" record
 * from RecordStorage into the scrolling text, with '.' and '/' turned into spaces, before the
 * console is painted over a filled background. setClip supplies the area, which stays at zeros
 * until it is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final public class DebugOverlay {

	private static int clipX;
	private static int clipY;
	private static int clipW;
	private static int clipH;
	public static boolean debugVisible = false;
	public static StringBuffer logBuffer;
	public static ScrollableText console;

	static {
        logBuffer = new StringBuffer(1024);
        console = new ScrollableText();
	}

	public static void setClip(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
	}
	public static void logError(Exception ex) {
		String mess = ex.getMessage();
		if (mess == null) {
			mess = ex.toString();
		}
	}

	public static void render(Graphics g, BitmapFont font) {
		// Toggles on each pressed frame, and returns before any drawing while the console is
		// hidden.
		if (Input.isPressed(2048)) {
			debugVisible = !debugVisible;
		}
		if (!debugVisible) {
	        return;
	    }
		if (Input.isPressed(0x8000)) {
			RecordStorage rs = RecordStorage.getInstance();
			byte[] data = rs.readRecord("log");
			logBuffer.setLength(0);
			// readRecord gives null when the record is absent or the read fails, which leaves the
			// console empty.
			if (data != null) {
				logBuffer.append(new String(data));
			}
			String mess = logBuffer.toString();
			logBuffer.setLength(0);
			for (int i = 0; i < mess.length(); i++) {
				char ch = mess.charAt(i);
				if (ch == '.' || ch == '/') {
					ch = ' ';
				}
				logBuffer.append(ch);
			}
			mess = logBuffer.toString();
			console.setup(mess, clipX, clipY, clipW, clipH, 3, font, (byte) 0);
			console.scrollToBottom();
	    }
		g.setClip(clipX, clipY, clipW, clipH);
		g.setColor(0x331133);
		g.fillRect(clipX, clipY, clipW, clipH);
		console.paintScroll(g);
	}

}
