/*
 * Hashtable that treats a null value as removal and persists itself as var_ key and value pairs
 * ended by a null record.
 */
package com.fensalor.print.resource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class varDictionary extends Hashtable implements Persistable3
{
	/**
	 * Returns null after a removal rather than the previous value.
	 */
	public Object put(Object key, Object value)
	{
		if (value != null)
			return super.put(key, value);
		else
		{
			if (super.containsKey(key))
				super.remove(key);
			return null;
		}
	}

	public varDictionary()
	{
		super();
	}

	public varDictionary(int initCapacity)
	{
		super(initCapacity);
	}

	public varDictionary(int initCapacity, float loadFactor)
	{
		super(initCapacity, loadFactor);
	}

	/**
	 * Adds to existing entries without clearing them; a null value read removes that key.
	 */
	public void load(DataInputStream in) throws Exception
	{
		Object key, value;
		while ((key = var_.read(in)) != null)
		{
			value = var_.read(in);
			put(key, value);
		}
	}

	public void save(DataOutputStream out) throws Exception
	{
		Object key, value;
		Enumeration e = keys();
		while (e.hasMoreElements())
		{
			key = e.nextElement();
			value = get(key);
			var_.write(out, key);
			var_.write(out, value);
		}
		var_.write(out, null);
	}
}
