/*
 * Vector subclass with push and pop helpers.
 */
package unnamed;

import java.util.Vector;

public final class ObjectStack extends Vector {
    /**
     * Removes and returns the last element, or returns null rather than throwing when empty.
     */
    public final Object pop() {
        if(this.isEmpty()) {
            return null;
        } else {
            Object last = this.lastElement();
            int size = this.size();
            this.removeElementAt(size - 1);
            return last;
        }
    }
    
    /**
     * Inserts at index 0, shifting every existing element up one.
     */
    public final void push(Object element) {
        this.insertElementAt(element, 0);
    }
    
    public ObjectStack() {
    }
    
    public ObjectStack(int initialCapacity) {
        super(initialCapacity);
    }
}
