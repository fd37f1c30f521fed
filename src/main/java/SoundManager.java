public class SoundManager {
	/**
	 * Picks a device-specific player by reflection and falls back to the silent base player if
	 * none loads.
	 */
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
	public void playSplash(){
		if(soundEnabled){
			player.onKey(5);
		}
	}
	public void playShot() {
		if(soundEnabled){
			player.onKey(1);
		}
	}
	public void playBoom() {
		if(soundEnabled){
			player.onKey(4);
		}
	}
	public void playBomb() {
		if(soundEnabled) {
			// Only the device-specific player has a clip for these sounds; otherwise a tone is
			// generated with the three parameters.
			if(nokiaPlayerFound){ player.onKey(2);
			}
			else { player.onEvent(80, 20, 40); }
		}
	}
	public void playKill() {
		System.out.println("playing kill");
		if(soundEnabled) {
			if(nokiaPlayerFound) { player.onKey(6); }
			else { player.onEvent(70, 20, 40); }
		}
	}
	public void playHit() {
		if(soundEnabled) {
			if(nokiaPlayerFound) { player.onKey(6); }
			else { player.onEvent(40, 20, 40); }
		}
	}
}
