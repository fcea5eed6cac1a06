package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import testsupport.Emulator;

/**
 * One tick of a map object (Unit) on an open 8 × 8 map: its body script sets the collision box,
 * asks the Unit's script hook (onBlocked action 4) whether every monster is dead, and branches on
 * the answer (flag 0x20); the same tick, the path to its target moves on by one cell.
 */
public class ActorScriptTest {
    @Test
    public void scriptReachesUnitAndPathStepsOneCell() throws Exception {
        Input.midlet = Emulator.midlet();
        GameConfig.setTileSize(16);
        Field layers = SceneManager.class.getDeclaredField("collisionLayers");
        layers.setAccessible(true);
        layers.set(null, new byte[][] {new byte[8 * 8 / 2 + 1]});
        SceneManager.mapWidthTiles = 8;
        SceneManager.mapHeightTiles = 8;
        SceneManager.maxObjects = 1;     // no other object: every monster is dead
        try {
            MapDecoder.reset();
            byte slot = MapDecoder.unpack(new byte[] {1, 16,
                    0x19, -6, -4, 6, 3,  // box: left -6, top -4, right 6, bottom 3
                    0x21, 4, 0,          // onBlocked(4, 0): no monster left, the Unit sets flag 0x20
                    0x10, 4,             // flag 0x20 set: jump to offset 13
                    0x03, 1, 0x16,       // actionState 1, yield
                    0x03, 7, 0x16});     // actionState 7, yield
            Unit npc = new Unit();
            npc.uid = 500;
            npc.animId = 60;
            npc.active = true;
            npc.setPosX(24);             // centre of tile (1, 1)
            npc.setPosY(24);
            npc.setTarget(56, 24);       // tile (3, 1)
            npc.setActive(true);         // path mode: the path starts at the actor's own cell
            npc.bodyDecoder.begin(slot);

            npc.updateActor();

            assertEquals(-6, npc.boxLeft);
            assertEquals(-4, npc.boxTop);
            assertEquals(6, npc.boxRight);
            assertEquals(3, npc.boxBottom);
            assertEquals(7, npc.actionState);
            // Standing on the centre of its path cell, the actor now heads for the next one.
            assertEquals(40, npc.targetPixelX);
            assertEquals(24, npc.targetPixelY);
        } finally {
            SceneManager.maxObjects = 64;
            SceneManager.mapWidthTiles = 0;
            SceneManager.mapHeightTiles = 0;
            layers.set(null, null);
        }
    }

    @Test
    public void jumpGoesToTheOffsetInTheOtherSlot() {
        MapDecoder.reset();
        byte slot = MapDecoder.unpack(new byte[] {2,
                3, 0x13, 1, 3,                    // slot 0: go on in slot 1 at offset 3
                6, 0x03, 1, 0x16, 0x03, 7, 0x16}); // slot 1: actionState 1, yield; actionState 7, yield
        Unit npc = new Unit();
        npc.bodyDecoder.begin(slot);

        npc.bodyDecoder.execute(npc);

        assertEquals(7, npc.actionState);
    }
}
