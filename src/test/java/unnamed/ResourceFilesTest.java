package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;

/**
 * The map and animation files shipped in the jar, read and parsed by SceneManager's own loaders
 * (parseMap and loadAnimations are private; they are called here as loadMap and initScene call
 * them).
 */
public class ResourceFilesTest {
    @BeforeClass
    public static void startEmulator() {
        // ResourceLoader reads through the MIDlet's class, Image.createImage needs the device.
        Input.midlet = Emulator.midlet();
        GameConfig.setTileSize(16);
    }

    @Test
    public void firstLoginMapAndPlayerAnimationLoad() throws Exception {
        // GameScreen's loading stage 30: a first login loads map 3, sub 1, then runs scene 0.
        MapDecoder.reset();
        byte[] map = ResourceLoader.readResource("map3.map", GameConfig.fastMode);
        call("parseMap", new Class[] {byte[].class, int.class}, new Object[] {map, Integer.valueOf(1)});
        assertEquals(1, SceneManager.mapFormatVersion);
        assertTrue(((byte[][]) field("sceneScripts")).length > 0);
        assertTrue(((byte[][]) field("objectStates")).length > 0);

        call("loadAnimations", new Class[] {String[].class}, new Object[] {GameConfig2.sceneNames});
        Animation player = SceneManager.getAnimation(0);
        assertNotNull(player);
        // Actors call actions up to 36; an empty action throws in loadFrame.
        assertTrue(player.frameCounts.length > 36);
        for (int i = 0; i < player.frameCounts.length; i++) {
            assertTrue(player.frameCounts[i] > 0);
        }
        // The frame's clip must lie inside its sheet, or drawRegion throws.
        player.loadImages();
        player.drawFrame(Image.createImage(240, 320).getGraphics(), 0, 120, 160, false, false);
    }

    private static void call(String name, Class[] types, Object[] args) throws Exception {
        Method m = SceneManager.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(null, args);
    }

    private static Object field(String name) throws Exception {
        Field f = SceneManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
