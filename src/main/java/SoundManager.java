/**
 * Picks a player once per instance by probing with reflection: a NokiaMediaPlayer if the Nokia
 * sound class loads, else a MediaPlayer if the MMAPI Manager class loads, else a plain
 * NullListener. The found flags keep what createPlayer sets because they have no initializers of
 * their own. Every play method does nothing while soundEnabled is false; power-up, kill and hit
 * play clips only with the Nokia player and tones otherwise.
 */
public class SoundManager {
	private NullListener player = createPlayer();	//Device-specific sound player
	private boolean nokiaPlayerFound, mediaApiFound;
	public static boolean soundEnabled;
	
	//Create a player based on type of device
	private NullListener createPlayer(){
		NullListener p = new NullListener();
		try {
			Class.forName("com.nokia.mid.sound.Sound");
			p = (NullListener)Class.forName("NokiaMediaPlayer").newInstance();
			nokiaPlayerFound = true;
		} catch (Exception e){ p = new NullListener(); }
		if(!nokiaPlayerFound){
			try{
				Class.forName("javax.microedition.media.Manager");
				p = (NullListener)Class.forName("MediaPlayer").newInstance();
				mediaApiFound = true;
			} catch(Exception e){ p = new NullListener(); }
		}
		return p;
	}
	public void playWin(){
		if(soundEnabled){
			player.playClip(5);
		}
	}
	public void playSplash() {
		if(soundEnabled){
			player.playClip(1);
		}
	}
	public void playGameOver() {
		if(soundEnabled){
			player.playClip(4);
		}
	}
	public void playPowerUp() {
		if(soundEnabled) {
			if(nokiaPlayerFound){ player.playClip(2);
			}
			else { player.playTone(80, 20, 40); }
		}
	}
	public void playKill() {
		System.out.println("playing kill");
		if(soundEnabled) {
			if(nokiaPlayerFound) { player.playClip(6); }
			else { player.playTone(70, 20, 40); }
		}
	}
	public void playHit() {
		if(soundEnabled) {
			if(nokiaPlayerFound) { player.playClip(6); }
			else { player.playTone(40, 20, 40); }
		}
	}
}
