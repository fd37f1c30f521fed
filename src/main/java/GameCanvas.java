/*
 * Runs the play screen: it loads the scenery, cloud and submarine images, turns key events into
 * movement and fire flags, and on each tick moves the submarine, scrolls the scenery waves and
 * clouds, then calls field.updateGame(). paint draws sky and water, clouds, waves, the submarine
 * and field sprites, then the oxygen, shield and triple-shot bars and the score. It draws through
 * an off-screen image when the platform does not double-buffer. currentWave stays null until
 * loadWave runs, so startNewGame must run before paint or tick reach it.
 */
import com.hellomoto.fullscreen.FullCn;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCn{
    private Sprite submarine;
    private GameField field;
    private Image subImage;           //player image
    /**
     * Counts up to 15, once per tick and once per key press; a shot fires only at 15 and resets it
     * to 0, so without extra key presses 15 ticks separate shots.
     */
    private int fireCooldown = 10;      //time counter that limits firing
    private int screenWidth, screenHeight;
    private SubHunt midlet;
    private SoundManager soundManager;
    private Display display;        //Display of current midlet

    //Movement flags
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean firePressed = false;

    private int score;
    private Random random;      //Random number generator used to randomly position clouds
    /**
     * Created only when the platform does not double-buffer the canvas, sized once from the canvas
     * size at construction.
     */
    private Image backBuffer = isDoubleBuffered() ? null : Image.createImage(getWidth(), getHeight());



    /**
     * Set from the stored difficulty in startNewGame() (0 gives 6, 1 gives 8, 2 gives 10) and used
     * only to pick the triple-shot bar scale in paint().
     */
    private int pace = 8;

    private Image mountainImages[];
    private Image mountainMaskImages[];
    private Image cityImages[];
    private Image cityMaskImages[];
    private Image areaImages[];
    private Image areaMaskImages[];
    private Image archImages[];
    private Image archMaskImages[];
    private EnemyWave currentWave;
    /**
     * The wave being scrolled off while currentWave follows it in; tick drops it once currentWave
     * reaches x 0.
     */
    private EnemyWave previousWave;
    /**
     * Counts ticks so the waves scroll on every fourth tick.
     */
    private int waveTimer;
    /**
     * One int[4] per cloud: x, y, speed 1 to 3, and an accumulator that moves the cloud one pixel
     * right each time it reaches 10.
     */
    private int cloudPositions[][];
    private Image cloudImages[];
    /**
     * Counts ticks spent in game over; keyPressed resets it when it returns to the menu.
     */
    private int gameOverTicks;


    public GameCanvas(SubHunt midlet, SoundManager soundManager) {
        this.midlet = midlet;
        this.soundManager = soundManager;
        display = Display.getDisplay(midlet);
        screenWidth=getWidth();
        screenHeight=getHeight();

        random = new Random();
        // An IOException stops loading at the failing image, so every array filled after it stays
        // unset; the error is only printed.
        try {
            subImage = Image.createImage("/sub.png");

            mountainImages = new Image[Config.mountainLayerA.length];
            for (int t = 0; t < Config.mountainLayerA.length; t++) {
                mountainImages[t] = Image.createImage(Config.mountainLayerA[t]);
            }

            mountainMaskImages = new Image[Config.mountainLayerB.length];
            for (int s = 0; s < Config.mountainLayerB.length; s++) {
                mountainMaskImages[s] = Image.createImage(Config.mountainLayerB[s]);
            }

            cityImages = new Image[Config.cityLayerA.length];
            for (int r = 0; r < Config.cityLayerA.length; r++) {
                cityImages[r] = Image.createImage(Config.cityLayerA[r]);
            }

            cityMaskImages = new Image[Config.cityLayerB.length];
            for (int q = 0; q < Config.cityLayerB.length; q++) {
                cityMaskImages[q] = Image.createImage(Config.cityLayerB[q]);
            }

            areaImages = new Image[Config.areaLayerA.length];
            for (int p = 0; p < Config.areaLayerA.length; p++) {
                areaImages[p] = Image.createImage(Config.areaLayerA[p]);
            }

            areaMaskImages = new Image[Config.areaLayerB.length];
            for (int o = 0; o < Config.areaLayerB.length; o++) {
                areaMaskImages[o] = Image.createImage(Config.areaLayerB[o]);
            }

            archImages = new Image[Config.archLayerA.length];
            for (int n = 0; n < Config.archLayerA.length; n++) {
                archImages[n] = Image.createImage(Config.archLayerA[n]);
            }

            archMaskImages = new Image[Config.archLayerB.length];
            for (int m = 0; m < Config.archLayerB.length; m++) {
                archMaskImages[m] = Image.createImage(Config.archLayerB[m]);
            }


            cloudImages = new Image[Config.cloudPaths.length];
            for (int l = 0; l < Config.cloudPaths.length; l++) {
                cloudImages[l] = Image.createImage(Config.cloudPaths[l]);
            }

        } catch(IOException ioe) { ioe.printStackTrace(); }
        submarine = new Sprite(subImage);
        // Starts 12 px left of centre and at the bottom of the allowed vertical band,
        // screenHeight-10.
        submarine.x = screenWidth/2-12;
        submarine.y = screenHeight-10;
        field = new GameField(submarine, screenWidth, screenHeight, this, soundManager);
        initClouds();
    }

    private void initClouds(){
        cloudPositions = new int[5][];

        for(int i=0; i<cloudPositions.length; i++){
            cloudPositions[i]=new int[4];
            // x falls in -20..79, since the absolute remainder of nextInt by 100 is 0..99.
            int x=Math.abs(random.nextInt()%(100))-20;
            cloudPositions[i][0]=x;
            // y falls in 10..screenHeight-41, keeping clouds above the 30-pixel water strip;
            // screenHeight must exceed 50, since a zero modulus throws.
            int y=Math.abs(random.nextInt()%(screenHeight-30-20))+10;
            cloudPositions[i][1]=y;
            // Remainder 0, 1 or 2 maps to speed 1, 2 or 3.
            int speed=Math.abs(random.nextInt()%3);
            if(speed==0)
                cloudPositions[i][2]=1;
            else if(speed==1)
                cloudPositions[i][2]=2;
            else if(speed==2)
                cloudPositions[i][2]=3;
        }
    }

    /**
     * One game step; while the state is STATE_GAME_OVER only gameOverTicks counts up,
     * which keyPressed uses to ignore keys for the first few ticks.
     */
    public void tick() {
        if (midlet.getState() != GameState.STATE_GAME_OVER) {
            moveSubmarine(submarine);

            // Scrolling happens when waveTimer has reached 3, so on one tick in four; the outgoing
            // wave scrolls along with the new one until the new one's x is 0 or less.
            if(waveTimer>=3) {
                if(previousWave!=null){
                    if(currentWave.x<=0)
                        previousWave=null;
                    else{
                        previousWave.scroll();
                    }
                }

                currentWave.scroll();
                waveTimer = 0;
            } else{ waveTimer++; }


            // The accumulator adds the speed each tick and moves the cloud once it is 10 or more:
            // speed 3 goes 0, 3, 6, 9, 12 and moves on the fifth tick, speed 1 on the eleventh. A
            // cloud past the right edge wraps to x -60.
            for(int i=0; i<cloudPositions.length; i++){
                if(cloudPositions[i][3]>=10){
                    cloudPositions[i][0]+= 1;
                    cloudPositions[i][3]=0;
                } else{
                    cloudPositions[i][3]+=cloudPositions[i][2];
                }

                if(cloudPositions[i][0]>screenWidth)
                    cloudPositions[i][0]=-60;


            }

            // Runs after the submarine and scenery have moved on this tick.
            field.updateGame();

        } else{
            gameOverTicks++;
        }

    }



    /**
     * Clears the flag for the released direction; fire also clears on key code 53
     * (Canvas.KEY_NUM5) even when that key maps to no game action.
     */
    public void keyReleased(int key) {
        int keyCode = getGameAction(key);
        if (keyCode == Canvas.LEFT) {
            leftPressed = false;
        }

        if (keyCode == Canvas.RIGHT) {
            rightPressed = false;
        }

        if (keyCode == Canvas.UP) {
            upPressed = false;
        }

        if (keyCode == Canvas.DOWN) {
            downPressed = false;
        }

        if (keyCode == Canvas.FIRE || key==53) {
            firePressed = false;
        }

    }

    //Determines direction and sets boolean flags
    public void keyPressed(int key) {
        int keyCode = getGameAction(key);
        // During game over a key only returns to the menu, and only after more than 5 ticks, so
        // presses in the first ticks after the game ends are ignored.
        if (midlet.getState() == GameState.STATE_GAME_OVER) {
            if(gameOverTicks>5){
                midlet.returnToMenu();
                gameOverTicks=0;
            }
        } else {
            if (keyCode == Canvas.LEFT) {
                leftPressed = true;
            } else if (keyCode == Canvas.RIGHT) {
                rightPressed = true;
            }
            if (keyCode == Canvas.UP) {
                upPressed = true;
            } else if (keyCode == Canvas.DOWN) {
                downPressed = true;
            }
            // Every key press also advances the fire cooldown, so pressing keys quickly shortens
            // the wait between shots.
            if (fireCooldown < 15) {
                fireCooldown++;
            }
            if (keyCode == Canvas.FIRE || key==53) {
                firePressed = true;
            }
        }
    }


    /**
     * Each axis keeps a speed in -4..4 and an acceleration in -16..16; holding a direction grows
     * acceleration by 2 per tick and steps speed once its size passes 2 to the power of the
     * speed's size. From rest, left gives accel -2, speed -1, accel -4, speed -2, accel -6, speed
     * -3, accel -8, then -10, speed -4, passing thresholds 1, 2, 4 and 8.
     */
    public void moveSubmarine(Sprite s) {
        // Left is tested first, so with left and right both held, left applies.
        if(leftPressed){
            int lastMove = power(2,Math.abs(s.speedX));
            if(s.speedX<=0){
                if(s.accelX<-lastMove){
                    if(s.speedX>-4){s.speedX--;}
                }
                else if(s.accelX >-16){ s.accelX-=2; }
            }
            else{
                // Pressing against the current motion cuts the speed by one per tick and sets
                // accel to the threshold of the new speed, e.g. speed 3 becomes 2 with accel 4.
                s.speedX--;
                s.accelX = power(2,Math.abs(s.speedX));
            }
        }
        else if(rightPressed){
            int lastMove = power(2,Math.abs(s.speedX));
            if(s.speedX>=0){
                if(s.accelX>lastMove){
                    if(s.speedX<4){s.speedX++;}
                }
                else if(s.accelX <16){ s.accelX+=2; }
            }
            else{
                s.speedX++;
                s.accelX = -power(2,Math.abs(s.speedX));
            }
        }
        else{
            // With no key held, accel moves one step toward 0 until its size is below the
            // threshold, then the speed steps toward 0: from speed 4 and accel 16 it goes accel
            // 15, speed 3, accel down to 7, speed 2, accel 3, speed 1, accel 1, speed 0.
            int lastMove = power(2,Math.abs(s.speedX));
            if(s.accelX==0 || Math.abs(s.accelX)>=lastMove){
                if(s.accelX > 0) s.accelX--;
                else s.accelX++;
            }
            else{
                if(s.speedX<0)
                    s.speedX++;
                else
                    s.speedX--;
            }
        }

        // The vertical axis uses the same rules, with up as the negative direction.
        if(upPressed){
            int lastMove = power(2,Math.abs(s.speedY));
            if(s.speedY<=0){
                if(s.accelY<-lastMove){
                    if(s.speedY>-4){s.speedY--;}
                }
                else if(s.accelY>-16){ s.accelY-=2; }
            }
            else{
                s.speedY--;
                s.accelY = power(2,Math.abs(s.speedY));
            }
        }
        else if(downPressed){
            int lastMove = power(2,Math.abs(s.speedY));
            if(s.speedY>=0){
                if(s.accelY>lastMove){
                    if(s.speedY<4){s.speedY++;}
                }
                else if(s.accelY<16){ s.accelY+=2; }
            }
            else{
                s.speedY++;
                s.accelY = -power(2,Math.abs(s.speedY));
            }
        }
        else{
            int lastMove = power(2,Math.abs(s.speedY));
            if(s.accelY==0 || Math.abs(s.accelY)>=lastMove){
                if(s.accelY > 0) s.accelY--;
                else s.accelY++;
            }
            else{
                if(s.speedY<0)
                    s.speedY++;
                else
                    s.speedY--;
            }
        }

        //Update fire timer
        if(fireCooldown<15){fireCooldown++;}

        // The fire request is used up on this tick even when the cooldown is below 15, so a press
        // made during the cooldown never fires later.
        if(firePressed){
            firePressed=false;
            if(fireCooldown>=15){
                // With the triple shot on, three rockets fan out left, straight and right;
                // otherwise one goes straight up from the middle.
                if(field.tripleShotActive){
                    field.fireRocket(s.x+15,s.y-4,-1,-2);
                    field.fireRocket(s.x+18,s.y-4,0,-2);
                    field.fireRocket(s.x+21,s.y-4,1,-2);
                } else{
                    field.fireRocket(s.x+18,s.y-4,0,-2);
                }

                fireCooldown=0;
            }
        }

        // Each tick moves half the speed, with subPixel carrying a 1 to the next tick: speed 3
        // moves 1 then 2 pixels, averaging 1.5; speed 2 moves 1 per tick; speed 1 with a zero
        // carry moves nothing.
        if(s.speedX>0){
            int moveX=Math.abs(s.speedX+s.subPixelX)/2;
            s.subPixelX=moveX%2;
            s.x+= moveX;
        }
        if(s.speedX<0){
            int moveX=Math.abs(s.speedX-s.subPixelX)/2;
            s.subPixelX=moveX%2;
            s.x-= moveX;
        }

        if(s.speedY>0){
            int moveY=Math.abs(s.speedY+s.subPixelY)/2;
            s.subPixelY=moveY%2;
            s.y+= moveY;
        }
        if(s.speedY<0){
            int moveY=Math.abs(s.speedY-s.subPixelY)/2;
            s.subPixelY=moveY%2;
            s.y-= moveY;
        }


        //Enforce Boundries
        if (s.x < 3) {
            // Hitting the left edge flips both speed and accel and puts the submarine at x 5.
            s.speedX=-s.speedX;
            s.accelX=-s.accelX;
            s.x = 5;
        }
        // The submarine is taken as 25 px wide; at the right edge it flips the same way and is
        // placed at screenWidth-30.
        if (s.x + 25 > screenWidth - 3) {
            s.speedX = -s.speedX;
            s.accelX = -s.accelX;
            s.x = screenWidth - 3 - 25 - 2;
        }

        // Vertical position is held to screenHeight-25..screenHeight-10, inside the water strip;
        // unlike the sides, speed is not reversed here.
        if (s.y < screenHeight - 25) {
            s.y = screenHeight - 25;
        }

        if (s.y > screenHeight - 10) {
            s.y = screenHeight - 10;
        }
    }

    /**
     * Draws into backBuffer when it exists and copies it to the screen at the end; otherwise it
     * draws straight to g.
     */
    public void paint(Graphics g) {
        Graphics gcanvas;
        if(backBuffer!=null)
            gcanvas = backBuffer.getGraphics();
        else
            gcanvas = g;

        gcanvas.setFont(UiFonts.menuFont);
        gcanvas.setColor(255,255,255);
        gcanvas.setColor(100,131,188);
        // The bottom 30 px are water; the same screenHeight-30 is passed to each EnemyWave in
        // loadWave.
        gcanvas.fillRect(0,screenHeight-30, screenWidth, screenHeight);
        gcanvas.setColor(203,228,248);
        gcanvas.fillRect(0, 0, screenWidth, screenHeight-30);

        for(int i=0; i<cloudPositions.length; i++){
            // Cloud images are picked by index mod 3, so Config.cloudPaths needs at least three
            // entries.
            gcanvas.drawImage(cloudImages[Math.abs(i%3)],cloudPositions[i][0],cloudPositions[i][1],0);
        }

        // Drawn before currentWave, so the incoming wave is painted over the outgoing one.
        if(previousWave!=null)
            previousWave.draw(gcanvas);
        currentWave.draw(gcanvas);
        paintSprites(gcanvas);

        //Calculate oxygen bar size
        gcanvas.setColor(0,0,0);
        gcanvas.drawRect(screenWidth-23,3,21,5);
        // The bar is red at oxygen 83 or below (83*3 = 249) and 20 px wide at oxygen 250, e.g. 125
        // gives 10 px; each bar grows leftward from its right end.
        if(submarine.oxygen*3>250)
            gcanvas.setColor(0,255,0);
        else
            gcanvas.setColor(255,0,0);

        int oxygenbarWidth = submarine.oxygen*20/250;
        gcanvas.fillRect(screenWidth-2-oxygenbarWidth, 4, oxygenbarWidth, 4);

        if(submarine.shield>0){
            gcanvas.setColor(255,255,0);
            // Shield bar is 20 pixels wide at shield 150, drawn to the left of the oxygen bar.
            int shieldWidth = submarine.shield*20/150;
            gcanvas.fillRect(screenWidth-25-shieldWidth, 4, shieldWidth, 4);
            gcanvas.setColor(0,0,0);
            gcanvas.drawRect(screenWidth-46,3,21,5);
        }

        if(field.tripleShotActive){
            gcanvas.setColor(255,165,74);
            int tripleShotWidth = 0;
            // Triple-shot bar full length is 1200, 600 or 300 timer ticks for pace 6, 8 or 10; any
            // other pace leaves it empty.
            if(pace==6)
                tripleShotWidth = field.tripleShotTimer*20/1200;
            else if(pace==8)
                tripleShotWidth = field.tripleShotTimer*20/600;
            else if(pace==10)
                tripleShotWidth = field.tripleShotTimer*20/300;

            // Example: pace 8 with tripleShotTimer 300 gives 300*20/600 = 10 px.
            gcanvas.fillRect(screenWidth-48-tripleShotWidth,4,tripleShotWidth,4);
            gcanvas.setColor(0,0,0);
            gcanvas.drawRect(screenWidth-69,3,21,5);
        }

        // The corner shows the live field score, while the game-over text shows score as stored by
        // endGame.
        String display = String.valueOf(field.score);
        gcanvas.setColor(0,0,0);
        gcanvas.drawString(display,1,0,0);

        if (midlet.getState() == GameState.STATE_GAME_OVER) {
            gcanvas.setColor(0);
            int width = UiFonts.menuFont.stringWidth("Game Over");
            gcanvas.drawString("Game Over",screenWidth/2-width/2,screenHeight/2-5,Graphics.LEFT|Graphics.TOP);
            width= UiFonts.menuFont.stringWidth("Score: "+score);
            gcanvas.drawString("Score: "+score,screenWidth/2-width/2, screenHeight/2-5+UiFonts.fontHeight,Graphics.LEFT|Graphics.TOP);
        }

        if(backBuffer!=null)
            g.drawImage(backBuffer, 0,0, Graphics.TOP|Graphics.RIGHT);
    }

    public void paintSprites(Graphics g) {


        submarine.paint(g);
        field.render(g);
        return;
    }

    /**
     * Keeps the final score for the game-over text, zeroes all submarine motion and key flags so
     * none carries into the next game, then hands the score to the midlet.
     */
    public void endGame(int aScore) {
        score = aScore;

        resetInput();

        midlet.submitScore(aScore);
        return;
    }

    private void resetInput() {
        submarine.subPixelY=0;
        submarine.subPixelX=0;
        submarine.speedX=0;
        submarine.speedY=0;
        submarine.accelY=0;
        submarine.accelX=0;
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;

        firePressed = false;
    }

    /**
     * Recursive i to the power j for j of 0 or more; moveSubmarine needs only 2^0 to 2^4, since
     * speeds stay within -4..4.
     */
    public int power(int i, int j){
        if(j==0)
            return 1;

        return i*power(i,j-1);
    }

    public void startLevel(int level) {
        field.startLevel(level);
    }

    /**
     * Order matters: loadWave(0) needs currentWave cleared first so no previous wave is kept, and
     * the stored difficulty then sets pace.
     */
    public void startNewGame() {
        resetInput();

        field.restartGame();
        previousWave=null;
        currentWave=null;

        loadWave(0);

        startLevel(1);

        // Difficulty values other than 0, 1 or 2 keep the previous pace.
        field.readDifficulty();
        int difficulty = GameStorage.getDifficulty();
        if(difficulty==0)
            pace = 6;
        else if(difficulty==1)
            pace = 8;
        else if(difficulty==2)
            pace = 10;
    }


    /**
     * Makes the current wave the outgoing one and builds the next from one of four image sets
     * chosen by index 0..3; any other index leaves currentWave unchanged, so both fields then
     * refer to the same wave.
     */
    public void loadWave(int waveIndex) {
        previousWave=currentWave;

        if(waveIndex == 0){
            currentWave = new EnemyWave(mountainImages, mountainMaskImages, screenHeight-30, screenWidth);
        }
        else if(waveIndex == 1){
            currentWave = new EnemyWave(cityImages, cityMaskImages, screenHeight-30, screenWidth);
        }
        else if(waveIndex == 2){
            currentWave = new EnemyWave(areaImages, areaMaskImages, screenHeight-30, screenWidth);
        }
        else if(waveIndex == 3){
            currentWave = new EnemyWave(archImages, archMaskImages, screenHeight-30, screenWidth);
        }


        // A following wave starts at x = previousWave.computeExtent() and tick scrolls both until
        // that x reaches 0; the first wave of a game starts at x 0.
        if(previousWave!=null){
            previousWave.fillView=false;
            currentWave.x=previousWave.computeExtent();
        }else{
            currentWave.x=0;
        }
    }
}
