package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Creature {
    public static final byte PUSHING_STATE = 1;

    public Level world;
    public Creature hero;
    public int id;
    public byte kind;
    public byte typeId;
    public int typeIndex;
    public Animation model;
    public int frameCount;
    public boolean alive = true;
    public boolean visible = true;
    public boolean dirty;
    public boolean wasTouching;
    public byte state;
    public byte facing;
    public short angle;
    public byte targetDir;
    public byte climbState;
    public Creature climbTarget;
    public byte pushState;
    public Creature pushedCreature;
    public int tileX;
    public int tileY;
    public int deltaX;
    public int deltaY;
    public float posX;
    public float posY;
    public float posZ;
    public float height;
    public float heightVal;
    public byte health;
    public float[] hitBox = new float[4];
    public float[] scaledBox = new float[4];
    public ObjectStack path;

    public Creature(Level world, DataInputStream stream) throws Exception {
        this.world = world;
    }

    public static void fillQuad(short[] out, float x, float y, float z, float w, float h) {
    }

    public static String getStateName(byte state) {
        return null;
    }

    public final boolean canAct() { return false; }
    public final void changeState(String name, boolean loop) { }
    public final void die() { }
    public final void disappear() { }
    public final void faceHero() { }
    public final String getIdleState() { return null; }
    public final int getMoveSpeed() { return 1; }
    public final boolean hasMarker(byte marker) { return false; }
    public final boolean hasSolidBounds() { return false; }
    public final boolean hasStateArg(int arg) { return false; }
    public final boolean isActive() { return false; }
    public final boolean isAirborne() { return false; }
    public final boolean isAnimatable() { return false; }
    public final boolean isAtTarget() { return false; }
    public final boolean isDead() { return false; }
    public final boolean isFloating() { return false; }
    public final boolean isGrabbable() { return false; }
    public final boolean isInState(int s) { return false; }
    public final boolean isSelectable() { return false; }
    public final boolean isStatic() { return false; }
    public final void loadModel(int type) { }
    public final void placeAt(int x, int y) { }
    public final void pressKey(int keyCode) { }
    public final void render(Graphics g, Image[] icons, int x, int y, int segment, int radius) { }
    public final void reset() { }
    public final void restoreFacing() { }
    public final void saveFacing() { }
    public final void setAlive(boolean on) { }
    public final void setDestination(int x, int y) { }
    public final void setFacing(byte dir) { }
    public final void setInputLocked(boolean locked) { }
    public final boolean setState(String name) { return false; }
    public final void setVisible(boolean on) { }
    public final void startLunge(short x, short y) { }
    public final void stopMoving() { }
    public final void submitRender(Visitor visitor) { }
    public final boolean takeHit() { return false; }
    public final void toggleAlive() { }
    public final void toggleVisible() { }
    public final void update() { }
    public final void updateAi() { }
    public final void wake() { }
    public final void wanderStep(int[] args) { }
}
