/*
 * Reads a whole resource into memory, decodes it as UTF-8 and splits it on '\n', dropping a '\r'
 * just before each break.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class TextLoader {
    // One text a line (UTF-8); the line's number is the text's id.
    public static String[] loadLines(String path) {
        Vector lines = new Vector();
        try {
            InputStream in = TextLoader.class.getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies until read returns 0 or -1. A missing resource leaves in null, and the
            // resulting exception lands in the catch.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String all = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            for (int end = all.indexOf('\n'); end >= 0; end = all.indexOf('\n', start)) {
                // The end > start test avoids charAt(-1) when the text begins with '\n', and keeps
                // an empty line empty.
                lines.addElement(all.substring(start, end > start && all.charAt(end - 1) == '\r' ? end - 1 : end));
                start = end + 1;
            }
            // A last line with no trailing newline is kept; a trailing newline adds no empty
            // element.
            if (start < all.length()) {
                lines.addElement(all.substring(start));
            }
        } catch (Exception e) {
            // The lines split so far are still returned, so a missing file gives an empty array.
            DebugOverlay.logError(e);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
