/*
 * Draws a scrolling strip made from a row of tile images, each paired with a mask tile drawn below
 * the baseline y. scroll moves the strip one pixel left per call and wraps x by the strip's total
 * width, so draw can repeat the tiles without end. In fill mode draw covers the whole view width;
 * otherwise it stops at extent, which computeExtent sets and scroll then shrinks in step with x.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EnemyWave {

	public Image[] tiles;

	public Image[] maskTiles;

	public int x;

	public int y;

	private int viewWidth;

	private int stripWidth;

	public int extent;

	public boolean fillView;

		

	public EnemyWave(final Image[] tiles_, final Image[] maskTiles_, final int y_, final int viewWidth_) {
		tiles = tiles_;
		maskTiles = maskTiles_;
		y = y_;
		viewWidth = viewWidth_;

		for (int i = 0; i < tiles_.length; i++) {
			stripWidth += tiles_[i].getWidth();
		}
		fillView = true;
	}

	public void scroll() {
		try {
			x--;
			if (!fillView) {
				extent--;
			}
			// Wraps once the whole strip is past the left edge: with stripWidth 100, x goes from
			// -101 to -1.
			if (x + stripWidth < 0) {
				x += stripWidth;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int computeExtent() {
		int tempExt = x;
		for (int i = 0; i < tiles.length; i++) {
			tempExt += tiles[i].getWidth();
		}
		// If one pass ends inside the view, one more pass is added: x -30, strip 100 and view 176
		// give 70, so extent becomes 170.
		if (tempExt < viewWidth) {
			extent = tempExt + stripWidth;
		} else {
			extent = tempExt;
		}
		return extent;
	}

	public void draw(final Graphics g) {
		try {
			int stripXOffset = x;
			if (fillView) {
				for (int repeat = 0; stripXOffset < viewWidth; repeat++) {
					if (repeat == tiles.length) {
						repeat = 0;
					}
					if (stripXOffset + tiles[repeat].getWidth() > 0) {
						g.drawImage(tiles[repeat], stripXOffset, y, Graphics.LEFT
								| Graphics.BOTTOM);
						
						g.drawImage(maskTiles[repeat], stripXOffset, y, Graphics.LEFT | Graphics.TOP);	
					}
					
					stripXOffset += tiles[repeat].getWidth();
					
				}
			} else {
				for (int repeat = 0; stripXOffset < extent; repeat++) {
					if (repeat == tiles.length) {
						repeat = 0;
					}
					if (stripXOffset + tiles[repeat].getWidth() > 0) {
						g.drawImage(tiles[repeat], stripXOffset, y, Graphics.LEFT
								| Graphics.BOTTOM);
						g.drawImage(maskTiles[repeat], stripXOffset, y, Graphics.LEFT | Graphics.TOP);
					}
				
					stripXOffset += tiles[repeat].getWidth();
					
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
