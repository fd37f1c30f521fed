/**
 * Every method is empty, so this player plays nothing.
 */
public class NullListener{
	// Silent player, used where the phone has no sound API
	
	public void playClip(int clip)
	{
		
	}
	public void playTone(int type, int a1, int a2)
	{
		
	}
	
}
