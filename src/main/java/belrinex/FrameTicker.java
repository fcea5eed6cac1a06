package belrinex;

// Animation ticker Task added to TaskRunner.queue when the sprite has > 1 frame.
// When frameDuration milliseconds have elapsed since the last frame advance,
// calls Sprite.nextFrame() and repaint() to render the next frame.
final class FrameTicker implements Task {

    private SpritePicture picture;

    FrameTicker(SpritePicture picture) {
        this.picture = picture;
    }

    public final boolean isDone() {
        if(this.picture.isAnimated()) {
            // The first run only records the time, so frame 0 is shown for a full duration.
            if(SpritePicture.getLastFrameTime(picture) == 0L) {
                SpritePicture.setLastFrameTime(picture, System.currentTimeMillis());
            } else if(System.currentTimeMillis() - SpritePicture.getLastFrameTime(picture) > SpritePicture.getFrameDuration(picture)) {
                SpritePicture.setLastFrameTime(picture, System.currentTimeMillis());
                SpritePicture.getSprite(picture).nextFrame();
                this.picture.repaint();
            }
        }

        // When isInCanvasTree() is false, the task reference is cleared so a later paint() can queue
        // a new ticker.
        if(!this.picture.isInCanvasTree()) {
        	SpritePicture.clearAnimationTask(picture);
        	return true;
        } 
        return false;
    }
}
