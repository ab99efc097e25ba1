/*
 * Wraps one kXML DOM element as a node of a settings tree and edits it in place. open finds,
 * creates or replaces a child element by name and marks it dty="1", next walks the child elements
 * in order, and the typed get methods either read or write a child's value attribute, depending on
 * the depth set through setDepth. migrate is a later pass that checksums each dirty node flagged
 * sc="1" into scval and drops dty marks from non-sc nodes and from checksummed subtrees. Wrappers
 * hold no copy of the data, so any two built on the same element see each other's changes.
 */
package unnamed;

import org.kxml2.kdom.Element;

public final class Preferences
{
	/**
	 * The wrapped element; every method reads and edits it directly.
	 */
	private Element	storage;
	/**
	 * Cursor for next: the element last returned, or null before the first call and after a plain
	 * step finds no more elements.
	 */
	private Element	nextEntry;
	/**
	 * Child index of nextEntry, starting at 0; it only ever moves forward.
	 */
	private int		index;
	/**
	 * Selects the mode of the typed get methods: 0 reads, anything else writes. Every new wrapper,
	 * including those returned by open and next, starts at 0.
	 */
	private int		depth;
   
   public Preferences( Element node )
   {
      storage = node;
      depth = 0;
   }

	/**
	 * Flags this node with sc="1", which makes migrate checksum the node when it is dirty instead
	 * of descending into its children.
	 */
	public final void setSc(boolean set)
	{
	    storage.setAttribute("", "sc", "1"); 
	}

	/**
	 * A node without sc="1" passes migrate to each child element through a fresh wrapper, then
	 * drops its own dty; a node with sc="1" ends the descent, and if it also has dty="1" its
	 * subtree hash is stored as decimal text in scval. An sc node without the dirty mark keeps its
	 * old scval.
	 */
	public final void migrate()
	{
	    int  c         = 0;
	    int  nodeCount = 0;
	    long hash      = 0;
	
	    String sc = storage.getAttributeValue("", "sc");
	    if(sc == null || sc == "" || !sc.equals("1"))
	    {
	        nodeCount = storage.getChildCount();
	        for( c = 0; c < nodeCount; c++ )
	        {
	        	Object o = null;
	        	o = storage.getChild(c);
	            if( o instanceof Element ) 
	            {
	            	Preferences p = new Preferences((Element)o);
	            	p.migrate();
	            }
	        }

	        if(storage.getAttributeValue("", "dty") != null)
	            storage.setAttribute("", "dty", null);
	    }
	    else
	    {
	        // Store a checksum for a dirty node
	        String dty = storage.getAttributeValue("", "dty");
	        if ( dty != null && dty != "" && dty.equals("1"))
	        {
	            // hash also removes dty from this node and every element below it, so the subtree
	            // reads as clean afterwards.
	            hash = hash(storage);
	            String iHash = String.valueOf(hash);
	            storage.setAttribute("", "scval", iHash);
	        }
	    }
	}

