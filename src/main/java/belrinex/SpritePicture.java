package belrinex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

// Picture element that draws its image through a MIDP Sprite.
// The sprite is created or updated during relayout() and positioned inside the insets
// according to the alignment. Supports sprite transforms and frame sequences.
// When the frame sequence has more than one frame, a FrameTicker on TaskRunner.queue
// advances the frame every frameDuration milliseconds.
public final class SpritePicture extends Widget {

	private static final Alignment defaultAlign = Alignment.CENTER;

	// Source image
    private Image image;
    // Single-frame width/height in pixels. If not specified, frame size = image size
    private int frameWidth;
    private int frameHeight;
    // Animation frame order indices
    private int[] frameSequence;
    // Milliseconds between frame advances
    private int frameDuration;
    // Sprite transform constant
    private int transform = 0;
    // MIDP Sprite. Null until first relayout() with an image.
    private Sprite sprite;
    // Animation ticker task. Added in paint() when the frame sequence has more than
    // one frame; removed in relayout().
    private Task animationTask;
    /**
     * Starts true. Any change to the image, frame size or transform sets it, so the next
     * relayout() calls setImage() on the existing sprite.
     */
    private boolean spriteDirty = true;

    private long lastFrameTime;

    public SpritePicture() { this("picture"); }

    private SpritePicture(String name) {
        super(name);
    }

    public final Task getLayout() { return null; }

    // Checks "src", "transform", "framewidth", "frameheight", "framesequence",
    // "frameduration".
    public final boolean setAttribute(String name, String value) {
        if ("src".equals(name)) {
            this.setSrc(value);
            return true;
        } else if("transform".equals(name)) {
            int tv = LoadOptions.parseTransform(value);
            SpritePicture thisObj = this;
            // Unlike the frame size, a transform change does not invalidate. It takes effect at
            // the next relayout().
            thisObj.transform = tv;
            thisObj.spriteDirty = true;
            return true;
        } else if("framewidth".equals(name)) {
            // Integer.parseInt throws NumberFormatException for a non-numeric value.
            int tv = Integer.parseInt(value);
            SpritePicture thisObj = this;
            thisObj.frameWidth = tv;
            thisObj.spriteDirty = true;
            thisObj.invalidate();
            return true;
        } else if("frameheight".equals(name)) {
            int tv = Integer.parseInt(value);
            SpritePicture thisObj = this;
            thisObj.frameHeight = tv;
            thisObj.spriteDirty = true;
            thisObj.invalidate();
            return true;
        } else if("framesequence".equals(name)) {
            int[] ia = LoadOptions.parseIntArray(value, 1, ",");
            SpritePicture thisObj = this;
            thisObj.frameSequence = ia;
            thisObj.invalidate();
            return true;
        } else if("frameduration".equals(name)) {
            // Read by FrameTicker on every tick, so no relayout is needed.
            this.frameDuration = Integer.parseInt(value);
            return true;
        } else {
            return super.setAttribute(name, value);
        }
    }

    public final boolean setAttribute(String name, Object value) {
        if ("image".equals(name)) {
            if (value instanceof Image) {
                this.setImage((Image) value);
            } else {
                this.setImage((Image) null);
            }
            return true;
        } else {
            return super.setAttribute(name, value);
        }
    }

    public final boolean hasAttribute(String name) {
        return "image".equals(name) || super.hasAttribute(name);
    }

    // The image is not returned here; all lookups go to the superclass.
    public final Object getAttribute(String name) {
        "image".equals(name);
        return super.getAttribute(name);
    }

	public final SpritePicture setSrc(String value) {
	    // A null or empty src keeps the current image.
	    if (value == null || value.length() == 0) return this;
	    setImage(LoadOptions.loadImage(value));
	    return this;
	}
	
    private SpritePicture setImage(Image image) {
        this.image = image;
        if (image != null) {
        	// Frame size falls back to the image size only when unset. A null image resets both to
        	// 0, so the next image gets its own size. MIDP Sprite needs the image dimensions to be
        	// whole multiples of the frame size; e.g. a 64x16 image with framewidth 16 gives 4
        	// frames.
        	if (this.frameWidth == 0) this.frameWidth = image.getWidth();
        	if (this.frameHeight == 0) this.frameHeight = image.getHeight();
        } else {
        	this.frameWidth = 0;
        	this.frameHeight = 0;
        }
        this.spriteDirty = true;
        this.invalidate();
        return this;
    }

