package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameView implements CommandListener, PlayerListener {
    public static Image[] images2 = new Image[40];
	public static byte hudMode = 0;
	public static int count;
	public static TextInput accountField;

    /**
     * Returns 0, and leaves count at 0, when the property is missing, empty or not a number.
     */
    private static int readUnionId() {
        count = 0;
        try {
            String appProperty = GameView.midlet.getAppProperty("unionid");
            if (appProperty != null && !appProperty.equals("")) {
                count = Integer.parseInt(appProperty);
            }
        } catch (Exception e) {

        }
        return count;
    }

    // Draws a frame from 32px tiles of images2[9]; falls back to a plain bordered rectangle.
    private static void drawFrame(Graphics g, int dstX, int dstY, int dstWidth, int dstHeight) {
        if (images2[9] != null) {
            // Width and height are cut down to whole 32px tiles. For example, a width of 150 gives
            // 4 columns, and the right edge lands at dstX + 96.
            int iRow = dstWidth / 32;
            int dstY2 = dstHeight / 32;
            // Only the inner (columns - 2) x (rows - 2) tiles are filled, leaving a one-tile ring
            // for the edges and corners.
            for (int n = 0; n < iRow - 2; n++) {
                for (int n2 = 0; n2 < dstY2 - 2; n2++) {
                    // The clip is reset to the full screen before each draw, so an earlier clip
                    // cannot cut this tile.
                    g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
                    drawClippedImage(g, images2[9], (dstX + n * 32) + 32, (dstY + n2 * 32) + 32, 0, 0, 32, 32);
                }
            }
            for (int n = 0; n < iRow - 2; n++) {
                drawClippedImage(g, images2[9], (dstX + n * 32) + 32, dstY, 32, 0, 32, 32);
            }
            for (int n = 0; n < iRow - 2; n++) {
                g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
                GameView.drawRotatedRegion(g, images2[9], 32, 0, 32, 32, 1, (dstX + n * 32) + 32, dstY + (dstY2 - 1) * 32, 20);
            }
            for (int n2 = 0; n2 < dstY2 - 2; n2++) {
                g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
                GameView.drawRotatedRegion(g, images2[9], 32, 32, 32, 32, 2, dstX, (dstY + n2 * 32) + 32, 20);
            }
            for (int n2 = 0; n2 < dstY2 - 2; n2++) {
                drawClippedImage(g, images2[9], dstX + (iRow - 1) * 32, (dstY + n2 * 32) + 32, 32, 32, 32, 32);
            }
            drawClippedImage(g, images2[9], dstX, dstY, 0, 32, 32, 32);
            g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
            GameView.drawRotatedRegion(g, images2[9], 0, 32, 32, 32, 2, dstX + (iRow - 1) * 32, dstY, 20);
            g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
            GameView.drawRotatedRegion(g, images2[9], 0, 32, 32, 32, 7, dstX + (iRow - 1) * 32, dstY + (dstY2 - 1) * 32, 20);
            g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
            GameView.drawRotatedRegion(g, images2[9], 0, 32, 32, 32, 1, dstX, dstY + (dstY2 - 1) * 32, 20);
            return;
        }
        BagScreen.drawBorderedRect(g, dstX, dstY, dstWidth, dstHeight, 0, 0);
    }

    private static void drawTitleBar(Graphics graphics, int frameX, int frameY, int frameW, String str) {
        // One extra tile covers the remainder. For example, frameW 50 gives 3 tiles (60px), and
        // the clip trims them to 50.
        int i = (frameW / 20) + 1;
        graphics.setClip(frameX, frameY, frameW, 20);
        for (int i2 = 0; i2 < i; i2++) {
            graphics.drawImage(images2[10], frameX + (i2 * 20), frameY, 20);
        }
        if (str != null) {
            graphics.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
            graphics.setColor(16777215);
            // The text is drawn in white and centred vertically in the 20px bar.
            graphics.drawString(str, frameX + 2, frameY + ((20 - TextRenderer.fontHeight) >> 1), 20);
        }
    }
}
