package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

public class RenderTest {
    // camera 500 units from the origin, behind (-y) and above (+z) it, as CameraController places it
    private static CameraRig camera() {
        Viewport.setViewport(0, 0, 176, 220);
        CameraRig rig = (CameraRig) Assets.createOrientation();
        rig.setParams(1, 4000, 33, 176, 220);
        rig.mix(new float[] {0, -400, 300}, new float[] {0, 0, 0}, new float[] {0, 0, 1});
        return rig;
    }

    @Test
    public void viewMapsTheTargetAheadOfTheEye() {
        AffineTrans view = new AffineTrans(((com.mascotcapsule.micro3d.v3.FigureLayout) camera().copy()).getAffineTrans());
        AffineTrans model = new AffineTrans();
        model.setIdentity();
        model.rotationZ(1024); // a quarter turn: x axis onto y
        model.m23 = 100;       // then lifted 100 up
        view.mul(model);
        // model (0,0,0) is world (0,0,100): straight ahead, above the screen's centre
        assertTrue(Math.abs(view.m03) <= 1);
        assertTrue(view.m13 < -50);
        // model x axis = world y axis: away from the eye, so it gains depth and no screen x
        assertTrue(Math.abs(view.m00) <= 1);
        assertEquals(4096 * 4 / 5, view.m20, 2);
    }

    @Test
    public void aQuadInABufferIsDrawnOnTheScreen() throws Exception {
        Field f = Headless.class.getDeclaredField("context");
        f.setAccessible(true);
        DeviceFactory.setDevice(DeviceImpl.create((EmulatorContext) f.get(new Headless()),
                getClass().getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        camera();
        TrackGroups groups = new TrackGroups(new Texture2[] {Assets.loadTexture(0, "/res/t0.tex", 0, 0, 0)},
                new int[] {4}, new int[] {1}, 1);
        groups.resetItems();
        short[] quad = {-32, -32, 0, -32, 32, 0, 32, -32, 0, 32, 32, 0};
        groups.renderItemBytes(quad, GameContext.gridCoordsE, null, (byte) 0);
        groups.renderItemBytes(quad, GameContext.gridCoordsE, null, (byte) 0); // no room left: dropped
        groups.updateAll();

        Image image = Image.createImage(176, 220);
        Visitor renderer = Assets.createRenderer();
        renderer.begin(image.getGraphics());
        groups.dispatchAll(renderer, Assets.newTransform());
        renderer.flush();
        renderer.end();

        int[] px = new int[176 * 220];
        image.getRGB(px, 0, 176, 0, 0, 176, 220);
        int lit = 0;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) == 0x60B060) {
                assertTrue(Math.abs(i % 176 - 88) < 30 && Math.abs(i / 176 - 110) < 30);
                lit++;
            }
        }
        assertEquals(1, Visitor.counter);
        assertTrue(lit > 60);
        assertEquals(0, px[110 * 176 + 88] & 0xFFFFFF); // an outline: the centre stays clear
    }
}
