/*
 * A one-pixel black particle that moves by its velocity on every third update and dies once its
 * life counts down to zero. On a moving update where the remaining life is a multiple of ten, it
 * first gains one unit of downward speed.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Particle
{
    // Internal state
    public boolean alive = true;
    public static Random random = new Random();
    public int x;
    public int y;
    public int dx;
    public int dy;
    public int life;

    // Countdown to next increment
    public int frameCounter;

    public Particle()
    {
        // Start with 50 to 79 life
        this.life = 50 + Math.abs(random.nextInt() % 30);
    }

    public void draw(Graphics gc) {
        gc.setColor(0x000000);
        gc.fillRect(x, y, 1, 1);
    }

    public void update()
    {
         if (alive)
        {
            if (life <= 0)
            {
                alive = false;
                return;
            }

            // The counter goes 0, 1, 2, then moves and resets, so a move happens on every third
            // call.
            if (this.frameCounter >= 2) {

                // increase downwards rate
                if (life % 10 == 0) {
                    dy++;
                }

                // Move particle
                x += dx;
                y += dy;

                // Reset frame counter
                this.frameCounter = 0;
            } else {
                this.frameCounter++;
            }

            // Age particle
            life--;
        }
    }
}
