/*
 * Shows the startup screens on a full-screen canvas: first a grey screen with the crosshair image,
 * then, after a key press or Go, a white screen with the logo. GameState's splash loop calls tick
 * and repaint every 500 ms. frameCounter, reset on first paint and on dismiss, gates both steps:
 * dismiss waits five ticks on the crosshair, and tick hands over to the pause menu after five
 * ticks of the logo.
 */
import com.hellomoto.fullscreen.FullCn;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiFonts extends FullCn {

    private Image crosshairImage;
    private Image logoImage;
    private SubHunt game;
    private int frameCounter = 0;
    private boolean firstPaint = true;
    private boolean showingSplash;
	public static Font menuFont;
	public static int fontHeight;
	private SoundManager soundManager;
	
    public UiFonts(SubHunt g, SoundManager sounds) {
    	soundManager = sounds;
    	// The font size follows the canvas height: 176 picks large, 144 medium, and 128 or less
    	// small. menuFont is static, so one choice holds for every instance.
    	if (this.getHeight() > 160)  menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    	else if (this.getHeight() > 128)  menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    	else menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    	 
    	game = g;
        
        try {
            crosshairImage = Image.createImage("/spc.png");
            logoImage= Image.createImage("/logo.png");
        }
        catch (IOException ex) {
            // A failed load is only printed and leaves the image null.
            ex.printStackTrace();
        }
        showingSplash = true;
    }

    public void tick()
    {
        frameCounter++;
      
        // This repeats on each later tick until the state changes, but showPauseMenu sets
        // STATE_PAUSE, so the splash loop stops ticking this screen.
        if(!showingSplash && frameCounter >= 5) {
            //dismiss logo screen
            game.showPauseMenu();
        }
    }

    public void paint(Graphics g) {
       
        if (firstPaint)
        {
        	// Runs once, so the splash sound plays once and the five-tick wait counts from the
        	// first frame actually shown.
        	firstPaint = false;
            frameCounter = 0;
            fontHeight = menuFont.getHeight();
            
            soundManager.playSplash();
            
        }
        
        g.setFont(menuFont);
        
        if (showingSplash){


            
            /*
             * draw a color unsaturated light grey backgorund
             */
            g.setColor(192,192,192);
            g.fillRect(0,0,getWidth(), getHeight());

            /*
             * Draw dark red drop-shadow lines
             */
            g.setColor(128,0,0);
            // For even sizes the lines frame the image one pixel outside it: with width 176 and a
            // 40-pixel image, the lines are at x 67 and 108 and the image covers 68 to 107.
            g.drawLine(getWidth()/2-(crosshairImage.getWidth())/2 - 1, 0, getWidth()/2-(crosshairImage.getWidth())/2 - 1, getHeight());
            g.drawLine(getWidth()/2+(crosshairImage.getWidth())/2, 0, getWidth()/2+(crosshairImage.getWidth())/2, getHeight());
            g.drawLine(0, getHeight()/2-(crosshairImage.getHeight())/2 - 1, getWidth(), getHeight()/2-(crosshairImage.getHeight())/2 - 1);
            g.drawLine(0, getHeight()/2+(crosshairImage.getHeight())/2, getWidth(), getHeight()/2+(crosshairImage.getHeight())/2);
            
            /*
             * Draw crosshair image from file.
             */
            g.drawImage(crosshairImage, getWidth()/2-(crosshairImage.getWidth())/2, getHeight()/2-(crosshairImage.getHeight())/2, 0);
        }
        else
        {
        	g.setColor(255,255,255);
            g.fillRect(0,0,getWidth(), getHeight());
             
            g.drawImage(logoImage, getWidth()/2-(logoImage.getWidth())/2, getHeight()/2-(logoImage.getHeight())/2, 0);
        }
    }

    public void keyPressed(int keyCode) {
        dismiss();
    }

    public void dismiss() {
        if(showingSplash && frameCounter >= 5) {
            game.clearSplashCommands();
            showingSplash = false;
            frameCounter = 0;
        }
    }
    
	
}
