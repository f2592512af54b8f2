package unnamed;

import org.junit.Test;

public class LookTest {
    static void save(Phone p, String name) throws Exception {
        java.lang.reflect.Field f = Phone.class.getDeclaredField("image");
        f.setAccessible(true);
        Object img = f.get(p);
        java.awt.image.BufferedImage b = (java.awt.image.BufferedImage) img.getClass().getMethod("getImage").invoke(img);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("/tmp/mine/" + name + ".png"));
    }

    @Test
    public void look() throws Throwable {
        Phone p = Phone.in(null, this, "look");
        if (p == null) return;
        p.toMenu();
        GameContext.allLevelsOpen = true;
        p.choose(0);
        p.press(Phone.DOWN); p.press(Phone.DOWN); p.press(Phone.FIRE);
        p.frames(3);
        System.err.println("STATE " + p.view.state + " board " + p.game.overlayView);
        save(p, "t1");
        p.view.moveTo(new int[] {31, 34}, new int[] {0, 2});
        p.frames(2); save(p, "m1");
        p.press(Phone.FIRE); p.frames(1); save(p, "m2");
        p.press(Phone.FIRE); p.frames(1); save(p, "m3");
        for (int i = 0; i < 6 && p.view.messageIndex == 0; i++) p.press(Phone.FIRE);
        p.frames(1); save(p, "m4");
        System.err.println("STATE msg " + p.view.messageIndex + " " + p.view.isMoveFinished());
        p.press(Phone.FIRE);
        System.err.println("STATE msg " + p.view.messageIndex + " " + p.view.isMoveFinished());
        p.view.showMessage(74, -1);
        p.press(Phone.FIRE);
        for (int i = 0; i < 400 && p.game.overlayView.state != 14; i++) p.frames(1);
        System.err.println("STATE " + p.view.state + " bstate " + p.game.overlayView.state);
        save(p, "t2");
        p.press(Phone.FIRE);
        for (int i = 0; i < 400 && p.game.overlayView.state != 15; i++) p.frames(1);
        save(p, "t3");
        p.press(Phone.FIRE);
        for (int i = 0; i < 800 && p.game.overlayView.state != 0; i++) p.frames(1);
        System.err.println("STATE " + p.view.state + " bstate " + p.game.overlayView.state);
        p.frames(20);
        save(p, "t4");
        p.press(Phone.RIGHT_SOFT); p.frames(1);
        save(p, "t5");
        p.press(Phone.FIRE);
        for (int i = 0; i < 2000 && p.game.overlayView.state == 0; i++) p.frames(1);
        System.err.println("STATE " + p.view.state + " bstate " + p.game.overlayView.state);
        save(p, "t6");
        p.press(Phone.FIRE); p.frames(2);
        System.err.println("STATE " + p.view.state + " bstate " + p.game.overlayView.state);
        save(p, "t7");
    }
}
