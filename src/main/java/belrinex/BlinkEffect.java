/*
 * Fades a pixel copy of one image over another across a set duration. drawImages must run before
 * paint. Each paint redraws the target image and dims the copy, and it returns true once the time
 * is up or the first pixel's alpha drops below the threshold.
 */
package belrinex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BlinkEffect implements Task {
	private int duration;
	private long startTime = -1L;
	private int alphaThreshold;
	private int alphaStep;
	private Image toImage;
	private int[] rgb;
	private int width;
	private int height;
	private int frame = 0;

	public BlinkEffect(int duration) {
		this.duration = duration;
		// Uses integer division. A duration of 1000 and a frame rate value of 100 give 10 steps
		// and a threshold of 25. A duration below the frame rate value divides by zero.
		this.alphaThreshold = 255
				/ (duration / TaskRunner.timer.getFrameRate());
		this.alphaStep = alphaThreshold << 24;
	}

	public final void drawImages(Image fromImage, Image toImage) {
		this.startTime = -1L;
		this.width = fromImage.getWidth();
		this.height = fromImage.getHeight();
		this.rgb = new int[width * height];
		fromImage.getRGB(rgb, 0, width, 0, 0, width, height);
		this.toImage = toImage;
	}

	public final boolean paint(Graphics graphics) {
		graphics.drawImage(toImage, 0, 0, 0);
		if (startTime == -1L) {
			startTime = System.currentTimeMillis();
		}
		if ((System.currentTimeMillis() - startTime) > duration) {
			return true;
		}
		if (rgb.length == 0) {
			return true;
		}
		int alpha = rgb[0] >>> 24;
		if (alpha < alphaThreshold) {
			return true;
		}
		// Every other pixel is dimmed, and the parity flips each frame, so any given pixel loses
		// alphaStep every second frame.
		int idx = (frame++) % 2;
		for (int i = rgb.length - 1 - idx; i >= 0; i -= 2) {
			rgb[i] -= alphaStep;
		}
		graphics.drawRGB(rgb, 0, width, 0, 0, width, height, true);
		return false;
	}
}
