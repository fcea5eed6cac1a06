/*
 * Loads an animation description from a stream and draws its frames and timed actions, using
 * images held in a cache that every instance shares. load reads image names with alpha bytes,
 * per-image clip rectangles, frames made of 5-byte parts, actions as lists of (frame, duration)
 * steps, then header bytes and optional avatar slots, and computes per-frame bounds on the way.
 * resolveImages or loadImages must run before drawing, because drawFrame indexes imageIndices and
 * imageCache. drawAnimation selects an action, draws its current frame and advances timing by
 * Input.frameCount ticks. A part whose first byte is negative draws a nested action through the
 * same playback state.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
	private byte nameCount = 0;
	private short[] imageIndices = null;
	private String[] imageNames = null;
	private byte[] imageAlphas = null;
	/**
	 * Per image, four unsigned shorts per clip: source x, y, width and height.
	 */
	private short[][] frameRects;
	/**
	 * Eight bytes per frame: bytes 0-3 are read when the frame's flag bit 1 is set, bytes 4-7 when
	 * bit 2 is set, otherwise they stay zero.
	 */
	public byte[] frameBodyCoords;
	/**
	 * Per frame, 5-byte parts. A negative first byte marks a nested action whose index is byte 1
	 * and offset bytes 2-3; otherwise its low 6 bits pick the image.
	 */
	private byte[][] framePartData;
	/**
	 * Set only through setAvatarFilter (at least 17 entries) and indexed by a part's avatar slot
	 * number.
	 */
	private byte[] avatarFilter;
	/**
	 * Per frame, two bytes per part (slot, required value); stays null when the stream has no
	 * avatar block.
	 */
	private byte[][] avatarIndices;
	public byte[] frameCounts;
	/**
	 * Per action, pairs of (frame index, duration in ticks).
	 */
	public byte[][] actionData;
	public byte[] actionFlags;
	/**
	 * Four shorts per action; slot n is read only when bit 1, 2, 4 or 8 of that action's flag byte
	 * is set.
	 */
	public short[] actionOffsets;
	/**
	 * Per frame min x, min y, max x, max y of its image parts; entries start at 0, so each box
	 * also contains the origin.
	 */
	private short[][] frameBounds;
	public byte[] headerValues;
	private byte[] anchorOffset;
	/**
	 * Parallel to imageCache and shared by all instances, so a name used by several animations
	 * gets one slot.
	 */
	private static String[] imageNameCache = null;
    private static Image[] imageCache;
    
    /**
     * setAction ignores every request while this is -1.
     */
    private int playState = 0;
    private int currentAction = -1;
    private int currentFrame;
    private int frameDuration;
    private int frameIndex;
    private int elapsedTicks;
    private boolean actionFinished;
    /**
     * Last Input.frameCount seen by advanceFrame, used to count each tick once.
     */
    private int lastTick = 0;

    static {
        imageCache = null;
    }

	public final void load(DataInputStream stream) throws Exception {
		int i;
		this.nameCount = (byte) stream.readUnsignedByte();

		this.imageNames = new String[this.nameCount];
		this.imageAlphas = new byte[this.nameCount];

		for (i = 0; i < this.nameCount; i++) {
			this.imageAlphas[i] = stream.readByte();
			String name = stream.readUTF();
			imageNames[i] = name;
			System.out.println(this.imageNames[i]);
		}
		
		this.frameRects = new short[this.nameCount][];
		for (i = 0; i < this.nameCount; i++) {
			// Clip count for this image; each clip takes four unsigned shorts.
			int frameCount = stream.readUnsignedShort();

			this.frameRects[i] = new short[frameCount * 4];
			int j = 0;
			while (j < this.frameRects[i].length) {
				this.frameRects[i][j] = (short) stream.readUnsignedShort();
				j++;
			}
		}
		// Number of frame records, each holding a part count, a flag byte, its parts and optional
		// body coordinates.
		int actionCount = stream.readUnsignedShort();
		this.frameBodyCoords = new byte[actionCount * 8];
		this.framePartData = new byte[actionCount][];
		int actionIndex = 0;
		while (actionIndex < actionCount) {
			int partCount = stream.readUnsignedByte();
			int flags = stream.readUnsignedByte();

			// each part is a 5-byte record: image, clip, x, y, transform
			this.framePartData[actionIndex] = new byte[partCount * 5];
			stream.read(this.framePartData[actionIndex], 0, partCount * 5);
			if ((flags & 1) != 0) {
				stream.read(this.frameBodyCoords, actionIndex * 8, 4);
			}
			if ((flags & 2) != 0) {
				stream.read(this.frameBodyCoords, actionIndex * 8 + 4, 4);
			}
			actionIndex++;
		}

		// Bounds can be computed here because frameRects and framePartData are both complete.
		this.frameBounds = new short[actionCount][4];
		computeBounds();

		// Number of actions that follow.
		int animCount = stream.readUnsignedShort();

		this.frameCounts = new byte[animCount];
		this.actionData = new byte[animCount][];
		this.actionFlags = new byte[animCount];
		this.actionOffsets = new short[animCount * 4];
		i = 0;
		while (i < animCount) {
			int frameLen = stream.readUnsignedByte();
			this.frameCounts[i] = (byte) frameLen;


			// Two bytes per step: the frame index and its duration.
			this.actionData[i] = new byte[frameLen * 2];
			stream.read(this.actionData[i], 0, frameLen * 2);
			this.actionFlags[i] = (byte) stream.readUnsignedByte();
			if ((this.actionFlags[i] & 1) != 0) {
				this.actionOffsets[i * 4] = (short) stream.readUnsignedShort();
			}
			if ((this.actionFlags[i] & 2) != 0) {
				this.actionOffsets[i * 4 + 1] = (short) stream.readUnsignedShort();
			}
			if ((this.actionFlags[i] & 4) != 0) {
				this.actionOffsets[i * 4 + 2] = (short) stream.readUnsignedShort();
			}
			if ((this.actionFlags[i] & 8) != 0) {
				this.actionOffsets[i * 4 + 3] = (short) stream.readUnsignedShort();
			}
			i++;
		}

		this.headerValues = new byte[4];
		this.anchorOffset = new byte[2];
		// Exceptions in this trailing block are printed rather than thrown, so load returns with
		// whatever was read up to that point.
		try {
			this.headerValues[0] = stream.readByte();
			this.headerValues[1] = stream.readByte();
			this.headerValues[2] = stream.readByte();
			this.headerValues[3] = stream.readByte();
			this.anchorOffset[0] = stream.readByte();
			this.anchorOffset[1] = stream.readByte();
			boolean hasAvatar = stream.readByte() == 1;
			
			if (hasAvatar) {
				System.out.println("haveAvata");
				this.avatarIndices = new byte[framePartData.length][];
				int a = 0;
				while (a < framePartData.length) {
					// Two avatar bytes per part; for example 15 part bytes means 3 parts and 6
					// avatar bytes.
					int length = framePartData[a].length / 5 << 1;
					avatarIndices[a] = new byte[length];
					stream.read(avatarIndices[a], 0, length);
					a++;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Grows each frame's box by the offset and clip size of every image part, skipping
	 * nested-action parts. Example: a part at x = -10 with width 30 gives min x -10 and max x 20.
	 */
	private void computeBounds() {
		int j = 0;
		while (j < this.framePartData.length) {
			byte[] partData = this.framePartData[j];
			int k = 0;
			while (k < partData.length) {
				if (partData[k] >= 0) {
					int imageIndex = partData[k] & 63;
					int frameIndex = (partData[k + 1] & 255) * 4;
					byte frameX = partData[k + 2];
					byte frameY = partData[k + 3];

					int srcW = this.frameRects[imageIndex][frameIndex + 2] & 0xFFFF;
					int srcH = this.frameRects[imageIndex][frameIndex + 3] & 0xFFFF;

					this.frameBounds[j][0] = (short) Math.min(this.frameBounds[j][0], frameX);
					this.frameBounds[j][1] = (short) Math.min(this.frameBounds[j][1], frameY);
					this.frameBounds[j][2] = (short) Math.max(this.frameBounds[j][2], frameX + srcW);
					this.frameBounds[j][3] = (short) Math.max(this.frameBounds[j][3], frameY + srcH);
				}
				k += 5;
			}
			j++;
		}
	}

	/**
	 * Returns the stored array itself, so a caller that changes it changes the bounds kept here.
	 */
	public final short[] getBounds(int frame) {
		if (frame >= 0 && frame < this.frameBounds.length) {
			return this.frameBounds[frame];
		}
		return null;
	}

	/**
	 * engineOk mirrors parts about posX and engineBad mirrors them about posY. When transform bit
	 * 4 swaps the axes, width and height trade places in the mirror and the opposite flip bit
	 * toggles. Example: offset 5 and width 20 at posX 100, mirrored, gives newX = 100 - 25 = 75.
	 */
	public final void drawFrame(Graphics graphics, int frame, int posX, int posY, boolean engineOk, boolean engineBad) {
		int group = 0;
		byte[] partData = framePartData[frame];
		while (group < partData.length) {
			if (avatarIndices != null) {
				// Each 5-byte part maps to two avatar bytes; group 10 is part 2, which uses bytes
				// 4 and 5.
				int byteOffset = group / 5 << 1;

				// skip parts whose avatar slot does not match the selected value
				byte value = avatarIndices[frame][byteOffset];
				byte requiredValue = avatarIndices[frame][byteOffset + 1];
				// A negative slot draws the part unconditionally; otherwise it is drawn only if a
				// filter is set and its entry equals the required value.
				if (value >= 0 && (avatarFilter == null || avatarFilter[value] != requiredValue)) {
					group += 5;
					continue;
				}
			}

			if (partData[group] >= 0) {
				int imageId = partData[group] & 63;
				int clipId = (partData[group + 1] & 255) * 4;

				byte clipXOffset = partData[group + 2];
				byte clipYOffset = partData[group + 3];
				int DIR = partData[group + 4];

				int srcX = frameRects[imageId][clipId] & 0xFFFF;
				int srcY = frameRects[imageId][clipId + 1] & 0xFFFF;
				int srcW = frameRects[imageId][clipId + 2] & 0xFFFF;
				int srcH = frameRects[imageId][clipId + 3] & 0xFFFF;

				int newX;
				if (engineOk) {
					if ((DIR & 4) != 0) {
						newX = posX - (clipXOffset + srcH);
						DIR ^= 2;
					} else {
						newX = posX - (clipXOffset + srcW);
						DIR ^= 1;
					}
				} else {
					newX = posX + clipXOffset;
				}

				int newY;
				if (engineBad) {
					if ((DIR & 4) != 0) {
						newY = posY - (clipYOffset + srcW);
						DIR ^= 1;
					} else {
						newY = posY - (clipYOffset + srcH);
						DIR ^= 2;
					}
				} else {
					newY = posY + clipYOffset;
				}

				int drawDir;
				// Maps the part's three transform bits, after any mirroring, to the code
				// Input.drawRotatedRegion takes; for example 4 becomes 5 and 6 becomes 4.
				switch (DIR) {
					case 1: {
						drawDir = 2;
						break;
					}
					case 2: {
						drawDir = 1;
						break;
					}
					case 3: {
						drawDir = 3;
						break;
					}
					case 4: {
						drawDir = 5;
						break;
					}
					case 5: {
						drawDir = 7;
						break;
					}
					case 6: {
						drawDir = 4;
						break;
					}
					case 7: {
						drawDir = 6;
						break;
					}
					default: {
						drawDir = 0;
						break;
					}
				}
				int clipX = newX - anchorOffset[0];
				int clipY = newY - anchorOffset[1];
				// The clip is reset to the full screen before each part is drawn.
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				// An empty slot, for example after releaseImages, triggers loadImages, which
				// refills every image this animation uses.
				if (imageCache[this.imageIndices[imageId]] == null) {
					loadImages();
				}
				Input.drawRotatedRegion(graphics,
						imageCache[this.imageIndices[imageId]],
						srcX,
						srcY,
						srcW,
						srcH,
						drawDir,
						clipX,
						clipY,
						20);
			} else {
				// Nested actions draw unmirrored at the part's offset and share this instance's
				// current action and timing.
				drawActionFrame(graphics, partData[group + 1], posX + partData[group + 2], posY + partData[group + 3]);
			}
			group += 5;
		}
	}

	/**
	 * Returns the name's slot in the shared cache, growing both arrays by one for a new name.
	 * Example: with [a, b], registering c returns 2 and registering a returns 0.
	 */
	private static int registerImage(String name) {
		int existingIndex = -1;
		if (imageNameCache == null) {
			imageNameCache = new String[1];
			imageNameCache[0] = name;

			imageCache = new Image[imageNameCache.length];

			return 0;
		}
		int len = imageNameCache.length;
		boolean alreadyExists = false;
		int k = 0;
		while (k < len) {
			if (imageNameCache[k] != null && imageNameCache[k].equals(name)) {
				alreadyExists = true;
				existingIndex = k;
				break;
			}
			k++;
		}
		if (!alreadyExists) {
			String[] newNameCache = new String[len + 1];
			Image[] newImageCache = new Image[len + 1];
			System.arraycopy(imageNameCache, 0, newNameCache, 0, len);
			System.arraycopy(imageCache, 0, newImageCache, 0, len);

			newNameCache[len] = name;

			imageNameCache = newNameCache;
			imageCache = newImageCache;

			existingIndex = len;
		}

		return existingIndex;
	}

	/**
	 * Assigns cache slots without loading any image data.
	 */
	public final void resolveImages() {
		if (this.imageNames == null) {
			return;
		}
		this.imageIndices = new short[this.nameCount];
		for (int i = 0; i < this.nameCount; i++) {
			int cacheIndex = registerImage(this.imageNames[i]);
			this.imageIndices[i] = (short) cacheIndex;
		}
	}

	public final void loadImages() {
		loadImagesAt(0, 0);
	}

	/**
	 * loadImages passes 0 for both sizes, so only the GameConfig.imageExt file is tried. With a
	 * size, the ".pnp" name is tried first and the plain file is the fallback. Already cached
	 * images are not reloaded.
	 */
	private void loadImagesAt(int screenWidth, int screenHeight) {
		if (imageNames == null) {
			return;
		}
		this.imageIndices = new short[nameCount];

		for (int i = 0; i < this.nameCount; i++) {
			short cacheIdx = (short) registerImage(this.imageNames[i]);
			this.imageIndices[i] = cacheIdx;

			if (imageIndices[i] >= 0) {
				if (imageCache[imageIndices[i]] == null) {

					if (screenWidth > 0 || screenHeight > 0) {

						imageCache[imageIndices[i]] = ResourceLoader.loadImage(this.imageNames[i] + ".pnp", GameConfig.fastMode, screenWidth, screenHeight);

						if (imageCache[imageIndices[i]] == null) {
							imageCache[imageIndices[i]] = ResourceLoader.loadImage(this.imageNames[i] + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
						}

					} else {
						imageCache[imageIndices[i]] = ResourceLoader.loadImage(this.imageNames[i] + GameConfig.imageExt, GameConfig.fastMode, 0, 0);
					}
				}

				// When an image's alpha byte is not 255, the cached image is replaced with the
				// result of makeMagentaTransparent at that alpha.
				if ((imageAlphas[i] & 0xFF) != 255) {
					System.out.println("m_imageAlpha != 255");
					imageCache[imageIndices[i]] = ResourceLoader.makeMagentaTransparent(imageCache[imageIndices[i]],
							imageAlphas[i] & 0xFF);
				}
			}
		}
	}

	/**
	 * Clears this animation's slots in the shared cache, which also empties them for other
	 * animations using the same names. Names stay registered, and drawFrame reloads images on
	 * demand.
	 */
	public final void releaseImages() {
		if (imageCache == null) {
			return;
		}
		if (imageNames == null) {
			return;
		}
		
		int i = 0;
		while (i < nameCount) {
			imageCache[imageIndices[i]] = null;
			i++;
		}
	}

	/**
	 * A null filter, or one shorter than 17, keeps the previous filter.
	 */
	public final void setAvatarFilter(byte[] filter) {
		if (filter == null) {
			return;
		}
		if (filter.length < 17) {
			System.out.println("avata size is not 17");
			return;
		}
		this.avatarFilter = filter;
	}

	/**
	 * Requesting the current action does not restart it, so calling this every tick continues
	 * playback.
	 */
	private void setAction(int action) {
		if (playState == -1) {
			return;
		}
		if (action == currentAction) {
			return;
		}
		actionFinished = false;

		currentAction = action;

		frameIndex = 0;
		elapsedTicks = 0;

		loadFrameInfo();
	}

	private void drawActionFrame(Graphics graphics, int action, int posX, int posY) {
		setAction(action);

		drawFrame(graphics, currentFrame, posX, posY, false, false);

		advanceFrame();
	}

	/**
	 * Advances at most once per distinct Input.frameCount, so extra draws in one tick do not
	 * speed playback. With duration 3, the frame advances on the third new tick.
	 */
	private int advanceFrame() {
		int currentTick = Input.frameCount;
		if (lastTick != currentTick) {
			lastTick = currentTick;

			if (elapsedTicks >= 0) {
				elapsedTicks++;
			}

			if (elapsedTicks < frameDuration) {
				return currentFrame;
			}

			frameIndex++;
			// After the last step, playback wraps to step 0 and actionFinished stays true until a
			// different action is set.
			if (frameIndex >= frameCounts[currentAction]) {
				frameIndex = 0;
				actionFinished = true;
			}
			elapsedTicks = 0;

			loadFrameInfo();
		}
		return currentFrame;
	}

	private void loadFrameInfo() {
		byte[] animData = actionData[currentAction];
		if (animData.length == 0) {
			System.out.println("m_actionData[m_actionIDNow + getAnimDirectionAdjust(m_nDirection)] is 0 ,check the Animation File,one Action is null");
		}
		// The frame index is read as unsigned (for example -56 becomes 200), while the duration
		// stays signed.
		currentFrame = animData[frameIndex << 1];

		if (currentFrame < 0) {
			currentFrame += 256;
		}
		frameDuration = animData[(frameIndex << 1) + 1];
	}

	/**
	 * Returns true once the action has completed at least one full cycle.
	 */
	public final boolean drawAnimation(Graphics graphics, int action, int posX, int posY, boolean engineOk, boolean engineBad) {
		setAction(action);
		drawFrame(graphics, currentFrame, posX, posY, engineOk, engineBad);
		advanceFrame();
		return actionFinished;
	}
}
