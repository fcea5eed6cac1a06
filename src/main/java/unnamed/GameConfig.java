/*
 * Global static settings for screen, tile size and map geometry. setTileSize only refreshes the
 * values derived from tileSize, so after changing the tile size a following setMapSize call is
 * needed to refresh the padded tile counts.
 */
package unnamed;

public class GameConfig {
    public static byte mode = 0;
    public static boolean debug = false;
    public static boolean paused = false;
    public static boolean lowMemory = false;
    public static int offsetX = -6;
    public static int offsetY = -7;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int tileSize = 8;
    public static int tileShift = tileSize << 8;
    public static int halfTile = tileSize >> 1;
    public static String imageExt = ".png";
    public static boolean fastMode = false;
    public static int tileMax = tileSize - 2;

    public static int mapWidth = 0;
    public static int mapHeight = 0;
    public static int viewX = 0;
    public static int viewY = 0;
    public static int padX = 0;
    public static int padY = 0;
    public static boolean loaded = false;
    /**
     * Evaluated once at class load with a zero map size, giving one tile each way until setMapSize
     * runs.
     */
    public static int tilesX = (mapWidth + padX) / tileSize + 1;
    public static int tilesY = (mapHeight + padY) / tileSize + 1;
    public static int paddedWidth = tilesX * tileSize;
    public static int paddedHeight = tilesY * tileSize;


    public static final int[] interlaceOrder = {0, 2, 1, 3};
    public static byte[][] tileBytes;

    static {
        int[] table = {0, 8192, 16384, 180};
        tileBytes = null;
    }

    public static void setTileSize(int size) {
        tileSize = size;
        tileShift = tileSize << 8;
        halfTile = tileSize >> 1;
        tileMax = tileSize - 2;
    }

    public static void setMapSize(int mw, int mh) {
        mapWidth = mw;
        mapHeight = mh;

        // Padding rounds each dimension up to a whole number of tiles, and one extra tile is then
        // added: a width of 250 with tileSize 8 gives padX 6, tilesX 256/8+1 = 33 and paddedWidth
        // 264.
        padX = mapWidth % tileSize == 0 ? 0 : tileSize - mapWidth % tileSize;
        padY = mapHeight % tileSize == 0 ? 0 : tileSize - mapHeight % tileSize;
        tilesX = (mapWidth + padX) / tileSize + 1;
        tilesY = (mapHeight + padY) / tileSize + 1;
        paddedWidth = tilesX * tileSize;
        paddedHeight = tilesY * tileSize;

    }
}
