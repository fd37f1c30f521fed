/**
 * Runs the game's single timer thread. Each pass of run reads the current state, ticks and
 * repaints the matching screen, then sleeps: 500 ms for the splash and game-over screens, 100 ms
 * for pause, and frameDelay during play. Other code changes screens only through setState and ends
 * the loop with requestStop. Because stopRequested is static, one stop request is seen by every
 * instance.
 */
public class GameState extends Thread {
   
   public static int STATE_GAME_OVER = 1;
   public static int STATE_PAUSE = 2;
   public static int STATE_SPLASH = 3;
   public static int STATE_GAME = 4;
   public static int STATE_STOPPED = 5;
   
   private int state;
   
   public static boolean stopRequested;
   
   private SubHunt app;
   private UiFonts splash;
   public GameCanvas canvas;
   public GameMenuScreen pauseScreen;
   private int frameDelay;
   private int frameSkip = 0;
   private int spare = 0;
   private int reserved = 0;
 

      
   public GameState(SubHunt app_, 
		   UiFonts splash_, 
		   GameCanvas canvas_, 
		   GameMenuScreen pause)
   {
        app = app_;
        splash = splash_;
        canvas = canvas_;
        pauseScreen = pause;
        frameDelay = 50;  
    }
       
         
	public void requestStop() {
        // The loop reads the flag only at the top of each pass, so the thread ends after its
        // current tick and sleep.
        stopRequested = true;
    }
     
    public void startLoop() {
        stopRequested = false;
        // A Thread may be started only once, so a second startLoop on the same object throws
        // IllegalThreadStateException.
        start();
    }
    
   public void setState (int state) {
	   this.state = state;
   }
   
   
   public int getGameState () {
	   return state;
   }

    public void run() {
        
    	try {
            
    		// Until setState picks a state, state is 0, which matches no branch, so passes repeat
    		// without sleeping; STATE_STOPPED does the same.
    		while(stopRequested == false) 
	        { 
     	
	            if (state == GameState.STATE_SPLASH)
	            {	            	
	            	// Only this branch catches its own errors, so the loop goes on; an
	            	// interruption during any other sleep leaves the while and ends the thread.
	            	try {
						splash.tick();
						splash.repaint();
		            	Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					} 
	            }
               
	            else if (state == GameState.STATE_GAME_OVER)
	            {
	            	canvas.tick();
	            	canvas.repaint();
	            	Thread.sleep(500);
	            }
	            else if (state == GameState.STATE_PAUSE)
	            {
	            	pauseScreen.tick();
	            	pauseScreen.repaint();
	            	//1/10 second
	            	Thread.sleep(100);
	            }
	            else if (state ==  GameState.STATE_GAME) 
	            {
	            	
	            	//do tick at this rate
	            	canvas.tick();
	            	
	            	// The canvas ticks every 50 ms but repaints only every N+1 ticks, where N =
	            	// 1000 / fps / 50. An fps of 2 gives N = 10, so it repaints every 11
	            	// ticks. The fps must not be 0, or the division throws and ends the thread.
	            	if (frameSkip < 1000 / GameStorage.getFps() / frameDelay ) {
	            		frameSkip++;
	            	}
	            	else {
	            		frameSkip = 0;
	            		canvas.repaint();
	            	}
	            	
	            	Thread.sleep( frameDelay);
	            }
	        }; 
  	   }
    	catch (InterruptedException e) { System.err.print("Failed to sleep");} 
    } 

}
