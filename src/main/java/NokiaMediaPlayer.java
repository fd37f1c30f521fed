import com.nokia.mid.sound.Sound;

/**
 * Offers the same playTone/playClip behaviour as MediaPlayer, built on the Nokia Sound API.
 */
public class NokiaMediaPlayer extends NullListener {

	private Sound winSound;
	private Sound gameOverSound;
	private Sound deadSound;
	private Sound splashSound;
	private Sound powerupSound;
	private Sound takeGhostSound;
	
	
	/**
	 * Each array is passed unchanged to Sound as FORMAT_TONE data, so its bytes must stay valid in
	 * that format.
	 */
	public final byte[] splashData = {
    			0x02, 0x4a, 0x3a, 0x40, 0x04, 0, 0x1d,
    			0x1c, (byte) 0x82, (byte) 0xcc, 0x30, (byte) 0xc2, (byte) 0xec, 0x30,
    			(byte) 0xc2, (byte) 0xcc, 0x30, (byte) 0xc2, (byte) 0xec, 0x30,(byte)  0xc2,
    			(byte) 0xcc, 0x30, (byte) 0xc2, (byte) 0xec, 0x30, (byte) 0xc0, 0 };
    								
	public final byte[] winData = { 
		    		
			0x02, 0x4a, 0x3a, 0x40, 0x04, 0, 0x13, 
    		0x1C, (byte) 0x83, 0x30, 0x37, 0x04, (byte) 0x91, (byte) 0x81, 0x28,
    		0x11, (byte) 0x81, 0x26, (byte) 0x80, 0 };
	    	
	private final byte[] gameOverData = { 
			0x02, 0x4a, 0x3A, 0x40, 0x04, 0,
			0x1F, 0x1C, (byte)0x82, (byte)0x8C, 0x29, 0x02, (byte)0x90, 0x28,
			(byte)0xc2, (byte)0x8C, 0x28, (byte)0xc2, (byte)0xec, 0x2c, (byte)0xc2, (byte)0xcc,
			0x28, (byte)0xc2, (byte)0x8c, 0x26, (byte)0xc2, (byte)0x8c, 0 };

	
	public final byte[] deadData = { 
			0x02, 0x4a, 0x3a, 0x40, 0x04, 0,
			0x1f, 0x18, (byte)0x83, 0x30, 0x31, 0x02, (byte)0xf0, 0x2d, 0x03, 0x10,
			0x2f, 0x02, (byte)0xd0, 0x2B, 0x02, (byte)0xf0, 0x2d, 0x02, (byte)0xb0, 
			0x29, 0x02, 0x48, 0 };

	public final byte[] powerupData = { 
			0x2, 0x4A, 0x3A, 0x40, 0x04, 0, 0x11,
			0x2A, (byte)0x83, 0x30, 0x49, 0x18, 0x20, (byte)0xb4, 0x0C, (byte)0xC0, 0
		};
	
	public final byte[] takeGhostData = { 
			0x02, 0x4A, 0x3A, 0x40, 0x04, 0, 0x09, 0x1C, 
			(byte)0x82, 0x50, 0x23, 0, 0 
		};
		
	/**
	 * All clips are built once here, so playClip only has to play them.
	 */
	public NokiaMediaPlayer() {	 
		//Sound(byte[] data, int type)
    	winSound = new Sound(winData, Sound.FORMAT_TONE);
    	gameOverSound = new Sound(gameOverData, Sound.FORMAT_TONE);
    	deadSound = new Sound(deadData, Sound.FORMAT_TONE);
    	splashSound = new Sound(splashData, Sound.FORMAT_TONE);
    	takeGhostSound = new Sound(takeGhostData, Sound.FORMAT_TONE);
    	powerupSound = new Sound(powerupData, Sound.FORMAT_TONE);
    	
    	
	}

	
	
	public void playTone(int type, int x, int y) {
		// A new Sound is created on every event rather than kept and reused.
		Sound s = new Sound(0,1);
		//init(pitch, duration); pitch = pitch in hertz, duration = duration of tone
		s.init(500,20);
		s.play(1);
		
		
	}

	/**
	 * Clip numbers follow MediaPlayer's midiPaths order: 1 splash, 2 powerup, 3 dead, 4 game over,
	 * 5 win, 6 take ghost. Each clip plays once, and any other number plays nothing.
	 */
	public void playClip(int clip) {
		try {
			if (clip == 1) {
				splashSound.play(1);
			}
			else if (clip == 2) {
				powerupSound.play(1);
				
			}
			else if (clip == 3) {
				deadSound.play(1);
			}
			else if (clip == 4) {
				gameOverSound.play(1);
				
			}
			else if (clip == 5) {
				winSound.play(1);
			}
			else if (clip == 6) {
				takeGhostSound.play(1);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
