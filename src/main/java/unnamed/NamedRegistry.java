/*
 * Maps names to Interpolator entries held in a public Hashtable; unknown names give null.
 */
package unnamed;

import java.util.Hashtable;

public abstract class NamedRegistry {
    public Hashtable table;
    
    public final Interpolator get(String symbolName) {
        return (Interpolator)this.table.get(symbolName);
    }
}
