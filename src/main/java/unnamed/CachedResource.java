/*
 * Base for loadable resources: subclasses implement load(), and one static Hashtable cache is
 * shared by all of them.
 */
package unnamed;

import java.util.Hashtable;

public abstract class CachedResource {
    public static Hashtable cache = new Hashtable();
    
    public CachedResource() {
    }
    
    public abstract Object load();
}
