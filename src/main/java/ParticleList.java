/**
 * Keeps particles in insertion order in an array that starts with room for ten and doubles when
 * full.
 */
public class ParticleList {
    private Particle[] items;
    private int capacity;
    private int count = 0;
    
    public ParticleList() {
        capacity = 10;
        items = new Particle[capacity];
    }

    public void add(final Particle s) {       
        // With 10 items, adding an eleventh copies them into a 20-slot array.
        if (count == capacity) {
            Particle[] tempArr = new Particle[capacity * 2];
            for (int n = 0; n < capacity; n++) {
                tempArr[n] = items[n];
            }
            items = tempArr;
            capacity = capacity * 2;
        }
        items[count] = s;
        count++;
    }

    public Particle removeAt(final int index) {
        Particle oldItem = items[index];
        
        // Shifts every later item one slot left so order is kept; index must be below size.
        for (int n = index; n < count - 1; n++) {
            items[n] = items[n + 1];
        }
        
        count--;
        return oldItem;
    }
    
    public Particle get(final int index) {
        return items[index];
    }
    
    public int size() {
        return count;
    }
}
