import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

/**
 * Plays a fixed tone sequence on playTone and a numbered MIDI clip on playClip. Each method closes
 * the other kind of player before using its own.
 */
public class MediaPlayer extends NullListener {

	public Player tonePlayer;
	
	public Player midiPlayer;
	
	
	/**
	 * Indexed by clip - 1, so clips 1 to 6 are these. Any other number throws inside playClip's
	 * try and is only printed.
	 */
	private static String[] midiPaths = new String[] {
		"/splash2.mid",
		"/powerup.mid",
		"/dead.mid",
		"/gameover.mid",
		"/win.mid",
		"/takeghost.mid"
		
	};
	
	public MediaPlayer()
	{
		createTonePlayer();
		
	}

	private void createTonePlayer()
	{
		final byte[] sequence = {
            	ToneControl.VERSION, (byte)1,
            	ToneControl.TEMPO, (byte)125,
            	(byte) 60 + 8, (byte) 8,
            	(byte) 60 + 12, (byte) 8,
            	(byte) 60 + 5, (byte) 8, 
            	(byte) 60 + 8, (byte) 8
        };
		
		try {
			if (tonePlayer == null) {
				tonePlayer = Manager.createPlayer("device://tone");            
			    tonePlayer.setLoopCount(1);
			    // The player is realized before its ToneControl is fetched and the sequence set,
			    // and this all happens before any start.
			    tonePlayer.realize();

			    // create the tone control
			    ToneControl tc = (ToneControl)
			        tonePlayer.getControl("javax.microedition.media.control.ToneControl");
			    // set the sequence for the player
			    tc.setSequence(sequence);
			  
			}
		}
		catch (Exception ex) {
			System.err.println("Problem creating player");
			// On failure the half-built player is closed and left null. playTone then plays nothing
			// until a MIDI clip has been played.
			if ( tonePlayer != null){
				tonePlayer.close();
				tonePlayer = null;
			}
		}
	}
	
	public void playTone(int type, int x, int y) {
		if (tonePlayer != null)
		{
			try {
				tonePlayer.start();
			} catch (MediaException e) {
				System.err.println("Problem starting player" + e);
			}
		}	
		else {
			// The tone player is rebuilt only after playClip has closed it to play a MIDI clip. A
			// rebuild that fails leaves it null, and the event plays nothing.
			if (midiPlayer != null) {
				midiPlayer.close();
				midiPlayer = null;
				createTonePlayer();
				if (tonePlayer != null) {
					try {
						tonePlayer.start();
					} catch (MediaException e) {
						System.err.println("Problem starting player" + e);
					}
				}
			}
		}
	}

	public void playClip(int clip) {
		if (tonePlayer != null) {
			tonePlayer.close();
			tonePlayer = null;
		}
		try {
			if (midiPlayer == null )
			{ 
				midiPlayer = Manager.createPlayer(
						getClass().getResourceAsStream(midiPaths[clip-1]), 
						"audio/midi");
				midiPlayer.start();
			}
			if (midiPlayer != null && midiPlayer.getState() == Player.CLOSED) {
				midiPlayer.close();
			}
			// A clip that has played to its end goes back to PREFETCHED and only then is replaced.
			// A clip asked for while another is still STARTED is ignored.
			if (midiPlayer != null && midiPlayer.getState() == Player.PREFETCHED) {
				midiPlayer.close();
				midiPlayer = Manager.createPlayer(
						getClass().getResourceAsStream(midiPaths[clip-1]), 
						"audio/midi");
				midiPlayer.start();
			}
			
		}
		catch (Exception ex) {
			System.out.println("Error while creating this shit..." + ex);
		}
	}
	

}
