/*
 * Holds an on-screen object's position, size, motion state and base frames, plus up to two overlay
 * animations drawn at fixed offsets. advanceFrame steps the base and overlay animations and counts
 * sinkTicks down while sunk; paint draws the current frames and skips the overlays once sunk;
 * collidesWith compares bounding boxes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    /**
     * For the submarine, GameCanvas.moveSubmarine keeps speed in -4..4, accel in -16..16 and
     * subPixel as a 0 or 1 carry.
     */
    public int subPixelY=0, subPixelX=0, speedX=0, speedY=0, accelY=0, accelX=0;
    public int oxygen;
    private int frameTimer=0;
    public boolean sunk=false;
    /**
     * Starts at Config.sinkDelay and drops by one on each base-frame step while sunk.
     */
    public int sinkTicks =Config.sinkDelay;
    public int flightTicks=0;

    //Main image frames
    private Image[] frames;

    //Array of optional images to draw over the base image
    private Image[] overlayFrames;
    private int overlayX;
    private int overlayY;

    private Image[] extraFrames;
    private int extraX;
    private int extraY;

    //Frame of the multiple images currently active
    public int frameIndex;
    /**
     * Indexes both overlayFrames and extraFrames in paint, so extraFrames needs at least as many
     * entries as overlayFrames.
     */
    public int overlayIndex;

    public int x = 0;
    public int y = 0;

    private int overlayTimer;
    private boolean hasOverlay;

    public int shield;
    public int width;
    public int height;


    public Sprite(Image image) {
        frames = new Image[1];
        frames[0] = image;
        width = frames[0].getWidth();
        height = frames[0].getHeight();
    }

    public Sprite(Image mainFrames, Image[] overlay, int overlayX, int overlayY) {
        frames = new Image[1];
        frames[0] = mainFrames;
        overlayFrames = overlay;
        this.overlayX=overlayX;
        this.overlayY=overlayY;
        width = frames[0].getWidth();
        height = frames[0].getHeight();
        hasOverlay=true;
    }

    //Base image with two overlay animations
    public Sprite(Image image, Image[] shieldImage, int shieldOffsetX, int shieldOffsetY, Image[] damageImage, int damageOffsetX, int damageOffsetY){
        frames = new Image[1];
        frames[0] = image;
        overlayFrames=shieldImage;
        overlayX=shieldOffsetX;
        overlayY=shieldOffsetY;
        extraFrames=damageImage;
        extraX=damageOffsetX;
        extraY=damageOffsetY;
        hasOverlay=true;
        width = frames[0].getWidth();
        height = frames[0].getHeight();
    }

    //Update sprite's active frames
    public void advanceFrame(){
        // frameTimer runs 0, 1, 2, so the base frame advances on every third call; the overlay
        // uses its own timer the same way.
        if(frameTimer>1){
            frameTimer=0;
            frameIndex++;
            if(frameIndex>=frames.length){
                frameIndex=0;
            }
            if(sunk) sinkTicks--;
        }else{
            frameTimer++;
        }

        if(hasOverlay){
            if(overlayTimer>1){
                overlayTimer=0;
                overlayIndex++;
                if(overlayIndex>=overlayFrames.length){
                    overlayIndex=0;
                }
            }else{
                overlayTimer++;
            }
        }
    }

    public void explode(Image[] explodeFrames){
        setFrames(explodeFrames);
        // Besides swapping in the explosion frames, it lifts the sprite 3 px and marks it sunk,
        // which hides the overlays.
        y-=3;
        sunk=true;
    }

    public void sink(){
        sunk=true;
    }

    /**
     * This box shrinks by reduceX and reduceY on every side while the other keeps its full size,
     * and touching edges count: this at x 0, width 20, reduceX 4 spans 4..16, so another starting
     * at x 16 collides.
     */
    public boolean collidesWith(Sprite otherSprite, boolean b, int reduceX, int reduceY){
        int thisTop = y+reduceY;
        int thisBottom = y+height - reduceY;
        int thisLeft = x+reduceX;
        int thisRight = x+width - reduceX;

        int otherLeft = otherSprite.x;
        int otherTop = otherSprite.y;
        int otherWidth = otherSprite.width;
        int otherHeight = otherSprite.height;

        if(otherLeft <= thisRight && otherLeft+otherWidth >= thisLeft && otherTop <= thisBottom && otherTop+otherHeight >= thisTop){
            return true;
        } else{
            return false;
        }
    }

    public void paint(Graphics g) {
        g.drawImage(frames[frameIndex], x, y, Graphics.LEFT | Graphics.TOP);
        if(hasOverlay && !sunk){
            g.drawImage(overlayFrames[overlayIndex], x+overlayX, y+overlayY, Graphics.LEFT|Graphics.TOP);
            if(extraFrames!=null)
                g.drawImage(extraFrames[overlayIndex], x+extraX, y+extraY, Graphics.LEFT|Graphics.TOP);
        }
    }

    //Used to change main base frames
    public void setFrames(Image[] newFrames){
        // frameIndex is kept, so the new array must have more entries than the current index until
        // advanceFrame wraps it.
        frames=newFrames;
    }

    //Used to change and reset main base frames
    public void setImage(Image newImage){
        frames = new Image[1];
        frames[0]=newImage;
    }
}
