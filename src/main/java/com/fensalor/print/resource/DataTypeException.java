/*
 * Checked exception for failed value conversions; the two-argument form names the source class and
 * target type.
 */
package com.fensalor.print.resource;

public class DataTypeException extends Exception
{
	public DataTypeException()
	{
	}

	public DataTypeException(String s)
	{
		super(s);
	}

	public DataTypeException(Object x, String type)
	{
		super("can't convert " + x.getClass().getName() + " to " + type);
	}
}
