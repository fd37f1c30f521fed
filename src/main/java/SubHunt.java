/*
 * Runs the game as a MIDlet. startApp loads saved data, builds the sound manager and the splash,
 * game and pause screens, and starts one GameState thread that ticks whichever screen the state
 * selects. Each screen change pairs Display.setCurrent with setState so the shown screen and the
 * ticked one agree, and Go and Pause are swapped on the game screen to match. destroyApp stops the
 * thread and saves settings.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SubHunt extends MIDlet implements CommandListener {
    
    private Command exitCommand = new Command("Exit", Command.EXIT, 99);
    private Command pauseCommand = new Command("Pause", Command.SCREEN, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 99);
    private Command goCommand = new Command("Go", Command.OK, 1);
   
    private GameCanvas gameScreen;
    private Display display;

    private GameState gameLoop;

	private GameMenuScreen pauseScreen;
	private UiFonts splashScreen;
	private SoundManager soundManager;

    /**
     * Leaves the game screen offering Go in place of Pause; adding a command that is already
     * present has no effect in MIDP.
     */
    public void showGoCommand() {
    	gameScreen.removeCommand(pauseCommand);
    	gameScreen.addCommand(goCommand);
    }

    public void startApp() throws MIDletStateChangeException {
    	GameStorage.loadAll();

        soundManager = new SoundManager();

    	display = Display.getDisplay(this);
       
        splashScreen = new UiFonts(SubHunt.this, soundManager);
        gameScreen = new GameCanvas(this, soundManager);
        pauseScreen = new GameMenuScreen(this);

        display.setCurrent(splashScreen);
       
       
        gameScreen.setCommandListener(this);
        gameScreen.addCommand(exitCommand);
        gameScreen.addCommand(goCommand);
        splashScreen.addCommand(goCommand);
        splashScreen.addCommand(cancelCommand);
        splashScreen.setCommandListener(this);
        
        
        gameLoop = new GameState(SubHunt.this, splashScreen, gameScreen, pauseScreen);
        // The thread starts before its state is set, so its first passes may find state 0 and do
        // nothing until the next line runs.
        gameLoop.startLoop();
        
        gameLoop.setState(GameState.STATE_SPLASH);
        
    }

    public void pauseApp() {
      // The system calls this when it pauses the MIDlet; moving the loop to STATE_PAUSE stops the
      // game canvas from ticking while the pause screen shows.
      showGoCommand();
      
    	  gameLoop.setState(GameState.STATE_PAUSE);
    	  pauseScreen.setResumeVisible(true);
          display.setCurrent(pauseScreen);
     }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // requestStop only sets a flag, so the thread may finish one more tick after the fields
        // below are cleared, using its own references to the screens.
        gameLoop.requestStop(); //stop the loop in game thread
        GameStorage.saveSettings();
        gameLoop = null;
        gameScreen = null;
        pauseScreen = null;
        splashScreen = null;
        System.gc();
    }


    public void exitApp() {
        try {
            destroyApp(false);
            // The system does not call destroyApp after notifyDestroyed, so the cleanup has to
            // happen in the call above first.
            notifyDestroyed();
        }
        catch (MIDletStateChangeException ex) {
        }
    }

    public void commandAction(Command c, Displayable d) {
        
    	if( c == goCommand) {
            // Go acts only while the splash is shown, and dismiss ignores the press until the
            // splash has had five ticks.
            if(display.getCurrent() == splashScreen) {
                splashScreen.dismiss();
                return;
            }
          
         }
         else if(c == pauseCommand) {
             // Pausing is refused in STATE_GAME_OVER, which submitScore enters after removing the
             // pause command and hiding resume.
             if (gameLoop.getGameState() != GameState.STATE_GAME_OVER ) {
	             pauseScreen.setResumeVisible(true);
	             display.setCurrent(pauseScreen);
	             gameScreen.removeCommand(pauseCommand);
	             gameScreen.addCommand(goCommand);
        	  
	             gameLoop.setState(GameState.STATE_PAUSE);
             }
         } 
         else if(c == exitCommand) {
             exitApp();
         }
         else if (c == cancelCommand) {
			if (display.getCurrent() == splashScreen)
			{	
				exitApp();
			}
		}
         return;
         
    }
    public void showGameScreen() {
    	// Starts a fresh game before showing it, unlike resumeFromPause, which returns to the game
    	// in progress.
    	gameScreen.startNewGame();
        display.setCurrent(gameScreen);
        gameScreen.removeCommand(goCommand);
        gameScreen.addCommand(pauseCommand);
        gameLoop.setState(GameState.STATE_GAME);
    }
    public void resumeFromPause() {
    	// Resume is ignored in STATE_GAME_OVER, matching the pause rule in commandAction.
    	if (gameLoop.getGameState() != GameState.STATE_GAME_OVER ) {
        	gameLoop.setState(GameState.STATE_GAME);
        	display.setCurrent(gameScreen);
        	gameScreen.removeCommand(goCommand);
        	gameScreen.addCommand(pauseCommand);
        }
    }
    public void submitScore(int score) {
    	
    	GameStorage.addHighScore(score);
    	// Game over keeps the loop ticking and repainting the canvas every 500 ms, but the pause
    	// command is gone and the pause menu hides resume.
    	gameLoop.setState(GameState.STATE_GAME_OVER);
    	pauseScreen.setResumeVisible(false);
    	gameScreen.removeCommand(pauseCommand);
    }
	
    /**
     * returnToMenu and showPauseMenu do the same two steps in opposite order. UiFonts.tick calls
     * showPauseMenu when the logo time is up.
     */
    public void returnToMenu() {
		gameLoop.setState(GameState.STATE_PAUSE);
		display.setCurrent(pauseScreen);
	}

	public int getState() {
		
		return gameLoop.getGameState();
	}

	public void showPauseMenu() {
		display.setCurrent(pauseScreen);
		gameLoop.setState(GameState.STATE_PAUSE);

	}

	public void clearSplashCommands() {
		// Called when the splash is dismissed, so Go and Cancel no longer act on the logo screen
		// that follows.
		splashScreen.removeCommand(goCommand);
		splashScreen.removeCommand(cancelCommand);
		
	}
}
