package belrinex;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Reading picture attributes: transforms, number lists, images. */
public final class LoadOptions {
    private static final String[] TRANSFORMS = { "none", "mirror_rot180", "mirror", "rot180", "mirror_rot270",
            "rot90", "rot270", "mirror_rot90" };

    /** A Sprite TRANS_* value by name (none, rot90, rot180, rot270, mirror, mirror_rot90, ...). */
    public static int parseTransform(String value) {
        for (int i = 0; i < TRANSFORMS.length; i++) {
            if (TRANSFORMS[i].equals(value)) {
                return i;
            }
        }
        return Sprite.TRANS_NONE;
    }

    /** The numbers in value between delims; null when there are fewer than minCount or one isn't a number. */
    public static int[] parseIntArray(String value, int minCount, String delims) {
        Tokenizer tokens = new Tokenizer(value, delims);
        int[] numbers = new int[tokens.countTokens()];
        if (numbers.length < minCount) {
            return null;
        }
        try {
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = Integer.parseInt(tokens.nextToken().trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }

    public static Image loadImage(String name) {
        return ImageCache.INSTANCE.loadImage(name);
    }
}