	/**
	 * Folds each attribute value except scval, in attribute order, then each text child, each
	 * through mix, while each child element's own hash is XORed in. Because XOR ignores order,
	 * rearranging child elements leaves the result unchanged, and two children with equal hashes
	 * cancel. Changing this method or mix changes every checksum already stored in scval.
	 */
	private long hash(Element root)
	{
	    int  slCount     = 0;
	    int  c           = 0;
	    int  counter      = 0;
	    long  hash = 0;
	    byte  shift       = 0;
	    char pre        = 0;
	    char dt         = 0;
	
	    String itemValue = "";
	    String itemName  = "";
	
	    // Removing dty first keeps the dirty mark out of the checksum, so the result is the same
	    // whether the node was dirty or not.
	    if(root.getAttributeValue("", "dty") != null)
	        root.setAttribute("", "dty", null);
	
	    int attributeCount = root.getAttributeCount();
	
	    for ( c = 0; c < attributeCount; c++)
	    {
	        itemValue = "";
	        dt = (char)0;
	        shift = 0;
	        counter = 0;
	        itemName = root.getAttributeName(c);
	        // Skipping scval keeps the stored checksum from feeding into its own next value.
	        if(!itemName.equals("scval"))
	        {
	        	itemValue = root.getAttributeValue(c);
	            if(itemValue != null)
	            {
	                if (itemValue.length() > 0)
	                {
	                    long val = 0;
	                    for( slCount = 0; slCount < itemValue.length(); slCount++ )
	                    {
	                        pre = itemValue.charAt(counter);
	                        dt = (char)pre;
	                        // Each char is shifted 8 bits further than the one before, so "AB"
	                        // packs to 66 << 8 | 65 = 16961; after four chars shift reaches 32 and
	                        // the group is mixed.
	                        val |= (long)(dt << shift);
	                        shift += 8;
	                        if(shift == 32)
	                        {
	                            hash = mix(hash, val);
	                            shift = 0;
	                        }
	                        counter++;
	                    }
	                    // Mixes the partial group left at the end; when the length is a multiple
	                    // of four the last full group is mixed again.
	                    hash = mix(hash, val);
	                }
	            }
	        }
	    }
	
	    int childCount = root.getChildCount();
	
	    for( c = 0; c < childCount; c++ )
	    {
	    	Object o = null;
	        o = root.getChild(c);
	        // Text children come back from getChild as String, and getText reads them by the same
	        // index.
	        if(((o) instanceof java.lang.String))
	        {
	        	String s = null;
	            s = root.getText(c);
	            if( s != null )
	            {
	        		counter = 0;         // reset string processing counter
	                shift   = 0;         // reset shift value
	                if (s.length() > 0 )
	                {
	                    long val = 0;
	                    for( slCount = 0; slCount < s.length(); slCount++)
	                    {
	                        pre = s.charAt(counter);
	                        dt = (char)pre;
	                        val |= (long)(dt << shift);
	                        shift += 8;
	                        if(shift == 32)
	                        {
	                            hash = mix(hash, val);
	                            shift = 0;
	                        }
	                        counter++;
	                    }
	                    hash = mix(hash, val);
	                }
	            }
	            
	        }
	        else if(o instanceof Element) 
	        {
	            hash ^= hash((Element)o);
	        }
	    }
	    return hash;
	}

    /**
     * Adds a constant to each operand, folds each sum by XORing its low 16 bits with the sum
     * shifted right 16, and XORs the two folds. For mixer 0 and b 16961: 1973 stays 1973, 16961 +
     * 2703 = 19664, and 1973 ^ 19664 = 19301.
     */
    static private long mix(long mixer, long b)
    {       
        return  ( ( ( (mixer += 1973) & 0x0000FFFF) ^ ( mixer >> 16 ) ) ^ 
                ( ((b += 2703) & 0x0000FFFF) ^ ( b >> 16 ) ) );
    }

	public final void setDepth(int d)
	{
	    depth = d;
	}

	public final int getDepth()
	{
	    return depth;
	}

	// openMode 0 marks an existing node, 1 also creates a missing one,
	// 2 replaces an existing node or creates a missing one
	public final Preferences open(String key, int openMode)
	{
	    // Every node returned carries dty="1"; null comes back for mode 0 with a missing key and
	    // for any mode outside 0 to 2. The parent node itself gets no mark.
	    Element returnStorage = null;
	
	    // Check to see if it exists
	    try
	    {
	        // A lookup that throws is treated as a missing key.
	        returnStorage = storage.getElement("", key);
	    }
	    catch(RuntimeException e1)
	    {
	        returnStorage = null;
	    }
	    if(returnStorage != null)
	    {
	    	Preferences newStorage = new Preferences(returnStorage);
	        switch (openMode)
	        {
	            case 0:
	            case 1:
	                // Modes 0 and 1 keep the existing element with its attributes and children and
	                // only add the dirty mark.
	                returnStorage.setAttribute("", "dty", String.valueOf(1));
	                return newStorage;
	
	            case 2:
	            	int replaced = -1;
	            	Preferences toReplace = newStorage;
	            	
	            	// Removes the first child whose name matches, which is key itself, then
	            	// appends a new empty element, so the old attributes and children are dropped
	            	// and the node moves to the end of the parent.
	            	if( (replaced = storage.indexOf("", toReplace.storage.getName(), 0)) != -1 )
	            	{
	                   storage.removeChild(replaced);
	            	}

	            	returnStorage = storage.createElement("", key);
	                storage.addChild(2, returnStorage);
	                returnStorage.setAttribute("", "dty", String.valueOf(1));
	                return new Preferences(returnStorage);

	            default:
	                return null;
	        }
	    }
	    else
	    {
	        switch (openMode)
	        {
	            case 1:
	            case 2:
	                // New elements are appended after the parent's existing children.
	                returnStorage = storage.createElement("", key);
	                storage.addChild(2, returnStorage);
	                returnStorage.setAttribute("", "dty", String.valueOf(1));
	                return new Preferences(returnStorage);
	
	            default:
	                return null;
	        }
	    }
	}