    // Measured size grows so that the content area fits at least one frame
    // (width and height swapped for transposing transforms).
    public final LayoutNode getSize(int availableWidth) {
        LayoutNode ld;

        if(this.isFixed(availableWidth)) {
            ld = super.getSize(availableWidth);
            if(image != null) {
                LayoutNode contentSize = this.measureContent();
                boolean transposed = isTransposed();
                // Grows by the amount a frame exceeds the content area. Content 10 wide with a
                // 32-wide frame adds 22; content 40 wide adds nothing.
                ld.width += Math.max(contentSize.width, transposed ? frameHeight : frameWidth) - contentSize.width;
                ld.height += Math.max(contentSize.height, transposed ? frameWidth : frameHeight) - contentSize.height;
            }
        } else {
            ld = this.measureDefault();
        }
        return ld;
    }

    protected final Object getDefaultAttribute(String name) {
        if ("align".equals(name)) return defaultAlign;
        return super.getDefaultAttribute(name);
    }
    
    // Transforms with a 90-degree rotation swap frame width and height
    private boolean isTransposed() {
        return transform == Sprite.TRANS_ROT90 || transform == Sprite.TRANS_ROT270
                || transform == Sprite.TRANS_MIRROR_ROT90
                || transform == Sprite.TRANS_MIRROR_ROT270;
    }

 // Rejects all children. SpritePicture uses the sprite, not the widget tree.
    public final Widget insertChild(Widget child) {
        return null;
    }

    // 1. Removes the old animation task from TaskRunner.queue if still present.
    // 2. Creates or updates the Sprite from the current image.
    // 3. Sets the sprite position inside the insets, offset by the alignment.
    // Always clears the layout dirty flag.
    protected final void relayout() {
        if(this.animationTask != null) {
            // paint() queues a fresh ticker if the sequence still has more than one frame, and
            // that ticker restarts at frame 0.
            TaskRunner.queue.remove(this.animationTask);
            this.animationTask = null;
        }

        if (this.image != null) {
	        // Create the sprite, or update it if image or frame size changed
	        if(this.sprite == null) {
	            this.sprite = new Sprite(this.image, this.frameWidth, this.frameHeight);
	            this.spriteDirty = false;
	        } else if(this.spriteDirty) {
	            this.sprite.setImage(this.image, this.frameWidth, this.frameHeight);
	            this.spriteDirty = false;
	        }
	
	        this.sprite.setTransform(transform);
	        // Sprite.setFrameSequence resets the current frame to 0. A null sequence leaves the
	        // sprite's current one.
	        if (frameSequence != null) this.sprite.setFrameSequence(frameSequence);
	
	        // Position the sprite inside the insets, aligned within the content area
	        Insets insets = this.getInsets();
	        int x = insets.left;
	        int y = insets.top;
	        Alignment align;
	        if ((align = this.getAlignment()) != null) {
	        	boolean transposed = this.isTransposed();
	        	// Frame width and height are swapped for transposed transforms, so alignment uses
	        	// the on-screen size.
	        	x += align.offsetX((this.width - insets.left) - insets.right, transposed ? this.frameHeight : this.frameWidth);
	        	y += align.offsetY((this.height - insets.top) - insets.bottom, transposed ? this.frameWidth : this.frameHeight);
	        }
	        ((Layer) this.sprite).setPosition(x, y);
        } else {
            // Without an image there is nothing to paint.
            this.sprite = null;
        }
        // Cleared even when there is no image.
        this.layoutDirty = false;
    }
    
    // Paints the sprite if available.
    // If the frame sequence has more than one frame and no animation task is running,
    // restarts at the first frame and adds a FrameTicker to TaskRunner.queue.
    protected final void paint(Graphics g) {
        if(this.sprite != null) {
            // The null check keeps at most one ticker per picture in the queue.
            if(this.sprite.getFrameSequenceLength() > 1 && this.animationTask == null) {
                this.lastFrameTime = 0L; // the ticker starts timing on its first run
                sprite.setFrame(0);
                this.animationTask = new FrameTicker(this);
                TaskRunner.queue.add(this.animationTask);
            }

            this.sprite.paint(g);
        }
    }
    
    /**
     * Static accessors let FrameTicker read and update the private animation state.
     */
    static long getLastFrameTime(SpritePicture sp) {
        return sp.lastFrameTime;
    }
    static void setLastFrameTime(SpritePicture sp, long time) {
        sp.lastFrameTime = time;
    }
    static int getFrameDuration(SpritePicture sp) {
        return sp.frameDuration;
    }
    static Sprite getSprite(SpritePicture sp) {
        return sp.sprite;
    }
    static void clearAnimationTask(SpritePicture sp) {
        sp.animationTask = null;
    }

}
