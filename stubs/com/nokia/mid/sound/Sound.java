/*
 * Stand-in for the Nokia phone's sound API, a device API that no registry serves: it takes what
 * it is given and plays nothing. It is on the compile class path only and never in the game's
 * jar; MicroEmulator's -cp option hands it to the phone to run the game as a Nokia phone would.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int type) {
	}

	public Sound(int frequency, long duration) {
	}

	public void init(int frequency, long duration) {
	}

	public void play(int loop) {
	}
}
