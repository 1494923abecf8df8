/*
 * Vector persisted as an int element count followed by that many var_ records, with no end marker.
 */
package com.fensalor.print.resource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class varVector extends Vector implements Persistable3
{
	public varVector()
	{
		super();
	}

	public varVector(int initCapacity)
	{
		super(initCapacity);
	}

	public varVector(int initCapacity, int capacityIncrement)
	{
		super(initCapacity, capacityIncrement);
	}


	/**
	 * Appends after any existing elements; a zero or negative count adds nothing.
	 */
	public void load(DataInputStream in) throws Exception
	{
		int len = in.readInt();
		for (int i=0; i<len; i++)
			super.addElement(var_.read(in));
	}

	public void save(DataOutputStream out) throws Exception
	{
		int i;
		int len = size();
		out.writeInt(len);
		for (i=0; i<len; i++)
			var_.write(out, elementAt(i));
	}
}
