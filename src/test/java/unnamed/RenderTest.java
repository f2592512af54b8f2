package unnamed;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class RenderTest {
    @Test
    public void probe() {
        Image img = Image.createImage(176, 220);
        System.out.println(img.getGraphics());
    }
}