	/**
	 * Walks child elements in document order, passing over text and other non-element children,
	 * for which getElement by index gives null. A reset or a first call scans from the current
	 * index without advancing; otherwise index steps past the previous entry first. E.g. with
	 * children text, A, text, B: the first call returns A at index 1, next(false) skips index 2
	 * and returns B, and another next(false) returns null.
	 */
	public final Preferences next(boolean reset)
	{
	    int numNodes = storage.getChildCount();
	    boolean searching = true;
	
	    if (reset || nextEntry == null)
	    {
	        searching = true;
	        while(searching)
	        {
	            if(index < numNodes)
	            {
	            	Element anEntry = null;
	                if(( anEntry = storage.getElement(index)) != null)
	                {
	                    nextEntry = anEntry;
	                    searching = false;
	                }
	                else
	                    index++;
	            }
	            else
	            {
	                searching = false;
	            }
	        }
	    }
	    else
	    {
	        nextEntry = null;
	        searching = true;
	        // Step past the entry returned last time before scanning.
	        index++;
	        while(searching)
	        {
	            if(index < numNodes)
	            {
	            	Element anEntry = null;
	                if((anEntry = storage.getElement(index)) != null)
	                {
	                    nextEntry = anEntry;
	                    searching = false;
	                }
	                else
	                    index++;
	            }
	            else
	            {
	                searching = false;
	            }
	        }
	    }
	    if (nextEntry != null)
	        return new Preferences(nextEntry);
	    else
	        return null;
	}
    
    public final boolean getBoolean(String key, boolean value, boolean defaultValue)
    {
        return getBoolean(key, value, defaultValue, 0);
    }

	/**
	 * At depth 0 this reads: the child named key counts only if its ver attribute is "0", and then
	 * its value attribute decides the result; a missing child, a missing ver or any other ver
	 * gives defaultValue, and the value argument is ignored. At any other depth it writes: a value
	 * equal to defaultValue removes the child, so defaults are never stored, while any other value
	 * goes into the value attribute of the existing or a new child, with ver set to "0". Both
	 * paths return the value now in effect.
	 */
	private boolean getBoolean(String key, boolean value, boolean defaultValue, int replace)
	{
	    if(depth == 0)
	    {
	        // Read Operation
	        Element boolStorage = null;
	        boolean found = false;
	
	        // Check to see if it exists
	        try
	        {
	            boolStorage = storage.getElement("", key);
	        }
	        catch(RuntimeException e2) { }
	        
	        String version = "";
	        if(boolStorage != null)
	        {
	            if((version = boolStorage.getAttributeValue("", "ver")) != null)
	            {
	                if(version.equals(String.valueOf(0)))
	                {
	                    found = true;
	                    String valueString = boolStorage.getAttributeValue("", "value");
	                    // Any stored text other than "1" reads as false.
	                    value = (valueString.equals("1"));
	                }
	            }
	        }
	        if(!found)
	            value = defaultValue;
	    }
	    else
	    {
	        // Write Operation
	
	        // If the value is the default, we're going to remove it
	        if(value == defaultValue)
	        {
	        	int index = -1;
	            // Only the first child named key is removed.
	            if((index = storage.indexOf("", key, 0)) != -1)
	            {
	                storage.removeChild(index);
	            }
	        }
	        else
	        {
	        	Element boolStorage = null;
	
	            // Check to see if it exists
	            try
	            {
	                boolStorage = storage.getElement("", key);
	            }
	            catch(RuntimeException e1)
	            {
	                // A missing child is created and appended on the exception path, so the
	                // attributes below have a target.
	                boolStorage = storage.createElement("", key);
	                storage.addChild(2, boolStorage);
	            }
	
	            boolStorage.setAttribute("", "value", (value ? "1" : "0"));
	            boolStorage.setAttribute("", "ver", String.valueOf(0));
	
	        }
	    }
	
	    return value;
	}
	public final byte getByte(String key, byte value, byte defaultValue)
	{
	    return getByte(key, value, defaultValue, 0);
	}

