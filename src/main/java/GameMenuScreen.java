/*
 * Full-screen menu canvas that switches between a main menu and its difficulty, settings,
 * highscore, instructions and credits screens by installing an item array and a state code
 * together through setMenu. Up and down keys move the highlighted item or scroll the wrapped text,
 * and a held key keeps repeating through tick after a short delay. Select, Change and Back soft
 * commands go through commandAction into activate, which reads and writes GameStorage settings and
 * calls back into the owner. paint sets up the layout once from the font height, then draws the
 * background, any scores or text for the state, and the current items with the selected one in
 * red.
 */
import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameMenuScreen extends FullCn implements CommandListener {
	private SubHunt owner;
	private MenuItem[] mainMenu;
	private MenuItem[] currentMenu;
	
	private int screenWidth;
	private int screenHeight;
	
	// Whether the layout should be recomputed
	private boolean layoutDirty=true;
	/**
	 * Y of the first menu row, set in paint from the main menu length, so shorter submenus start
	 * at that same top.
	 */
	private int menuTop;

	private Command backCommand = new Command("Go back", Command.CANCEL, 99);
	private Command changeCommand = new Command("Change", Command.OK, 1);
	private Command selectCommand = new Command("Select", Command.OK, 1);

	// Main menu items
	private MenuItem resumeItem;
	private MenuItem newGameItem;
	private MenuItem difficultyItem;
	private MenuItem highscoreItem;
	private MenuItem instructionsItem;
	private MenuItem settingsItem;
	private MenuItem creditsItem;
	private MenuItem exitItem;

	/**
	 * paint appends a non-null value after four spaces, for example "Sound    on".
	 */
	private class MenuItem {
		public String label="";
		public String value=null; // null if no value
	}

	/**
	 * Index into currentMenu; setMenu resets it to 0 and the scroll methods wrap it at both ends.
	 */
	private int selectedIndex;
	//Game states
	private final int STATE_MAIN_MENU = 1;
	private final int STATE_SETTINGS_MENU = 2;
	private final int STATE_HIGHSCORE_MENU = 3;
	private final int STATE_CREDITS_MENU = 4;
	private final int STATE_INSTRUCTIONS_MENU = 5;
	private final int STATE_DIFFICULTY_MENU = 6;
	/**
	 * Always changed together with currentMenu in setMenu, and picks the behaviour of scrolling,
	 * activate, paint and commandAction.
	 */
	private int screenState;
	/**
	 * When true the main menu has Resume at index 0, and activate shifts every other main-menu
	 * index up by one.
	 */
	private boolean hasResume;
	
	/**
	 * Growable list of wrapped lines plus scrollOffset, the first line drawn. The class has no
	 * abstract members, so instances are made as empty anonymous subclasses.
	 */
	abstract class TextPages {
		private String[] items;
		private int count = 0;
		private int capacity = 20;
		public int scrollOffset = 0;

		public TextPages()
		{
			items = new String[capacity];
		}

		/**
		 * Callers keep x below size(); slots from count up to capacity hold null.
		 */
		public String get(int x) {
			return items[x];
		}

		public int size() {
			return count;
		}

		public void add(String a) {
			if (count == capacity) {
				// Capacity doubles when full (20, 40, 80, ...) and the existing lines are copied
				// across.
				capacity = capacity * 2;
				String[] bigger = new String[capacity];
				for (int i = 0; i < count; i++) {
					bigger[i] = items[i];
				}
				items = bigger;
			}
			items[count] = a;
			count++;
		}
	}
	private TextPages instructionsText;
	private TextPages creditsText;
	
	/**
	 * Row spacing in pixels, read from the menu font on the first layout pass in paint; zero
	 * before that.
	 */
	public int lineHeight = 0;

	// Repeats scrolling while a key is held
	public void tick() {
		// A press sets repeatDelay to 3, so ticks 1 to 3 count it down to 0 and tick 4 scrolls; it
		// then stays at 0, so every later tick scrolls until release. Up wins if both are held.
		if (repeatDelay <= 0) {
			if (upHeld) {
				scrollUp();
			} else if (downHeld) {
				scrollDown();
			}
		} else {
			repeatDelay--;
		}
	}
	
	/**
	 * In text states the offset stops once the last line sits at the bottom of the window: 20
	 * lines with 12 visible allow offsets 0 to 8. In menus the selection wraps from the last item
	 * to 0.
	 */
	public void scrollDown() {
		if (screenState == STATE_CREDITS_MENU) {
			if ((creditsText.scrollOffset + visibleLines) < creditsText.size()) {
				creditsText.scrollOffset++;
			}
		} else if (screenState == STATE_INSTRUCTIONS_MENU) {
			if ((instructionsText.scrollOffset + visibleLines) < instructionsText.size()) {
				instructionsText.scrollOffset++;
			}
		} else {
			selectedIndex++;
			if (selectedIndex > (currentMenu.length - 1)) {
				selectedIndex = 0;
			}
		}
	}
	
	/**
	 * Text offsets stop at 0; menu selection wraps from 0 to the last item.
	 */
	public void scrollUp() {
		if (screenState == STATE_CREDITS_MENU) {
			if (creditsText.scrollOffset > 0) {
				creditsText.scrollOffset--;
			}
		} else if (screenState == STATE_INSTRUCTIONS_MENU) {
			if (instructionsText.scrollOffset > 0) {
				instructionsText.scrollOffset--;
			}
		} else {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = currentMenu.length - 1;
			}
		}
	}
	
	// Key repeat state
	private boolean upHeld;
	private boolean downHeld;
	private int visibleLines;
	private int repeatDelay;
	public void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		// Up and down scroll once, then repeat through tick() while held
		if (gameAction == UP) {
			upHeld = true;
			scrollUp();
			// The delay means a short tap scrolls only once.
			repeatDelay = 3;
		} else if (gameAction == DOWN) {
			downHeld = true;
			scrollDown();
			repeatDelay = 3;
		}
	}
	
	/**
	 * Only the released direction's flag is cleared; repeatDelay is left as is and the next press
	 * sets it again.
	 */
	public void keyReleased(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (gameAction == UP) {
			upHeld = false;
		} else if (gameAction == DOWN) {
			downHeld = false;
		}
	}

	// Settings and difficulty menu entries
	private MenuItem fpsItem;
	private MenuItem soundItem;
	private MenuItem easyItem;
	private MenuItem normalItem;
	private MenuItem hardItem;

	// Submenus
	private MenuItem[] settingsMenu;
	private MenuItem[] highscoreMenu;
	private MenuItem[] difficultyMenu;
	private MenuItem[] creditsMenu;
	private MenuItem[] instructionsMenu;

	public GameMenuScreen(final SubHunt owner) {
		this.owner = owner;
		// wrapText below measures lines against screenWidth, so these reads must stay ahead of the
		// wrapText calls.
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		resumeItem = new MenuItem() {
			{
				label = "Resume game";
			}
		};
		newGameItem = new MenuItem() {
			{
				label = "New game";
			}
		};
		difficultyItem = new MenuItem() {
			{
				label = "Difficulty";
			}
		};
		highscoreItem = new MenuItem() {
			{
				label = "Highscore";
			}
		};
		instructionsItem = new MenuItem() {
			{
				label = "Instructions";
			}
		};
		settingsItem = new MenuItem() {
			{
				label = "Settings";
			}
		};
		creditsItem = new MenuItem() {
			{
				label = "Credits";
			}
		};
		exitItem = new MenuItem() {
			{
				label = "Exit";
			}
		};

		selectedIndex = 0;
		// The main menu, used when not paused
		mainMenu = new MenuItem[] { newGameItem, difficultyItem, highscoreItem, instructionsItem, settingsItem, creditsItem,
			exitItem };

		// Show menu items
		setMenu(mainMenu, STATE_MAIN_MENU);

		// Settings
		fpsItem = new MenuItem() {
			{
				label = "FPS";
			}
		};

		soundItem = new MenuItem() {
			{
				label = "Sound";
			}
		};

		settingsMenu = new MenuItem[] { fpsItem, soundItem };
 
		// Highscore menu has no items; scores are drawn directly
		highscoreMenu = new MenuItem[0];

		// Credits menu has no items; the text is drawn directly
		creditsMenu = new MenuItem[0];

		// Instructions menu has no items; the text is drawn directly
		instructionsMenu = new MenuItem[0];

		// The difficulty menu
		easyItem = new MenuItem() {
			{
				label = "Easy";
			}
		};
		normalItem = new MenuItem() {
			{
				label = "Normal";
			}
		};
		hardItem = new MenuItem() {
			{
				label = "Hard";
			}
		};
		difficultyMenu = new MenuItem[] { easyItem, normalItem, hardItem };

		// Lines are wrapped once, here, against this screen width; each newline in the source ends
		// a line, so blank lines in the strings become empty entries.
		creditsText = new TextPages() {};
		instructionsText = new TextPages() {};
		wrapText("Idea and design\nAlex Sample\nDevelopment\nJordan Example\n(C) 2004 Example Studio\n".toCharArray(), creditsText);
		wrapText("Submarine Control : \nArrow Keys or\n4 - Left\n6 - Right\n2 - Up\n8 - Down\n5 - Shoot\n\nGameplay :\nAvoid the bombs, rockets and depth charges. Shoot the enemies and grab health packs for shield and weapon upgrades.\n\nEnergy Bars :\nGreen : Health\nYellow : Shield\nOrange : Multirocket\n\nSpecials :\nAfter each scenario you will encounter a craft that is more powerful than the previous. Conquer them to advance to the next scenario.\n\n\n".toCharArray(), instructionsText);
		setCommandListener(this);
		layoutDirty = true;
	}


	/**
	 * Back only returns to the main menu from a submenu; the main menu never carries the Back
	 * command.
	 */
	public void commandAction(Command cmd, Displayable arg1) {
		if (cmd == selectCommand || cmd == changeCommand) {
			activate();
		} else if (cmd == backCommand) {
			if (screenState == STATE_SETTINGS_MENU) {
				setMenu(mainMenu, STATE_MAIN_MENU);
			} else if (screenState == STATE_HIGHSCORE_MENU) {
				setMenu(mainMenu, STATE_MAIN_MENU);
			} else if (screenState == STATE_CREDITS_MENU) {
				setMenu(mainMenu, STATE_MAIN_MENU);
			} else if (screenState == STATE_INSTRUCTIONS_MENU) {
				setMenu(mainMenu, STATE_MAIN_MENU);
			} else if (screenState == STATE_DIFFICULTY_MENU) {
				setMenu(mainMenu, STATE_MAIN_MENU);
			}
		}
	}

	/**
	 * On the main menu each branch compares with index plus offset, so with Resume shown, index 3
	 * is 2+1 and opens the highscore screen.
	 */
	private void activate() {
		if (screenState == STATE_MAIN_MENU) {
			int offset = 0;
			if (hasResume) {
				offset = 1;
				if (selectedIndex == 0) {
					// setResumeVisible resets selectedIndex to 0, which is below every offset
					// branch, so after resuming none of the branches below runs.
					setResumeVisible(false);
					owner.resumeFromPause();
				}
			}
			if (selectedIndex == 0+offset) {
				// Start new game
				owner.showGameScreen();
			} else if (selectedIndex == 1+offset) {
				// Difficulty menu
				setMenu(difficultyMenu, STATE_DIFFICULTY_MENU);
				// Set after setMenu, because setMenu resets selectedIndex to 0. This highlights
				// the stored difficulty, an index 0..2 into easy, normal and
				// hard.
				selectedIndex = GameStorage.getDifficulty();
			} else if (selectedIndex == 2+offset) {
				// Highscore menu
				setMenu(highscoreMenu, STATE_HIGHSCORE_MENU);
			} else if (selectedIndex == 3+offset) {
				// Reset so the instructions always open at their first line.
				instructionsText.scrollOffset = 0;
				setMenu(instructionsMenu, STATE_INSTRUCTIONS_MENU);
			} else if (selectedIndex == 4+offset) {
				// Settings menu
				soundItem.value = (GameStorage.getSoundSetting() == 1) ? "on"
						: "off";
				setMenu(settingsMenu, STATE_SETTINGS_MENU);
			} else if (selectedIndex == 5+offset) {
				// Credits menu
				creditsText.scrollOffset = 0;
				setMenu(creditsMenu, STATE_CREDITS_MENU);
			} else if (selectedIndex == 6+offset) {
				// Exit game
				owner.exitApp();
			}
		} else if (screenState == STATE_SETTINGS_MENU) {
			// FPS
			if (selectedIndex == 0) {
				// The FPS value is not set here; paint reads it again on every frame.
				GameStorage.nextFps();
				// Sound
			} else if (selectedIndex == 1) {
				// Any stored value other than 0 becomes 0, so the setting toggles between 0 and 1.
				if (GameStorage.getSoundSetting() == 0) {
					GameStorage.setSoundSetting(1);
				} else {
					GameStorage.setSoundSetting(0);
				}
				soundItem.value = (GameStorage.getSoundSetting() == 1) ? "on"
						: "off";
			}
		} else if (screenState == STATE_HIGHSCORE_MENU) {
			// We have no actions in highscore menu
			setMenu(mainMenu, STATE_MAIN_MENU);
		} else if (screenState == STATE_CREDITS_MENU) {
			// We have no actions in credits menu
			setMenu(mainMenu, STATE_MAIN_MENU);
		} else if (screenState == STATE_INSTRUCTIONS_MENU) {
			// We have no actions in Instructions menu
			setMenu(mainMenu, STATE_MAIN_MENU);
		} else if (screenState == STATE_DIFFICULTY_MENU) {
			// Set difficulty
			GameStorage.setDifficulty(selectedIndex);
			
			// Difficulty only accessible from main menu
			setMenu(mainMenu, STATE_MAIN_MENU);
		}
	}

	/**
	 * Menus are matched by reference, so callers pass the current mainMenu field, which
	 * setResumeVisible replaces. In MIDP, adding a command already on the screen has no effect, so
	 * repeated calls do not duplicate commands.
	 */
	private void setMenu(MenuItem[] menu, int state) {
		currentMenu = menu;
		selectedIndex = 0;
		screenState = state;
		
		// Commands depend on the shown menu
		if (menu == mainMenu) {
			addCommand(selectCommand);
			removeCommand(changeCommand);
			removeCommand(backCommand);
		} else if (menu == settingsMenu) {
			addCommand(backCommand);
			addCommand(changeCommand);
			removeCommand(selectCommand);
		} else if (menu == difficultyMenu) {
			addCommand(backCommand);
			addCommand(changeCommand);
			removeCommand(selectCommand);
		} else {
			//highscoreMenu
			//creditsMenu 
			//instructionsMenu
			addCommand(backCommand);
			removeCommand(changeCommand);
			removeCommand(selectCommand);
		}
	}
	public void paint(Graphics g) {
		// Only layout if dirty flag is set
		if (layoutDirty) {
			lineHeight = UiFonts.menuFont.getHeight();
			// visibleLines counts the lines drawText shows: from y 15, each line whose top lies
			// above the 10 pixel bottom margin. A 208 pixel screen with a 16 pixel font gives 12.
			visibleLines = (screenHeight - 10 - 15 - 1) / lineHeight + 1;
			int menuHeight = mainMenu.length * lineHeight;
			// Centres the main menu vertically: a 208 pixel screen, a 16 pixel font and 7 items
			// give 104 - 56 = 48.
			menuTop = (screenHeight / 2) - (menuHeight / 2);
			layoutDirty = false;
		}
		g.setFont(UiFonts.menuFont);
		
		// Background
		g.setColor(203, 228, 248);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// Static text content
		
		if (screenState == STATE_HIGHSCORE_MENU) {

			g.setColor(0x000000);
			// Only the first five entries of the returned array are drawn.
			int[] scores = GameStorage.getHighScores();
			String scs = "1: " + scores[0];
			int scw = UiFonts.menuFont.stringWidth(scs);

			// X comes from the width of the first row and is reused for all five, so the rows
			// share one left edge; row s sits at y = 10 + s * lineHeight.
			int scx = screenWidth / 2 - scw / 2;
			for (int s = 0; s < 5; s++) {
				g.drawString((s + 1) + ": " + scores[s], scx, 10
						+ s * lineHeight, 0);
			}
		} else if (screenState == STATE_CREDITS_MENU) {
			g.setColor(0x000000);
			drawText (g, creditsText);
		} else if (screenState == STATE_INSTRUCTIONS_MENU) {
			g.setColor(0x000000);
			drawText (g, instructionsText);
		} else if (screenState == STATE_SETTINGS_MENU) {
			// Adds/refreshes dynamic menu item values
			g.setColor(0x000000);
			// Refreshed on every paint, so the value shown follows nextFps without any
			// other update.
			fpsItem.value = GameStorage.getFps()+"";
		}

		// Menu content
		for (int i = 0; i < currentMenu.length; i++) {
			MenuItem item = currentMenu[i];
			String label = item.label;
			if (item.value != null) {
				label += "    " + item.value;
			}
			// Rows are placed from menuTop with anchor 0, and the left edge sits 25 pixels left of
			// the screen centre, so labels are not centred.
			int labelTop = menuTop + (lineHeight * i);
			if (selectedIndex == i) {
				// Paint the menu item as "hilighted"
				g.setColor(255, 0, 0);
				g.drawString(label, screenWidth / 2 - 25, labelTop, 0);
			} else {
				g.setColor(0x000000);
				g.drawString(label, screenWidth / 2 - 25, labelTop, 0);
			}
		}
	}
	// Word-wraps the text into lines that fit the screen
	private void wrapText (char[] array, TextPages lines) {
		String curLine = "";
		int lineLen = 0;
		int lastSpace = 0;
		// A 10 pixel margin on each side, matching the x of 10 used by drawText.
		int maxWidth = (screenWidth-10-10);
		for (int i = 0; i < array.length; ++i) {
			if (array[i] == '\n') {
				lines.add(curLine);
				curLine = "";
				lineLen = 0;
				lastSpace = 0;
			} else if (array[i] == '\r') {
				// Carriage returns are dropped so CRLF text wraps the same as LF text.
				continue;
			} else {
				curLine += array[i];
				++lineLen;
				if (array[i] == ' ') {
					// lastSpace is the length of curLine up to and including its last space.
					lastSpace = lineLen;
				}
				if (UiFonts.menuFont.stringWidth(curLine) > maxWidth) {
					if (lastSpace == 0) { // no space to break at
						// With no space to break at, the line is emitted including the character
						// that overflowed it.
						lines.add(curLine); 
						curLine = "";
						lastSpace = 0;
						lineLen = 0;
					} else {
						// Break after the last space and re-read the rest
						i-=(lineLen-lastSpace);
						lines.add(curLine.substring(0, lastSpace));
						curLine = "";
						lastSpace = 0;
						lineLen = 0;
					}
				}
			}
		}
		// Flushes a final line that has no newline; an empty remainder is not added.
		if (! curLine.equals("")) {
			lines.add(curLine);
		}
		
	}
	public void drawText(Graphics g, TextPages text) {
		int y = 15;
		// Draws at most visibleLines lines starting at scrollOffset, spaced lineHeight apart from
		// y 15.
		for (int i = text.scrollOffset; i < text.size() && i < text.scrollOffset + visibleLines; i++) {
			String curLine = text.get(i);
			// Any line whose top falls inside the 10 pixel margins is skipped.
			if (y > 10 && y < screenHeight - 10) {
				g.drawString(curLine, 10, y, 0);
			}
			y += lineHeight;
		}
	}
	// Dynamic depending on resume presence
	public void setResumeVisible(boolean visible) {
		if (visible) {
			mainMenu = new MenuItem[] { resumeItem, newGameItem, difficultyItem, highscoreItem, instructionsItem, settingsItem, creditsItem,
			exitItem };
		} else {
			mainMenu = new MenuItem[] { newGameItem, difficultyItem, highscoreItem, instructionsItem, settingsItem, creditsItem,
			exitItem };
		}
		
		hasResume = visible;
		
		// The current screenState is passed back in, so the state is kept while the selection
		// resets to 0 and currentMenu becomes the new array.
		setMenu(mainMenu, screenState);
	}

}
