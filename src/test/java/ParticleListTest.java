/*
 * Adds 25 particles to a ParticleList and checks size and order, then that removeAt returns the
 * removed particle and shifts the later ones down by one, at the last index too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ParticleListTest {

    @Test
    public void growsPastItsCapacityAndKeepsOrderAfterRemoveAt() {
        ParticleList list = new ParticleList();
        Particle[] added = new Particle[25];
        for (int i = 0; i < added.length; i++) {
            added[i] = new Particle();
            list.add(added[i]);
        }
        assertEquals(25, list.size());
        for (int i = 0; i < added.length; i++) {
            assertSame(added[i], list.get(i));
        }

        // Removing index 3 moves former 4 to 3 and former 24 to 23.
        assertSame(added[3], list.removeAt(3));
        assertEquals(24, list.size());
        assertSame(added[2], list.get(2));
        assertSame(added[4], list.get(3));
        assertSame(added[24], list.get(23));
        assertSame(added[24], list.removeAt(23));
        assertEquals(23, list.size());
    }
}
