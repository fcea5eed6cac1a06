/*
 * Runs a scrolling tile-map scene on a MIDP canvas, with all of its state held in static fields,
 * so only one scene exists at a time. The host calls setCanvas and initScene first, then
 * updateScene once per tick and paint once per frame. parseMap turns a packed map file into tile,
 * flag-bit, rotation and collision layers, plus per-column object groups, an object record table
 * and scene scripts. Actors live in the shared objects array: they are activated from the object
 * groups as their cells come into view, and a state byte beside each entry decides whether that
 * entry may spawn again after release. Map changes go through changeMap, which covers the screen
 * and then runs loadMap either at once or over later ticks of advanceTransition. Scene scripts are
 * byte-coded programs that run opcode by opcode inside the object update until an opcode ends the
 * tick.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneManager
{
	
    /**
     * Set by setCanvas. changeMap, loadMap, activateObject, the dialog painter and several script
     * opcodes call into it, so it must be set before any of them runs.
     */
    private static GameScreen gameCanvas = null;

    /**
     * Map and sub-map of the current or pending load; the sub number picks which object layer
     * parseMap reads from the map file.
     */
    public static int mapNumber = -1;
    public static int mapSubNumber;
    /**
     * Tile column and row where resetPlayerPosition puts the player after the next load; changeMap
     * sets them.
     */
    public static int tileX = 0;
    public static int tileY = 0;
    /**
     * Extra pixel offset inside the destination tile, where -1 means centre on the tile.
     * resetPlayerPosition reads both values and then sets them back to -1, so an offset applies to
     * one load only.
     */
    public static int pendingOffsetX = -1;
    public static int pendingOffsetY = -1;
    /**
     * Passed to the player's setFacing when the player arrives on the new map.
     */
    public static int pendingState = 0;
    public static int pendingDirection = 0;
    /**
     * Scene script started right after a load when it is 0 or more; -1 starts none.
     */
    public static int pendingObjectIndex = -1;
    /**
     * Copied from Input.paletteIndex on each changeMap; script opcode 24 increments that index.
     */
    public static int sceneId = 0;
    /**
     * When non-null at load time, loadMap parses these bytes instead of reading the map resource
     * and then sets the field back to null, so a preset buffer serves exactly one load.
     */
    public static byte[] mapData = null;
    /**
     * When false, activateObject skips the canvas's getKeyIndex lookup, so format-1 maps keep the
     * animation id from the record.
     */
    public static boolean animRewriteEnabled = true;
    /**
     * Same actor as objects[0]; setObjects assigns it.
     */
    public static GameActor playerObject = null;
    private static boolean transitioning = false;
    /**
     * Counts covered ticks in advanceTransition, starting from the -1 that changeMap sets. The map
     * loads at step 2 and the wipe-in starts at step 3.
     */
    private static int transitionStep = 0;
    /*map*/
    private static byte tileLayers[][];
    /**
     * One bit per cell per layer, packed high bit first; a set bit adds 255 to the cell's tile
     * byte (see getTileFlagBit).
     */
    private static byte tileFlagBits[][];
    /**
     * Two bits per cell per layer, read by getTileType and used as the index into
     * GameConfig.interlaceOrder for drawRotatedRegion.
     */
    private static byte tileTypeBits[][];
    /**
     * Four bits per cell, two cells per byte. Collision layers are counted separately from tile
     * layers.
     */
    private static byte collisionLayers[][];
    public static int mapWidthTiles;
    public static int mapHeightTiles;
    public static int mapPixelHeight;
    public static int mapPixelWidth;
    private static int layerCount;
    /**
     * collideObjectRowsOf starts its layer scan here, so tiles on layer 0 never get queued to
     * cover an actor.
     */
    private static int firstCollisionLayer = 1;
    /**
     * Number of tileset names in the last parsed map. A value of 0, as after unloadMapData, makes
     * parseMap reload every tile image.
     */
    private static int stringCount;
    private static String mapNames[];
    /**
     * One image per tileset name, kept parallel to tilesPerRow and layerStartIndex.
     */
    private static Image tileImages[];
    private static int tilesPerRow[];
    /**
     * Global tile number of the first tile of each image. Tiles are numbered across all images in
     * file order.
     */
    private static int layerStartIndex[];
    private static int tileImageTotal;
    /**
     * Maps a global tile number to the index of the image holding it; rebuilt only when the images
     * are reloaded.
     */
    private static byte tileImageIndex[];
    private static int cameraX;
    private static int cameraY;
    /**
     * Top-left position centerCamera aims for; cameraX and cameraY move toward it each tick.
     */
    private static int targetCameraX;
    private static int targetCameraY;
    private static int viewTileX;
    private static int viewTileY;
    /**
     * Point the camera centres on when cameraTarget is null.
     */
    private static int focusX;
    private static int focusY;
    /**
     * When set, the next centerCamera jumps straight to the target and marks the scroll buffer for
     * a full redraw, then clears this flag.
     */
    private static boolean cameraSnapPending = false;
    private static GameActor cameraTarget = null;
    /**
     * View tile that the scroll buffer contents match; -1 together with scrollBufferDirty forces a
     * full redraw.
     */
    private static int lastViewTileX;
    private static int lastViewTileY;
    /**
     * Pixel position in the ring-shaped scroll buffer holding the top-left view tile; it wraps at
     * GameConfig.paddedWidth and paddedHeight.
     */
    private static int scrollOffsetX;
    private static int scrollOffsetY;
    /**
     * Reset to GameConfig.viewX and viewY at the start of every updateScene and then moved by
     * updateShake, so a shake offset lasts a single tick. getCameraX and getCameraY add these
     * offsets.
     */
    public static int shakeOffsetX;
    public static int shakeOffsetY;
    /**
     * Off-screen cache of the view's tiles plus a margin, created only when GameConfig.loaded is
     * set; without it paintTiles draws tiles straight to the screen.
     */
    private static Image scrollBuffer;
    private static Graphics scrollBufferGraphics;
    private static boolean scrollBufferDirty;
    private static int objectCount;
    /**
     * Two bytes per object group: its map column, then its entry count. The scans in
     * collideObjectsInView and collideObjectsInRange stop at the first column past their range, so
     * groups must be in ascending column order.
     */
    private static byte objectData[];
    /**
     * One row per object group, with three bytes per entry: map row, object record index and a
     * state byte. State 0 may spawn, 1 is spawned, -1 never spawns again, and values above 1 count
     * down in tickObjectTimers.
     */
    private static byte objectStates[][];
    /**
     * One row per collision layer and one byte per global tile number, holding the cover level
     * used by collideObjectRowsOf; the actor's z_index picks the row.
     */
    private static byte objectTileFlags[][];
    public static boolean useBigTiles = false;
    public static boolean useBigMapFiles = false;
    public static boolean usePngTiles = true;
    /**
     * When non-null, parseMap takes tile counts from the width and height overrides instead of the
     * image sizes, and rewrites every tile byte through this table after loading.
     */
    private static short tileRemap[];
    private static int tileWidthOverride[];
    private static int tileHeightOverride[];
    /**
     * Passed to ResourceLoader.loadImage. A change since the last load makes parseMap reload the
     * tile images even when the names match.
     */
    private static int loadVariant = 0;
    private static int lastLoadVariant = 0;
    public static int mapFormatVersion = 0;
    /*shake*/
    private static byte shakeStepX;
    /**
     * Ticks of decaying shake left. It is stored as a byte, so setShake with more than 127 frames
     * wraps.
     */
    private static byte shakeTime;
    private static boolean shakeVertical;
    /**
     * While set, the view shifts a random ±3 pixels each tick whenever no timed shake is running;
     * loadMap turns it off.
     */
    private static boolean shakeRandom = false;
    /**
     * Last random shake step. updateShake compares against it so two ticks in a row never shift
     * the same way on both axes.
     */
    private static byte shakeDirX = 0;
    private static byte shakeDirY = 0;
    /*overlay*/
    private static boolean overlayActive = false;
    /**
     * Colour used to fill the whole screen after the tiles while the overlay is active; setOverlay
     * resets it to 0.
     */
    private static int overlayColor = 0;
    /*draw*/
    public static int drawQueueCapacity = 64;
    /**
     * Entries occupy array slots in insertion order. drawQueueNext links them from drawQueueHead
     * in draw order, and walking the list takes exactly drawQueueSize steps because there is no
     * end marker.
     */
    private static short drawQueueSortKey[];
    /**
     * Actor slot for actor entries (flag 1), or map cell index for tile entries (flag 2).
     */
    private static int drawQueueObjectIndex[];
    private static byte drawQueueLayer[];
    private static byte drawQueueFlags[];
    private static byte drawQueueNext[];
    private static byte drawQueueSize;
    private static byte drawQueueHead;
    /**
     * Number of actor slots scanned everywhere. Slot 0 is the player, and activateObject and
     * spawnObject never hand it out.
     */
    public static int maxObjects = 64;
    public static GameActor[] objects;
    public static Animation[] animations;
    /**
     * Pairs of (from, to) animation ids applied by activateObject and spawnObject; the first
     * matching pair wins.
     */
    private static byte[] animIdRemap = null;
    /*Scripts*/
    public static int sceneScriptState = 0;
    /**
     * Height step of the letterbox bars, from 0 to 5, moved by one step on each paint.
     */
    private static byte flashFrame = 0;
    /**
     * Scene scripts of the current object layer, or a set swapped in by stashScripts.
     */
    private static byte[][] sceneScripts;
    private static boolean sceneScriptRunning = false;
    private static int activeScriptIndex = -1;
    /**
     * Offset of the next opcode in the active script. Waiting opcodes move it back so they run
     * again on the next tick.
     */
    private static int scriptPc = 0;
    /**
     * Counter shared by loop opcodes 8 and 9.
     */
    private static int scriptRepeatCount = 0;
    /**
     * Actor chosen by opcodes 10 and 31; the actor opcodes do nothing while it is null.
     */
    private static GameActor scriptTargetObject = null;
    /**
     * Tables saved while a stashed script set is in use; a non-null value means restoreScripts has
     * something to put back.
     */
    public static String[] stashedStringTable = null;
    public static byte[][] stashedScripts = (byte[][]) null;
    private static boolean scriptsEnabled = true;
    /**
     * Text for dialog opcode 0, indexed by its second argument.
     */
    private static String[] stringTable;
    private static byte dialogPortrait = 0;
    private static byte dialogPosition = 0;
    /**
     * Wrapped lines of the current dialog, shown two at a time starting at dialogLineIndex.
     */
    private static String dialogLines[];
    private static byte dialogLineIndex = 0;
    /**
     * True when no dialog is waiting for the player; opcode 1 holds the script until it becomes
     * true.
     */
    private static boolean scriptWaiting = false;
    /**
     * Dialog phase: 0 none, 1 opening, 2 typing, 3 waiting for a key, 4 closing.
     */
    private static byte dialogState = 0;
    private static int dialogTimer = 0;
    /**
     * Pixels of text revealed per dialog tick, which sets the typing speed in updateDialog and the
     * clip width in paintDialog.
     */
    private static short dialogCharWidth = (short)(GameUtils.cjkCharWidth + 2);
    /*obj*/
    private static int objectRecordSize = 8;
    /**
     * Object records of the current object layer, eight bytes each; activateObject lists the field
     * order.
     */
    private static byte objectRecords[] = new byte[0];
    /**
     * One 32-bit id per record, read only for map format version 1 and used as GameActor.uid.
     */
    private static int objectIds[] = null;
    /**
     * Object records for script opcode 15, in the same eight-byte layout; set from outside through
     * setScriptData.
     */
    private static byte scriptData[] = null;

    public static void setCanvas(GameScreen gameview)
    {
        gameCanvas = gameview;
    }

    /**
     * Sets up the actor pool, restarts the decoder and loads and resolves every animation file in
     * order, then sizes the draw queue. The scroll buffer is made only when GameConfig.loaded is
     * set; it starts dirty with no remembered view tile, so the first paint fills it completely.
     */
    public static void initScene(String[] strings, GameActor[] actorArray)
    {
        setObjects(actorArray);
        MapDecoder.restart();
        loadAnimations(strings);
        initAnimations();
        initDrawQueue();
        if(GameConfig.loaded)
        {
            scrollBuffer = Image.createImage(GameConfig.tilesX * GameConfig.tileSize, GameConfig.tilesY * GameConfig.tileSize);
            scrollBufferGraphics = scrollBuffer.getGraphics();
            lastViewTileX = -1;
            lastViewTileY = -1;
            scrollOffsetX = 0;
            scrollOffsetY = 0;
            scrollBufferDirty = true;
        }
    }

    /**
     * Returns whether the canvas accepts a map change; opcode 26 calls changeMap with the same
     * arguments only when this is true.
     */
    public static boolean requestMapChange(int mapNum, int subNum, int x, int y, int state, int dir, boolean load, int objectIndex)
    {
        return gameCanvas.prepareMapChange(load);
    }

    /**
     * Starts a move to another map. Any running scene script is dropped and the dialog closed, the
     * destination goes into the pending fields, and a mapping from Input.getMappedByte other than
     * -1 replaces the sub-map. Scripts stay disabled until the load finishes. With load false, the
     * wipe-out runs and advanceTransition loads the map on later ticks; with load true the whole
     * change happens inside this call.
     */
    public static void changeMap(int newMap, int newSub, int newX, int newY, int newState, int newDir, boolean load, int newObject)
    {
        if(isScriptRunning())
        {
            activeScriptIndex = -1;
            sceneScriptRunning = false;
            sceneScriptState = 0;
            scriptWaiting = true;
            dialogState = 0;
        }
        mapNumber = newMap;
        mapSubNumber = newSub;
        tileX = newX;
        tileY = newY;
        pendingState = newState;
        pendingDirection = newDir;
        pendingObjectIndex = newObject;
        sceneId = Input.paletteIndex;
        System.out.println("change map m_nCurrentScene = " + sceneId);
        byte subIndex;
        if((subIndex = Input.getMappedByte(mapNumber)) != -1)
            mapSubNumber = subIndex;
        transitionStep = -1;
        transitioning = true;
        // The wipe-out starts only if the screen is not already wiping out or covered, so a
        // repeated request does not restart the effect.
        if(GameUtils.getState() != GameUtils.STATE_WIPE_OUT && GameUtils.getState() != GameUtils.STATE_COVERED)
            GameUtils.setState(GameUtils.STATE_WIPE_OUT);
        setScriptsEnabled(false);
        // Synchronous path: force the covered state and paint it once before the slow load, then
        // run the same finishing steps as advanceTransition's step 3, so the first frame already
        // shows the new map.
        if(load)
        {
            GameUtils.setState(GameUtils.STATE_COVERED);
            scriptWaiting = true;
            dialogState = 0;
            ((Canvas) gameCanvas).repaint();
            ((Canvas) gameCanvas).serviceRepaints();
            gameCanvas.onShow();
            loadMap(mapNumber, mapSubNumber);
            gameCanvas.onPause();
            GameUtils.setState(GameUtils.STATE_WIPE_IN);
            transitioning = false;
            setScriptsEnabled(true);
            if(pendingObjectIndex >= 0)
                startScene(pendingObjectIndex, true);
            // Same order as the tick in updateScene: timers, an empty draw queue, spawning of what
            // is in view, actor updates, then the covering tiles.
            tickObjectTimers();
            clearDrawQueue();
            collideObjectsInView(false);
            updateObjects();
            clearDrawQueueFlags();
            ((Canvas) gameCanvas).repaint();
            ((Canvas) gameCanvas).serviceRepaints();
        }
    }

    /**
     * Runs once per tick while transitioning and does nothing until the wipe-out reaches
     * STATE_COVERED. From then transitionStep goes 0, 1, 2, 3: two covered ticks pass, the map
     * loads on the third, and the fourth starts the wipe-in and runs one object tick.
     */
    private static void advanceTransition()
    {
        if(GameUtils.getState() == GameUtils.STATE_COVERED)
        {
            transitionStep++;
            if(transitionStep == 2)
            {
                gameCanvas.onShow();
                loadMap(mapNumber, mapSubNumber);
                return;
            }
            if(transitionStep == 3)
            {
                gameCanvas.onPause();
                GameUtils.setState(GameUtils.STATE_WIPE_IN);
                transitioning = false;
                setScriptsEnabled(true);
                if(pendingObjectIndex >= 0)
                    startScene(pendingObjectIndex, true);
                tickObjectTimers();
                clearDrawQueue();
                collideObjectsInView(false);
                updateObjects();
                clearDrawQueueFlags();
                ((Canvas) gameCanvas).repaint();
                ((Canvas) gameCanvas).serviceRepaints();
            }
        }
    }

    /**
     * The canvas draws its loading view on top of the frame while a transition runs.
     */
    private static void paintCanvas(Graphics graphics)
    {
        gameCanvas.drawLoading(graphics);
    }

    public static boolean isTransitioning()
    {
        return transitioning;
    }

    /**
     * Places and resets the player after a load. Without a pending offset the player stands at the
     * tile's middle, with halfTile added only for tiles of 16 pixels or more. For example, tileX 5
     * with 16-pixel tiles and halfTile 8 gives posX 88 and pixelX 88 << 8 = 22528. posX and pixelX
     * must agree, since pixelX is the same position with 8 fractional bits.
     */
    private static void resetPlayerPosition()
    {
        playerObject.moveInDirection(0);
        playerObject.setFacing(pendingState);
        if(pendingOffsetX == -1)
        {
            // The shift applies to the whole sum, because + binds tighter than <<.
            playerObject.pixelX = tileX * GameConfig.tileSize + (GameConfig.tileSize < 16 ? 0 : GameConfig.halfTile) << 8;
            playerObject.posX = objects[0].pixelX >> 8;
        } else
        {
            playerObject.posX = tileX * GameConfig.tileSize + pendingOffsetX;
            playerObject.pixelX = playerObject.posX << 8;
        }
        if(pendingOffsetY == -1)
        {
            playerObject.pixelY = tileY * GameConfig.tileSize + (GameConfig.tileSize < 16 ? 0 : GameConfig.halfTile) << 8;
            playerObject.posY = objects[0].pixelY >> 8;
        } else
        {
            playerObject.posY = tileY * GameConfig.tileSize + pendingOffsetY;
            playerObject.pixelY = playerObject.posY << 8;
        }
        pendingOffsetX = -1;
        pendingOffsetY = -1;
        // pendingDirection becomes z_index, the row of objectTileFlags used for this actor in
        // collideObjectRowsOf.
        playerObject.z_index = (byte)pendingDirection;
        playerObject.useAltCheck = true;
        GameActor actor;
        short bits;
        int clearMask;
        // Clears at most one of the bits 0x80, 0x100, 0x200 and 0x4000: the first one set, in that
        // order. The masks -129, -257 and -16385 are ~0x80, ~0x100 and ~0x4000, and clearing 0x200
        // also drops linkedActor.
        if((((GameActor) (playerObject)).flags & 0x80) != 0)
         {
            actor = playerObject;
            bits = actor.flags;
            clearMask = -129;
            actor.flags = (short)(bits & clearMask);
        } else
        if((((GameActor) (playerObject)).flags & 0x100) != 0)
         {
            actor = playerObject;
            bits = actor.flags;
            clearMask = -257;
            actor.flags = (short)(bits & clearMask);
        } else
        if((((GameActor) (playerObject)).flags & 0x200) != 0)
        {
            ((GameActor) (playerObject)).flags &= ~0x200;
            playerObject.linkedActor = null;
        } else
        if((((GameActor) (playerObject)).flags & 0x4000) != 0)
         {
            actor = playerObject;
            bits = actor.flags;
            clearMask = -16385;
            actor.flags = (short)(bits & clearMask);
        }
        playerObject.onHit();
    }

    /**
     * Loads and enters a map. After parsing, non-player actors are reset, the player is placed,
     * the camera snaps to the player and the draw queue is emptied. The object groups are then
     * scanned twice: once across the whole map, then over the view window with every column in
     * range fully scanned.
     */
    private static void loadMap(int mapNum, int subNum)
    {
        if(isOverlayActive())
            setOverlay(false);
        setShakeRandom(false);
        Input.resetInput();
        mapNumber = mapNum;
        mapSubNumber = subNum;
        System.out.println("load map " + mapNumber + " " + mapSubNumber);
        MapDecoder.reset();
        activeScriptIndex = -1;
        sceneScriptRunning = false;
        sceneScriptState = 0;
        if(mapData == null)
            mapData = ResourceLoader.readResource("map" + mapNum + ".map", GameConfig.fastMode ? useBigMapFiles : GameConfig.fastMode);
        parseMap(mapData, subNum);
        mapData = null;
        // The canvas's map-parsed hook: it marks the records of reply 76's monster table as
        // spawned, so the spawn passes below leave them to the server.
        gameCanvas.onKeyAction();
        resetObjects();
        resetPlayerPosition();
        // Snapping puts the first frame at the player and triggers a full rebuild of the scroll
        // buffer.
        cameraSnapPending = true;
        centerOn(objects[0]);
        drawQueueSize = 0;
        drawQueueHead = 0;
        collideObjectsInRange();
        collideObjectsInView(true);
    }

    /**
     * One game tick, in the order the rest of the class relies on: transition effect and map
     * switch, dialog, camera and shake, then object spawning and actor updates on a draw queue
     * emptied here. The shake offsets restart from the view origin each tick, so updateShake only
     * adds this tick's offset.
     */
    public static void updateScene()
    {
        if(GameUtils.getState() != GameUtils.STATE_IDLE)
            GameUtils.updateTransition();
        if(transitioning)
            advanceTransition();
        if(dialogState != 0)
            updateDialog();
        shakeOffsetX = GameConfig.viewX;
        shakeOffsetY = GameConfig.viewY;
        focusCamera();
        updateShake();
        tickObjectTimers();
        clearDrawQueue();
        collideObjectsInView(false);
        updateObjects();
        clearDrawQueueFlags();
    }

    /**
     * Drops the map's tile, collision and object arrays and the tile images, stops any scene
     * script and resets non-player actors. Setting stringCount to 0 makes the next parseMap treat
     * its tilesets as new and load every image again.
     */
    public static void unloadMapData()
    {
        collisionLayers = (byte[][]) null;
        tileLayers = (byte[][]) null;
        tileFlagBits = (byte[][]) null;
        tileTypeBits = (byte[][]) null;
        for(int i = 0; i < tileImages.length; i++)
            tileImages[i] = null;

        stringCount = 0;
        tileImages = null;
        tilesPerRow = null;
        layerStartIndex = null;
        tileImageIndex = null;
        objectData = null;
        if(objectStates != null)
        {
            for(int j = 0; j < objectStates.length; j++)
                objectStates[j] = null;

        }
        objectStates = (byte[][]) null;
        objectTileFlags = (byte[][]) null;
        activeScriptIndex = -1;
        sceneScriptRunning = false;
        sceneScriptState = 0;
        resetObjects();
        System.gc();
    }

    public static void setLoadVariant(int i)
    {
        loadVariant = i;
    }

    /**
     * Reads a packed map in this order: format version; tileset count and names, each name a UTF
     * string followed by a skipped byte; width, height and layer count as signed bytes; one tile
     * byte per cell per layer; a flag byte followed, when it is 1, by the flag bits; rotation
     * bits; collision layers; cover levels; then the object layers. objectLayer picks one object
     * layer. Any read error is printed, and the method returns with whatever fields it had set so
     * far.
     */
    private static void parseMap(byte data[], int objectLayer)
    {
        try
        {
            tileLayers = (byte[][]) null;
            tileFlagBits = (byte[][]) null;
            tileTypeBits = (byte[][]) null;
            collisionLayers = (byte[][]) null;
            objectTileFlags = (byte[][]) null;
            stringTable = null;
            sceneScripts = (byte[][]) null;
            System.gc();
            DataInputStream datainputstream;
            mapFormatVersion = (datainputstream = new DataInputStream(new ByteArrayInputStream(data))).readByte();
            System.out.println("MAP VERSION = " + mapFormatVersion);
            // The loaded tile images are kept only when the tileset count is unchanged, every name
            // matches the previous map's, and loadVariant has not changed.
            boolean sameAsOldMap = true;
            byte count = datainputstream.readByte();
            if(stringCount != 0 && stringCount == count)
            {
                stringCount = count;
                for(int i = 0; i < stringCount; i++)
                {
                    String s = datainputstream.readUTF();
                    if(!mapNames[i].equals(s) && sameAsOldMap)
                        sameAsOldMap = false;
                    mapNames[i] = s;
                    datainputstream.readByte();
                }

                if(lastLoadVariant != loadVariant)
                {
                    lastLoadVariant = loadVariant;
                    sameAsOldMap = false;
                }
            } else
            {
                sameAsOldMap = false;
                stringCount = count;
                mapNames = new String[stringCount];
                for(int j = 0; j < stringCount; j++)
                {
                    mapNames[j] = datainputstream.readUTF();
                    datainputstream.readByte();
                }

            }
            System.out.println("sameAsOldMap = " + sameAsOldMap);
            if(!sameAsOldMap)
            {
                tileImages = new Image[stringCount];
                tilesPerRow = new int[stringCount];
                layerStartIndex = new int[stringCount];
                tileImageTotal = 0;
                // Gives each image a block of global tile numbers. With 16-pixel tiles, a 128x64
                // image holds 8 x 4 = 32 tiles (0 to 31) and a following 64x32 image holds 4 x 2 =
                // 8 tiles (32 to 39), so tileImageTotal is 40.
                for(int k = 0; k < stringCount; k++)
                {
                    String entryName = usePngTiles ? ".png" : ".pnp";
                    String imageFile = mapNames[k] + entryName;
                    tileImages[k] = ResourceLoader.loadImage(imageFile, GameConfig.fastMode ? useBigTiles : GameConfig.fastMode, 0, loadVariant);
                    tilesPerRow[k] = tileImages[k].getWidth() / GameConfig.tileSize;
                    layerStartIndex[k] = tileImageTotal;
                    int rowsTotal;
                    int rowSpan;
                    // With overrides, tilesPerRow comes from tileWidthOverride and the block size
                    // is tileHeightOverride itself, not a row count times the width.
                    if(tileRemap != null)
                    {
                        tilesPerRow[k] = tileWidthOverride[k];
                        layerStartIndex[k] = tileImageTotal;
                        rowsTotal = tileImageTotal;
                        rowSpan = tileHeightOverride[k];
                    } else
                    {
                        rowsTotal = tileImageTotal;
                        rowSpan = tileImages[k].getHeight() / GameConfig.tileSize * tilesPerRow[k];
                    }
                    tileImageTotal = rowsTotal + rowSpan;
                }
                tileImageIndex = new byte[tileImageTotal];
                int layer = 0;
                // Fills the reverse lookup by walking the blocks in order. With block starts 0 and
                // 32, cells 0 to 31 get image 0 and cells 32 to 39 get image 1.
                for(int cell = 0; cell < tileImageTotal; cell++)
                {
                    if(layer < stringCount - 1 && cell == layerStartIndex[layer + 1])
                        layer++;
                    tileImageIndex[cell] = (byte)layer;
                }

            }
            System.out.println("read map data");
            // Read as signed bytes, so a dimension above 127 comes out negative.
            mapWidthTiles = datainputstream.readByte();
            mapHeightTiles = datainputstream.readByte();
            mapPixelWidth = mapWidthTiles * GameConfig.tileSize;
            mapPixelHeight = mapHeightTiles * GameConfig.tileSize;
            layerCount = datainputstream.readByte();
            System.out.println("layers = " + layerCount);
            tileLayers = new byte[layerCount][];
            for(int layerIdx = 0; layerIdx < tileLayers.length; layerIdx++)
            {
                tileLayers[layerIdx] = new byte[mapWidthTiles * mapHeightTiles];
                for(int cell = 0; cell < tileLayers[layerIdx].length; cell++)
                    tileLayers[layerIdx][cell] = datainputstream.readByte();

            }
            // Without flag data every flag bit is 0, so tile numbers stay in the range 0 to 254.
            byte additionFlag = datainputstream.readByte();
            System.out.println("haveAdditionData = " + additionFlag);
            if(additionFlag == 1)
            {
                tileFlagBits = new byte[layerCount][];
                for(int layerIdx = 0; layerIdx < tileFlagBits.length; layerIdx++)
                {
                    // One bit per cell; the +1 byte covers a cell count that is not a multiple of
                    // 8.
                    tileFlagBits[layerIdx] = new byte[mapWidthTiles * mapHeightTiles / 8 + 1];
                    for(int pos = 0; pos < tileFlagBits[layerIdx].length; pos++)
                        tileFlagBits[layerIdx][pos] = datainputstream.readByte();

                }

            } else
            {
                tileFlagBits = new byte[layerCount][];
                for(int layerIdx = 0; layerIdx < tileFlagBits.length; layerIdx++)
                {
                    tileFlagBits[layerIdx] = new byte[mapWidthTiles * mapHeightTiles / 8 + 1];
                    for(int pos = 0; pos < tileFlagBits[layerIdx].length; pos++)
                        tileFlagBits[layerIdx][pos] = 0;

                }

            }
            // Two bits per cell and four cells per byte, always present in the stream.
            tileTypeBits = new byte[layerCount][mapWidthTiles * mapHeightTiles / 4 + 1];
            for(int layerIdx = 0; layerIdx < tileTypeBits.length; layerIdx++)
            {
                for(int pos = 0; pos < tileTypeBits[layerIdx].length; pos++)
                    tileTypeBits[layerIdx][pos] = datainputstream.readByte();

            }
            System.out.println("read c");
            byte collisionCount;
            if((collisionCount = datainputstream.readByte()) == 0)
                System.out.println("no Collision Layer");
            // Four bits per cell, two cells per byte. With a count of 0 the array is empty and
            // getCollisionNibble returns -1.
            collisionLayers = new byte[collisionCount][mapWidthTiles * mapHeightTiles / 2 + 1];
            for(int layerIdx = 0; layerIdx < collisionLayers.length; layerIdx++)
            {
                for(int pos = 0; pos < collisionLayers[layerIdx].length; pos++)
                    collisionLayers[layerIdx][pos] = datainputstream.readByte();

            }

            // One cover level per global tile number for each collision layer, which is why
            // tileImageTotal must be known before this point.
            objectTileFlags = new byte[collisionCount][tileImageTotal];
            for(int layerIdx = 0; layerIdx < objectTileFlags.length; layerIdx++)
            {
                for(int pos = 0; pos < objectTileFlags[layerIdx].length; pos++)
                    objectTileFlags[layerIdx][pos] = datainputstream.readByte();

            }
            System.out.println("read o");
            byte objectSize = datainputstream.readByte();
            System.out.println("size = " + objectSize);
            // objectSize is the number of object layers. Each layer starts with a short holding
            // its byte length, and the loop skips whole layers until it reaches the requested one.
            if(objectSize != 0)
            {
                // A request for a missing layer returns without reading object data; stringTable
                // and sceneScripts stay null from the reset at the top.
                if(objectLayer >= objectSize)
                {
                    System.out.println("error wanted object layer");
                    return;
                }
                System.out.println("read o 1");
                short readShort = datainputstream.readShort();
                for(int skip = 0; objectLayer > skip; skip++)
                {
                    datainputstream.skipBytes(readShort);
                    readShort = datainputstream.readShort();
                }

                stringTable = null;
                // Counts are read as unsigned bytes, so each table holds at most 255 entries.
                int stringTableSize = datainputstream.readByte() & 0xff;
                System.out.println(" stringsSize=" + stringTableSize);
                stringTable = new String[stringTableSize];
                for(int s = 0; s < stringTableSize; s++)
                    stringTable[s] = datainputstream.readUTF();

                System.out.println("read o 2");
                sceneScripts = (byte[][]) null;
                int sceneScriptCount = datainputstream.readByte() & 0xff;
                System.out.println(" sceneScriptSize=" + sceneScriptCount);
                sceneScripts = new byte[sceneScriptCount][];
                for(int scriptIdx = 0; scriptIdx < sceneScriptCount; scriptIdx++)
                {
                    int len;
                    // The length is masked to 0..255, so each scene script is at most 255 bytes
                    // long.
                    if((len = datainputstream.readByte() & 0xff) > 255)
                        System.out.println("error sceneScriptSize > 255 len =" + len);
                    sceneScripts[scriptIdx] = new byte[len];
                    datainputstream.read(sceneScripts[scriptIdx]);
                }

                System.out.println("read o 3");
                int aiScriptCount = datainputstream.readByte() & 0xff;
                System.out.println("aiScriptSize=" + aiScriptCount);
                // The total starts at 1 for the count byte and adds a length byte plus the body
                // for each script. Two scripts of 10 and 20 bytes give 1 + 11 + 21 = 33.
                int aiTotal = 1;
                byte aiScripts[][] = new byte[aiScriptCount][];
                for(int aiIdx = 0; aiIdx < aiScriptCount; aiIdx++)
                {
                    int aiLen = datainputstream.readByte() & 0xff;
                    aiTotal++;
                    aiTotal += aiLen;
                    aiScripts[aiIdx] = new byte[aiLen];
                    datainputstream.read(aiScripts[aiIdx]);
                }

                // packed as: count, then length-prefixed scripts
                byte aiBlob[] = new byte[aiTotal];
                int blobPos = 0;
                aiBlob[0] = (byte)aiScriptCount;
                blobPos++;
                for(int aiBlobIdx = 0; aiBlobIdx < aiScriptCount; aiBlobIdx++)
                {
                    aiBlob[blobPos] = (byte)aiScripts[aiBlobIdx].length;
                    blobPos++;
                    System.arraycopy(aiScripts[aiBlobIdx], 0, aiBlob, blobPos, aiScripts[aiBlobIdx].length);
                    blobPos += aiScripts[aiBlobIdx].length;
                }

                System.out.println("read o 3-1");
                // The repacked AI scripts go to MapDecoder as a single buffer.
                MapDecoder.unpack(aiBlob);
                System.out.println("read o 4");
                int objectListSize;
                // objectListSize records of objectRecordSize bytes each, read in one call.
                objectRecords = new byte[(objectListSize = datainputstream.readByte() & 0xff) * objectRecordSize];
                datainputstream.read(objectRecords);
                // Format version 1 adds one 32-bit id per record, in record order.
                if(mapFormatVersion == 1)
                {
                    System.out.println("objectListSize = " + objectListSize);
                    objectIds = new int[objectListSize];
                    for(int idIdx = 0; idIdx < objectListSize; idIdx++)
                        objectIds[idIdx] = datainputstream.readInt();

                }
                System.out.println("read o 5");
                // Then come the object groups: a column and a count for each group, followed by
                // all groups' entries. Each entry is two bytes in the stream and is widened to
                // three in memory, with the state byte starting at 0.
                objectCount = datainputstream.readByte() & 0xff;
                objectData = new byte[objectCount << 1];
                objectStates = new byte[objectCount][];
                int pairIdx = 0;
                while(pairIdx < (objectCount << 1))
                {
                    objectData[pairIdx++] = datainputstream.readByte();
                    objectData[pairIdx++] = datainputstream.readByte();
                }

                for(int ob = 0; ob < objectCount; ob++)
                {
                    // count * 3 bytes; a count of 4 gives 12 bytes, with entries at offsets 0, 3,
                    // 6 and 9.
                    objectStates[ob] = new byte[objectData[(ob << 1) + 1] * 3];
                    int pos;
                    pos = 0;
                    while(pos < objectData[(ob << 1) + 1] * 3)
                    {
                        objectStates[ob][pos++] = datainputstream.readByte();
                        objectStates[ob][pos++] = datainputstream.readByte();
                        objectStates[ob][pos++] = 0;
                    }
                }

            } else
            {
                System.out.println("no object layer");
                objectData = new byte[0];
                objectStates = new byte[0][];
            }
            // New tile data invalidates the cached scroll buffer.
            if(GameConfig.loaded)
            {
                lastViewTileX = -1;
                lastViewTileY = -1;
                scrollOffsetX = 0;
                scrollOffsetY = 0;
                scrollBufferDirty = true;
            }
            // Rewrites each non-empty tile byte through tileRemap, using its global number
            // including the flag bit; tile byte 10 with its flag set is looked up at 265. Table
            // values of 255 and above are stored minus 255.
            if(tileRemap != null)
            {
                System.out.println("init S40 data");
                for(int layer = 0; layer < tileLayers.length; layer++)
                {
                    for(int cell = 0; cell < tileLayers[layer].length; cell++)
                    {
                        int raw;
                        if((raw = tileLayers[layer][cell] & 0xff) != 255)
                        {
                            raw += getTileFlagBit(layer, cell);
                            short remapped;
                            byte[] row;
                            int rowIdx;
                            int value;
                            if((remapped = tileRemap[raw]) < 255)
                            {
                                row = tileLayers[layer];
                                rowIdx = cell;
                                value = remapped;
                            } else
                            {
                                row = tileLayers[layer];
                                rowIdx = cell;
                                value = remapped - 255;
                            }
                            row[rowIdx] = (byte)value;
                        }
                    }

                }

            }
            System.out.println("bgCreate finish");
            return;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Follows cameraTarget when one is set, and the fixed focus point otherwise; updateScene calls
     * it every tick.
     */
    private static void focusCamera()
    {
        if(cameraTarget != null)
        {
            centerOn(cameraTarget);
            return;
        } else
        {
            centerCamera(focusX, focusY);
            return;
        }
    }

    /**
     * A non-null target makes the camera follow that actor and leaves the focus point unchanged;
     * null switches to the point x, y. snap decides whether the next centerCamera jumps or glides.
     */
    public static void setCameraTarget(GameActor target, int x, int y, boolean snap)
    {
        if(target != null)
            cameraTarget = target;
        else
        {
            cameraTarget = null;
            focusX = x;
            focusY = y;
        }
        cameraSnapPending = snap;
    }

    /**
     * Centres on a point 16 pixels above the actor's position.
     */
    private static void centerOn(GameActor actor)
    {
        centerCamera(actor.posX, actor.posY - 16);
    }

    /**
     * Aims the view's top-left so that x, y sits in the middle, clamps the aim to the map, then
     * moves the camera half the remaining distance per call, capped at GameConfig.tileMax.
     * Distances shrink like 10, 5, 3, 2, 1; at a distance of 1 the half-step is 0 and the camera
     * is set exactly on the target.
     */
    private static void centerCamera(int x, int y)
    {
        targetCameraX = x - (GameConfig.mapWidth >> 1);
        targetCameraY = y - (GameConfig.mapHeight >> 1);
        if(targetCameraX < 0)
            targetCameraX = 0;
        if(targetCameraY < 0)
            targetCameraY = 0;
        // When the map is narrower than the view, the maximum is negative and halved, and the
        // clamp then forces it, centring the map. A 160-pixel map in a 240-pixel view gives 160 -
        // 240 - 1 = -81, halved to -40, so the map is drawn from x 40 to 200.
        int maxX;
        if((maxX = mapPixelWidth - GameConfig.mapWidth - 1) < 0)
            maxX /= 2;
        if(targetCameraX > maxX)
            targetCameraX = maxX;
        int maxY;
        if((maxY = mapPixelHeight - GameConfig.mapHeight - 1) < 0)
            maxY /= 2;
        if(targetCameraY > maxY)
            targetCameraY = maxY;
        if(cameraSnapPending)
        {
            cameraX = targetCameraX;
            cameraY = targetCameraY;
            cameraSnapPending = false;
            scrollBufferDirty = true;
            return;
        }
        int stepX;
        // The difference is shifted before the comparison, since >> binds looser than -. A
        // difference of -1 still gives a step of -1, so the camera reaches the target from either
        // side.
        if((stepX = targetCameraX - cameraX >> 1) > GameConfig.tileMax)
            stepX = GameConfig.tileMax;
        else
        if(stepX < -GameConfig.tileMax)
            stepX = -GameConfig.tileMax;
        cameraX += stepX;
        if(stepX == 0)
            cameraX = targetCameraX;
        int stepY;
        if((stepY = targetCameraY - cameraY >> 1) > GameConfig.tileMax)
            stepY = GameConfig.tileMax;
        else
        if(stepY < -GameConfig.tileMax)
            stepY = -GameConfig.tileMax;
        cameraY += stepY;
        if(stepY == 0)
            cameraY = targetCameraY;
    }

    /**
     * Camera position plus this tick's shake offset; culling and the screen positions of sprites
     * and queued tiles subtract it.
     */
    public static int getCameraX()
    {
        return cameraX + shakeOffsetX;
    }

    public static int getCameraY()
    {
        return cameraY + shakeOffsetY;
    }

    // true while the camera has not yet reached its target
    private static boolean isCameraAtTarget()
    {
        if(cameraX == targetCameraX && cameraY == targetCameraY)
            return false;
        else
            return true;
    }

    /**
     * Starts a decaying shake lasting frames ticks, on the vertical axis when vertical is true and
     * the horizontal one otherwise; script opcode 7 uses 10 ticks.
     */
    public static void setShake(int frames, boolean vertical)
    {
        shakeTime = (byte)frames;
        shakeVertical = vertical;
    }

    public static void setShakeRandom(boolean random)
    {
        shakeRandom = random;
    }

    public static void setOverlay(boolean active)
    {
        overlayColor = 0;
        overlayActive = active;
    }

    public static boolean isOverlayActive()
    {
        return overlayActive;
    }

    public static void setOverlayColor(int color)
    {
        overlayColor = color;
    }

    /**
     * Adds this tick's shake to the view origin that updateScene has just restored. A timed shake
     * alternates sign and shrinks: from 10 the steps are 4, -4, 3, -3, 2, -2, 1, -1, 0, 0, each
     * subtracted from one offset. The random shake runs only once no timed shake is left.
     */
    private static void updateShake()
    {
        int dx = 0;
        int dy = 0;
        int newY;
        if(shakeTime > 0)
        {
            shakeTime--;
            shakeStepX = (byte)(((shakeTime & 1) == 1 ? shakeTime - 1 : -(shakeTime - 1)) >> 1);
            if(!shakeVertical)
            {
                shakeOffsetX -= shakeStepX;
                return;
            }
            newY = shakeOffsetY - shakeStepX;
        } else
        {
            if(!shakeRandom)
                return;
            int randX;
            randX = (GameUtils.randomInt(0, 100) & 1) == 0 ? 3 : -3;
            int randY;
            randY = (GameUtils.randomInt(0, 100) & 1) == 0 ? 3 : -3;
            // Flips the Y step when both random steps equal last tick's, so the view never repeats
            // the same shift twice in a row.
            if(shakeDirX == randX && shakeDirY == randY)
                randY = -randY;
            shakeDirX = (byte)randX;
            shakeDirY = (byte)randY;
            shakeOffsetX += randX;
            newY = shakeOffsetY + randY;
        }
        shakeOffsetY = newY;
    }

    /**
     * Draws one frame: tiles and actors unless a transition holds the screen covered, then
     * letterbox bars, the transition effect, the dialog and, during a transition, the loading
     * view.
     */
    public static void paint(Graphics graphics)
    {
        if(!transitioning || GameUtils.getState() != GameUtils.STATE_COVERED)
            paintTiles(graphics, cameraX, cameraY);
        // flashFrame climbs one step per frame up to 5 while sceneScriptState is 1 and falls back
        // to 0 otherwise. Each step adds mapHeight / 40 to the bars, so a 320-pixel view gets two
        // 40-pixel bars at full height.
        l1 : {
        	int bar;
            Graphics target;
            if(sceneScriptState == 1)
            {
                flashFrame = (byte)(flashFrame + 1);
                if(flashFrame > 5)
                    flashFrame = 5;
                target = graphics;
            } else
            {
                if(flashFrame == 0)
                    break l1;
                flashFrame--;
                if(flashFrame < 0)
                    flashFrame = 0;
                target = graphics;
            }
            (target).setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(-16777216);
            bar = GameConfig.mapHeight / 40 * flashFrame;
            graphics.fillRect(GameConfig.viewX, GameConfig.viewY, GameConfig.mapWidth, bar);
            graphics.fillRect(GameConfig.viewX, GameConfig.mapHeight - bar, GameConfig.mapWidth, bar);
        }
        if(GameUtils.getState() != GameUtils.STATE_IDLE)
            GameUtils.drawTransition(graphics);
        if(dialogState != 0)
            paintDialog(graphics);
        if(transitioning)
            paintCanvas(graphics);
    }

    /**
     * Draws the map at scroll position scrollX, scrollY, then the overlay, the queued entries,
     * every active actor and, when paused, the boxes of flagged actors. The screen is cleared
     * first only when neither the timed nor the random shake is active.
     */
    private static void paintTiles(Graphics graphics, int scrollX, int scrollY)
    {
        if(shakeTime <= 0 && !shakeRandom)
        {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        int colDir = -1;
        int rowDir = -1;
        // Splits the scroll into a view tile and a negative sub-tile offset: scrollX 70 with
        // 16-pixel tiles gives viewTileX 4 and offX -6.
        viewTileX = scrollX / GameConfig.tileSize;
        viewTileY = scrollY / GameConfig.tileSize;
        int offX;
        offX = -(scrollX % GameConfig.tileSize);
        int offY;
        offY = -(scrollY % GameConfig.tileSize);
        int drawX;
        drawX = offX - shakeOffsetX;
        int drawY;
        drawY = offY - shakeOffsetY;
        // Without a scroll buffer, every visible tile is drawn straight to the screen each frame.
        if(!GameConfig.loaded)
        {
            paintScrollBuffer(graphics, drawX, drawY);
        } else
        {
            // Full rebuild: the ring offsets return to 0 and every tile of the buffer is redrawn
            // from the current view.
            if(scrollBufferDirty)
            {
                scrollBufferDirty = false;
                lastViewTileX = viewTileX;
                lastViewTileY = viewTileY;
                scrollOffsetY = 0;
                scrollOffsetX = 0;
                scrollBufferGraphics.setClip(0, 0, scrollBuffer.getWidth(), scrollBuffer.getHeight());
                scrollBufferGraphics.setColor(0);
                scrollBufferGraphics.fillRect(0, 0, scrollBuffer.getWidth(), scrollBuffer.getHeight());
                paintScrollBuffer(scrollBufferGraphics, 0, 0);
                graphics.drawImage(scrollBuffer, drawX, drawY, 20);
            } else
            if(viewTileX != lastViewTileX || viewTileY != lastViewTileY)
            {
                int tileDirX;
                if(lastViewTileX < viewTileX)
                {
                    scrollOffsetX += GameConfig.tileSize;
                    if(scrollOffsetX >= GameConfig.paddedWidth)
                        scrollOffsetX -= GameConfig.paddedWidth;
                    tileDirX = 1;
                    colDir = tileDirX;
                } else
                if(lastViewTileX > viewTileX)
                {
                    scrollOffsetX -= GameConfig.tileSize;
                    if(scrollOffsetX < 0)
                        scrollOffsetX += GameConfig.paddedWidth;
                    tileDirX = 0;
                    colDir = tileDirX;
                }
                int tileDirY;
                if(lastViewTileY < viewTileY)
                {
                    scrollOffsetY += GameConfig.tileSize;
                    if(scrollOffsetY >= GameConfig.paddedHeight)
                        scrollOffsetY -= GameConfig.paddedHeight;
                    tileDirY = 1;
                    rowDir = tileDirY;
                } else
                if(lastViewTileY > viewTileY)
                {
                    scrollOffsetY -= GameConfig.tileSize;
                    if(scrollOffsetY < 0)
                        scrollOffsetY += GameConfig.paddedHeight;
                    tileDirY = 0;
                    rowDir = tileDirY;
                }
                lastViewTileX = viewTileX;
                lastViewTileY = viewTileY;
                // Moving down draws map row viewTileY + tilesY - 1 into the ring row paddedHeight
                // - tileSize past the new origin, wrapped by drawTileRow; moving up draws row
                // viewTileY at the new origin. Columns work the same way.
                if(rowDir > -1)
                    drawTileRow(viewTileX, viewTileY + (GameConfig.tilesY - 1) * rowDir, scrollOffsetX, scrollOffsetY + (GameConfig.paddedHeight - GameConfig.tileSize) * rowDir);
                if(colDir > -1)
                    drawTileStrip(viewTileX + (GameConfig.tilesX - 1) * colDir, viewTileY, scrollOffsetX + (GameConfig.paddedWidth - GameConfig.tileSize) * colDir, scrollOffsetY);
            }
            // the buffer wraps around, so it is drawn in four pieces
            int spanX;
            // With paddedWidth 256 and scrollOffsetX 64, spanX is 192: buffer columns 64 to 255
            // land at drawX and columns 0 to 63 follow at drawX + 192. Rows split the same way.
            spanX = GameConfig.paddedWidth - scrollOffsetX;
            int spanY;
            spanY = GameConfig.paddedHeight - scrollOffsetY;
            graphics.setClip(drawX, drawY, spanX, spanY);
            graphics.drawImage(scrollBuffer, drawX - scrollOffsetX, drawY - scrollOffsetY, 20);
            graphics.setClip(spanX + drawX, drawY, scrollOffsetX, spanY);
            graphics.drawImage(scrollBuffer, spanX + drawX, drawY - scrollOffsetY, 20);
            graphics.setClip(drawX, spanY + drawY, spanX, scrollOffsetY);
            graphics.drawImage(scrollBuffer, drawX - scrollOffsetX, spanY + drawY, 20);
            graphics.setClip(spanX + drawX, spanY + drawY, scrollOffsetX, scrollOffsetY);
            graphics.drawImage(scrollBuffer, spanX + drawX, spanY + drawY, 20);
        }
        // The overlay covers the tiles but is drawn before every sprite, so sprites stay visible
        // above it.
        if(overlayActive)
        {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(overlayColor);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
        // Queued overlays and tiles go first, then the sprites of queued actors in sort order,
        // then a draw call for every active actor.
        paintQueuedSprites(graphics);
        paintSpriteLayer(graphics);
        for(int slot = 0; slot < maxObjects; slot++)
            if(objects[slot].active)
                objects[slot].draw(graphics);

        // In paused mode, each visible actor with flag 4 gets an outline of its box and a small
        // square at its position.
        if(GameConfig.paused)
        {
            graphics.setColor(-65536);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            for(int slot = 0; slot < maxObjects; slot++)
                if(objects[slot].active && objects[slot].visible && (((GameActor) (objects[slot])).flags & 4) != 0)
                {
                    int dx = objects[slot].posX - getCameraX();
                    int dy = objects[slot].posY - getCameraY();
                    graphics.drawRect(dx + objects[slot].boxLeft, dy + objects[slot].boxTop, -objects[slot].boxLeft + objects[slot].boxRight, -objects[slot].boxTop + objects[slot].boxBottom);
                    graphics.drawRect(dx - 1, dy - 1, 3, 3);
                }

        }
    }

    /**
     * Redraws one map cell into the scroll buffer at offX, offY, clipped to that tile, drawing
     * every layer from bottom to top. Cells outside the map are skipped, and an empty base layer
     * is filled with the current colour. Tile 35 in an image whose block starts at 32, with 4
     * tiles per row, is tile 3 of that image: srcX 48 and srcY 0 with 16-pixel tiles.
     */
    private static void drawTileColumn(int cell, int offX, int offY)
    {
        if(cell < 0 || cell >= tileLayers[0].length)
            return;
        scrollBufferGraphics.setClip(offX, offY, GameConfig.tileSize, GameConfig.tileSize);
        for(int layer = 0; layer < tileLayers.length; layer++)
        {
            int raw;
            if((raw = tileLayers[layer][cell] & 0xff) != 255)
            {
                raw += getTileFlagBit(layer, cell);
                byte imageIdx = tileImageIndex[raw];
                int rel;
                int srcY = (rel = raw - SceneManager.layerStartIndex[imageIdx]) / tilesPerRow[imageIdx] * GameConfig.tileSize;
                int srcX = rel % tilesPerRow[imageIdx] * GameConfig.tileSize;
                int rotation = getTileType(layer, cell);
                Input.drawRotatedRegion(scrollBufferGraphics, tileImages[imageIdx], srcX, srcY, GameConfig.tileSize, GameConfig.tileSize, GameConfig.interlaceOrder[rotation], offX, offY, 20);
            } else
            if(layer == 0)
                scrollBufferGraphics.fillRect(offX, offY, GameConfig.tileSize, GameConfig.tileSize);
        }

    }

    /**
     * Draws tilesY cells down one map column into the buffer, wrapping the y offset at
     * paddedHeight.
     */
    private static void drawTileStrip(int tileCol, int tileRow, int offX, int offY)
    {
        if(offX >= GameConfig.paddedWidth)
            offX -= GameConfig.paddedWidth;
        int idx = tileCol + tileRow * mapWidthTiles;
        for(int r = 0; r < GameConfig.tilesY; r++)
        {
            drawTileColumn(idx, offX, offY);
            if((offY += GameConfig.tileSize) >= GameConfig.paddedHeight)
                offY -= GameConfig.paddedHeight;
            idx += mapWidthTiles;
        }

    }

    /**
     * Draws tilesX cells along one map row into the buffer, wrapping the x offset at paddedWidth.
     */
    private static void drawTileRow(int tileCol, int tileRow, int offX, int offY)
    {
        if(offY >= GameConfig.paddedHeight)
            offY -= GameConfig.paddedHeight;
        int idx = tileCol + tileRow * mapWidthTiles;
        for(int c = 0; c < GameConfig.tilesX; c++)
        {
            drawTileColumn(idx, offX, offY);
            if((offX += GameConfig.tileSize) >= GameConfig.paddedWidth)
                offX -= GameConfig.paddedWidth;
            idx++;
        }

    }

    /**
     * Draws the visible tiles row by row, starting at viewTileX, viewTileY and at pixel startX,
     * startY. For the scroll buffer it covers one extra column and row and clips to the buffer's
     * size; for the screen it covers exactly the view and clips to mapWidth and mapHeight. Rows
     * above the map are skipped, columns left of it are skipped while their position still
     * advances, and drawing stops at the first cell index past the map's end.
     */
    private static void paintScrollBuffer(Graphics graphics, int startX, int startY)
    {
        int savedX = startX;
        graphics.setColor(-16777216);
        int baseTile = viewTileX + viewTileY * mapWidthTiles;
        int endCol;
        int endRow;
        int bufWidth;
        int bufHeight;
        if(graphics == scrollBufferGraphics)
        {
            endCol = GameConfig.tilesX + 1 + viewTileX;
            endRow = GameConfig.tilesY + 1 + viewTileY;
            bufWidth = scrollBuffer.getWidth();
            bufHeight = scrollBuffer.getHeight();
        } else
        {
            endCol = GameConfig.tilesX + viewTileX;
            endRow = GameConfig.tilesY + viewTileY;
            bufWidth = GameConfig.mapWidth;
            bufHeight = GameConfig.mapHeight;
        }
        int heightLimit = bufHeight;
        int mapW = mapWidthTiles;
        for(int row = viewTileY; row < endRow; row++)
        {
            int rowStartTile = baseTile;
            if(row >= 0)
            {
                if(baseTile >= tileLayers[0].length)
                    return;
                for(int col = viewTileX; col < endCol; col++, baseTile++, startX += GameConfig.tileSize)
                {
                    if(col < 0)
                        continue;
                    if(col >= mapW || baseTile >= tileLayers[0].length)
                        break;
                    Graphics target;
                    int clipX;
                    int clipY;
                    int clipW;
                    int clipH;
                    // Map row 0 clips from y 0 down to the tile's bottom edge. In the last two
                    // drawn rows the clip ends at heightLimit, and a row starting at or below that
                    // limit ends the row.
                    if(row == 0)
                    {
                        target = graphics;
                        clipX = startX;
                        clipY = 0;
                        clipW = GameConfig.tileSize;
                        clipH = startY + GameConfig.tileSize;
                    } else
                    if(row >= endRow - 2)
                    {
                        if(startY >= heightLimit)
                            break;
                        target = graphics;
                        clipX = startX;
                        clipY = startY;
                        clipW = GameConfig.tileSize;
                        clipH = heightLimit - startY;
                    } else
                    {
                        target = graphics;
                        clipX = startX;
                        clipY = startY;
                        clipW = GameConfig.tileSize;
                        clipH = GameConfig.tileSize;
                    }
                    target.setClip(clipX, clipY, clipW, clipH);
                    if(startX > bufWidth - GameConfig.tileSize)
                    {
                        // the tile lies past the right edge
                        if(startX >= bufWidth)
                            continue;
                        graphics.clipRect(startX, startY, bufWidth - startX, GameConfig.tileSize);
                    }
                    for(int layer = 0; layer < tileLayers.length; layer++)
                    {
                        int raw;
                        if((raw = tileLayers[layer][baseTile] & 0xff) != 255)
                        {
                            raw += getTileFlagBit(layer, baseTile);
                            byte imageIdx = tileImageIndex[raw];
                            int rel;
                            int srcY = (rel = raw - SceneManager.layerStartIndex[imageIdx]) / tilesPerRow[imageIdx] * GameConfig.tileSize;
                            int srcX = rel % tilesPerRow[imageIdx] * GameConfig.tileSize;
                            int rotation = getTileType(layer, baseTile);
                            Input.drawRotatedRegion(graphics, tileImages[imageIdx], srcX, srcY, GameConfig.tileSize, GameConfig.tileSize, GameConfig.interlaceOrder[rotation], startX, startY, 20);
                        } else
                        if(layer == 0)
                            graphics.fillRect(startX, startY, GameConfig.tileSize, GameConfig.tileSize);
                    }

                }
                startX = savedX;
                baseTile = rowStartTile;
            }
            baseTile += mapWidthTiles;
            startY += GameConfig.tileSize;
        }

    }

    // one bit per cell; a set bit moves the tile index into the upper 255 range
    private static int getTileFlagBit(int layer, int cell)
    {
    	byte raw;
        byte bits;
        // Cells are packed high bit first: cell 10 is bit 7 - 2 = 5 of byte 1, and a set bit
        // returns 255.
        return ((bits = (byte)((raw = tileFlagBits[layer][cell >> 3]) >> 7 - (cell & 7))) & 1) * 255;
    }

    // two bits per cell
    private static int getTileType(int layer, int cell)
    {
    	byte raw;
        byte bits;
        // Four cells per byte, with the first cell in the top two bits: cell 5 sits in byte 1
        // shifted right by 6 - 2 = 4, giving a value from 0 to 3.
        return (bits = (byte)((raw = tileTypeBits[layer][cell >> 2]) >> 6 - ((cell & 3) << 1))) & 3;
    }

    /**
     * Reads a cell's collision nibble. Anything outside the map counts as 1, and renderMinimap
     * marks cells whose value is 1.
     */
    public static int getCollision(int layer, int col, int row)
    {
        if(col < 0 || col >= mapWidthTiles)
            return 1;
        if(row < 0 || row >= mapHeightTiles)
            return 1;
        else
            return getCollisionNibble(layer, row * mapWidthTiles + col);
    }

    /**
     * Even cells shift right by 4 (high nibble) and odd cells by 0, so cell 7 reads the low four
     * bits of byte 3. Returns -1 when the map has no collision layers.
     */
    private static int getCollisionNibble(int layer, int cell)
    {
        if(collisionLayers.length == 0)
            return -1;
        byte raw;
        byte bits;
        return (bits = (byte)((raw = collisionLayers[layer][cell >> 1]) >> 4 - ((cell & 1) << 2))) & 0xf;
    }

    /**
     * Writes value into a block cols wide and rows high starting at startCol, startRow, one column
     * at a time. The block must lie inside the map, since the cell index is computed without a
     * bounds check.
     */
    public static void fillCollision(int layer, int startCol, int startRow, int cols, int rows, byte value)
    {
        int baseRow = startRow;
        for(int r = 0; r < cols; r++)
        {
            for(int c = 0; c < rows; c++)
            {
                setCollisionNibble(layer, startCol, startRow, value);
                startRow++;
            }

            startRow = baseRow;
            startCol++;
        }

    }

    private static void setCollisionNibble(int layer, int col, int row, byte value)
    {
        setCollisionNibble(layer, row * mapWidthTiles + col, value);
    }

    // two cells per byte, the even cell in the high nibble
    private static void setCollisionNibble(int layer, int cell, byte value)
    {
        // Keeps the other cell's nibble: writing 5 to odd cell 3 over byte 0xA2 gives 0xA5, and
        // writing 5 to even cell 2 gives 0x52.
        byte raw = collisionLayers[layer][cell >> 1];
        byte row[];
        int idx;
        int high;
        byte low;
        if((cell & 1) == 1)
        {
            row = collisionLayers[layer];
            idx = cell >> 1;
            high = raw & 0xf0;
            low = value;
        } else
        {
            row = collisionLayers[layer];
            idx = cell >> 1;
            high = value << 4 & 0xf0;
            low = raw;
        }
        row[idx] = (byte)(high | low & 0xf);
    }

    /**
     * Allocates the five queue arrays at drawQueueCapacity; clearDrawQueue only resets the
     * counters and reuses them.
     */
    private static void initDrawQueue()
    {
        drawQueueSize = 0;
        drawQueueHead = 0;
        drawQueueSortKey = new short[drawQueueCapacity];
        drawQueueFlags = new byte[drawQueueCapacity];
        drawQueueNext = new byte[drawQueueCapacity];
        drawQueueObjectIndex = new int[drawQueueCapacity];
        drawQueueLayer = new byte[drawQueueCapacity];
    }

    private static void clearDrawQueue()
    {
        drawQueueSize = 0;
        drawQueueHead = 0;
    }

    /**
     * Adds a draw entry and returns its position in draw order, or -1 in three cases: the queue is
     * full, an actor entry (flag 1) is off screen, or a tile entry (flag 2) for the same cell and
     * layer is already queued. A position of -1 inserts by sortKey after all entries with an equal
     * or smaller key, so equal keys keep their insertion order; any other position inserts at that
     * list position.
     */
    public static int enqueueDraw(int objIndex, byte layer, short sortKey, int position, byte flags)
    {
        if(drawQueueSize >= drawQueueCapacity)
        {
            System.out.println("m_nDrawQueueLength == MAX_DRAW_QUEUE_ITEMS = " + drawQueueSize);
            return -1;
        }
        if((flags & 1) != 0)
        {
            GameActor actor;
            short bounds[];
            int left = (bounds = (actor = objects[objIndex]).computeBounds())[0];
            short top = bounds[1];
            int right = bounds[2];
            short bottom = bounds[3];
            if(actor.drawFlip)
            {
                left = -bounds[2];
                right = -bounds[0];
            }
            // The off-screen test works in view coordinates against the actor's box, mirrored when
            // drawFlip is set: left -4 and right 10 become -10 and 4.
            int screenLeft = actor.posX - getCameraX();
            int screenTop = actor.posY - getCameraY();
            if(screenLeft + right < shakeOffsetX || screenLeft + left > GameConfig.mapWidth || screenTop + bottom < shakeOffsetY || screenTop + top > GameConfig.mapHeight)
                return -1;
        } else
        if((flags & 2) != 0)
        {
            // Scans the list in draw order and compares only tile entries.
            byte scan = drawQueueHead;
            for(int k = 0; k < drawQueueSize; k++)
            {
                if((drawQueueFlags[scan] & 2) != 0)
                {
                    int qIdx = drawQueueObjectIndex[scan];
                    byte qLayer = drawQueueLayer[scan];
                    if(qIdx == objIndex && qLayer == layer)
                        return -1;
                }
                scan = drawQueueNext[scan];
            }

        }
        // The new entry always takes array slot drawQueueSize, and only the links put it in order.
        // With keys 10 and 30 queued, key 20 stops before 30, gets linked as 10, 20, 30, and
        // returns 1.
        drawQueueObjectIndex[drawQueueSize] = objIndex;
        drawQueueLayer[drawQueueSize] = layer;
        drawQueueSortKey[drawQueueSize] = sortKey;
        drawQueueFlags[drawQueueSize] = flags;
        byte cursor = drawQueueHead;
        byte prev = -1;
        int pos = 0;
        if(position == -1)
        {
            // sorted insert by sort key
            while(pos < drawQueueSize && sortKey >= drawQueueSortKey[cursor]) 
            {
                prev = cursor;
                cursor = drawQueueNext[cursor];
                pos++;
            }
            drawQueueNext[drawQueueSize] = cursor;
            if(prev != -1)
                drawQueueNext[prev] = drawQueueSize;
            else
                drawQueueHead = drawQueueSize;
            drawQueueSize++;
            return pos;
        }
        // An explicit position walks that many links, and 0 makes the entry the new head; the
        // position must not exceed drawQueueSize.
        for(; pos < position; pos++)
        {
            prev = cursor;
            cursor = drawQueueNext[cursor];
        }

        if(prev == -1)
        {
            drawQueueNext[drawQueueSize] = drawQueueHead;
            drawQueueHead = drawQueueSize;
        } else
        {
            drawQueueNext[drawQueueSize] = cursor;
            drawQueueNext[prev] = drawQueueSize;
        }
        drawQueueSize++;
        return pos;
    }

    /**
     * Walks the queue in draw order. Actor entries call drawOverlay, and tile entries draw that
     * cell's tile for their layer at its screen position.
     */
    private static void paintQueuedSprites(Graphics graphics)
    {
        byte cursor = drawQueueHead;
        for(int i = 0; i < drawQueueSize; i++)
        {
            if((drawQueueFlags[cursor] & 1) != 0)
            {
                int objIdx = drawQueueObjectIndex[cursor];
                objects[objIdx].drawOverlay(graphics);
            } else
            if((drawQueueFlags[cursor] & 2) != 0)
            {
                int objIdx = drawQueueObjectIndex[cursor];
                byte layer = drawQueueLayer[cursor];
                int raw = tileLayers[layer][objIdx] & 0xff;
                // Tile entries store a cell index in drawQueueObjectIndex; cell 45 on a 20-wide
                // map is column 5, row 2.
                int screenX = objIdx % mapWidthTiles * GameConfig.tileSize - getCameraX();
                int screenY = objIdx / mapWidthTiles * GameConfig.tileSize - getCameraY();
                if(raw != 255)
                {
                    raw += getTileFlagBit(layer, objIdx);
                    byte imageIdx = tileImageIndex[raw];
                    int rel;
                    int srcY = (rel = raw - layerStartIndex[imageIdx]) / tilesPerRow[imageIdx] * GameConfig.tileSize;
                    int srcX = rel % tilesPerRow[imageIdx] * GameConfig.tileSize;
                    int rotation = getTileType(layer, objIdx);
                    Input.drawRotatedRegion(graphics, tileImages[imageIdx], srcX, srcY, GameConfig.tileSize, GameConfig.tileSize, GameConfig.interlaceOrder[rotation], screenX, screenY, 20);
                }
            }
            cursor = drawQueueNext[cursor];
        }

    }

    /**
     * Second pass over the same list, drawing the sprite of each actor entry in sort order.
     */
    private static void paintSpriteLayer(Graphics graphics)
    {
        byte cursor = drawQueueHead;
        for(int i = 0; i < drawQueueSize; i++)
        {
            if((drawQueueFlags[cursor] & 1) != 0)
            {
                int objIdx = drawQueueObjectIndex[cursor];
                objects[objIdx].draw(graphics);
            }
            cursor = drawQueueNext[cursor];
        }

    }

    /**
     * For each actor entry without flag 0x10, queues its covering tiles through
     * collideObjectRowsOf; nothing is queued while the overlay is active. The loop runs over array
     * slots in insertion order, and the tile entries it appends carry flag 2 only, so they fail
     * the flag-1 test even though drawQueueSize grows.
     */
    private static void clearDrawQueueFlags()
    {
        if(isOverlayActive())
            return;
        for(int i = 0; i < drawQueueSize; i++)
            if((drawQueueFlags[i] & 1) != 0 && (drawQueueFlags[i] & 0x10) == 0)
                collideObjectRowsOf(i);

    }

    /**
     * For every map cell under the actor's box, checks layers from firstCollisionLayer up. A tile
     * is queued when its level in objectTileFlags, for the actor's z_index, puts row tileTop +
     * level below the actor's sort key on screen. Those tiles are then drawn after the actor and
     * cover it.
     */
    private static void collideObjectRowsOf(int i)
    {
        // Without collision layers there are no cover levels, so nothing is queued.
        if(objectTileFlags.length == 0)
            return;
        int objIdx = drawQueueObjectIndex[i];
        GameActor actor;
        short bounds[];
        int left = (bounds = (actor = objects[objIdx]).computeBounds())[0];
        short top = bounds[1];
        int right = bounds[2];
        short bottom = bounds[3];
        if(actor.drawFlip)
        {
            left = -bounds[2];
            right = -bounds[0];
        }
        // The box covers cells from its left and top edges to its right and bottom edges
        // inclusive: x 30 to 50 on 16-pixel tiles spans columns 1 to 3, so tileW is 3.
        int tileLeft = (actor.posX + left) / GameConfig.tileSize;
        int tileTop = (actor.posY + top) / GameConfig.tileSize;
        if(tileLeft < 0)
            tileLeft = 0;
        if(tileTop < 0)
            tileTop = 0;
        int tileW = (actor.posX + right) / GameConfig.tileSize - tileLeft + 1;
        int tileH = (actor.posY + bottom) / GameConfig.tileSize - tileTop + 1;
        int cellIdx = tileLeft + tileTop * mapWidthTiles;
        for(int ry = 0; ry < tileH; ry++)
        {
            for(int rx = 0; rx < tileW; rx++)
            {
                if(tileLeft < mapWidthTiles && tileTop < mapHeightTiles)
                {
                    byte maxLevel = 0;
                	for(int layer = firstCollisionLayer; layer < tileLayers.length; layer++)
                    {
                        int rawTile;
                        if((rawTile = tileLayers[layer][cellIdx] & 0xff) != 255)
                        {
                            rawTile += getTileFlagBit(layer, cellIdx);
                            if(objectTileFlags[actor.z_index][rawTile] != 0)
                            {
                                byte level = objectTileFlags[actor.z_index][rawTile];
                                // With tileTop 5, level 2, 16-pixel tiles and cameraY 40, the test
                                // value is (5 + 2) * 16 - 40 = 72. If the actor's key is below 72,
                                // the tile is queued with key 72, which sorts after the actor.
                                if((tileTop + level) * GameConfig.tileSize - getCameraY() > drawQueueSortKey[i])
                                {
                                    // Once a higher level is found in a cell, later layers of the
                                    // same cell use at least that level, so they never sort before
                                    // the layers beneath them.
                                    if(level <= maxLevel)
                                        level = maxLevel;
                                    else
                                        maxLevel = level;
                                    collideObjectCell(cellIdx, layer, tileTop, level);
                                }
                            }
                        }
                    }

                }
                cellIdx++;
                tileLeft++;
            }

            // Steps back to the box's first column and down one map row.
            cellIdx += mapWidthTiles - tileW;
            tileLeft -= tileW;
            tileTop++;
        }

    }

    /**
     * Queues a tile entry with flag 2; enqueueDraw drops it if the same cell and layer are already
     * queued.
     */
    private static void collideObjectCell(int cell, int layer, int row, int level)
    {
    	int rowPx;
        enqueueDraw(cell, (byte)layer, (short)((rowPx = row * GameConfig.tileSize) - getCameraY() + level * GameConfig.tileSize), -1, (byte)2);
    }

    /**
     * Resets every slot except 0, so the player survives map changes.
     */
    public static void resetObjects()
    {
        for(int i = 1; i < maxObjects; i++)
            objects[i].reset();

    }

    /**
     * Slot 0 of the given array becomes the player.
     */
    private static void setObjects(GameActor[] actorArray)
    {
        objects = actorArray;
        playerObject = objects[0];
        resetObjects();
    }

    /**
     * Updates the player first, then the other active actors. The scene script runs after all
     * movement and before the visibility update.
     */
    private static void updateObjects()
    {
        if(objects[0].active)
            objects[0].updateActor();
        for(int i = 1; i < maxObjects; i++)
            if(objects[i].active)
                objects[i].updateActor();

        if(sceneScriptState == 2 || sceneScriptState == 1)
            runSceneScript();
        for(int i = 0; i < maxObjects; i++)
            if(objects[i].active)
                objects[i].updateVisible();

    }

    /**
     * Advances the animation frame of every active actor that has an animation; updateScene does
     * not do this itself.
     */
    public static void updateObjectCollisions()
    {
        for(int i = 0; i < maxObjects; i++)
            if(objects[i].active && objects[i].animation != null)
                objects[i].advanceFrame();

    }

    /**
     * Activates every state-0 entry of group objIdx whose map row lies from fromX up to, but not
     * including, toX; row is the group's map column. Entries must be in ascending row order,
     * because the first loop skips rows below fromX and the second stops at the first row at or
     * past toX. A successful spawn sets the state to 1.
     */
    private static void collideObjectRow(int objIdx, int fromX, int toX, int row)
    {
    	int k;
        for(k = 0; k < objectStates[objIdx].length && objectStates[objIdx][k] < fromX;k+=3);
        for(; k < objectStates[objIdx].length && objectStates[objIdx][k] < toX;k+=3)
            if(objectStates[objIdx][k + 2] == 0 && activateObject(objectStates[objIdx][k + 1], row, objectStates[objIdx][k], objIdx, k, true) != null)
                objectStates[objIdx][k + 2] = 1;

    }

    /**
     * Like collideObjectRow, but only entries whose row equals x1 or x2 exactly;
     * collideObjectsInView uses it for columns strictly inside its window.
     */
    private static void collideObjectRowExact(int objIdx, int x1, int x2, int row)
    {
        for(int k = 0; k < objectStates[objIdx].length && objectStates[objIdx][k] <= x2;k += 3)
            if((objectStates[objIdx][k] == x1 || objectStates[objIdx][k] == x2) && objectStates[objIdx][k + 2] == 0 && activateObject(objectStates[objIdx][k + 1], row, objectStates[objIdx][k], objIdx, k, true) != null)
                objectStates[objIdx][k + 2] = 1;

    }

    /**
     * Spawns object entries around the view. The window has one tile of margin left and above
     * (unless already at 0) and reaches tilesX + 1 columns and tilesY + 2 rows past the view
     * origin, so origin column 10 with tilesX 15 gives columns 9 to 26. With wide false, the two
     * edge columns are scanned over all rows and inner columns only at the top and bottom rows;
     * with wide true every column in range is scanned over all rows.
     */
    private static void collideObjectsInView(boolean wide)
    {
        int minCol = getCameraX() / GameConfig.tileSize;
        int minRow = getCameraY() / GameConfig.tileSize;
        int maxCol = minCol + GameConfig.tilesX + 1;
        int maxRow = minRow + (GameConfig.tilesY + 2);
        if(minCol != 0)
            minCol--;
        if(minRow != 0)
            minRow--;
        if(maxRow > mapHeightTiles)
            maxRow = mapHeightTiles;
        if(!wide)
        {
            for(int entry = 0; entry < objectData.length; entry += 2)
            {
                int objIdx = entry >> 1;
                if((short)objectData[entry] == minCol || (short)objectData[entry] == maxCol)
                    collideObjectRow(objIdx, minRow, maxRow, objectData[entry]);
                if((short)objectData[entry] > minCol && (short)objectData[entry] < maxCol)
                    collideObjectRowExact(objIdx, minRow, maxRow, objectData[entry]);
                if((short)objectData[entry] > maxCol)
                    return;
            }

        } else
        {
            for(int entry = 0; entry < objectData.length; entry += 2)
            {
                int objIdx = entry >> 1;
                if((short)objectData[entry] >= minCol && (short)objectData[entry] <= maxCol)
                    collideObjectRow(objIdx, minRow, maxRow, objectData[entry]);
                else
                if((short)objectData[entry] > maxCol)
                    return;
            }

        }
    }

    /**
     * Activates every entry of every group across the whole map, then releases every active
     * non-player actor. releaseObject resets each one and writes its state byte back. Entries that
     * found no free slot keep state 0.
     */
    private static void collideObjectsInRange()
    {
        int mapW = mapWidthTiles;
        int mapH;
        if((mapH = mapHeightTiles) > mapHeightTiles)
            mapH = mapHeightTiles;
        for(int i = 0; i < objectData.length; i += 2)
        {
            int objIdx = i >> 1;
            if((short)objectData[i] >= 0 && (short)objectData[i] <= mapW)
                collideObjectRow(objIdx, 0, mapH, objectData[i]);
            else
            if((short)objectData[i] > mapW)
                return;
        }

        for(int i = 1; i < maxObjects; i++)
            if(objects[i].active)
                releaseObject(objects[i]);

    }

    /**
     * Takes the first free actor slot from 1 upward and fills it from object record index. Record
     * bytes: 0 and 1 are the values for bodyDecoder.begin and headDecoder.begin (255 for none), 2
     * the animation id (255 for none), 3 the action id, 4 the facing, 5 the flags, 6 the sub-tile
     * offset in half tiles (x in the high nibble, y in the low), and 7 the variant. With hasPos, x
     * and y are tile column and row, and dir and state locate the map entry; without it, x and y
     * are pixels. Returns null when every slot is busy.
     */
    private static GameActor activateObject(int index, int x, int y, int dir, int state, boolean hasPos)
    {
        System.out.println("Activate idx:" + index);
        int recordIdx = index & 0xff;
        for(int slot = 1; slot < maxObjects; slot++)
            if(!objects[slot].active)
            {
                System.out.println("m_objectRooms=" + slot);
                int recOff = recordIdx * objectRecordSize;
                objects[slot].collisionGroup = (short)slot;
                objects[slot].active = true;
                int animId = objectRecords[recOff + 2] & 0xff;
                // Applies the remap pairs: a pair of 3 and 7 turns record animation id 3 into 7.
                if(animIdRemap != null && animId != 255)
                {
                    for(int ri = 0; ri < animIdRemap.length; ri += 2)
                        if((animIdRemap[ri] & 0xff) == animId)
                        {
                            animId = animIdRemap[ri + 1] & 0xff;
                            break;
                        }

                }
                objects[slot].animId = animId;
                if(objects[slot].animId != 255)
                {
                    if(objects[slot].animId >= animations.length)
                        System.out.println("Error:this MAP have not this animFile m_animID = " + animId);
                    objects[slot].animation = animations[objects[slot].animId];
                    objects[slot].useAltCheck = true;
                } else
                if(objects[slot].animId < -1)
                    objects[slot].useAltCheck = true;
                objects[slot].actionId = objectRecords[recOff + 3] & 0xff;
                // setAction gets the action id times 3 when hasValidAnim is true, and the id
                // itself otherwise.
                objects[slot].setAction(objects[slot].actionId * (objects[slot].hasValidAnim() ? 3 : 1), true);
                ((GameActor) objects[slot]).flags = objectRecords[recOff + 5];
                objects[slot].setFacing(objectRecords[recOff + 4]);
                objects[slot].actionState = 0;
                objects[slot].variant = objectRecords[recOff + 7];
                // Format 1 adds the record's uid and a label from the canvas. If
                // animRewriteEnabled, the canvas's getKeyIndex can replace the animation id (any
                // result other than -1), and the action is then set again for the new animation.
                if(mapFormatVersion == 1)
                {
                    objects[slot].uid = objectIds[recordIdx];
                    objects[slot].label = gameCanvas.getLabel(recordIdx, objects[slot].uid);
                    int rewriteId = -1;
                    if(animRewriteEnabled)
                        rewriteId = gameCanvas.getKeyIndex(recordIdx);
                    if(rewriteId != -1)
                    {
                        System.out.println("rewrite idx = " + recordIdx + " animid = " + rewriteId);
                        objects[slot].animId = rewriteId;
                        if(objects[slot].animId >= 0)
                        {
                            if(objects[slot].animId >= animations.length)
                                System.out.println("Error:this MAP have not this animFile m_animID = " + animId);
                            objects[slot].animation = animations[objects[slot].animId];
                            objects[slot].useAltCheck = true;
                        } else
                        if(objects[slot].animId < -1)
                            objects[slot].useAltCheck = true;
                        objects[slot].setAction(objects[slot].actionId * (objects[slot].hasValidAnim() ? 3 : 1), true);
                    } else
                    {
                        System.out.println("no rewrite animid = " +  objects[slot].animId);
                    }
                }
                GameActor placed;
                byte spawnIdx;
                if(hasPos)
                {
                    // The shift covers the whole sum: column 3, offset byte 0x10, 16-pixel tiles
                    // and halfTile 8 give (48 + 8) << 8 = 14336, so posX below is 56.
                    objects[slot].pixelX = x * GameConfig.tileSize + (objectRecords[recOff + 6] >> 4) * GameConfig.halfTile << 8;
                    objects[slot].pixelY = y * GameConfig.tileSize + (objectRecords[recOff + 6] & 0xf) * GameConfig.halfTile << 8;
                    // spawnTileX and spawnTileY hold the group index and the byte offset of the
                    // entry in objectStates, not a tile position; releaseObject writes the entry's
                    // state back through them.
                    objects[slot].spawnTileX = (byte)dir;
                    objects[slot].spawnTileY = (byte)state;
                    placed = objects[slot];
                    spawnIdx = (byte)recordIdx;
                } else
                {
                    objects[slot].pixelX = x << 8;
                    objects[slot].pixelY = y << 8;
                    objects[slot].spawnTileX = -1;
                    objects[slot].spawnTileY = -1;
                    placed = objects[slot];
                    spawnIdx = -1;
                }
                placed.spawnIndex = spawnIdx;
                objects[slot].posX = objects[slot].pixelX >> 8;
                objects[slot].posY = objects[slot].pixelY >> 8;
                int soundVal;
                if((soundVal = objectRecords[recOff + 0] & 0xff) != 255)
                    objects[slot].bodyDecoder.begin((byte)soundVal);
                int headVal;
                if((headVal = objectRecords[recOff + 1] & 0xff) != 255)
                    objects[slot].headDecoder.begin((byte)headVal);
                objects[slot].onHit();
                System.out.println("activated " + slot);
                return objects[slot];
            }

        System.out.println("can't insert a object into the list:" + recordIdx);
        return null;
    }

    /**
     * Like activateObject, but built from explicit values with no map entry. The actor gets
     * spawnTileX, spawnTileY and spawnIndex -1, so releaseObject only resets it. px and py are
     * pixels, and -1 for slotA, slotB or animRaw means none. Returns null when no slot is free.
     */
    public static GameActor spawnObject(int slotA, int slotB, int animRaw, int animVal, int facing, int flagBits, int actionVal, int px, int py)
    {
        for(int slot = 1; slot < maxObjects; slot++)
            if(!objects[slot].active)
            {
                objects[slot].collisionGroup = (short)slot;
                objects[slot].active = true;
                int animKey = animRaw;
                if(animIdRemap != null && animKey != -1)
                {
                    for(int ii = 0; ii < animIdRemap.length; ii += 2)
                        if((animIdRemap[ii] & 0xff) == animKey)
                        {
                            animKey = animIdRemap[ii + 1] & 0xff;
                            break;
                        }

                }
                objects[slot].animId = animKey;
                if(objects[slot].animId >= 0)
                {
                    objects[slot].animation = animations[objects[slot].animId];
                    objects[slot].useAltCheck = true;
                } else
                if(objects[slot].animId < -1)
                    objects[slot].useAltCheck = true;
                objects[slot].actionId = animVal;
                objects[slot].setAction(objects[slot].actionId * (objects[slot].hasValidAnim() ? 3 : 1), true);
                ((GameActor) objects[slot]).flags = (short) flagBits;
                objects[slot].setFacing(facing);
                objects[slot].actionState = 0;
                objects[slot].variant = (byte)actionVal;
                objects[slot].pixelX = px << 8;
                objects[slot].pixelY = py << 8;
                objects[slot].spawnTileX = -1;
                objects[slot].spawnTileY = -1;
                objects[slot].spawnIndex = -1;
                objects[slot].posX = objects[slot].pixelX >> 8;
                objects[slot].posY = objects[slot].pixelY >> 8;
                if(slotA != -1)
                    objects[slot].bodyDecoder.begin((byte)slotA);
                if(slotB != -1)
                    objects[slot].headDecoder.begin((byte)slotB);
                objects[slot].onHit();
                return objects[slot];
            }

        return null;
    }

    /**
     * Frees an actor unless flag 2 is set, in which case nothing happens. For a map-spawned actor
     * it first records the entry's state: flag 0x40 without flag 1 gives -1 (never again), flag
     * 0x40 with flag 1 gives 60 (counted down by tickObjectTimers), and anything else gives 0 (may
     * spawn again when scanned). Except in the -1 case, the record index is also written back into
     * the entry.
     */
    public static void releaseObject(GameActor actor)
    {
        if((actor.flags & 2) == 0)
        {
            if(actor.spawnTileX != -1)
            {
                if((actor.flags & 0x40) != 0 && (actor.flags & 1) == 0)
                {
                    objectStates[(short)(actor.spawnTileX & 0xff)][(short)(actor.spawnTileY & 0xff) + 2] = -1;
                    actor.reset();
                    return;
                }
                byte row[];
                int idx;
                byte value;
                if((actor.flags & 0x40) != 0)
                {
                    row = objectStates[(short)(actor.spawnTileX & 0xff)];
                    idx = (short)(actor.spawnTileY & 0xff) + 2;
                    value = 60;
                } else
                {
                    row = objectStates[(short)(actor.spawnTileX & 0xff)];
                    idx = (short)(actor.spawnTileY & 0xff) + 2;
                    value = 0;
                }
                row[idx] = value;
                objectStates[(short)(actor.spawnTileX & 0xff)][(short)(actor.spawnTileY & 0xff) + 1] = actor.spawnIndex;
            }
            actor.reset();
        }
    }

    /**
     * Runs only when GameConfig.mode is 1. A state of 60 counts down each tick and turns into 0
     * when it would reach 1, so it takes 59 ticks and never looks like the spawned state 1.
     */
    private static void tickObjectTimers()
    {
        if(GameConfig.mode != 1)
            return;
        for(int i = 0; i < objectStates.length; i++)
        {
            for(int pos = 0; pos < objectStates[i].length; pos += 3)
                if(objectStates[i][pos + 2] > 1)
                {
                    objectStates[i][pos + 2]--;
                    if(objectStates[i][pos + 2] == 1)
                        objectStates[i][pos + 2] = 0;
                }
        }

    }

    /**
     * Loads one Animation per file name, in order, into the shared animations array. A missing
     * file leaves a null slot, and an exception stops loading, leaving the remaining slots null.
     */
    private static void loadAnimations(String[] animFiles)
    {
        try
        {
            animations = new Animation[animFiles.length];
            for(int i = 0; i < animFiles.length; i++)
            {
                System.out.println("loadAnimation " + animFiles[i]);
                byte bytes[];
                if((bytes = ResourceLoader.readResource(animFiles[i], GameConfig.fastMode)) != null)
                {
                    DataInputStream stream;
                    stream = new DataInputStream(new ByteArrayInputStream(bytes));
                    Animation anim;
                    (anim = new Animation()).load(stream);
                    animations[i] = anim;
                    stream.close();
                } else
                {
                    System.out.println("miss ani file " + animFiles[i]);
                }
            }

            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Resolves images for every loaded animation and skips null slots.
     */
    private static void initAnimations()
    {
        for(int i = 0; i < animations.length; i++)
            if(animations[i] != null)
                animations[i].resolveImages();

    }

    public static Animation getAnimation(int i)
    {
        return animations[i];
    }

    /**
     * Swaps in another string table and script set and keeps the current pair for restoreScripts.
     * A second stash before a restore overwrites the saved pair.
     */
    public static void stashScripts(String strings[], byte scripts[][])
    {
        stashedStringTable = SceneManager.stringTable;
        SceneManager.stringTable = strings;
        stashedScripts = sceneScripts;
        sceneScripts = scripts;
    }

    /**
     * Puts the stashed tables back once and clears the stash; opcode 20 calls it only when
     * GameConfig.debug is set.
     */
    private static void restoreScripts()
    {
        if(stashedStringTable != null)
        {
            stringTable = stashedStringTable;
            sceneScripts = stashedScripts;
            stashedStringTable = null;
            stashedScripts = (byte[][]) null;
        }
    }

    /**
     * Starts scene script index from its first byte. The player and every active actor for which
     * canAttack holds stop moving, and those actors lose flag 0x80. scriptWaiting starts true so a
     * leading opcode 1 passes at once, and scripts stay disabled until opcode 20. The script
     * itself runs from updateObjects while sceneScriptState is 1 or 2.
     */
    public static void startScene(int index, boolean fromTile)
    {
        activeScriptIndex = index;
        sceneScriptRunning = true;
        scriptPc = 0;
        scriptRepeatCount = 0;
        scriptTargetObject = null;
        sceneScriptState = fromTile ? 1 : 2;
        flashFrame = 0;
        playerObject.moveInDirection(0);
        setScriptsEnabled(false);
        scriptWaiting = true;
        dialogState = 0;
        for(int slot = 1; slot < maxObjects; slot++)
            if(objects[slot].active && objects[slot].canAttack())
            {
                ((GameActor) objects[slot]).flags &= ~0x80;
                objects[slot].moveInDirection(0);
            }

        System.out.println("start S " + index);
    }

    /**
     * Interprets the active script one opcode at a time until an opcode ends the tick. In this
     * do-while, continue jumps to the loop test, so the next opcode runs while sceneScriptRunning
     * is still true. break leaves the switch and stores keepRunning, which is false on every such
     * path, so the run ends for this tick. Waiting opcodes step scriptPc back over themselves and
     * are retried on the next tick.
     */
    private static void runSceneScript()
    {
        int pcValue;
        int rewind;
        if(sceneScripts == null || sceneScripts.length <= activeScriptIndex)
            System.out.println("error : have not this SceneScript");
        sceneScriptRunning = true;
        do
        {
            if(scriptPc >= sceneScripts[activeScriptIndex].length)
            {
                System.out.println("runSceneScript m_nCurrentScriptOffset is bigger than support ArrayIndexOutOfBoundsException" + sceneScripts[activeScriptIndex].length);
                return;
            }
            byte opcode;
            boolean keepRunning;
            switch((opcode = sceneScripts[activeScriptIndex][scriptPc++]))
            {
            // Opens a dialog with portrait (-1 for none), string index and position (0 for left,
            // other values for right); opcode 1 can then wait for it to close.
            case 0:
                showDialog(sceneScripts[activeScriptIndex][scriptPc++], sceneScripts[activeScriptIndex][scriptPc++], sceneScripts[activeScriptIndex][scriptPc++]);
                continue;
            // Waits until the dialog has closed.
            case 1:
                if(!scriptWaiting)
                {
                    pcValue = scriptPc;
                    rewind = 1;
                    scriptPc = pcValue - rewind;
                    keepRunning = false;
                    break;
                }
                continue;
            // The camera glides to the centre of a tile, then the tick ends. Tile argument 4 with
            // 16-pixel tiles and halfTile 8 gives 72.
            case 2:
                setCameraTarget(null, sceneScripts[activeScriptIndex][scriptPc++] * GameConfig.tileSize + (GameConfig.tileSize < 16 ? 0 : GameConfig.halfTile), sceneScripts[activeScriptIndex][scriptPc++] * GameConfig.tileSize + (GameConfig.tileSize < 16 ? 0 : GameConfig.halfTile), false);
                keepRunning = false;
                break;
            // The camera follows the first active actor in slot order with that animation id, then
            // the tick ends.
            case 3:
            {
                byte id;
                GameActor actor;
                if((actor = findObjectByAnim(id = sceneScripts[activeScriptIndex][scriptPc++])) != null)
                    setCameraTarget(actor, 0, 0, false);
                keepRunning = false;
                break;
            }
            // Waits while the camera is still moving toward its target.
            case 4:
                if(isCameraAtTarget())
                {
                    pcValue = scriptPc;
                    rewind = 1;
                    scriptPc = pcValue - rewind;
                    keepRunning = false;
                    break;
                }
                continue;
            // Jumps the camera to a tile's centre and keeps running.
            case 5:
            {
                int px = sceneScripts[activeScriptIndex][scriptPc++] * GameConfig.tileSize + (GameConfig.tileSize < 16 ? 0 : GameConfig.halfTile);
                int py = sceneScripts[activeScriptIndex][scriptPc++] * GameConfig.tileSize + (GameConfig.tileSize < 16 ? 0 : GameConfig.halfTile);
                cameraSnapPending = true;
                setCameraTarget(null, px, py, true);
                continue;
            }
            // Jumps the camera to an actor found by animation id and keeps running.
            case 6:
            {
                byte id;
                GameActor actor;
                if((actor = findObjectByAnim(id = sceneScripts[activeScriptIndex][scriptPc++])) != null)
                {
                    cameraSnapPending = true;
                    setCameraTarget(actor, 0, 0, true);
                }
                continue;
            }
            case 7:
                setShake(10, true);
                continue;
            // Loop start: stores the repeat count.
            case 8:
                scriptRepeatCount = sceneScripts[activeScriptIndex][scriptPc++];
                continue;
            // Loop end: the offset byte is relative to its own position. With a count of 3 from
            // opcode 8, the jump is taken twice and the third pass steps past the offset byte, so
            // the loop body runs three times.
            case 9:
            {
                scriptRepeatCount--;
                byte offset = sceneScripts[activeScriptIndex][scriptPc];
                if(scriptRepeatCount > 0)
                {
                    scriptPc += offset;
                    continue;
                } else
                {
                    scriptPc++;
                    continue;
                }
            }
            // Selects the actor for the following actor opcodes; if none matches, the previous
            // selection stays.
            case 10:
            {
                byte id;
                GameActor actor;
                if((actor = findObjectByAnim(id = sceneScripts[activeScriptIndex][scriptPc++])) != null)
                    scriptTargetObject = actor;
                continue;
            }
            // Sends the selected actor toward a tile centre by setting its target, clearing flag
            // 0x100 and setting flag 0x80.
            case 11:
            {
                byte arg1 = sceneScripts[activeScriptIndex][scriptPc++];
                final byte arg2 = sceneScripts[activeScriptIndex][scriptPc++];
                if(scriptTargetObject != null)
                {
                    scriptTargetObject.targetX = arg1 * GameConfig.tileSize + (GameConfig.tileSize < 16 ? 0 : GameConfig.halfTile);
                    scriptTargetObject.targetY = arg2 * GameConfig.tileSize + (GameConfig.tileSize < 16 ? 0 : GameConfig.halfTile);
                    ((GameActor) scriptTargetObject).flags &= ~0x100;
                    ((GameActor) scriptTargetObject).flags |= 0x80;
                }
                continue;
            }
            // Waits until the selected actor's flag 0x100 is set, then clears its flag 0x80; with
            // no selection it passes at once.
            case 12:
                if(scriptTargetObject != null)
                {
                    if((((GameActor) (scriptTargetObject)).flags & 0x100) == 0)
                    {
                        pcValue = scriptPc;
                        rewind = 1;
                        scriptPc = pcValue - rewind;
                        keepRunning = false;
                        break;
                    }
                    ((GameActor) (scriptTargetObject)).flags &= ~0x80;
                }
                continue;
            // Sets the selected actor's action, times 3 when hasValidAnim is true, as in
            // activateObject.
            case 13:
            {
                final byte arg1 = sceneScripts[activeScriptIndex][scriptPc++];
                if(scriptTargetObject != null)
                    scriptTargetObject.setAction((arg1 & 0xff) * (scriptTargetObject.hasValidAnim() ? 3 : 1), true);
                continue;
            }
            // Waits until the selected actor's frameEnd is set.
            case 14:
                if(scriptTargetObject != null && !((GameActor)scriptTargetObject).frameEnd)
                {
                    pcValue = scriptPc;
                    rewind = 1;
                    scriptPc = pcValue - rewind;
                    keepRunning = false;
                    break;
                }
                continue;
            // Spawns an actor from scriptData record id at the selected actor's position and
            // stores it as that actor's leader. Narrowed to a short, the OR mask sets flags 0x8000
            // and 0x10; 0x10 keeps the new actor out of the covering-tile pass.
            case 15:
            {
                byte id;
                int recordOff = (id = sceneScripts[activeScriptIndex][scriptPc++]) * objectRecordSize;
                byte bodyVal = scriptData[recordOff + 0];
                byte headVal = scriptData[recordOff + 1];
                byte animVal = scriptData[recordOff + 2];
                byte actionVal = scriptData[recordOff + 3];
                byte facingVal = scriptData[recordOff + 4];
                byte flagVal = scriptData[recordOff + 5];
                byte subStateVal = scriptData[recordOff + 7];
                GameActor spawned;
                if(scriptTargetObject != null && (spawned = spawnObject(bodyVal, headVal, animVal, actionVal, facingVal, flagVal, subStateVal, scriptTargetObject.posX, scriptTargetObject.posY)) != null)
                {
                    spawned.flags |= 0xffff8010;
                    scriptTargetObject.leader = spawned;
                }
                continue;
            }
            // Waits for the leader's frameEnd and then releases it. Every outcome with a selection
            // ends the tick; with no selection the script keeps running.
            case 16:
                if(scriptTargetObject != null)
                {
                    if(scriptTargetObject.leader != null)
                    {
                        if(scriptTargetObject.leader.active)
                        {
                            if(!scriptTargetObject.leader.frameEnd)
                            {
                                pcValue = scriptPc;
                                rewind = 1;
                                scriptPc = pcValue - rewind;
                                keepRunning = false;
                            }
                            else
                            {
                                releaseObject(scriptTargetObject.leader);
                                scriptTargetObject.leader = null;
                                keepRunning = false;
                            }
                        }
                        else
                        {
                            scriptTargetObject.leader = null;
                            keepRunning = false;
                        }
                    }
                    else
                        keepRunning = false;
                }
                else
                    continue;
                break;
            case 17:
            {
                final byte arg1 = sceneScripts[activeScriptIndex][scriptPc++];
                if(scriptTargetObject != null)
                    scriptTargetObject.setFacing(arg1);
                continue;
            }
            // Sets the selected actor's useAltCheck to whether the argument is 1.
            case 18:
            {
                final byte arg1 = sceneScripts[activeScriptIndex][scriptPc++];
                if(scriptTargetObject != null)
                    scriptTargetObject.useAltCheck = arg1 == 1;
                continue;
            }
            // Yields until the next tick.
            case 19:
                keepRunning = false;
                break;
            // Ends the script: state 0 and scripts enabled again. Setting sceneScriptRunning to
            // false makes the continue leave the loop.
            case 20:
            {
                activeScriptIndex = -1;
                sceneScriptRunning = false;
                sceneScriptState = 0;
                setScriptsEnabled(true);
                if(GameConfig.debug && stashedStringTable != null)
                    restoreScripts();
                continue;
            }
            // Sets the transition effect state directly from the argument.
            case 21:
            {
                final byte arg1;
                GameUtils.setState(arg1 = sceneScripts[activeScriptIndex][scriptPc++]);
                continue;
            }
            // Chains to another script at once. startScene resets the pc and keeps
            // sceneScriptRunning true, so the new script runs within this same tick; a tile start
            // shows the bars at full height.
            case 22:
            {
                startScene(sceneScripts[activeScriptIndex][scriptPc++], sceneScripts[activeScriptIndex][scriptPc++] == 1);
                if(sceneScriptState == 1)
                    flashFrame = (byte) 5;
                continue;
            }
            // Sets the selected actor's z_index, which picks its row of cover levels.
            case 23:
            {
                final byte arg1 = sceneScripts[activeScriptIndex][scriptPc++];
                if(scriptTargetObject != null)
                    scriptTargetObject.z_index = arg1;
                continue;
            }
            // Increments Input.paletteIndex, which the next changeMap copies into sceneId.
            case 24:
                Input.paletteIndex++;
                continue;
            // Activates object record arg1 at the centre of tile arg2, arg3 with no map entry
            // behind it, so releasing it never writes a state.
            case 25:
            {
                final byte arg1 = sceneScripts[activeScriptIndex][scriptPc++];
                final byte arg2 = sceneScripts[activeScriptIndex][scriptPc++];
                final byte arg3 = sceneScripts[activeScriptIndex][scriptPc++];
                int px = arg2 * GameConfig.tileSize;
                int py = arg3 * GameConfig.tileSize;
                activateObject(arg1, px + (GameConfig.tileSize < 16 ? 0 : GameConfig.halfTile), py + (GameConfig.tileSize < 16 ? 0 : GameConfig.halfTile), -1, -1, false);
                continue;
            }
            // Ends the script and, if the canvas agrees, moves to map arg1, sub-map arg2, tile
            // arg3, arg4. arg5 becomes the facing, arg6 the z_index and arg7 the script to start;
            // the load runs synchronously.
            case 26:
            {
                final byte arg1 = sceneScripts[activeScriptIndex][scriptPc++];
                final byte arg2 = sceneScripts[activeScriptIndex][scriptPc++];
                final byte arg3 = sceneScripts[activeScriptIndex][scriptPc++];
                final byte arg4 = sceneScripts[activeScriptIndex][scriptPc++];
                final byte arg5 = sceneScripts[activeScriptIndex][scriptPc++];
                final byte arg6 = sceneScripts[activeScriptIndex][scriptPc++];
                final byte arg7 = sceneScripts[activeScriptIndex][scriptPc++];
                activeScriptIndex = -1;
                sceneScriptRunning = false;
                sceneScriptState = 0;
                boolean started;
                if(started = requestMapChange(arg1, arg2, arg3, arg4, arg5, arg6, true, arg7))
                    changeMap(arg1, arg2, arg3, arg4, arg5, arg6, true, arg7);
                continue;
            }
            // Waits for the canvas to accept input arg1, stepping back 2 so the argument is read
            // again.
            case 27:
            {
                final byte arg1 = sceneScripts[activeScriptIndex][scriptPc++];
                boolean accepted;
                if(!(accepted = gameCanvas.acceptInput(arg1)))
                {
                    pcValue = scriptPc;
                    rewind = 2;
                    scriptPc = pcValue - rewind;
                    keepRunning = false;
                    break;
                }
                continue;
            }
            // Releases the selected actor unless it is the player. Flag 0x40 is set and flag 2
            // cleared so releaseObject acts; for a map-spawned actor this writes state -1, or 60
            // when flag 1 is set. The selection still points at the reset slot afterwards.
            case 28:
                if(scriptTargetObject != null && scriptTargetObject != playerObject)
                {
                    ((GameActor) (scriptTargetObject)).flags |= 0x40;
                    ((GameActor) (scriptTargetObject)).flags &= ~2;
                    releaseObject(scriptTargetObject);
                }
                continue;
            // Places the selected actor at a tile centre.
            case 29:
            {
                final byte arg1 = sceneScripts[activeScriptIndex][scriptPc++];
                final byte arg2 = sceneScripts[activeScriptIndex][scriptPc++];
                if(scriptTargetObject != null)
                {
                    scriptTargetObject.setPosX(arg1 * GameConfig.tileSize + (GameConfig.tileSize < 16 ? 0 : GameConfig.halfTile));
                    scriptTargetObject.setPosY(arg2 * GameConfig.tileSize + (GameConfig.tileSize < 16 ? 0 : GameConfig.halfTile));
                }
                continue;
            }
            // An argument of 0 hides the overlay and any other value shows it; both reset its
            // colour to 0.
            case 30:
            {
                byte arg1;
                if((arg1 = sceneScripts[activeScriptIndex][scriptPc++]) == 0)
                {
                    setOverlay(false);
                    continue;
                } else
                {
                    setOverlay(true);
                    continue;
                }
            }
            // Selects an actor by 32-bit uid, read big-endian from four bytes: 00 00 01 02 gives
            // 258.
            case 31:
            {
                int id;
                GameActor actor;
                if((actor = findObjectByRecordId(id = (sceneScripts[activeScriptIndex][scriptPc++] & 0xff) << 24 | (sceneScripts[activeScriptIndex][scriptPc++] & 0xff) << 16 | (sceneScripts[activeScriptIndex][scriptPc++] & 0xff) << 8 | sceneScripts[activeScriptIndex][scriptPc++] & 0xff)) != null)
                    scriptTargetObject = actor;
                continue;
            }
            // Jumps the camera to the actor with that uid and keeps running.
            case 32:
            {
                int id;
                GameActor actor;
                if((actor = findObjectByRecordId(id = (sceneScripts[activeScriptIndex][scriptPc++] & 0xff) << 24 | (sceneScripts[activeScriptIndex][scriptPc++] & 0xff) << 16 | (sceneScripts[activeScriptIndex][scriptPc++] & 0xff) << 8 | sceneScripts[activeScriptIndex][scriptPc++] & 0xff)) != null)
                {
                    cameraSnapPending = true;
                    setCameraTarget(actor, 0, 0, true);
                }
                continue;
            }
            // The camera glides to the actor with that uid, and the tick ends.
            case 33:
            {
                int id;
                GameActor actor;
                if((actor = findObjectByRecordId(id = (sceneScripts[activeScriptIndex][scriptPc++] & 0xff) << 24 | (sceneScripts[activeScriptIndex][scriptPc++] & 0xff) << 16 | (sceneScripts[activeScriptIndex][scriptPc++] & 0xff) << 8 | sceneScripts[activeScriptIndex][scriptPc++] & 0xff)) != null)
                    setCameraTarget(actor, 0, 0, false);
                keepRunning = false;
                break;
            }
            // An unknown opcode is retried every tick, which holds the script at that byte.
            default:
                System.out.println("Scene Script: it's gone wrong! ");
                pcValue = scriptPc;
                rewind = 1;
                scriptPc = pcValue - rewind;
                keepRunning = false;
                break;
            }
            sceneScriptRunning = keepRunning;
        } while(sceneScriptRunning);
    }
   
    /**
     * True from startScene until opcode 20, opcode 26 or a map change resets the state.
     */
    public static boolean isScriptRunning()
    {
        if(sceneScriptState != 0)
            return true;
        else
            return false;
    }

    /**
     * Returns slot 0 for id 0 when GameConfig.debug is set; otherwise returns the first active
     * actor in slot order whose animId equals the byte.
     */
    private static GameActor findObjectByAnim(byte animByte)
    {
        if(GameConfig.debug && animByte == 0)
            return objects[0];
        for(int i = 0; i < maxObjects; i++)
            if(objects[i].active && objects[i].animId == animByte)
                return objects[i];

        return null;
    }

    /**
     * Returns the first active actor with that uid; uids come from format-1 records.
     */
    private static GameActor findObjectByRecordId(int id)
    {
        for(int i = 0; i < maxObjects; i++)
            if(objects[i].active && objects[i].uid == id)
                return objects[i];

        return null;
    }

    public static boolean areScriptsEnabled()
    {
        return scriptsEnabled;
    }

    private static void setScriptsEnabled(boolean enabled)
    {
    	SceneManager.scriptsEnabled = enabled;
    }

    /**
     * Wraps the text to the screen width minus two character widths and starts the opening
     * animation; scriptWaiting stays false until the dialog closes.
     */
    private static void showDialog(byte portrait, byte textIndex, byte position)
    {
        dialogPortrait = portrait;
        dialogPosition = position;
        dialogLines = GameUtils.wrapText(stringTable[textIndex], null, GameConfig.screenWidth - (GameUtils.cjkCharWidth << 1));
        dialogLineIndex = 0;
        dialogTimer = 0;
        dialogState = 1;
        scriptWaiting = false;
    }

    // states: 1 open, 2 typing, 3 waiting for a key, 4 close
    private static void updateDialog()
    {
        // Opening and closing last until the timer passes 3. Typing ends when timer *
        // dialogCharWidth reaches the screen width, doubled when a second line is shown: a
        // 240-pixel screen, two lines and 14 pixels per tick take 35 ticks. A soft-key press skips
        // the typing, and in state 3 it moves on two lines or starts closing.
        dialogTimer++;
        if(dialogState == 1)
        {
            if(dialogTimer > 3)
            {
                dialogState = 2;
                dialogTimer = 0;
                return;
            }
        } else
        if(dialogState == 2)
        {
            int width = GameConfig.screenWidth;
            if(dialogLineIndex + 1 < dialogLines.length)
                width *= 2;
            if(Input.isLeftSoftPressed() || Input.isRightSoftPressed())
                dialogTimer = width;
            if(dialogTimer * dialogCharWidth >= width)
            {
                dialogState = 3;
                dialogTimer = 0;
            }
            return;
        }
        if(dialogState == 3)
        {
            if(Input.isLeftSoftPressed() || Input.isRightSoftPressed())
            {
                dialogLineIndex += 2;
                dialogState = dialogLineIndex < dialogLines.length ? (byte)2 : (byte)4;
                dialogTimer = 0;
                return;
            }
        } else
        if(dialogState == 4 && dialogTimer > 3)
        {
            // Closing is done, which releases a script waiting on opcode 1.
            scriptWaiting = true;
            dialogState = 0;
        }
    }

    /**
     * Draws the dialog box along the bottom of the screen; its height is two text lines plus 10.
     * While opening or closing, the panel grows or shrinks in thirds of its size, anchored left
     * for position 0 and right otherwise. Typing reveals the first line through a clip width of
     * timer * dialogCharWidth and the second line by however much that width exceeds the screen.
     * The key-wait state shows both lines and the blinking arrow.
     */
    private static void paintDialog(Graphics graphics)
    {
        int boxH;
        int textX;
        int panelY;
        graphics.setColor(0);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Precedence gives (gap + fontHeight) << 1, then + 10.
        boxH = (GameUtils.gap + GameUtils.fontHeight << 1) + 10;
        panelY = GameConfig.screenHeight - boxH;
        textX = GameUtils.cjkCharWidth;
        int textY;
        textY = GameConfig.screenHeight - boxH + 7;
        if(dialogState == 1)
        {
            int slideW;
            slideW = (GameConfig.screenWidth / 3) * dialogTimer;
            int slideH;
            slideH = (boxH / 3) * dialogTimer;
            GameScreen view;
            Graphics target;
            int slideX;
            if(dialogPosition == 0)
            {
                view = gameCanvas;
                target = graphics;
                slideX = 0;
            } else
            {
                view = gameCanvas;
                target = graphics;
                slideX = GameConfig.screenWidth - slideW;
            }
            view.drawPanel(target, slideX, panelY, slideW, slideH);
            return;
        }
        if(dialogState == 4)
        {
            int slideW = (GameConfig.screenWidth / 3) * (3 - dialogTimer);
            int slideH;
            slideH = (boxH / 3) * (3 - dialogTimer);
            GameScreen view;
            Graphics target;
            int slideX;
            if(dialogPosition == 0)
            {
                view = gameCanvas;
                target = graphics;
                slideX = 0;
            } else
            {
                view = gameCanvas;
                target = graphics;
                slideX = GameConfig.screenWidth - slideW;
            }
            view.drawPanel(target, slideX, panelY, slideW, slideH);
            return;
        }
        if(dialogState == 2 || dialogState == 3)
        {
            gameCanvas.drawPanel(graphics, 0, panelY, GameConfig.screenWidth, boxH);
            if(dialogPortrait != -1)
                gameCanvas.drawOverlay(graphics, dialogPosition, panelY, dialogPortrait);
            graphics.setColor(0);
            if(dialogState == 2)
            {
                graphics.setClip(0, textY, dialogTimer * dialogCharWidth, GameUtils.gap + GameUtils.fontHeight);
                gameCanvas.drawShadowText(graphics, dialogLines[dialogLineIndex], textX, textY, 20);
                if(dialogTimer * dialogCharWidth > GameConfig.screenWidth && dialogLineIndex + 1 < dialogLines.length)
                {
                    graphics.setClip(0, textY + (GameUtils.gap + GameUtils.fontHeight), dialogTimer * dialogCharWidth - GameConfig.screenWidth, GameUtils.gap + GameUtils.fontHeight);
                    gameCanvas.drawShadowText(graphics, dialogLines[dialogLineIndex + 1], textX, textY + (GameUtils.gap + GameUtils.fontHeight), 20);
                }
            } else
            {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                gameCanvas.drawShadowText(graphics, dialogLines[dialogLineIndex], textX, textY, 20);
                if(dialogLineIndex + 1 < dialogLines.length)
                    gameCanvas.drawShadowText(graphics, dialogLines[dialogLineIndex + 1], textX, textY + (GameUtils.gap + GameUtils.fontHeight), 20);
                gameCanvas.drawBlinkArrow(graphics);
            }
        }
    }

    /**
     * Builds a map image with one pixel per tile: a background fill, 2x2 blocks where the given
     * layer's collision value is 1, and a 2x2 mark in the canvas's colour for every entry whose
     * state is not -1, skipped when mapKeyToAction returns -1. It reads objectIds, which parseMap
     * fills only for format version 1.
     */
    public static Image renderMinimap(int layer)
    {
        Image image;
        Graphics graphics;
        (graphics = (image = Image.createImage(mapWidthTiles + 1, mapHeightTiles + 1)).getGraphics()).setColor(-6250336);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(-14671840);
        for(int row = 0; row < mapHeightTiles; row++)
        {
            for(int col = 0; col < mapWidthTiles; col++)
                if(getCollision(layer, col, row) == 1)
                    graphics.fillRect(col, row, 2, 2);

        }

        for(int entry = 0; entry < objectData.length; entry += 2)
        {
            for(int pos = 0; pos < objectStates[entry >> 1].length; pos += 3)
                if(objectStates[entry >> 1][pos + 2] != -1)
                {
                    byte col = objectData[entry];
                    byte row = objectStates[entry >> 1][pos];
                    byte recordIdx = objectStates[entry >> 1][pos + 1];
                    int id = objectIds[recordIdx & 0xff];
                    int colorVal;
                    if((colorVal = gameCanvas.mapKeyToAction(id)) != -1)
                    {
                        graphics.setColor(colorVal);
                        graphics.fillRect(col, row, 2, 2);
                    }
                }

        }

        return image;
    }

    public static void setScriptData(byte[] data)
    {
        scriptData = data;
    }

    /**
     * Marks every map entry whose record index equals objIdx as spawned (state 1), so the view
     * scans never activate it. The comparison uses the signed byte stored in the entry.
     */
    public static void setObjectActive(int objIdx)
    {
        for(int i = 0; i < objectStates.length; i++)
        {
            for(int pos = 0; pos < objectStates[i].length; pos += 3)
                if(objectStates[i][pos + 1] == objIdx)
                    objectStates[i][pos + 2] = 1;

        }

    }

    /**
     * Hands the bytes to MapDecoder.unpack and returns its result.
     */
    public static byte unpackData(byte[] data)
    {
        return MapDecoder.unpack(data);
    }

}