	/**
	 * Same read and write rules as getBoolean, stored as decimal text; a stored value that
	 * Byte.parseByte rejects, such as 300 or empty text, throws NumberFormatException out of the
	 * read.
	 */
	private byte getByte(String key, byte value, byte defaultValue, int replace)
	{
	    if(depth == 0)
	    {
	        // Read Operation
	        Element byteStorage = null;
	        boolean found = false;
	
	        // Check to see if it exists
	        try
	        {
	            byteStorage = storage.getElement("", key);
	        }
	        catch(RuntimeException e2) { }
	        
	        String version = "";
	        if(byteStorage != null)
	        {
	            if((version = byteStorage.getAttributeValue("", "ver")) != null)
	            {
	                if(version.equals(String.valueOf(0)))
	                {
	                    found = true;
	                    String byteString = byteStorage.getAttributeValue("", "value");
	                    value = Byte.parseByte(byteString);
	                }
	            }
	        }
	        if(!found)
	            value = defaultValue;
	    }
	    else
	    {
	        // Write Operation
	
	        // If the value is the default, we're going to remove it
	        if(value == defaultValue)
	        {
	        	int index = -1;
	            if((index = storage.indexOf("", key, 0)) != -1)
	            {
	                storage.removeChild(index);
	            }
	        }
	        else
	        {
	        	Element byteStorage = null;
	
	            // Check to see if it exists
	            try
	            {
	                byteStorage = storage.getElement("", key);
	            }
	            catch(RuntimeException e1)
	            {
	                byteStorage = storage.createElement("", key);
	                storage.addChild(2, byteStorage);
	            }
	
	            byteStorage.setAttribute("", "value", String.valueOf(value));
	            byteStorage.setAttribute("", "ver", String.valueOf(0));	
	        }
	    }
	
	    return value;
	}

	public final short getShort(String key, short value, short defaultValue)
	{
	    return getShort(key, value, defaultValue, 0);
	}

	/**
	 * Same scheme as getBoolean; reads go through Short.parseShort, so stored text outside -32768
	 * to 32767 throws NumberFormatException.
	 */
	private short getShort(String key, short value, short defaultValue, int replace)
	{
	    if(depth == 0)
	    {
	        // Read Operation
	        Element shortStorage = null;
	        boolean found = false;
	
	        // Check to see if it exists
	        try
	        {
	            shortStorage = storage.getElement("", key);
	        }
	        catch(RuntimeException e2) { }
	        
	        String version = "";
	        if(shortStorage != null)
	        {
	            if((version = shortStorage.getAttributeValue("", "ver")) != null)
	            {
	                if(version.equals(String.valueOf(0)))
	                {
	                    found = true;
	                    String shortString = shortStorage.getAttributeValue("", "value");
	                    value = Short.parseShort(shortString);
	                }
	            }
	        }
	        if(!found)
	            value = defaultValue;
	    }
	    else
	    {
	        // Write Operation
	
	        // If the value is the default, we're going to remove it
	        if(value == defaultValue)
	        {
	        	int index = -1;
	            if((index = storage.indexOf("", key, 0)) != -1)
	            {
	                storage.removeChild(index);
	            }
	        }
	        else
	        {
	        	Element shortStorage = null;
	
	            // Check to see if it exists
	            try
	            {
	                shortStorage = storage.getElement("", key);
	            }
	            catch(RuntimeException e1)
	            {
	                shortStorage = storage.createElement("", key);
	                storage.addChild(2, shortStorage);
	            }
	
	            shortStorage.setAttribute("", "value", String.valueOf(value));
	            shortStorage.setAttribute("", "ver", String.valueOf(0));	
	        }
	    }
	
	    return value;
	}

	public final int getInt(String key, int value, int defaultValue)
	{
	    return getInt(key, value, defaultValue, 0);
	}

	/**
	 * Same scheme as getBoolean, parsed with Integer.parseInt; write and read share the decimal
	 * form, e.g. -5 is stored as "-5".
	 */
	private int getInt(String key, int value, int defaultValue, int replace)
	{
	    if(depth == 0)
	    {
	        // Read Operation
	        Element intStorage = null;
	        boolean found = false;
	
	        // Check to see if it exists
	        try
	        {
	            intStorage = storage.getElement("", key);
	        }
	        catch(RuntimeException e2) { }
	        
	        String version = "";

	        if(intStorage != null)
	        {
	            if((version = intStorage.getAttributeValue("", "ver")) != null)
	            {
	                if(version.equals(String.valueOf(0)))
	                {
	                    found = true;
	                    String intString = intStorage.getAttributeValue("", "value");
	                    value = Integer.parseInt(intString);
	                }
	            }
	        }
	        if(!found)
	            value = defaultValue;
	    }
	    else
	    {
	        // Write Operation
	
	        // If the value is the default, we're going to remove it
	        if(value == defaultValue)
	        {
	        	int index = -1;
	            if((index = storage.indexOf("", key, 0)) != -1)
	            {
	                storage.removeChild(index);
	            }
	        }
	        else
	        {
	        	Element intStorage = null;
	
	            // Check to see if it exists
	            try
	            {
	                intStorage = storage.getElement("", key);
	            }
	            catch(RuntimeException e1)
	            {
	                intStorage = storage.createElement("", key);
	                storage.addChild(2, intStorage);
	            }
	
	            intStorage.setAttribute("", "value", String.valueOf(value));
	            intStorage.setAttribute("", "ver", String.valueOf(0));	
	        }
	    }
	
	    return value;
	}

