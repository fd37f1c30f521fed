/*
 * Stand-in for the porting library's full-screen canvas, which no registry serves. The game's
 * screens live by their commands, and a full-screen canvas on MicroEmulator shows none, so this
 * one leaves the canvas in normal mode.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
}
