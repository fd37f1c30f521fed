/*
 * Class to hold global image paths.
 */

public class Config {
	/**
	 * Enemy animation frames; lastEnemyFrame follows the array length.
	 */
	public static final String[] enemyFrames = { 
		"/e3.png",
		"/e5.png",
		"/e7.png",
		"/e9.png",
		"/e11.png"
	};
	
	public static int[] cachedIds = null;

	/**
	 * Lane y positions for spawned enemies, set by GameField from the screen height.
	 */
	public static int[] lanes;

	/**
	 * Ticks a sunk projectile keeps showing its explosion; matches Sprite's starting sinkTicks.
	 */
	public static final int sinkDelay = 14;

	public static final String[] explosionFrames = { "/r1.png", "/r2.png" };

	/**
	 * Each scenery layer comes as an A list and a B list of four images each.
	 */
	public static final String[] mountainLayerA = { "/mnt1a.png", "/mnt2a.png",
			"/mnt3a.png", "/mnt4a.png" };

	public static final String[] mountainLayerB = { "/mnt1b.png", "/mnt2b.png",
			"/mnt3b.png", "/mnt4b.png" };

	public static final String[] cityLayerA = { "/cty1a.png", "/cty2a.png",
			"/cty3a.png", "/cty4a.png" };

	public static final String[] cityLayerB = { "/cty1b.png", "/cty2b.png",
			"/cty3b.png", "/cty4b.png" };

	public static final String[] areaLayerA = { "/ara1a.png", "/ara2a.png",
			"/ara3a.png", "/ara4a.png" };

	public static final String[] areaLayerB = { "/ara1b.png", "/ara2b.png",
			"/ara3b.png", "/ara4b.png" };

	public static final String[] archLayerA = { "/arc1a.png", "/arc2a.png",
			"/arc3a.png", "/arc4a.png" };

	public static final String[] archLayerB = { "/arc1b.png", "/arc2b.png",
			"/arc3b.png", "/arc4b.png" };

	public static final String[] cloudPaths = { "/c1.png", "/c3.png",
			"/c5.png" };

	/**
	 * Five frames give 4, the highest valid frame index.
	 */
	public static final int lastEnemyFrame = enemyFrames.length - 1;
	
}
