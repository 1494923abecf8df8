/*
 * Name-to-value map that Persistable2 objects fill in save and read back in load, serialized as
 * alternating var_ name and value records ended by a null record.
 */
package com.fensalor.print.resource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class PropertyPackage
{
	Hashtable props = new Hashtable();

	/**
	 * Wrapping lets put store a null value, which Hashtable itself rejects; exists then reports
	 * true for that name while get returns null.
	 */
	class _value
	{
		Object value;

		_value(Object x)
		{
			value = x;
		}
	}

	public boolean exists(String name)
	{
		return props.containsKey(name);
	}

	public void put(String name, Object value)
	{
		props.put(name, new _value(value));
	}

	public Object get(String name, Object defaultValue)
	{
		_value v = (_value)props.get(name);
		if (v == null)
			return defaultValue;
		else    return v.value;
	}

	public Object get(String name)
	{
		return get(name, null);
	}

	protected PropertyPackage() { }

	protected void read(DataInputStream in) throws Exception
	{
		String name;
		Object value;
		while ((name = (String)var_.read(in)) != null)
		{
			value = var_.read(in);
			put(name, value);
		}
	}

	protected void write(DataOutputStream out) throws Exception
	{
		String name;
		Object value;
		Enumeration e = props.keys();
		while (e.hasMoreElements())
		{
			name = (String)e.nextElement();
			value = ((_value)props.get(name)).value;
			var_.write(out, name);
			var_.write(out, value);
		}
		var_.write(out, null);
	}
}