	public final long getLong(String key, long value, long defaultValue)
	{
	    return getLong(key, value, defaultValue, 0);
	}

	/**
	 * Same scheme as getBoolean, parsed with Long.parseLong, so any long written by the write path
	 * reads back unchanged.
	 */
	private long getLong(String key, long value, long defaultValue, int replace)
	{
	    if(depth == 0)
	    {
	        // Read Operation
	        Element longStorage = null;
	        boolean found = false;
	
	        // Check to see if it exists
	        try
	        {
	            longStorage = storage.getElement("", key);
	        }
	        catch(RuntimeException e2) { }
	        
	        String version = "";
	        if(longStorage != null)
	        {
	            if((version = longStorage.getAttributeValue("", "ver")) != null)
	            {
	                if(version.equals(String.valueOf(0)))
	                {
	                    found = true;
	                    String longString = longStorage.getAttributeValue("", "value");
	                    value = Long.parseLong(longString);
	                }
	            }
	        }
	        if(!found)
	            value = defaultValue;
	    }
	    else
	    {
	        // Write Operation
	
	        // If the value is the default, we're going to remove it
	        if(value == defaultValue)
	        {
	        	int index = -1;
	            if((index = storage.indexOf("", key, 0)) != -1)
	            {
	                storage.removeChild(index);
	            }
	        }
	        else
	        {
	        	Element longStorage = null;
	
	            // Check to see if it exists
	            try
	            {
	                longStorage = storage.getElement("", key);
	            }
	            catch(RuntimeException e1)
	            {
	                longStorage = storage.createElement("", key);
	                storage.addChild(2, longStorage);
	            }
	
	            longStorage.setAttribute("", "value", String.valueOf(value));
	            longStorage.setAttribute("", "ver", String.valueOf(0));	
	        }
	    }
	
	    return value;
	}

	public final String getString(String key, String value, String defaultValue)
	{
	    return getString(key, value, defaultValue, 0);
	}

	/**
	 * Same scheme as getBoolean, with strings compared by content.
	 */
	private String getString(String key, String value, String defaultValue, int replace)
	{
	    if(depth == 0)
	    {
	        // Read Operation
	        Element stringStorage = null;
	        boolean found = false;
	
	        // Check to see if it exists
	        try
	        {
	            stringStorage = storage.getElement("", key);
	        }
	        catch(RuntimeException e2) { }
	        
	        String version = "";
	        if(stringStorage != null)
	        {
	            if((version = stringStorage.getAttributeValue("", "ver")) != null)
	            {
	                if(version.equals(String.valueOf(0)))
	                {
	                    found = true;
	                    value = stringStorage.getAttributeValue("", "value");
	                }
	            }
	        }
	        if(!found)
	            value = defaultValue;
	    }
	    else
	    {
	        // Write Operation
	
	        // If the value is the default, we're going to remove it
	        String iterator = null;
	        // Two nulls, or two equal non-null strings, count as the default and remove the child;
	        // a null value against a non-null default does not.
	        if(((defaultValue == null && value == null) || (defaultValue != null && value != null && value.equals(defaultValue))))
	        {
	        	int nodeIndex = -1;
	            if((nodeIndex = storage.indexOf("", key, 0)) != -1)
	            {
	                storage.removeChild(nodeIndex);
	            }
	        }
	        else
	        {
	        	Element stringStorage = null;
	
	            // Check to see if it exists
	            try
	            {
	                stringStorage = storage.getElement("", key);
	            }
	            catch(RuntimeException e1)
	            {
	                stringStorage = storage.createElement("", key);
	                storage.addChild(2, stringStorage);
	            }
	            
	            iterator = value;
	            // A null value writes no text: a fresh child gets no value attribute and an
	            // existing one is set to null, so with ver "0" the key reads back as null rather
	            // than as the default.
	            if( iterator != null )
	            {
	                stringStorage.setAttribute("", "value", iterator);
	            }
	            else if (stringStorage.getAttributeValue("", "value") != null)
	                stringStorage.setAttribute("", "value", iterator);
	
	            stringStorage.setAttribute("", "ver", String.valueOf(0));
	        }
	    }
	    return value;
	}

}
