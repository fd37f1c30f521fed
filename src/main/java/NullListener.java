/**
 * Every method is empty, so any input sent to this listener is dropped.
 */
public class NullListener{
	// Listener that ignores all input
	
	public void onKey(int k)
	{
		
	}
	public void onEvent(int type, int a1, int a2)
	{
		
	}
	
}
