/*
 * Slides one image in over another. drawImages starts the offset at the target's full width or
 * height, chosen by the first matching direction bit. Each paint halves the offset and returns
 * true once both offsets reach zero.
 */
package belrinex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideEffect implements Task {
	private Alignment direction;
	private Image from;
	private Image to;
	private int offsetX;
	private int offsetY;

	public SlideEffect(Alignment a) {
		this.direction = a;
	}

	public final void drawImages(Image fromImage, Image toImage) {
		this.from = fromImage;
		this.to = toImage;
		offsetX = 0;
		offsetY = 0;
		if (direction.isRight())
			offsetX = -toImage.getWidth();
		else if (direction.isTop())
			offsetX = toImage.getWidth();
		else if (direction.isLeft())
			offsetY = -toImage.getHeight();
		else if (direction.isBottom())
			offsetY = toImage.getHeight();
	}

	public final boolean paint(Graphics graphics) {
		// Halving truncates: 240 becomes 120, 60, 30, 15, 7, 3, 1 and then 0, so the eighth paint
		// ends the effect. -1 also halves to 0.
		offsetX /= 2;
		offsetY /= 2;
		graphics.drawImage(from, 0, 0, 0);
		graphics.drawImage(to, offsetX, offsetY, 0);
		if ((offsetX == 0) && (offsetY == 0)) {
			return true;
		}
		return false;
	}
}
