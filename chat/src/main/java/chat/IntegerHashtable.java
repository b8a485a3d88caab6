package chat;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A hashtable whose keys are integers.
 */
public class IntegerHashtable
    implements java.io.Serializable
{
    private Hashtable table = new Hashtable();

    /** Stores a value under a key. */
    public synchronized void put(int key, Object value)
    {
        // Hashtable rejects a null value with a NullPointerException.
        table.put(Integer.valueOf(key), value);
    }

    /** Returns the value stored under a key, or null. */
    public synchronized Object get(int key)
    {
        return table.get(Integer.valueOf(key));
    }

    /** Removes the value stored under a key. */
    public synchronized void remove(int key)
    {
        table.remove(Integer.valueOf(key));
    }

    /** Returns true if a value is stored under the key. */
    public synchronized boolean containsKey(int key)
    {
        return table.containsKey(Integer.valueOf(key));
    }

    /** Returns the highest key, or -1 if the table is empty. */
    public synchronized int getMaxKey()
    {
        // Starting at -1 makes an empty table return -1, and so does a table holding only negative
        // keys.
        int max = -1;
        for (Enumeration en = table.keys(); en.hasMoreElements(); )
            max = Math.max(max, ((Integer)en.nextElement()).intValue());
        return max;
    }

    /** Returns the keys, as Integer objects. */
    public synchronized Enumeration keys()
    {
        // Enumerating a shallow clone lets put and remove run during the enumeration. The values
        // themselves are still shared.
        return ((Hashtable)table.clone()).keys();
    }

    /** Returns the values. */
    public synchronized Enumeration elements()
    {
        return ((Hashtable)table.clone()).elements();
    }

    /** Returns the number of entries. */
    public synchronized int size()
    {
        return table.size();
    }
}
