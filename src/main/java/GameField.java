/*
 * Runs the play field of a shooter: it owns every enemy, projectile, pickup and particle, advances
 * them once per frame and draws them. Each updateGame call ticks the lane cooldowns, runs the
 * level script that spawns enemies, lets enemies fire, moves every sprite, returns finished
 * sprites to their pools and tests hits. Every twelfth frame it also culls sprites that have left
 * the screen. Most kinds live in a pair of fixed arrays, an active list and a spare stack: a
 * spawner moves the top spare into the active list, and a recycler or the culler moves it back.
 * The bomber, the boat, the boss and the power-up are single references that are set to null when
 * they are gone. The constructor loads images and lane positions, and resetWorld must run before
 * the first updateGame or render, because it builds the pools and the particle list.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameField {
    private int spawnTimer = 0;     // Frames since the last enemy spawn

    private int cleanupTimer = 0;   // Frames since last sprite culling sweep
    private int screenWidth;        // Play field width in pixels
    private int screenHeight;       // Play field height in pixels
    private Random random;          // Shared PRNG for spawn logic
    private int bossDirY = 0;       // Boss vertical patrol direction
    private int bossDirX = 0;       // Boss horizontal patrol direction
    /**
     * Each pooled kind uses two arrays of the same length. The first count entries of the active
     * array are live and the first spare-count entries of the spare array are idle. Every spawn,
     * recycle, cull and clear moves one sprite between them, so the two counts always add up to
     * the array length. That is why a spawner only checks the active count before taking the top
     * spare.
     */
    private Sprite[] bombs;         // Active bombs dropped by enemies
    private Sprite[] spareBombs;    // Recycled bomb pool
    private Sprite[] tomahawks;     // Active tomahawks fired by the bomber
    private Sprite[] spareTomahawks; // Recycled tomahawk pool
    private Sprite[] dropRockets;   // Active drop-rockets fired by the boss
    private Sprite[] spareDropRockets; // Recycled drop-rocket pool
    private Sprite[] rockets;       // Active rockets fired by the player
    private Sprite[] spareRockets;  // Recycled player-rocket pool
    private Sprite[] depthCharges;  // Active depth charges dropped by the torpedo boat
    private Sprite[] spareDepthCharges; // Recycled depth-charge pool
    private Sprite[] smallBoats;    // Active enemy small boats
    private Sprite[] spareSmallBoats; // Recycled small-boat pool
    private Sprite[] airplanes;     // Active enemy airplanes
    private Sprite[] spareAirplanes; // Recycled airplane pool
    private Sprite[] bigPlanes;     // Active big-plane enemies
    private Sprite[] spareBigPlanes; // Recycled big-plane pool
    private Sprite bomber;          // Single bomber entity
    private Sprite torpedoBoat;     // Single torpedo/rocket boat entity
    private Sprite powerUp;         // Currently active power-up pickup
    private int tomahawkCount = 0;       // Number of active tomahawks
    private int spareTomahawkCount = 0;  // Number of recycled tomahawks in pool
    private int dropRocketCount = 0;     // Number of active drop-rockets
    private int spareDropRocketCount = 0; // Number of recycled drop-rockets in pool
    private int depthChargeCount = 0;    // Number of active depth charges
    private int spareDepthChargeCount = 0; // Number of recycled depth charges in pool
    private int bombCount = 0;           // Number of active bombs
    private int spareBombCount = 0;      // Number of recycled bombs in pool
    private int rocketCount = 0;         // Number of active player rockets
    private int spareRocketCount = 0;    // Number of recycled player rockets in pool
    private int smallBoatCount = 0;      // Number of active enemy small boats
    private int spareSmallBoatCount = 0; // Number of recycled small-boat instances in pool
    private int airplaneCount = 0;       // Number of active enemy airplanes
    private int spareAirplaneCount = 0;  // Number of recycled airplane instances in pool
    private int bigPlaneCount = 0;       // Number of active big-plane instances
    private int spareBigPlaneCount = 0;  // Number of recycled big-plane instances in pool
    private Image bigPlaneImage;    // Image for the big-plane enemy
    private Image airplaneImage;    // Image for the airplane enemy
    private Image smallBoatImage;   // Image for the small boat enemy
    private Image bombImage;        // Image for an enemy bomb
    private Image bomberImage;
    private Image torpedoBoatImage;
    private Image rocketBoatImage;
    private Image powerUpImage;
    private int[] slotCooldowns;          // Per-lane ticks to avoid immediate respawn
    private Sprite player;          // Player sprite: position, oxygen and shield value
    private Sprite boss;            // Active boss entity
    private GameCanvas stageListener;      // Receives wave changes and the final score
    /**
     * Frames passed to Sprite.explode on every hit. They are built in loadImages from
     * Config.explosionFrames.
     */
    private Image[] explosionImages;
    private Image rocketImage;
    private Image bossImage;
    private Image bossBigImage;
    private Image bossAltImage;
    private Image dropRocketImage;
    private Image depthChargeImage;
    private Image tomahawkImage;
    /**
     * Frames given to pooled enemies and bosses when they are constructed. They are loaded from
     * Config.enemyFrames.
     */
    private Image[] enemyImages;
    private Sprite bonusTarget = null;     // Small boat entering from above, tracked until it reaches its lane
    private int bonusLane = 0;             // Lane index at which bonusTarget turns
    public int score;              // Player score
    private int bossIntroTimer;     // Countdown frames before boss becomes active
    private int level;              // Current level number
    private int attackCooldown = 0;       // Frames since the boss last tried to fire
    private int attackInterval = 180;    // Frames between boss attack attempts
    private int spawnCount = 0;          // Spawns tried so far this game
    private int airStrikeTimer = 0;        // Frames since the last enemy volley
    private int airStrikeInterval = 0;  // Frames between enemy volleys
    private int levelBannerTimer = 0;       // Countdown frames for the "Level N" HUD banner
    private int bannerBlink = 0;           // Toggle counter for the banner blink animation
    private int bossType;           // Boss variant: 1, 2, 3, or 4
    private int boatCooldown = 0;         // Frames until another boat may spawn
    private int maxTomahawks = 1;  // Tomahawks in flight below which the bomber may fire another
    private int pace = 8;            // Difficulty pace: 6, 8 or 10
    /**
     * Sparks from rocket hits. The list is recreated by resetWorld, advanced in updateSprites,
     * pruned by recycleDead once a particle is no longer alive, and drawn last in render.
     */
    private ParticleList particles;
    /**
     * True between a type 4 boss volley and its follow-up pair of bombs. While it is set,
     * attackCooldown does not advance.
     */
    private boolean specialAttacking;
    /**
     * Counts the frames since the type 4 volley. The follow-up pair fires once it reaches 5.
     */
    private int specialTimer;
    /**
     * Set by a power-up when oxygen and shield are both full. It is cleared when tripleShotTimer
     * runs out or when the shield absorbs a hit, and while it is set no new power-up drops.
     */
    public boolean tripleShotActive = false;
    public int tripleShotTimer;
    /**
     * Number of pixels a bomb falls per step: 2 on fields taller than 160 pixels, otherwise 1.
     */
    private int fallSpeedFactor;
    private SoundManager soundManager;

    public GameField(Sprite player, int screenWidth, int screenHeight, GameCanvas stageListener, SoundManager soundManager) {
        this.soundManager = soundManager;
        this.player = player;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.stageListener = stageListener;
        // Taller fields make bombs fall twice as far per step, so they cross the extra height in a
        // similar time.
        if (screenHeight > 160) {
            this.fallSpeedFactor = 2;
        } else {
            this.fallSpeedFactor = 1;
        }

        this.score = 0;
        // Config.lanes is static and shared. Lanes sit 15 pixels apart starting at 10. A field
        // taller than 160 pixels gets 7 lanes, one taller than 128 gets 5, and any smaller field
        // gets 3.
        if (screenHeight > 160) {
            Config.lanes = new int[]{10, 25, 40, 55, 70, 85, 100};
        } else if (screenHeight > 128) {
            Config.lanes = new int[]{10, 25, 40, 55, 70};
        } else {
            Config.lanes = new int[]{10, 25, 40};
        }
        // One cooldown per lane. It must be sized after Config.lanes is set so that the slot index
        // in findSpawnPoint stays in range.
        this.slotCooldowns = new int[Config.lanes.length];
        this.random = new Random();
        // Images must load before resetWorld builds the pools, because every pooled sprite is
        // created with its image. The constructor does not call resetWorld itself.
        loadImages();
    }

    // ── Sprite lifecycle ──────────────────────────────────────────────────────

    public void resetWorld() {
        // Discards the previous round and builds fresh pools: every active array starts empty,
        // every spare array starts full, and the counts are set to match. The player gets 250
        // oxygen and no shield. Level, score, timers and the power-up are not touched here;
        // restartGame clears the score and the spawn counters on top of this.
        this.particles = new ParticleList();
        this.boss = null;
        this.bombs = null;
        this.spareBombs = null;
        this.rockets = null;
        this.spareRockets = null;
        this.smallBoats = null;
        this.spareSmallBoats = null;
        this.airplanes = null;
        this.spareAirplanes = null;
        this.bigPlanes = null;
        this.spareBigPlanes = null;
        this.bomber = null;
        this.torpedoBoat = null;
        this.bonusTarget = null;
        this.tomahawkCount = 0;
        this.spareTomahawkCount = 0;
        this.dropRocketCount = 0;
        this.spareDropRocketCount = 0;
        this.depthChargeCount = 0;
        this.spareDepthChargeCount = 0;
        this.bombCount = 0;
        this.spareBombCount = 0;
        this.rocketCount = 0;
        this.spareRocketCount = 0;
        this.smallBoatCount = 0;
        this.spareSmallBoatCount = 0;
        this.airplaneCount = 0;
        this.spareAirplaneCount = 0;
        this.bigPlaneCount = 0;
        this.spareBigPlaneCount = 0;
        // Pool sizes are the hard caps on sprites on screen at the same time: 12 bombs, 5
        // tomahawks, 6 drop-rockets, 2 depth charges, 10 player rockets, 10 small boats, 10
        // airplanes and 2 big planes.
        this.bombs = new Sprite[12];
        this.spareBombs = new Sprite[12];
        this.tomahawks = new Sprite[5];
        this.spareTomahawks = new Sprite[5];
        this.dropRockets = new Sprite[6];
        this.spareDropRockets = new Sprite[6];
        this.depthCharges = new Sprite[2];
        this.spareDepthCharges = new Sprite[2];
        this.rockets = new Sprite[10];
        this.spareRockets = new Sprite[10];
        this.smallBoats = new Sprite[10];
        this.spareSmallBoats = new Sprite[10];
        this.airplanes = new Sprite[10];
        this.spareAirplanes = new Sprite[10];
        this.bigPlanes = new Sprite[2];
        this.spareBigPlanes = new Sprite[2];
        // 250 is full oxygen. checkCollisions caps refills at this value and treats exactly 250 as
        // full.
        this.player.oxygen = 250;
        this.player.shield = 0;

        for (int i = 0; i < this.spareRockets.length; i++) {
            this.spareRockets[i] = new Sprite(this.rocketImage);
        }
        this.spareRocketCount = 10;

        for (int i = 0; i < this.spareSmallBoats.length; i++) {
            // Enemy sprites are built once here with the enemy frames and extra numeric arguments
            // to Sprite. The spawners never rebuild them, so these constructor settings carry over
            // to every reuse.
            this.spareSmallBoats[i] = new Sprite(this.smallBoatImage, this.enemyImages, 6, -1);
        }
        this.spareSmallBoatCount = 10;

        for (int i = 0; i < this.spareBombs.length; i++) {
            this.spareBombs[i] = new Sprite(this.bombImage);
        }
        this.spareBombCount = 12;

        for (int i = 0; i < this.spareTomahawks.length; i++) {
            this.spareTomahawks[i] = new Sprite(this.tomahawkImage);
        }
        this.spareTomahawkCount = 5;

        for (int i = 0; i < this.spareDropRockets.length; i++) {
            this.spareDropRockets[i] = new Sprite(this.dropRocketImage);
        }
        this.spareDropRocketCount = 6;

        for (int i = 0; i < this.spareDepthCharges.length; i++) {
            this.spareDepthCharges[i] = new Sprite(this.depthChargeImage);
        }
        this.spareDepthChargeCount = 2;

        for (int i = 0; i < this.spareAirplanes.length; i++) {
            this.spareAirplanes[i] = new Sprite(this.airplaneImage, this.enemyImages, 3, -1);
        }
        this.spareAirplaneCount = 10;

        for (int i = 0; i < this.spareBigPlanes.length; i++) {
            // Big planes use the seven-argument Sprite constructor with a second set of enemy
            // frames, like the type 2 boss.
            this.spareBigPlanes[i] = new Sprite(this.bigPlaneImage, this.enemyImages, -7, -2, this.enemyImages, 16, 1);
        }
        this.spareBigPlaneCount = 2;
    }

    /**
     * Loads every image from the root of the application's resources. One try block covers all the
     * loads, so an IOException from any file stops the loads after it and leaves those fields
     * null; the error is only printed.
     */
    private void loadImages() {
        try {
            this.bombImage = Image.createImage("/bomb.png");
            this.smallBoatImage = Image.createImage("/bl.png");
            this.airplaneImage = Image.createImage("/ap.png");
            this.bigPlaneImage = Image.createImage("/cnk.png");
            this.bomberImage = Image.createImage("/bigplane.png");
            this.torpedoBoatImage = Image.createImage("/torpedoboat.png");
            this.rocketBoatImage = Image.createImage("/rocketboat.png");
            this.powerUpImage = Image.createImage("/powerup.png");
            this.bossImage = Image.createImage("/bs1.png");
            this.bossBigImage = Image.createImage("/cnkb.png");
            this.bossAltImage = Image.createImage("/bs4.png");
            this.dropRocketImage = Image.createImage("/drop-rocket2.png");
            this.depthChargeImage = Image.createImage("/depthcharge-2.png");
            this.tomahawkImage = Image.createImage("/tomahawk-3.png");
            this.rocketImage = Image.createImage("/rocket3.png");

            // The array is sized from Config.explosionFrames, so the number of explosion frames is
            // set there, not here.
            this.explosionImages = new Image[Config.explosionFrames.length];
            for (int i = 0; i < this.explosionImages.length; i++) {
                this.explosionImages[i] = Image.createImage(Config.explosionFrames[i]);
            }

            this.enemyImages = new Image[Config.enemyFrames.length];
            for (int i = 0; i < this.enemyImages.length; i++) {
                this.enemyImages[i] = Image.createImage(Config.enemyFrames[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one frame of the simulation. The steps must stay in this order: spawning before firing,
     * movement before recycling, and hit tests after recycling, so that sprites pooled this frame
     * are not tested again.
     */
    public void updateGame() {
        try {
            // Lane cooldowns tick down first, so a lane that frees up this frame can be used by a
            // spawn in the same frame.
            for (int i = 0; i < this.slotCooldowns.length; i++) {
                if (this.slotCooldowns[i] > 0) {
                    this.slotCooldowns[i]--;
                }
            }

            // Must run before recycleDead. A boss sunk in the previous frame's collision pass is
            // still referenced here with sunk set, which is how levels 3, 6, 9 and 12 detect the
            // win. recycleDead then calls defeatBoss and drops it.
            updateLevelScript();

            fireWeapons();

            updateSprites();

            // The triple shot switches off one frame after tripleShotTimer reaches 0.
            if (this.tripleShotActive) {
                if (this.tripleShotTimer <= 0) {
                    this.tripleShotActive = false;
                } else {
                    this.tripleShotTimer--;
                }
            }

            // Only after movement and animation have run for this frame are finished sprites
            // pooled, so a projectile's last explosion frame still advances first.
            recycleDead();

            checkCollisions();

            // cleanupTimer climbs from 0 to 11, so cullOffscreen runs on every 12th frame. A
            // sprite can stay a few frames past the edge before it is pooled.
            if (this.cleanupTimer > 10) {
                cullOffscreen();
                this.cleanupTimer = 0;
            } else {
                this.cleanupTimer++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Position updates ──────────────────────────────────────────────────────

    /**
     * Advances all sprite positions by their current speeds, using sub-pixel
     * accumulators for the slower movers.
     */
    public void updateSprites() {
        // Particles move first. Dead ones are removed later in recycleDead, not here.
        for (int i = 0; i < this.particles.size(); i++) {
            this.particles.get(i).update();
        }

        // The bonus boat moves down one pixel at a time, so its y passes through every value and
        // exactly reaches its lane's Y. It then turns to move right at the speed it fell with, and
        // is no longer tracked.
        if (this.bonusTarget != null && this.bonusTarget.y == Config.lanes[this.bonusLane]) {
            this.bonusTarget.speedX = this.bonusTarget.speedY;
            this.bonusTarget.speedY = 0;
            this.bonusTarget = null;
        }

        for (int i = 0; i < this.smallBoatCount; i++) {
            Sprite s = this.smallBoats[i];
            if (!s.sunk) {
                // Small boats use subPixelX and subPixelY as accumulators: the speed is added
                // every frame, and the boat moves one pixel once the total reaches 600. At speed
                // 300 the check sees 0, 300 and then 600, so after the first step the boat moves
                // one pixel every 2 frames. A sunk boat stops moving but keeps animating.
                if (Math.abs(s.subPixelY) >= 600) {
                    s.y = s.y + 1;
                    s.subPixelY = 0;
                }
                if (Math.abs(s.subPixelX) >= 600) {
                    s.x = s.x + 1;
                    s.subPixelX = 0;
                }
            }
            s.advanceFrame();
            s.subPixelY += s.speedY;
            s.subPixelX += s.speedX;
            // Any horizontal speed of 0 or less is forced back to 300, so every small boat ends up
            // moving right.
            if (s.speedX <= 0) {
                s.speedX = 300;
            }
        }

        // Airplanes and big planes ignore speedX. They move right one pixel every 2 frames,
        // reusing subPixelY as the horizontal accumulator with a fixed 300 added per frame.
        for (int i = 0; i < this.airplaneCount; i++) {
            Sprite s = this.airplanes[i];
            if (!s.sunk) {
                if (s.subPixelY >= 600) {
                    s.x = s.x + 1;
                    s.subPixelY = 0;
                }
                s.subPixelY += 300;
            }
            s.advanceFrame();
        }

        for (int i = 0; i < this.bigPlaneCount; i++) {
            Sprite s = this.bigPlanes[i];
            if (!s.sunk) {
                if (s.subPixelY >= 600) {
                    s.x = s.x + 1;
                    s.subPixelY = 0;
                }
                s.subPixelY += 300;
            }
            s.advanceFrame();
        }

        // The bomber adds 400 per frame against the 600 threshold, which after the first step also
        // gives one pixel every 2 frames. Once sunk it stops moving, and its accumulator is no
        // longer reset, so past 600 it advances one animation frame on every frame.
        if (this.bomber != null) {
            if (this.bomber.subPixelY >= 600) {
                if (!this.bomber.sunk) {
                    this.bomber.x = this.bomber.x + 1;
                    this.bomber.subPixelY = 0;
                } else {
                    this.bomber.advanceFrame();
                }
            }
            this.bomber.subPixelY += 400;
        }

        // The boat adds only 100 per frame, so it moves right one pixel every 6 frames, the
        // slowest of the movers.
        if (this.torpedoBoat != null) {
            if (this.torpedoBoat.subPixelY >= 600) {
                if (!this.torpedoBoat.sunk) {
                    this.torpedoBoat.x = this.torpedoBoat.x + 1;
                    this.torpedoBoat.subPixelY = 0;
                } else {
                    this.torpedoBoat.advanceFrame();
                }
            }
            this.torpedoBoat.subPixelY += 100;
        }

        // The power-up moves down rather than right, one pixel every 2 frames, starting from the
        // spot where checkCollisions placed it.
        if (this.powerUp != null) {
            if (this.powerUp.subPixelY >= 600) {
                if (!this.powerUp.sunk) {
                    this.powerUp.y = this.powerUp.y + 1;
                    this.powerUp.subPixelY = 0;
                } else {
                    this.powerUp.advanceFrame();
                }
            }
            this.powerUp.subPixelY += 400;
        }

        // While bossIntroTimer counts down, the boss neither moves nor animates. fireWeapons and
        // render also wait on this timer.
        if (this.bossIntroTimer > 0) {
            this.bossIntroTimer--;
        } else if (this.boss != null) {
            if (!this.boss.sunk) {
                // The boss accumulator goes 0, then 400, then resets, so the boss takes one step
                // every other frame.
                if (this.boss.subPixelY >= 200) {
                    this.boss.subPixelY = 0;
                    // The direction is re-rolled on every step. nextInt() % 4 ranges over -3 to 3,
                    // so only rolls of 0, 2 and 3 change anything. A roll of 0 turns the boss
                    // toward the player's x, and 3 sets downward motion; every other roll keeps
                    // the current direction.
                    if (this.player.x > this.boss.x) {
                        int dir = this.random.nextInt() % 4;
                        if (dir == 0) {
                            this.bossDirX = 2;
                        } else if (dir == 2) {
                            // Negating bossDirY while it is still 0, as it is right after
                            // spawnBoss, leaves the boss without vertical motion until a roll of 3
                            // sets it to 2.
                            this.bossDirY = -(this.bossDirY);
                        } else if (dir == 3) {
                            this.bossDirY = 2;
                        }
                    } else {
                        int dir2 = this.random.nextInt() % 4;
                        if (dir2 == 0) {
                            this.bossDirX = -2;
                        } else if (dir2 == 2) {
                            this.bossDirY = -(this.bossDirY);
                        } else if (dir2 == 3) {
                            this.bossDirY = 2;
                        }
                    }
                    this.boss.x = this.boss.x + this.bossDirX;
                    this.boss.y = this.boss.y + this.bossDirY;
                    // Bounds are checked in an else-if chain, so at most one edge is corrected per
                    // step, in this order: right edge, left edge, a floor 60 pixels above the
                    // bottom, then a ceiling at 10. Each correction puts the boss 2 pixels back
                    // inside and reverses that axis at speed 1.
                    if (this.boss.x + this.boss.width > this.screenWidth) {
                        this.bossDirX = -1;
                        this.boss.x = (this.screenWidth - this.boss.width) - 2;
                    } else if (this.boss.x < 0) {
                        this.bossDirX = 1;
                        this.boss.x = 2;
                    } else if (this.boss.y + this.boss.height > this.screenHeight - 60) {
                        this.bossDirY = -1;
                        this.boss.y = (this.screenHeight - 60 - this.boss.height) - 2;
                    } else if (this.boss.y < 10) {
                        this.bossDirY = 1;
                        this.boss.y = 12;
                    }
                } else {
                    this.boss.subPixelY += 400;
                }
            } else {
                this.boss.advanceFrame();
            }
        }

        // Player rockets move by their full speeds every frame, with no accumulator, so their
        // speeds are in pixels per frame.
        for (int i = 0; i < this.rocketCount; i++) {
            Sprite s = this.rockets[i];
            if (!s.sunk) {
                if (s.speedY != 0) {
                    s.y += s.speedY;
                }
                if (s.speedX != 0) {
                    s.x += s.speedX;
                }
            }
            s.advanceFrame();
        }

        for (int i = 0; i < this.bombCount; i++) {
            Sprite s = this.bombs[i];
            if (!s.sunk) {
                if (s.speedY != 0) {
                    // Bomb accumulators grow by speed times 50 against a threshold of 200. With
                    // speedY 100 that is 5000 per frame, so after its first frame a bomb steps on
                    // every frame. speedY / speedY is 1 for any non-zero speed, so each step moves
                    // the bomb fallSpeedFactor pixels.
                    if (s.subPixelY >= 200) {
                        s.y = s.y + this.fallSpeedFactor * (s.speedY / s.speedY);
                        s.subPixelY = 0;
                    }
                    s.subPixelY += s.speedY * 50;
                }
                if (s.speedX != 0) {
                    if (s.subPixelX >= 200) {
                        s.x = s.x + s.speedX / s.speedX;
                        s.subPixelX = 0;
                    }
                    s.subPixelX += s.speedX * 50;
                }
                // flightTicks counts frames in flight, and at fixed counts the bomb's speeds
                // change: sideways speed is reduced and the fall rate increased. dropBomb does not
                // reset flightTicks, so a reused bomb keeps its count from its previous flight.
                if (s.flightTicks == 20) {
                    // The flightTicks tests use exact equality, so each change applies at most
                    // once per flight. A reused bomb whose count is already past 50 gets none of
                    // them.
                    if (s.speedX > 2) {
                        s.speedX--;
                    }
                } else if (s.flightTicks == 30) {
                    if (s.speedX >= 2) {
                        s.speedX--;
                    }
                    s.speedY++;
                } else if (s.flightTicks == 35) {
                    if (s.speedX >= 1) {
                        s.speedX--;
                    }
                } else if (s.flightTicks == 45) {
                    if (s.speedX >= 1) {
                        s.speedX--;
                    }
                } else if (s.flightTicks == 50) {
                    s.speedY++;
                }
                s.flightTicks++;
            }
            s.advanceFrame();
        }

        for (int i = 0; i < this.tomahawkCount; i++) {
            Sprite s = this.tomahawks[i];
            if (!s.sunk) {
                if (s.speedY != 0) {
                    // Tomahawks add their raw speed to the accumulator against a threshold of 100
                    // and step one pixel per axis. A speed of 100 or more moves a pixel every
                    // frame, and a speed of 50 moves one every 2 frames.
                    if (s.subPixelY >= 100) {
                        s.y += s.speedY / s.speedY;
                        s.subPixelY = 0;
                    }
                    s.subPixelY += s.speedY;
                }
                if (s.speedX != 0) {
                    if (s.subPixelX >= 100) {
                        s.x += s.speedX / s.speedX;
                        s.subPixelX = 0;
                    }
                    s.subPixelX += s.speedX;
                }
                // Starting from 200 across and 50 down, the script at ticks 10, 20, 30 and 50
                // shifts the path from mostly sideways to mostly downward, a curve toward the
                // bottom. Tick 40 repeats the tick 30 values.
                if (s.flightTicks == 10) {
                    s.speedX = 100;
                    s.speedY = 50;
                } else if (s.flightTicks == 20) {
                    s.speedX = 100;
                    s.speedY = 100;
                } else if (s.flightTicks == 30) {
                    s.speedX = 50;
                    s.speedY = 100;
                } else if (s.flightTicks == 40) {
                    s.speedX = 50;
                    s.speedY = 100;
                } else if (s.flightTicks == 50) {
                    s.speedX = 50;
                    s.speedY = 200;
                }
                s.flightTicks++;
            }
            s.advanceFrame();
        }

        for (int i = 0; i < this.dropRocketCount; i++) {
            Sprite s = this.dropRockets[i];
            if (!s.sunk) {
                // For a drop-rocket, flightTicks counts down the frames of sideways drift. When
                // it reaches 0 the sideways speed is cleared. With flightTicks 0, as for the middle
                // rocket, the rocket falls straight from the start.
                if (s.speedX != 0 && s.flightTicks <= 0) {
                    s.speedX = 0;
                } else {
                    s.flightTicks--;
                }
                // Drop-rockets add a fixed 200 per frame against 400, so they step every 2 frames
                // by speedX and speedY pixels. With speedY 2 that averages about one pixel down
                // per frame.
                if (s.subPixelX >= 400) {
                    s.x += s.speedX;
                    s.subPixelX = 0;
                }
                if (s.subPixelY >= 400) {
                    s.y += s.speedY;
                    s.subPixelY = 0;
                }
                s.subPixelX += 200;
                s.subPixelY += 200;
            }
            s.advanceFrame();
        }

        for (int i = 0; i < this.depthChargeCount; i++) {
            Sprite s = this.depthCharges[i];
            if (!s.sunk) {
                // Depth charges step by their full speed once the accumulator reaches 600. They
                // gain 100 per frame at speed 2 and 50 at speed 1, so a 2-pixel step comes every 6
                // frames and a 1-pixel step every 12. A speed of 0 adds nothing, and that axis
                // stops.
                if (s.subPixelX >= 600) {
                    s.x = s.x + s.speedX;
                    s.subPixelX = 0;
                }
                if (Math.abs(s.speedX) == 1) {
                    s.subPixelX += 50;
                } else if (Math.abs(s.speedX) == 2) {
                    s.subPixelX += 100;
                }
                if (s.subPixelY >= 600) {
                    s.y = s.y + s.speedY;
                    s.subPixelY = 0;
                }
                if (Math.abs(s.speedY) == 1) {
                    s.subPixelY += 50;
                } else if (Math.abs(s.speedY) == 2) {
                    s.subPixelY += 100;
                }
                // Speeds are set after moving, so the first frame uses whatever speeds the pooled
                // sprite still holds. For ticks 0 to 24 the charge rises and drifts right, for 25
                // to 39 it falls while drifting, and for 40 to 54 it falls straight down. After
                // tick 54 it keeps its last speeds and falls until it is culled below the field.
                if (s.flightTicks < 25) {
                    s.speedY = -2;
                    s.speedX = 2;
                } else if (s.flightTicks < 40) {
                    s.speedX = 1;
                    s.speedY = 2;
                } else if (s.flightTicks < 55) {
                    s.speedX = 0;
                    s.speedY = 2;
                }
                s.flightTicks++;
            }
            s.advanceFrame();
        }
    }

    // ── Sprite retirement ─────────────────────────────────────────────────────

    /**
     * Returns sunk or expired sprites to their recycler pools.
     * Uses swap-and-shrink: removes dead entries without shifting the array,
     * restarting the loop after each removal.
     */
    private void recycleDead() {
        for (int i = 0; i < this.particles.size(); i++) {
            if (!this.particles.get(i).alive) {
                this.particles.removeAt(i);
                i = 0;
            }
        }

        // Enemies go back to their pool on the first frame they are found sunk. The recycler
        // clears sunk and restores the base image, so the sprite is ready for its next spawn.
        for (int i = 0; i < this.smallBoatCount; i++) {
            if (this.smallBoats[i].sunk) {
                recycleSmallBoat(i);
                i = 0;
            }
        }

        for (int i = 0; i < this.airplaneCount; i++) {
            if (this.airplanes[i].sunk) {
                recycleAirplane(i);
                i = 0;
            }
        }

        for (int i = 0; i < this.bigPlaneCount; i++) {
            if (this.bigPlanes[i].sunk) {
                recycleBigPlane(i);
                i = 0;
            }
        }

        // The bomber and the boat are not pooled. Dropping the reference frees them and lets
        // spawnBomber or spawnBoat create a new one.
        if (this.bomber != null && this.bomber.sunk) {
            this.bomber = null;
        }

        if (this.torpedoBoat != null && this.torpedoBoat.sunk) {
            this.torpedoBoat = null;
        }

        for (int i = 0; i < this.bombCount; i++) {
            Sprite s = this.bombs[i];
            // Projectiles stay in the active list while their explosion plays, and go to the pool
            // only once sinkTicks is below 0. sinkTicks is then reloaded from Config.sinkDelay and
            // frameIndex rewound, so the next use starts with fresh values.
            if (s.sunk && s.sinkTicks < 0) {
                s.sinkTicks = Config.sinkDelay;
                s.frameIndex = 0;
                recycleBomb(i);
                i = 0;
            }
        }

        for (int i = 0; i < this.rocketCount; i++) {
            Sprite s = this.rockets[i];
            if (s.sunk && s.sinkTicks < 0) {
                s.sinkTicks = Config.sinkDelay;
                s.frameIndex = 0;
                recycleRocket(i);
                i = 0;
            }
        }

        for (int i = 0; i < this.tomahawkCount; i++) {
            Sprite s = this.tomahawks[i];
            if (s.sunk && s.sinkTicks < 0) {
                s.sinkTicks = Config.sinkDelay;
                s.frameIndex = 0;
                recycleTomahawk(i);
                i = 0;
            }
        }

        for (int i = 0; i < this.dropRocketCount; i++) {
            Sprite s = this.dropRockets[i];
            if (s.sunk && s.sinkTicks < 0) {
                s.sinkTicks = Config.sinkDelay;
                s.frameIndex = 0;
                recycleDropRocket(i);
                i = 0;
            }
        }

        for (int i = 0; i < this.depthChargeCount; i++) {
            Sprite s = this.depthCharges[i];
            if (s.sunk && s.sinkTicks < 0) {
                s.sinkTicks = Config.sinkDelay;
                s.frameIndex = 0;
                recycleDepthCharge(i);
                i = 0;
            }
        }

        // defeatBoss runs here, after updateLevelScript has already acted on the sunk boss this
        // frame.
        if (this.boss != null && this.boss.sunk) {
            defeatBoss();
        }
    }

    // ── Combat ────────────────────────────────────────────────────────────────

    /**
     * Enemy weapons logic. Every airStrikeInterval frames the regular enemies
     * may drop bombs, the bomber may fire a tomahawk and the torpedo boat may
     * drop a depth charge. Every attackInterval frames the boss fires a volley
     * that depends on its type and the difficulty pace.
     */
    private void fireWeapons() {
        // airStrikeTimer must exceed airStrikeInterval, so the volley period is the interval plus
        // 2 frames. At level 1 with pace 8 the interval is 140 / 8 = 17, giving a volley every 19
        // frames. Before startLevel sets it the interval is 0, and volleys come every other frame.
        if (this.airStrikeTimer > this.airStrikeInterval) {
            for (int i = 0; i < this.smallBoatCount; i++) {
                Sprite b = this.smallBoats[i];
                // Each live small boat or airplane drops a bomb when the roll is divisible by 5,
                // about 1 time in 5; big planes use % 4, about 1 in 4. The bomb starts 3 pixels
                // below the enemy's y, with speedY 100 and speedX 0 in dropBomb's argument order.
                if (!b.sunk && Math.abs(this.random.nextInt() % 5) == 0) {
                    dropBomb(b.x, b.y + 3, 100, 0);
                }
            }

            for (int i = 0; i < this.airplaneCount; i++) {
                Sprite a = this.airplanes[i];
                if (!a.sunk && Math.abs(this.random.nextInt() % 5) == 0) {
                    dropBomb(a.x, a.y + 3, 100, 0);
                }
            }

            for (int i = 0; i < this.bigPlaneCount; i++) {
                Sprite c = this.bigPlanes[i];
                if (!c.sunk && Math.abs(this.random.nextInt() % 4) == 0) {
                    dropBomb(c.x, c.y + 3, 100, 0);
                }
            }

            if (this.bomber != null && !this.bomber.sunk) {
                int rnd = Math.abs(this.random.nextInt() % 3);
                // The bomber fires only while fewer than maxTomahawks tomahawks are in flight, and
                // then only 1 time in 3 per volley.
                if (this.tomahawkCount < this.maxTomahawks && rnd == 0) {
                    // The tomahawk starts 15 pixels right of and 6 below the bomber's corner, with
                    // speedX 200 and speedY 50.
                    fireTomahawk(this.bomber.x + 15, this.bomber.y + 6, 200, 50);
                }
            }

            // The boat drops a depth charge about 1 time in 6 per volley, 20 pixels right of its
            // corner and at y - 1. The depth charge's script then makes it rise first.
            if (this.torpedoBoat != null && !this.torpedoBoat.sunk && Math.abs(this.random.nextInt() % 6) == 0) {
                dropDepthCharge(this.torpedoBoat.x + 20, this.torpedoBoat.y - 1);
            }

            this.airStrikeTimer = 0;
        } else {
            this.airStrikeTimer++;
        }

        if (this.boss != null) {
            if (!this.specialAttacking) {
                // attackCooldown resets after every interval, even when the boss is sunk or still
                // in its intro. The first attack after the intro can therefore come up to one
                // interval later.
                if (this.attackCooldown > this.attackInterval) {
                    if (!this.boss.sunk && this.bossIntroTimer <= 0) {
                        int attackNumber = Math.abs(this.random.nextInt() % 3);

                        // At pace 10 every interval fires. At pace 6 or 8 only a roll of 0 from
                        // abs(% 3), about 1 in 3, fires. Example: level 3 at pace 8 gives
                        // attackInterval 120 / 8 = 15, so an attempt comes every 17 frames.
                        if (this.pace == 10 || ((this.pace == 8 || this.pace == 6) && attackNumber == 0)) {
                            if (this.bossType == 1) {
                                // Type 1 fires three drop-rockets from one point: left, straight
                                // down and right. The two side rockets drift for the same random
                                // 20 to 69 frames, so they spread evenly to both sides.
                                int rand = Math.abs(this.random.nextInt() % 50);

                                dropRocket(this.boss.x + 6, this.boss.y + 3, 2, -1, 20 + rand);

                                dropRocket(this.boss.x + 6, this.boss.y + 3, 2, 0, 0);

                                dropRocket(this.boss.x + 6, this.boss.y + 3, 2, 1, 20 + rand);
                            } else if (this.bossType == 2) {
                                // Type 2 drops more bombs at higher pace: 2, 3 or 4 of them spread
                                // across the boss's width.
                                if (this.pace == 6) {
                                    dropBomb(this.boss.x + 3, this.boss.y + 3, 100, 0);
                                    dropBomb(this.boss.x + 20, this.boss.y + 3, 100, 0);
                                } else if (this.pace == 8) {
                                    dropBomb(this.boss.x + 3, this.boss.y + 3, 100, 0);
                                    dropBomb(this.boss.x + 13, this.boss.y + 3, 100, 0);
                                    dropBomb(this.boss.x + 23, this.boss.y + 3, 100, 0);
                                } else if (this.pace == 10) {
                                    dropBomb(this.boss.x - 3, this.boss.y + 3, 100, 0);
                                    dropBomb(this.boss.x + 5, this.boss.y + 3, 100, 0);
                                    dropBomb(this.boss.x + 15, this.boss.y + 3, 100, 0);
                                    dropBomb(this.boss.x + 23, this.boss.y + 3, 100, 0);
                                }
                            } else if (this.bossType == 3) {
                                dropBomb(this.boss.x + 3, this.boss.y + 3, 100, 0);
                                dropBomb(this.boss.x + 13, this.boss.y + 3, 100, 0);
                            } else if (this.bossType == 4) {
                                dropBomb(this.boss.x + 3, this.boss.y + 3, 100, 0);
                                dropBomb(this.boss.x + 13, this.boss.y + 3, 100, 0);
                                // Type 4 drops one pair now and arms a second pair, which the
                                // branch below fires.
                                this.specialAttacking = true;
                                this.specialTimer = 0;
                            }
                        }
                    }
                    this.attackCooldown = 0;
                } else {
                    this.attackCooldown++;
                }
            } else if (this.specialTimer >= 5) {
                this.specialAttacking = false;
                this.specialTimer = 0;
                if (this.bossType == 4) {
                    dropBomb(this.boss.x + 6, this.boss.y + 3, 100, 0);
                    dropBomb(this.boss.x + 15, this.boss.y + 3, 100, 0);
                }
            } else {
                this.specialTimer++;
            }
        }
    }

    // ── Culling ───────────────────────────────────────────────────────────────

    /**
     * Returns offscreen sprites to their recycler pools.
     * Margins account for sprite width to ensure they're fully off-screen
     * before being removed, not just the top-left corner.
     */
    private void cullOffscreen() {
        for (int i = 0; i < this.airplaneCount; i++) {
            Sprite s = this.airplanes[i];
            // Removal swaps the last active entry into slot i and nulls the old last slot, which
            // keeps the list packed at the front. The culled sprite goes on top of the spare
            // stack. The margins past the right edge are 12 for airplanes, 13 for small boats and
            // 19 for big planes.
            if (s.x - 12 > this.screenWidth) {
                this.spareAirplanes[this.spareAirplaneCount] = s;
                this.spareAirplaneCount++;

                this.airplanes[i] = this.airplanes[this.airplaneCount - 1];
                this.airplanes[this.airplaneCount - 1] = null;
                this.airplaneCount--;
            }
        }

        for (int i = 0; i < this.smallBoatCount; i++) {
            Sprite s = this.smallBoats[i];
            if (s.x - 13 > this.screenWidth) {
                this.spareSmallBoats[this.spareSmallBoatCount] = s;
                this.spareSmallBoatCount++;

                this.smallBoats[i] = this.smallBoats[this.smallBoatCount - 1];
                this.smallBoats[this.smallBoatCount - 1] = null;
                this.smallBoatCount--;
            }
        }

        for (int i = 0; i < this.bigPlaneCount; i++) {
            Sprite s = this.bigPlanes[i];
            if (s.x - 19 > this.screenWidth) {
                this.spareBigPlanes[this.spareBigPlaneCount] = s;
                this.spareBigPlaneCount++;
                this.bigPlanes[i] = this.bigPlanes[this.bigPlaneCount - 1];
                this.bigPlanes[this.bigPlaneCount - 1] = null;
                this.bigPlaneCount--;
            }
        }

        for (int i = 0; i < this.rocketCount; i++) {
            Sprite s = this.rockets[i];
            // Rockets are culled once they are above the top edge or fully beyond either side; the
            // left test uses the rocket's own width.
            if (s.y < 0 || s.x > this.screenWidth || s.x + s.width < 0) {
                this.spareRockets[this.spareRocketCount] = s;
                this.spareRocketCount++;
                this.rockets[i] = this.rockets[this.rocketCount - 1];
                this.rockets[this.rocketCount - 1] = null;
                this.rocketCount--;
            }
        }

        for (int i = 0; i < this.bombCount; i++) {
            Sprite s = this.bombs[i];
            // Bombs, tomahawks, drop-rockets and depth charges are culled only once their top has
            // passed the bottom edge.
            if (s.y > this.screenHeight) {
                this.spareBombs[this.spareBombCount] = s;
                this.spareBombCount++;
                this.bombs[i] = this.bombs[this.bombCount - 1];
                this.bombs[this.bombCount - 1] = null;
                this.bombCount--;
            }
        }

        for (int i = 0; i < this.tomahawkCount; i++) {
            Sprite s = this.tomahawks[i];
            if (s.y > this.screenHeight) {
                this.spareTomahawks[this.spareTomahawkCount] = s;
                this.spareTomahawkCount++;

                this.tomahawks[i] = this.tomahawks[this.tomahawkCount - 1];
                this.tomahawks[this.tomahawkCount - 1] = null;
                this.tomahawkCount--;
            }
        }

        for (int i = 0; i < this.dropRocketCount; i++) {
            Sprite s = this.dropRockets[i];
            if (s.y > this.screenHeight) {
                this.spareDropRockets[this.spareDropRocketCount] = s;
                this.spareDropRocketCount++;
                this.dropRockets[i] = this.dropRockets[this.dropRocketCount - 1];
                this.dropRockets[this.dropRocketCount - 1] = null;
                this.dropRocketCount--;
            }
        }

        for (int i = 0; i < this.depthChargeCount; i++) {
            Sprite s = this.depthCharges[i];
            if (s.y > this.screenHeight) {
                this.spareDepthCharges[this.spareDepthChargeCount] = s;
                this.spareDepthChargeCount++;
                this.depthCharges[i] = this.depthCharges[this.depthChargeCount - 1];
                this.depthCharges[this.depthChargeCount - 1] = null;
                this.depthChargeCount--;
            }
        }

        // The bomber is not pooled. Dropping the reference once it is 17 pixels past the right
        // edge lets spawnBomber create a new one.
        if (this.bomber != null && this.bomber.x - 17 > this.screenWidth) {
            this.bomber = null;
        }

        // The torpedo or rocket boat is not pooled either. Clearing it lets spawnBoat place the
        // next one.
        if (this.torpedoBoat != null && this.torpedoBoat.x > this.screenWidth) {
            this.torpedoBoat = null;
        }

        // The power-up is dropped once it falls past the bottom, which allows a new one to be
        // created in checkCollisions.
        if (this.powerUp != null && this.powerUp.y > this.screenHeight) {
            this.powerUp = null;
        }
    }

    // ── Collision detection ───────────────────────────────────────────────────

    /**
     * Checks player rockets against enemies and enemy weapons against the player.
     * Each rocket hit deals 50 damage (30 to the type 4 boss); destroyed enemies
     * add to the score and up to 5 of them are remembered as possible
     * power-up drop points. A rocket may hit several enemies in one pass.
     * Enemy weapons that hit the player call damagePlayer() with their kind:
     * 0 = bomb, 1 = tomahawk, 2 = drop-rocket, 3 = depth charge.
     */
    private void checkCollisions() {
        // Up to 5 enemies destroyed this frame are kept as possible drop points. Kills beyond that
        // still score but are not stored.
        Sprite[] hitSprites = new Sprite[5];
        int hitCount = 0;
        for (int i = 0; i < this.rocketCount; i++) {
            Sprite r = this.rockets[i];
            if (!r.sunk) {
                // Rockets can hit the lane enemies, the bomber and the boss only while above
                // screenHeight - 30. The boat test further down is outside this check, so it
                // applies at any height.
                if (r.y < this.screenHeight - 30) {
                    for (int j = 0; j < this.smallBoatCount; j++) {
                        Sprite b = this.smallBoats[j];
                        // A small boat spawned in a lane has 50 oxygen, so one rocket (50 damage)
                        // sinks it for 20 points. Sparks and the rocket's explosion follow every
                        // small-boat hit, kill or not.
                        if (!b.sunk && !r.sunk && r.collidesWith(b, false, 1, 1)) {
                            b.oxygen -= 50;
                            if (b.oxygen <= 0) {
                                this.score += 20;
                                b.sink();

                                this.soundManager.playKill();

                                if (hitCount < 5) {
                                    hitSprites[hitCount] = b;
                                    hitCount++;
                                }
                            }
                            spawnSparks(r);
                            r.explode(this.explosionImages);
                        }
                    }

                    for (int j = 0; j < this.airplaneCount; j++) {
                        Sprite a = this.airplanes[j];
                        // Airplanes start at 100 oxygen, and the test is <= 0, so the second hit
                        // sinks them (100, 50, 0).
                        if (!a.sunk && !r.sunk && r.collidesWith(a, false, 1, 1)) {
                            a.oxygen -= 50;
                            if (a.oxygen <= 0) {
                                this.score += 20;
                                a.sink();

                                this.soundManager.playKill();

                                if (hitCount < 5) {
                                    hitSprites[hitCount] = a;
                                    hitCount++;
                                }
                            }
                            spawnSparks(r);
                            r.explode(this.explosionImages);
                        }
                    }

                    for (int j = 0; j < this.bigPlaneCount; j++) {
                        Sprite c = this.bigPlanes[j];
                        // Big planes also take two hits, but sparks appear only on the killing
                        // hit; a non-lethal hit just explodes the rocket. A kill is worth 30.
                        if (!c.sunk && !r.sunk && r.collidesWith(c, false, 2, 1)) {
                            c.oxygen -= 50;
                            if (c.oxygen <= 0) {
                                this.score += 30;
                                c.sink();

                                this.soundManager.playKill();

                                if (hitCount < 5) {
                                    hitSprites[hitCount] = c;
                                    hitCount++;
                                }
                                spawnSparks(r);
                                r.explode(this.explosionImages);
                            } else {
                                r.explode(this.explosionImages);
                            }
                        }
                    }

                    // The bomber and the boss sink only when oxygen drops below 0, not when it
                    // reaches 0. The bomber's 100 therefore needs three hits (50, 0, -50), and
                    // sinking it pays 50.
                    if (this.bomber != null && !this.bomber.sunk && r.collidesWith(this.bomber, false, 1, 1)) {
                        this.bomber.oxygen -= 50;
                        if (this.bomber.oxygen < 0) {
                            spawnSparks(r);
                            this.score += 50;
                            r.explode(this.explosionImages);

                            this.soundManager.playKill();
                            this.bomber.sink();

                            if (hitCount < 5) {
                                hitSprites[hitCount] = this.bomber;
                                hitCount++;
                            }
                        } else {
                            r.explode(this.explosionImages);
                        }
                    }

                    if (this.boss != null) {
                        // Each boss hit scores 30, kill or not. Up to level 12 the boss starts at
                        // 1000, so it sinks on the 21st hit (1000 - 21 * 50 = -50), or on the 34th
                        // for type 4 at 30 per hit (1000 - 34 * 30 = -20). After level 12 it
                        // starts at 100 and needs 3 hits, or 4 for type 4.
                        if (!this.boss.sunk && r.collidesWith(this.boss, false, 1, 1)) {
                            this.boss.sunk = false;
                            this.score += 30;
                            if (this.bossType == 4) {
                                this.boss.oxygen -= 30;
                            } else {
                                this.boss.oxygen -= 50;
                            }
                            if (this.boss.oxygen < 0) {
                                spawnSparks(r);
                                r.explode(this.explosionImages);

                                this.soundManager.playKill();

                                this.boss.sink();
                            } else {
                                r.explode(this.explosionImages);
                            }
                        } else if (this.boss.x > this.screenWidth + 20) {
                            // Fly past without hitting
                            this.boss.sink();
                        }
                    }
                }
                // The torpedo or rocket boat has 100 oxygen, sinks below 0 on the third hit, and
                // is worth 50.
                if (this.torpedoBoat != null && !this.torpedoBoat.sunk && r.collidesWith(this.torpedoBoat, false, 1, 1)) {
                    this.torpedoBoat.sunk = false;
                    this.torpedoBoat.oxygen -= 50;
                    if (this.torpedoBoat.oxygen < 0) {
                        this.score += 50;
                        spawnSparks(r);
                        r.explode(this.explosionImages);

                        this.soundManager.playKill();
                        this.torpedoBoat.sink();
                    } else {
                        r.explode(this.explosionImages);
                    }
                }
            }
        }

        // The power-up chance uses the same one-sided remainder test, about 1 in 6 per frame with
        // kills. It only happens when no power-up is on screen and the triple shot is off. The
        // drop point is picked among up to the first 5 kills of this frame.
        if (hitCount > 0 && this.powerUp == null && !this.tripleShotActive && this.random.nextInt() % 3 == 1) {
            // pick ranges from 0 to hitCount - 1. The power-up appears 5 pixels right of and below
            // that kill's corner, then falls.
            int pick = Math.abs(this.random.nextInt() % hitCount);
            this.powerUp = new Sprite(this.powerUpImage);
            this.powerUp.x = hitSprites[pick].x + 5;
            this.powerUp.y = hitSprites[pick].y + 5;
        }

        // Bombs, tomahawks and drop-rockets are tested against the player only once they are below
        // screenHeight - 30, near the bottom of the field. Depth charges are tested at any height.
        for (int i = 0; i < this.bombCount; i++) {
            Sprite b = this.bombs[i];
            // A hit explodes the bomb and passes kind 0 to damagePlayer. The bomb stays in the
            // list until recycleDead pools it.
            if (b.y > this.screenHeight - 30 && !b.sunk && this.player.collidesWith(b, false, 0, 0)) {
                b.explode(this.explosionImages);
                damagePlayer(0);
            }
        }

        for (int i = 0; i < this.tomahawkCount; i++) {
            Sprite t = this.tomahawks[i];
            if (t.y > this.screenHeight - 30 && !t.sunk && this.player.collidesWith(t, false, 0, 0)) {
                t.explode(this.explosionImages);
                damagePlayer(1);
            }
        }

        for (int i = 0; i < this.dropRocketCount; i++) {
            Sprite d = this.dropRockets[i];
            if (d.y > this.screenHeight - 30 && !d.sunk && this.player.collidesWith(d, false, 0, 0)) {
                d.explode(this.explosionImages);
                damagePlayer(2);
            }
        }

        for (int i = 0; i < this.depthChargeCount; i++) {
            Sprite d = this.depthCharges[i];
            if (!d.sunk && this.player.collidesWith(d, false, 0, 0)) {
                d.explode(this.explosionImages);
                damagePlayer(3);
            }
        }

        // The pickup can only be collected in the bottom 60 pixels. It is cleared before its
        // effect is chosen, so it cannot be collected twice.
        if (this.powerUp != null && this.powerUp.y > this.screenHeight - 60 && this.player.collidesWith(this.powerUp, false, 0, 0)) {
            this.soundManager.playPowerUp();
            this.powerUp = null;
            // A pickup first refills oxygen by 50, capped at 250. At full oxygen it raises the
            // shield value by 50, capped at 150. Only when both are full does it start the timed
            // triple shot: 1200 frames at pace 6, 600 at pace 8 and 300 at pace 10.
            if (this.player.oxygen == 250) {
                if (this.player.shield == 150) {
                    this.tripleShotActive = true;
                    if (this.pace == 6) {
                        this.tripleShotTimer = 1200;
                    } else if (this.pace == 8) {
                        this.tripleShotTimer = 600;
                    } else if (this.pace == 10) {
                        this.tripleShotTimer = 300;
                    }
                } else {
                    // Example: a shield of 120 becomes 170 and is capped to 150, so the next
                    // pickup at full oxygen starts the triple shot.
                    this.player.shield += 50;
                    if (this.player.shield > 150) {
                        this.player.shield = 150;
                    }
                }
            } else {
                // Example: oxygen of 220 becomes 270 and is capped to 250. The shield is not
                // raised by this pickup even when the refill overflows.
                this.player.oxygen += 50;
                if (this.player.oxygen > 250) {
                    this.player.oxygen = 250;
                }
            }
        }
    }

    // ── Player damage ─────────────────────────────────────────────────────────

    /**
     * Applies weapon damage to the player:
     *   0 = bomb        → 50
     *   1 = tomahawk    → 100
     *   2 = drop-rocket → 50
     *   3 = depth charge→ 100
     * The shield value absorbs the damage while it is above 0; otherwise
     * oxygen is reduced. When oxygen reaches 0 the game ends and all
     * active sprites are cleared.
     */
    private void damagePlayer(int weapon) {
        // A positive shield takes the whole hit, even when it is smaller than the damage. For
        // example, a shield of 50 hit by a tomahawk goes to -50, is clamped to 0 further down, and
        // oxygen is left untouched.
        if (this.player.shield > 0) {
            if (weapon == 0) {
                this.player.shield -= 50;
            } else if (weapon == 1) {
                this.player.shield -= 100;
            } else if (weapon == 2) {
                this.player.shield -= 50;
            } else if (weapon == 3) {
                this.player.shield -= 100;
            }
            // Any absorbed hit ends the triple shot at once, whatever is left on tripleShotTimer.
            this.tripleShotActive = false;
        } else if (weapon == 0) {
            this.player.oxygen -= 50;
        } else if (weapon == 1) {
            this.player.oxygen -= 100;
        } else if (weapon == 2) {
            this.player.oxygen -= 50;
        } else if (weapon == 3) {
            this.player.oxygen -= 100;
        }

        // Oxygen at or below 0 ends the game through clearSprites, which reports the score;
        // otherwise the hit sound plays. The shield clamp runs after this in both cases.
        if (this.player.oxygen <= 0) {
            this.soundManager.playGameOver();
            clearSprites();
        } else {
            this.soundManager.playHit();
        }
        if (this.player.shield < 0) {
            this.player.shield = 0;
        }
    }

    /**
     * Restores full oxygen and no shield, restarts the spawn clock and counter, then passes the
     * score to stageListener.endGame before zeroing it. The report must come first, or it would
     * always be 0. The level, the pools and the enemies are left alone.
     */
    public void resetPlayer() {
        this.player.oxygen = 250;
        this.player.shield = 0;
        this.spawnTimer = 0;
        this.spawnCount = 0;
        this.stageListener.endGame(this.score);
        this.score = 0;
    }

    /**
     * Ends the game and returns every active sprite to its pool.
     * Called on player death.
     */
    private void clearSprites() {
        // Calling resetPlayer first reports the score before the field is emptied. The single
        // enemies are dropped, then each pooled kind is moved back onto its spare stack with sunk
        // cleared and the base image restored, leaving every active count at 0. Particles and the
        // level are not touched.
        resetPlayer();
        this.boss = null;
        this.torpedoBoat = null;
        this.bomber = null;
        this.powerUp = null;

        // Walking from the end means each move takes the current last entry, so no swapping is
        // needed to keep the list packed.
        for (int i = this.rocketCount - 1; i >= 0; i--) {
            this.spareRockets[this.spareRocketCount] = this.rockets[i];
            this.spareRockets[this.spareRocketCount].sunk = false;
            this.spareRockets[this.spareRocketCount].setImage(this.rocketImage);
            this.spareRocketCount++;
            this.rocketCount--;
            this.rockets[i] = null;
        }

        for (int i = this.smallBoatCount - 1; i >= 0; i--) {
            this.spareSmallBoats[this.spareSmallBoatCount] = this.smallBoats[i];
            this.spareSmallBoats[this.spareSmallBoatCount].sunk = false;
            this.spareSmallBoats[this.spareSmallBoatCount].setImage(this.smallBoatImage);
            this.spareSmallBoatCount++;
            this.smallBoatCount--;
            this.smallBoats[i] = null;
        }

        for (int i = this.airplaneCount - 1; i >= 0; i--) {
            this.spareAirplanes[this.spareAirplaneCount] = this.airplanes[i];
            this.spareAirplanes[this.spareAirplaneCount].sunk = false;
            this.spareAirplanes[this.spareAirplaneCount].setImage(this.airplaneImage);
            this.spareAirplaneCount++;
            this.airplaneCount--;
            this.airplanes[i] = null;
        }

        for (int i = this.bigPlaneCount - 1; i >= 0; i--) {
            this.spareBigPlanes[this.spareBigPlaneCount] = this.bigPlanes[i];
            this.spareBigPlanes[this.spareBigPlaneCount].sunk = false;
            this.spareBigPlanes[this.spareBigPlaneCount].setImage(this.bigPlaneImage);
            this.spareBigPlaneCount++;
            this.bigPlaneCount--;
            this.bigPlanes[i] = null;
        }

        for (int i = this.bombCount - 1; i >= 0; i--) {
            this.spareBombs[this.spareBombCount] = this.bombs[i];
            this.spareBombs[this.spareBombCount].sunk = false;
            this.spareBombs[this.spareBombCount].setImage(this.bombImage);
            this.spareBombCount++;
            this.bombCount--;
            this.bombs[i] = null;
        }

        for (int i = this.tomahawkCount - 1; i >= 0; i--) {
            this.spareTomahawks[this.spareTomahawkCount] = this.tomahawks[i];
            this.spareTomahawks[this.spareTomahawkCount].sunk = false;
            this.spareTomahawks[this.spareTomahawkCount].setImage(this.tomahawkImage);
            this.spareTomahawkCount++;
            this.tomahawkCount--;
            this.tomahawks[i] = null;
        }

        for (int i = this.dropRocketCount - 1; i >= 0; i--) {
            this.spareDropRockets[this.spareDropRocketCount] = this.dropRockets[i];
            this.spareDropRockets[this.spareDropRocketCount].sunk = false;
            this.spareDropRockets[this.spareDropRocketCount].setImage(this.dropRocketImage);
            this.spareDropRocketCount++;
            this.dropRocketCount--;
            this.dropRockets[i] = null;
        }

        for (int i = this.depthChargeCount - 1; i >= 0; i--) {
            this.spareDepthCharges[this.spareDepthChargeCount] = this.depthCharges[i];
            this.spareDepthCharges[this.spareDepthChargeCount].sunk = false;
            this.spareDepthCharges[this.spareDepthChargeCount].setImage(this.depthChargeImage);
            this.spareDepthChargeCount++;
            this.depthChargeCount--;
            this.depthCharges[i] = null;
        }
    }

    // ── Particles ─────────────────────────────────────────────────────────────

    /**
     * Emits 4 to 6 particles from the centre of the hitting rocket,
     * each moving in a randomly chosen direction.
     */
    private void spawnSparks(Sprite hitRocket) {
        // abs(% 3) + 3 gives 3 to 5, and the loop runs count + 1 times.
        int count = Math.abs(this.random.nextInt() % 3) + 3;
        for (int i = 0; i <= count; i++) {
            Particle p = new Particle();
            p.x = hitRocket.x + (hitRocket.width / 2);
            p.y = hitRocket.y + (hitRocket.height / 2);
            // abs(% 9) picks one of nine fixed direction pairs with roughly equal chance. Six of
            // them have a positive dy and three a negative one.
            int dir = Math.abs(this.random.nextInt() % 9);
            if (dir == 0) {
                p.dx = 1;
                p.dy = 1;
            } else if (dir == 1) {
                p.dx = 2;
                p.dy = 1;
            } else if (dir == 2) {
                p.dx = 3;
                p.dy = 1;
            } else if (dir == 3) {
                p.dx = 2;
                p.dy = 2;
            } else if (dir == 4) {
                p.dx = -1;
                p.dy = 1;
            } else if (dir == 5) {
                p.dx = -2;
                p.dy = 1;
            } else if (dir == 6) {
                p.dx = -2;
                p.dy = -2;
            } else if (dir == 7) {
                p.dx = -1;
                p.dy = -3;
            } else if (dir == 8) {
                p.dx = -1;
                p.dy = -1;
            }
            this.particles.add(p);
        }
    }

    // ── Stage difficulty system ───────────────────────────────────────────────

    /**
     * Per-level enemy spawning script, driven by `level`.
     *
     * Each level waits spawnTimer frames (scaled by pace) between spawns and
     * picks the enemy kind with a weighted random number. After 33 spawns per
     * level number the next level starts. Levels 3, 6, 9 and 12 end with a
     * boss; the next level starts once the boss is sunk. Beyond level 12 the
     * spawn rate keeps rising and bosses may appear at random.
     */
    private void updateLevelScript() {
        // boatCooldown ticks down here, once per frame, and spawnBoat does nothing until it
        // reaches 0.
        if (this.boatCooldown > 0) {
            this.boatCooldown--;
        }

        switch (this.level) {

            case 1:
                // spawnTimer must exceed 380 / pace, using integer division. At pace 8 that is 47,
                // so a small boat is tried every 49 frames; at pace 6 it is 63, so every 65
                // frames.
                if (this.spawnTimer > 380 / this.pace) {
                    spawnSmallBoat();
                    this.spawnTimer = 0;
                    this.spawnCount++;
                } else {
                    this.spawnTimer++;
                }
                // 30 * level + 3 * level is 33 * level. Level 1 advances on the 34th spawn, and
                // level 2 after more than 66 spawns counted across the whole game. spawnCount is
                // not reset by startLevel, so the thresholds are cumulative.
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    startLevel(2);
                }
                break;

            case 2:
                if (this.spawnTimer > 360 / this.pace) {
                    // Level 2 splits spawns evenly between small boats and airplanes, since abs(%
                    // 2) is 0 or 1.
                    if (Math.abs(this.random.nextInt() % 2) == 0) {
                        spawnSmallBoat();
                        this.spawnCount++;
                    } else {
                        spawnAirplane();
                        this.spawnCount++;
                    }
                    this.spawnTimer = 0;
                } else {
                    this.spawnTimer++;
                }
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    startLevel(3);
                }
                break;

            case 3:
                // Boss levels test the threshold first, so once it is passed no regular enemies
                // spawn. On the first frame past it there is no boss, so the wave is swapped
                // through loadWave and a boss spawns. Later frames wait until the boss is seen
                // sunk, on the frame after the killing hit and before recycleDead clears it.
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    if (this.boss == null) {
                        this.stageListener.loadWave(1);
                        spawnBoss(1);
                    } else if (this.boss.sunk) {
                        startLevel(4);
                    }
                } else if (this.spawnTimer > 350 / this.pace) {

                    // Weights out of 10: 4 small boats, 4 airplanes, 1 torpedo boat and 1 bomber.
                    // A spawn that fails, such as a full pool or no free lane, still counts toward
                    // spawnCount.
                    int rand = Math.abs(this.random.nextInt() % 10);
                    if (rand < 4) {
                        spawnSmallBoat();
                        this.spawnCount++;
                    } else if (rand < 8) {
                        spawnAirplane();
                        this.spawnCount++;
                    } else if (rand == 8) {
                        spawnBoat(1);
                        this.spawnCount++;
                    } else if (rand == 9) {
                        spawnBomber();
                        this.spawnCount++;
                    }

                    this.spawnTimer = 0;
                } else {
                    this.spawnTimer++;
                }
                break;

            case 4:
                // Levels 4 and 5 keep the level 3 weights with slightly shorter waits, 345 and 340
                // over pace.
                if (this.spawnTimer > 345 / this.pace) {
                    int rand2 = Math.abs(this.random.nextInt() % 10);
                    if (rand2 < 4) {
                        spawnSmallBoat();
                        this.spawnCount++;
                    } else if (rand2 < 8) {
                        spawnAirplane();
                        this.spawnCount++;
                    } else if (rand2 == 8) {
                        spawnBoat(1);
                        this.spawnCount++;
                    } else if (rand2 == 9) {
                        spawnBomber();
                        this.spawnCount++;
                    }
                    this.spawnTimer = 0;
                } else {
                    this.spawnTimer++;
                }
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    startLevel(5);
                }
                break;

            case 5:
                if (this.spawnTimer > 340 / this.pace) {
                    int rand3 = Math.abs(this.random.nextInt() % 10);
                    if (rand3 < 4) {
                        spawnSmallBoat();
                        this.spawnCount++;
                    } else if (rand3 < 8) {
                        spawnAirplane();
                        this.spawnCount++;
                    } else if (rand3 == 8) {
                        spawnBoat(1);
                        this.spawnCount++;
                    } else if (rand3 == 9) {
                        spawnBomber();
                        this.spawnCount++;
                    }
                    this.spawnTimer = 0;
                } else {
                    this.spawnTimer++;
                }
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    startLevel(6);
                }
                break;

            case 6:
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    if (this.boss == null) {
                        this.stageListener.loadWave(2);
                        spawnBoss(2);
                    } else if (this.boss.sunk) {
                        startLevel(7);
                    }
                } else if (this.spawnTimer > 340 / this.pace) {
                    // Rolls 8 to 11 match no branch. The timer is reset but no enemy spawns and
                    // spawnCount does not advance, so this level lasts longer in frames.
                    int rand4 = Math.abs(this.random.nextInt() % 15);

                    // Level 6 adds big planes: rolls 0 to 3 give a small boat, 4 to 7 an airplane,
                    // 12 a big plane, 13 a torpedo boat and 14 the bomber.
                    if (rand4 < 4) {
                        spawnSmallBoat();
                        this.spawnCount++;
                    } else if (rand4 < 8) {
                        spawnAirplane();
                        this.spawnCount++;
                    } else if (rand4 == 12) {
                        spawnBigPlane();
                        this.spawnCount++;
                    } else if (rand4 == 13) {
                        spawnBoat(1);
                        this.spawnCount++;
                    } else if (rand4 == 14) {
                        spawnBomber();
                        this.spawnCount++;
                    }
                    this.spawnTimer = 0;
                } else {
                    this.spawnTimer++;
                }
                break;

            case 7:
                if (this.spawnTimer > 335 / this.pace) {
                    // Levels 7, 8, 10 and 11 share these weights out of 15: 4 small boats, 8
                    // airplanes, then one each of big plane, rocket boat and bomber. spawnBoat(2)
                    // picks the rocket boat image.
                    int rand5 = Math.abs(this.random.nextInt() % 15);

                    if (rand5 < 4) {
                        spawnSmallBoat();
                        this.spawnCount++;
                    } else if (rand5 < 12) {
                        spawnAirplane();
                        this.spawnCount++;
                    } else if (rand5 == 12) {
                        spawnBigPlane();
                        this.spawnCount++;
                    } else if (rand5 == 13) {
                        spawnBoat(2);
                        this.spawnCount++;
                    } else if (rand5 == 14) {
                        spawnBomber();
                        this.spawnCount++;
                    }
                    this.spawnTimer = 0;
                } else {
                    this.spawnTimer++;
                }
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    startLevel(8);
                }
                break;

            case 8:
                if (this.spawnTimer > 335 / this.pace) {
                    int rand6 = Math.abs(this.random.nextInt() % 15);

                    if (rand6 < 4) {
                        spawnSmallBoat();
                        this.spawnCount++;
                    } else if (rand6 < 12) {
                        spawnAirplane();
                        this.spawnCount++;
                    } else if (rand6 == 12) {
                        spawnBigPlane();
                        this.spawnCount++;
                    } else if (rand6 == 13) {
                        spawnBoat(2);
                        this.spawnCount++;
                    } else if (rand6 == 14) {
                        spawnBomber();
                        this.spawnCount++;
                    }
                    this.spawnTimer = 0;
                } else {
                    this.spawnTimer++;
                }
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    startLevel(9);
                }
                break;

            case 9:
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    if (this.boss == null) {
                        this.stageListener.loadWave(3);
                        spawnBoss(3);
                    } else if (this.boss.sunk) {
                        startLevel(10);
                    }
                } else if (this.spawnTimer > 330 / this.pace) {

                    // Levels 9 and 12 use these weights out of 15: 4 small boats, 6 airplanes, 3
                    // big planes, 1 torpedo boat and 1 bomber.
                    int rand7 = Math.abs(this.random.nextInt() % 15);
                    if (rand7 < 4) {
                        spawnSmallBoat();
                        this.spawnCount++;
                    } else if (rand7 < 10) {
                        spawnAirplane();
                        this.spawnCount++;
                    } else if (rand7 < 13) {
                        spawnBigPlane();
                        this.spawnCount++;
                    } else if (rand7 == 13) {
                        spawnBoat(1);
                        this.spawnCount++;
                    } else if (rand7 == 14) {
                        spawnBomber();
                        this.spawnCount++;
                    }
                    this.spawnTimer = 0;
                } else {
                    this.spawnTimer++;
                }
                break;

            case 10:
                if (this.spawnTimer > 330 / this.pace) {
                    int rand8 = Math.abs(this.random.nextInt() % 15);

                    if (rand8 < 4) {
                        spawnSmallBoat();
                        this.spawnCount++;
                    } else if (rand8 < 12) {
                        spawnAirplane();
                        this.spawnCount++;
                    } else if (rand8 == 12) {
                        spawnBigPlane();
                        this.spawnCount++;
                    } else if (rand8 == 13) {
                        spawnBoat(2);
                        this.spawnCount++;
                    } else if (rand8 == 14) {
                        spawnBomber();
                        this.spawnCount++;
                    }
                    this.spawnTimer = 0;
                } else {
                    this.spawnTimer++;
                }
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    startLevel(11);
                }
                break;

            case 11:
                if (this.spawnTimer > 320 / this.pace) {
                    int rand9 = Math.abs(this.random.nextInt() % 15);

                    if (rand9 < 4) {
                        spawnSmallBoat();
                        this.spawnCount++;
                    } else if (rand9 < 12) {
                        spawnAirplane();
                        this.spawnCount++;
                    } else if (rand9 == 12) {
                        spawnBigPlane();
                        this.spawnCount++;
                    } else if (rand9 == 13) {
                        spawnBoat(2);
                        this.spawnCount++;
                    } else if (rand9 == 14) {
                        spawnBomber();
                        this.spawnCount++;
                    }
                    this.spawnTimer = 0;
                } else {
                    this.spawnTimer++;
                }
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    startLevel(12);
                }
                break;

            case 12:
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    if (this.boss == null) {
                        // Level 12 passes 0 to loadWave and spawns boss type 4, the variant with
                        // the follow-up bomb pair that loses only 30 oxygen per hit.
                        this.stageListener.loadWave(0);
                        spawnBoss(4);
                    } else if (this.boss.sunk) {
                        startLevel(13);
                    }
                } else if (this.spawnTimer > 310 / this.pace) {

                    int rand10 = Math.abs(this.random.nextInt() % 15);
                    if (rand10 < 4) {
                        spawnSmallBoat();
                        this.spawnCount++;
                    } else if (rand10 < 10) {
                        spawnAirplane();
                        this.spawnCount++;
                    } else if (rand10 < 13) {
                        spawnBigPlane();
                        this.spawnCount++;
                    } else if (rand10 == 13) {
                        spawnBoat(1);
                        this.spawnCount++;
                    } else if (rand10 == 14) {
                        spawnBomber();
                        this.spawnCount++;
                    }
                    this.spawnTimer = 0;
                } else {
                    this.spawnTimer++;
                }
                break;

            default:
                // After level 12 the wait is divided by pace times level / 13, using integer
                // division. Levels 13 to 25 use 310 / pace, which is 38 at pace 8. From level 26
                // the divisor doubles, giving 19.
                if (this.spawnTimer > 310 / (this.pace * (this.level / 13) )) {
                    // Rolls are out of 16: the same mix as level 7, plus 1 in 16 for a random boss
                    // of type 1 to 4 when none is active. That boss roll does not add to
                    // spawnCount.
                    int rand11 = Math.abs(this.random.nextInt() % 16);

                    if (rand11 < 4) {
                        spawnSmallBoat();
                        this.spawnCount++;
                    } else if (rand11 < 12) {
                        spawnAirplane();
                        this.spawnCount++;
                    } else if (rand11 == 12) {
                        spawnBigPlane();
                        this.spawnCount++;
                    } else if (rand11 == 13) {
                        spawnBoat(2);
                        this.spawnCount++;
                    } else if (rand11 == 14) {
                        spawnBomber();
                        this.spawnCount++;
                    } else if (rand11 == 15 && this.boss == null) {
                        // A boss spawned here after level 12 has 100 oxygen. The level can end
                        // while it is still alive, because the threshold check below ignores the
                        // boss.
                        spawnBoss(Math.abs(this.random.nextInt() % 4) + 1);
                    }
                    this.spawnTimer = 0;
                } else {
                    this.spawnTimer++;
                }
                if (this.spawnCount > 30 * this.level + 3 * this.level) {
                    // Leaving a level divisible by 3 swaps the wave in the same 1, 2, 3, 0 cycle
                    // as the scripted boss levels. Level 15 gives (5 - 1) % 4 = 0 and loads wave
                    // 1; level 24 gives (8 - 1) % 4 = 3 and loads wave 0.
                    if (this.level % 3 == 0) {
                        int w = ((this.level / 3) - 1) % 4;
                        if (w < 0) {
                            w = 4 + w;
                        }
                        if (w == 3) {
                            this.stageListener.loadWave(0);
                        } else {
                            this.stageListener.loadWave(w + 1);
                        }
                    }
                    startLevel(this.level + 1);
                }
                break;
        }
    }

    // ── Sprite spawners ───────────────────────────────────────────────────────

    /**
     * Spawns a small boat. Sometimes, when lane 0 is free and no such boat
     * is already tracked, the boat enters from above and turns once it
     * reaches lane 0; otherwise it starts at the left edge of a free lane.
     */
    public void spawnSmallBoat() {
        // smallBoatCount below 10 means at least one spare exists, since the active and spare
        // counts add up to 10.
        if (this.smallBoatCount < 10) {
            // nextInt() % 3 == 1 holds about 1 time in 3. When it holds and lane 0 is on cooldown,
            // nothing spawns on this call, though the level script still counts the attempt.
            if (this.bonusTarget == null && this.random.nextInt() % 3 == 1) {
                if (this.slotCooldowns[0] == 0) {
                    Sprite sh = this.spareSmallBoats[this.spareSmallBoatCount - 1];
                    this.smallBoats[this.smallBoatCount] = sh;

                    this.spareSmallBoats[this.spareSmallBoatCount - 1] = null;
                    this.spareSmallBoatCount--;
                    this.smallBoatCount++;
                    // The bonus boat starts at (20, -40) above the field and falls at 300, one
                    // pixel every 2 frames, while drifting right at 100, one pixel every 6 frames.
                    // Reaching lane 0 at Y 10 takes 50 pixels, about 100 frames, which matches the
                    // lane 0 cooldown set below.
                    sh.speedX = 100;
                    sh.speedY = 300;
                    this.slotCooldowns[0] = 100;

                    this.bonusLane = 0;

                    sh.x = 20;
                    sh.y = -40;
                    this.bonusTarget = sh;
                }
            } else {
                // A regular boat takes a free lane for 75 frames, starts just off the left edge,
                // and needs one hit to sink.
                int[] spawnPoint = findSpawnPoint(75);
                if (spawnPoint != null) {
                    Sprite sh = this.spareSmallBoats[this.spareSmallBoatCount - 1];
                    this.smallBoats[this.smallBoatCount] = sh;
                    this.spareSmallBoats[this.spareSmallBoatCount - 1] = null;
                    this.spareSmallBoatCount--;
                    this.smallBoatCount++;
                    sh.x = spawnPoint[0];
                    sh.y = spawnPoint[1];
                    sh.oxygen = 50;
                    sh.speedX = 300;
                    sh.speedY = 0;
                }
            }
        }
    }

    /**
     * Spawns an airplane at the left edge of a free lane.
     */
    public void spawnAirplane() {
        if (this.airplaneCount < 10) {
            int[] spawnPoint = findSpawnPoint(75);
            // Airplanes take a lane for 75 frames and get 100 oxygen, so they need two hits. A
            // null spawn point means no spawn happens on this call.
            if (spawnPoint != null) {
                Sprite p = this.spareAirplanes[this.spareAirplaneCount - 1];
                this.airplanes[this.airplaneCount] = p;
                this.spareAirplanes[this.spareAirplaneCount - 1] = null;
                this.spareAirplaneCount--;
                this.airplaneCount++;
                p.oxygen = 100;
                p.x = spawnPoint[0];
                p.y = spawnPoint[1];
            }
        }
    }

    /**
     * Spawns a big plane at the left edge of a free lane.
     * At most 2 big planes can be active at a time.
     */
    public void spawnBigPlane() {
        if (this.bigPlaneCount < 2) {
            int[] spawnPoint = findSpawnPoint(75);
            // Big planes reserve a lane the same way. The cap of 2 matches their pool size, so a
            // spare always exists when the guard passes.
            if (spawnPoint != null) {
                Sprite c = this.spareBigPlanes[this.spareBigPlaneCount - 1];
                this.bigPlanes[this.bigPlaneCount] = c;
                this.spareBigPlanes[this.spareBigPlaneCount - 1] = null;
                this.spareBigPlaneCount--;
                this.bigPlaneCount++;
                c.oxygen = 100;
                c.x = spawnPoint[0];
                c.y = spawnPoint[1];
            }
        }
    }

    /**
     * Places a boat at the left edge just above the bottom of the play field.
     *   type 1 = torpedo boat
     *   otherwise = rocket boat
     * Only one boat is active at a time, and boatCooldown limits how often
     * a spawn is attempted.
     */
    public void spawnBoat(int type) {
        // boatCooldown is reloaded to 100 on every call made while it is 0, whether or not a boat
        // was placed. The next attempt is then at least 100 frames away.
        if (this.boatCooldown == 0) {
            if (this.torpedoBoat == null) {
                if (type == 1) {
                    this.torpedoBoat = new Sprite(this.torpedoBoatImage);
                } else {
                    this.torpedoBoat = new Sprite(this.rocketBoatImage);
                }
                this.torpedoBoat.oxygen = 100;
                // Starting at x -10 and moving one pixel every 6 frames, the boat slides in slowly
                // from the left, 34 pixels above the bottom.
                this.torpedoBoat.x = -10;
                this.torpedoBoat.y = this.screenHeight - 30 - 4;
            }
            this.boatCooldown = 100;
        }
    }

    /**
     * Spawns the bomber at the left edge of a free lane.
     * Only one bomber is active at a time (this.bomber == null guard).
     * It fires tomahawks at the player (see fireWeapons).
     */
    public void spawnBomber() {
        if (this.bomber == null) {
            int[] spawnPoint = findSpawnPoint(75);
            if (spawnPoint != null) {
                // The bomber is created fresh each time rather than taken from a pool.
                // findSpawnPoint still reserves its lane for 75 frames.
                this.bomber = new Sprite(this.bomberImage);
                this.bomber.x = spawnPoint[0];
                this.bomber.y = spawnPoint[1];
                this.bomber.oxygen = 100;
            }
        }
    }

    // ── Projectile spawners ───────────────────────────────────────────────────

    /**
     * Fires a player rocket from the given position with the given speeds.
     */
    public void fireRocket(int x, int y, int speedX, int speedY) {
        // Does nothing when all 10 rockets are in flight. Speeds are whole pixels per frame, as
        // updateSprites moves rockets without an accumulator.
        if (this.rocketCount < 10) {
            Sprite b = this.spareRockets[this.spareRocketCount - 1];
            this.rockets[this.rocketCount] = b;
            this.spareRockets[this.spareRocketCount - 1] = null;
            this.spareRocketCount--;
            this.rocketCount++;
            b.x = x;
            b.y = y;
            b.speedY = speedY;
            b.speedX = speedX;
            // flightTicks is reset here, although rocket movement in updateSprites does not read
            // it.
            b.flightTicks = 0;
        }
    }

    /**
     * Drops a bomb from an enemy unit. At most 12 bombs can be active at once.
     */
    public void dropBomb(int x, int y, int speedY, int speedX) {
        // speedY comes before speedX in this method's arguments. Every call in fireWeapons passes
        // 100 and 0, a straight drop.
        if (this.bombCount < this.bombs.length) {
            Sprite b = this.spareBombs[this.spareBombCount - 1];
            this.bombs[this.bombCount] = b;
            this.spareBombs[this.spareBombCount - 1] = null;
            this.spareBombCount--;
            this.bombCount++;
            b.x = x;
            b.y = y;
            b.speedY = speedY;
            b.speedX = speedX;
        }
    }

    /**
     * Fires a tomahawk from the bomber.
     * Hard cap of 5 total tomahawk instances can be active at once.
     */
    public void fireTomahawk(int x, int y, int speedX, int speedY) {
        // At most 5 tomahawks can be active. maxTomahawks in fireWeapons usually limits the bomber
        // to fewer.
        if (this.tomahawkCount < this.tomahawks.length) {
            Sprite b = this.spareTomahawks[this.spareTomahawkCount - 1];
            // Resetting flightTicks restarts the scripted tomahawk path from frame 0.
            b.flightTicks = 0;
            this.tomahawks[this.tomahawkCount] = b;
            this.spareTomahawks[this.spareTomahawkCount - 1] = null;
            this.spareTomahawkCount--;
            this.tomahawkCount++;
            // Position and speeds are set last; the initial speeds only hold until flightTicks
            // reaches 10 in updateSprites.
            b.x = x;
            b.y = y;
            b.speedY = speedY;
            b.speedX = speedX;
        }
    }

    /**
     * Fires a drop-rocket from the boss.
     * speedX: -1 = left, 0 = straight down, 1 = right; the sideways motion
     * stops after `driftTicks` frames.
     */
    private void dropRocket(int x, int y, int speedY, int speedX, int driftTicks) {
        if (this.dropRocketCount < this.dropRockets.length) {
            Sprite b = this.spareDropRockets[this.spareDropRocketCount - 1];
            this.dropRockets[this.dropRocketCount] = b;
            this.spareDropRockets[this.spareDropRocketCount - 1] = null;
            this.spareDropRocketCount--;
            this.dropRocketCount++;
            b.x = x;
            b.y = y;
            b.speedY = speedY;
            b.speedX = speedX;
            // For drop-rockets, flightTicks is the drift countdown; see the drop-rocket loop in
            // updateSprites.
            b.flightTicks = driftTicks;
        }
    }

    /**
     * Drops a depth charge from the torpedo boat.
     * Its path is fixed by the `flightTicks` counter in updateSprites.
     */
    private void dropDepthCharge(int x, int y) {
        if (this.depthChargeCount < this.depthCharges.length) {
            Sprite b = this.spareDepthCharges[this.spareDepthChargeCount - 1];
            // Resetting flightTicks restarts the scripted rise-then-fall path.
            b.flightTicks = 0;
            this.depthCharges[this.depthChargeCount] = b;
            this.spareDepthCharges[this.spareDepthChargeCount - 1] = null;
            this.spareDepthChargeCount--;
            this.depthChargeCount++;
            // Speeds are not set here. updateSprites assigns them from flightTicks after the first
            // move.
            b.x = x;
            b.y = y;
        }
    }

    // ── Lane spawn point finder ───────────────────────────────────────────────

    /**
     * Picks a random lane that is not on active cooldown and sets it to a new
     * cooldown value.
     * Returns [-10, laneY] (off-screen left edge) or null if no free lane was
     * found in 5 tries.
     */
    private int[] findSpawnPoint(int cooldown) {
        for (int attempt = 0; attempt < 5; attempt++) {
            // Makes five random picks rather than a scan, so it can return null even when a lane
            // is free. Example: with 3 lanes and one free, each pick finds it with chance 1/3, so
            // (2/3)^5, about 13% of calls, fail.
            int slot = Math.abs(this.random.nextInt()) % this.slotCooldowns.length;
            if (this.slotCooldowns[slot] == 0) {
                this.slotCooldowns[slot] = cooldown;
                // x -10 starts the sprite just off the left edge, so it slides in.
                return new int[]{-10, Config.lanes[slot]};
            }
        }
        return null;
    }

    // ── Sprite recycler ───────────────────────────────────────────────────────

    private void recycleSmallBoat(int i) {
        Sprite b = this.smallBoats[i];
        // A boat sunk while entering from above no longer holds the place of the next one.
        if (b == this.bonusTarget) {
            this.bonusTarget = null;
        }
        b.sunk = false;
        b.setImage(this.smallBoatImage);
        // Swap-and-shrink: the last active boat moves into slot i. The old last slot keeps a stale
        // reference, but it lies beyond smallBoatCount, so no loop reads it, and the next spawn
        // overwrites it.
        this.smallBoats[i] = this.smallBoats[this.smallBoatCount - 1];
        this.smallBoatCount--;
        this.spareSmallBoats[this.spareSmallBoatCount] = b;
        this.spareSmallBoatCount++;
    }

    private void recycleAirplane(int i) {
        Sprite bp = this.airplanes[i];
        // Clearing sunk and restoring the base image undoes the explosion state, so the sprite can
        // be spawned again as is.
        bp.sunk = false;
        bp.setImage(this.airplaneImage);
        this.airplanes[i] = this.airplanes[this.airplaneCount - 1];
        this.airplaneCount--;
        this.spareAirplanes[this.spareAirplaneCount] = bp;
        this.spareAirplaneCount++;
    }

    private void recycleBigPlane(int i) {
        Sprite c = this.bigPlanes[i];
        c.sunk = false;
        c.setImage(this.bigPlaneImage);
        this.bigPlanes[i] = this.bigPlanes[this.bigPlaneCount - 1];
        this.bigPlaneCount--;
        this.spareBigPlanes[this.spareBigPlaneCount] = c;
        this.spareBigPlaneCount++;
    }

    private synchronized void recycleRocket(int i) {
        Sprite b = this.rockets[i];
        // Uses the same swap-and-shrink as the other recyclers, but resets the sprite after
        // pushing it onto the spare stack; the resulting state is the same.
        this.rockets[i] = this.rockets[this.rocketCount - 1];
        this.rocketCount--;
        this.spareRockets[this.spareRocketCount] = b;
        this.spareRocketCount++;
        b.sunk = false;
        b.setImage(this.rocketImage);
    }

    private void recycleBomb(int i) {
        Sprite b = this.bombs[i];
        b.sunk = false;
        b.setImage(this.bombImage);
        this.bombs[i] = this.bombs[this.bombCount - 1];
        this.bombCount--;
        this.spareBombs[this.spareBombCount] = b;
        this.spareBombCount++;
    }

    private void recycleTomahawk(int i) {
        Sprite b = this.tomahawks[i];
        b.sunk = false;
        b.setImage(this.tomahawkImage);
        this.tomahawks[i] = this.tomahawks[this.tomahawkCount - 1];
        this.tomahawkCount--;
        this.spareTomahawks[this.spareTomahawkCount] = b;
        this.spareTomahawkCount++;
    }

    private void recycleDepthCharge(int i) {
        Sprite b = this.depthCharges[i];
        b.sunk = false;
        b.setImage(this.depthChargeImage);
        this.depthCharges[i] = this.depthCharges[this.depthChargeCount - 1];
        this.depthChargeCount--;
        this.spareDepthCharges[this.spareDepthChargeCount] = b;
        this.spareDepthChargeCount++;
    }

    private void recycleDropRocket(int i) {
        Sprite b = this.dropRockets[i];
        b.sunk = false;
        b.setImage(this.dropRocketImage);
        this.dropRockets[i] = this.dropRockets[this.dropRocketCount - 1];
        this.dropRocketCount--;
        this.spareDropRockets[this.spareDropRocketCount] = b;
        this.spareDropRocketCount++;
    }

    // ── Boss lifecycle ────────────────────────────────────────────────────────

    /**
     * Spawns a specific boss type into position.
     *   type 1 and 4 = bossImage sprite
     *   type 2 = large composite boss sprite
     *   type 3 = alternate boss sprite
     * Health is 1000 up to level 12 and 100 afterwards.
     * bossIntroTimer = 150 frames before activation (updateSprites waits on this).
     */
    public void spawnBoss(int type) {
        // bossType is set first because fireWeapons and checkCollisions branch on it for as long
        // as this boss lives. Callers pass 1 to 4, and the random pick abs(% 4) + 1 also lands in
        // that range.
        this.bossType = type;
        this.bossIntroTimer = 150;
        if (type == 1) {
            // Types 1 and 4 share the same image and constructor arguments. Type 4 differs only in
            // how it attacks and how much damage it takes.
            this.boss = new Sprite(this.bossImage, this.enemyImages, 5, -1);
            this.boss.y = 30;
        } else if (type == 2) {
            // Type 2 uses the seven-argument Sprite constructor like the big planes, with 21 in
            // place of 16.
            this.boss = new Sprite(this.bossBigImage, this.enemyImages, -7, -2, this.enemyImages, 21, 1);
            this.boss.y = 30;
        } else if (type == 3) {
            this.boss = new Sprite(this.bossAltImage, this.enemyImages, 6, -1);
            this.boss.y = 30;
        } else if (type == 4) {
            this.boss = new Sprite(this.bossImage, this.enemyImages, 5, -1);
            this.boss.y = 30;
        }
        // Health depends on the level, and render scales the health bar by the same 1000 or 100,
        // so a full bar is 20 pixels either way.
        if (this.level <= 12) {
            this.boss.oxygen = 1000;
        } else {
            this.boss.oxygen = 100;
        }

        // The boss starts drifting right and with no vertical motion, since bossDirY is 0 after
        // defeatBoss or on first use.
        this.bossDirX = 1;
    }

    /**
     * Clears the boss and its patrol directions, awards 500 points and zeroes the intro timer. The
     * level advance is not done here; updateLevelScript has already acted on the sunk boss earlier
     * in the frame.
     */
    private void defeatBoss() {
        this.boss = null;
        this.bossDirX = 0;
        this.bossDirY = 0;
        this.score += 500;
        this.bossIntroTimer = 0;
    }

    /**
     * Draws all active sprites, the boss health bar and the level banner.
     * Render order determines z-layering: tomahawks are drawn first (below),
     * particles and the banner last (top).
     *
     * The level banner blinks between red and black while levelBannerTimer,
     * set by startLevel(), counts down.
     */
    public void render(Graphics g) {
        for (int i = 0; i < this.tomahawkCount; i++) {
            this.tomahawks[i].paint(g);
        }
        for (int i = 0; i < this.bombCount; i++) {
            this.bombs[i].paint(g);
        }
        for (int i = 0; i < this.dropRocketCount; i++) {
            this.dropRockets[i].paint(g);
        }
        for (int i = 0; i < this.smallBoatCount; i++) {
            this.smallBoats[i].paint(g);
        }
        for (int i = 0; i < this.airplaneCount; i++) {
            this.airplanes[i].paint(g);
        }
        for (int i = 0; i < this.bigPlaneCount; i++) {
            this.bigPlanes[i].paint(g);
        }
        // The boss and its health bar stay hidden during the intro. The bar is a 20-pixel red
        // strip 5 pixels above the boss and centred on it, with green drawn over it in proportion
        // to oxygen: 500 of 1000 gives 500 * 20 / 1000 = 10 pixels.
        if (this.boss != null && this.bossIntroTimer <= 0) {
            this.boss.paint(g);
            int barY = this.boss.y - 5;
            int barX = this.boss.x + (this.boss.width / 2) - 10;
            g.setColor(255, 0, 0);
            g.fillRect(barX, barY, 20, 2);
            g.setColor(0, 255, 0);
            int barOffset = 0;
            int filled;
            if (this.level <= 12) {
                filled = (this.boss.oxygen * 20) / 1000;
            } else {
                filled = (this.boss.oxygen * 20) / 100;
            }
            g.fillRect(barX, barY, filled, 2);
        }
        if (this.bomber != null) {
            this.bomber.paint(g);
        }
        if (this.torpedoBoat != null) {
            this.torpedoBoat.paint(g);
        }
        if (this.powerUp != null) {
            this.powerUp.paint(g);
        }
        for (int i = 0; i < this.rocketCount; i++) {
            this.rockets[i].paint(g);
        }
        for (int i = 0; i < this.depthChargeCount; i++) {
            this.depthCharges[i].paint(g);
        }

        for (int i = 0; i < this.particles.size(); i++) {
            Particle p = this.particles.get(i);
            if (p.alive) {
                p.draw(g);
            }
        }

        if (this.levelBannerTimer > 0) {
            Font f = g.getFont();
            String msg = "Level " + this.level;
            int stringWidth = f.stringWidth(msg);
            int height = f.getHeight();
            // bannerBlink carries over between levels; startLevel does not reset it. Values 0 to 2
            // draw red and 3 to 6 draw black, with 6 wrapping to 0 before the increment, so after
            // the first pass the cycle is 2 red frames then 4 black.
            if (this.bannerBlink < 3) {
                g.setColor(255, 0, 0);
            } else {
                if (this.bannerBlink == 6) {
                    this.bannerBlink = 0;
                }
                g.setColor(0);
            }
            this.bannerBlink++;
            // Centres the text. Anchor 0 is treated by MIDP as TOP | LEFT, which is why the y
            // position subtracts half the font height.
            g.drawString(msg, (this.screenWidth / 2) - (stringWidth / 2), (this.screenHeight / 2) - (height / 2), 0);
            // The banner timer counts down in render, so the banner lasts 25 painted frames, not
            // 25 updates.
            this.levelBannerTimer--;
        }
    }

    /**
     * Starts a new level, shows its banner and configures difficulty values:
     * airStrikeInterval (frames between enemy volleys), attackInterval
     * (frames between boss attacks) and maxTomahawks, all scaled by pace.
     */
    public void startLevel(int newLevel) {
        // Level 1 plays no win sound. Every later level does, including levels reached by beating
        // a boss.
        if (newLevel > 1) {
            this.soundManager.playWin();
        }
        this.level = newLevel;
        this.levelBannerTimer = 25;
        switch (newLevel) {
            case 1:
                // Only the values named in each case change; the rest keep what they had. Levels
                // 10 and later therefore still use the attackInterval set at level 9, and
                // maxTomahawks keeps its last assigned value.
                this.airStrikeInterval = 140 / this.pace;
                break;
            case 2:
                this.airStrikeInterval = 130 / this.pace;
                break;
            case 3:
                // Example: at pace 8, 120 / 8 = 15 frames between boss attack checks, down from
                // the starting 180.
                this.attackInterval = 120 / this.pace;
                this.airStrikeInterval = 125 / this.pace;
                break;
            case 4:
                this.airStrikeInterval = 140 / this.pace;
                // The bomber may keep more tomahawks in flight as the pace rises. fireWeapons
                // compares tomahawkCount against this value.
                if (this.pace == 6) {
                    this.maxTomahawks = 1;
                } else if (this.pace == 8) {
                    this.maxTomahawks = 2;
                } else if (this.pace == 10) {
                    this.maxTomahawks = 2;
                }
                break;
            case 5:
                this.airStrikeInterval = 135 / this.pace;
                break;
            case 6:
                this.attackInterval = 110 / this.pace;
                this.airStrikeInterval = 135 / this.pace;
                if (this.pace == 6) {
                    this.maxTomahawks = 2;
                } else if (this.pace == 8) {
                    this.maxTomahawks = 2;
                } else if (this.pace == 10) {
                    this.maxTomahawks = 3;
                }
                break;
            case 7:
                this.airStrikeInterval = 130 / this.pace;
                break;
            case 8:
                this.airStrikeInterval = 115 / this.pace;
                if (this.pace == 6) {
                    this.maxTomahawks = 2;
                } else if (this.pace == 8) {
                    this.maxTomahawks = 3;
                } else if (this.pace == 10) {
                    this.maxTomahawks = 4;
                }
                break;
            case 9:
                this.attackInterval = 110 / this.pace;
                this.airStrikeInterval = 130 / this.pace;
            case 10:
                this.airStrikeInterval = 125 / this.pace;
            case 11:
                this.airStrikeInterval = 125 / this.pace;
            case 12:
                this.airStrikeInterval = 120 / this.pace;
                break;
            default:
                // From level 13 the volley interval is divided by pace times level / 13. At pace 8
                // that is 120 / 8 = 15 for levels 13 to 25, and 7 from level 26.
                this.airStrikeInterval = 120 / (this.pace * (this.level / 13) );
                break;
        }
    }

    // ── Reset and settings ────────────────────────────────────────────────────

    public void restartGame() {
        // resetWorld rebuilds the pools, the score and spawn counters go back to 0, and the bomber
        // returns to one tomahawk at a time. The level, the pace and the other timers are left as
        // they were.
        resetWorld();
        this.score = 0;
        this.spawnTimer = 0;
        this.spawnCount = 0;
        this.maxTomahawks = 1;
    }

    /**
     * Maps the stored difficulty setting to the pace value:
     *   0 → pace 6
     *   1 → pace 8
     *   2 → pace 10
     */
    public void readDifficulty() {
        // Any other stored value leaves pace unchanged, and pace starts at 8 when the object is
        // created.
        int difficulty = GameStorage.getDifficulty();
        if (difficulty == 0) {
            this.pace = 6;
        } else if (difficulty == 1) {
            this.pace = 8;
        } else if (difficulty == 2) {
            this.pace = 10;
        }
    }
}
