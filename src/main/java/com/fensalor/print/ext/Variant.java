/*
 * Tagged value holder: a type code from the constants below plus a boxed value, the unit that
 * VariantInputStream and VariantOutputStream read and write. Constructors and fromObject choose
 * the code from the Java type, accessors cast value back, and length predicts how many payload
 * bytes the writer emits.
 */
package com.fensalor.print.ext;

import com.fensalor.print.util;

import java.util.Date;

public class Variant
{
	public static final byte NULL	= (byte)-1;
	public static final byte EMPTY	= 0;
	public static final byte BOOL	= 1;
	public static final byte BYTE	= 2;
	public static final byte SHORT	= 3;
	public static final byte CHAR	= 4;
	public static final byte INT	= 5;
	public static final byte LONG	= 6;
	public static final byte FLOAT	= 7;
	public static final byte DOUBLE	= 8;
	public static final byte STRING	= 9;
	public static final byte BYTES	= 10;
	public static final byte DATE	= 11;
	public static final byte VARIANT = 15;

        /**
         * Written in place of a null Date, so a Date whose time is Long.MIN_VALUE reads back as
         * null.
         */
        public static final long NULL_DATE = Long.MIN_VALUE;

	public byte type;
	public Object value;

	public char charValue()
	{
		return ((Character)value).charValue();
	}

	/**
	 * Accepts any Number, e.g. a LONG holding 5L gives 5; charValue, byteValue and booleanValue
	 * need the exact wrapper class instead.
	 */
	public int intValue()
	{
		return ((Number)value).intValue();
	}

	public double doubleValue()
	{
		return ((Number)value).doubleValue();
	}

	public Date dateValue()
	{
		return (Date)value;
	}

	public Variant()
	{
		type = EMPTY;
		value = null;
	}

	public Variant(byte _type, Object _value)
	{
		type = _type;
		value = _value;
	}

	public Variant(Variant v)
	{
		type = VARIANT;
		value = v;
	}

	public Variant(boolean v)
	{
		type = BOOL;
		value = new Boolean(v);
	}

	public Variant(byte v)
	{
		type = BYTE;
		value = new Byte(v);
	}


	public Variant(short v)
	{
		type = SHORT;
		value = new Short(v);
	}

	public Variant(char v)
	{
		type = CHAR;
		value = new Character(v);
	}

	public Variant(int v)
	{
		type = INT;
		value = new Integer(v);
	}

	public Variant(long v)
	{
		type = LONG;
		value = new Long(v);
	}

	public Variant(float v)
	{
		type = FLOAT;
		value = new Float(v);
	}

	public Variant(double v)
	{
		type = DOUBLE;
		value = new Double(v);
	}

	public Variant(byte[] v)
	{
		// NOTE: 当v为null时，type为BYTES，value为null；不象一般的copy构造子
		type = BYTES;
		value = v;
	}

	public Variant(String v)
	{
		type = STRING;
		value = v;
	}

	public Variant(Date v)
	{
		type = DATE;
		value = v;
	}

	/**
	 * Tags the object without converting it, keeping the caller's instance; null gives an EMPTY
	 * variant, a Variant comes back as is rather than wrapped as VARIANT, and unlisted classes
	 * reach the assertion.
	 */
	public static Variant fromObject(Object x)
	{
		if (x == null)
			return new Variant();

		if (x instanceof Variant)
			return (Variant)x;

		if (x instanceof Boolean)
			return new Variant(BOOL, x);

		if (x instanceof Byte)
			return new Variant(BYTE, x);

		if (x instanceof Short)
			return new Variant(SHORT, x);

		if (x instanceof Character)
			return new Variant(CHAR, x);

		if (x instanceof Integer)
			return new Variant(INT, x);

		if (x instanceof Long)
			return new Variant(LONG, x);

		if (x instanceof Float)
			return new Variant(FLOAT, x);

		if (x instanceof Double)
			return new Variant(DOUBLE, x);

		if (x instanceof String)
			return new Variant(STRING, x);

		if (x instanceof byte[])
			return new Variant(BYTES, x);

		if (x instanceof Date)
			return new Variant(DATE, x);

		util.assertThat(false);
		return null;
	}

	public float  floatValue()   {  return ((Number)value).floatValue();  }
	public long   longValue()    {  return ((Number)value).longValue();   }
	public byte[] bytesValue()   {  return (byte[])value;  }
	public byte   byteValue()    {  return ((Byte)value).byteValue();  }
	public boolean booleanValue(){  return ((Boolean)value).booleanValue();  }
	public short  shortValue()   {  return ((Number)value).shortValue();  }

	/**
	 * Four-byte length prefix plus the bytes, e.g. 10 bytes give 14; null still costs the prefix.
	 */
	public static int bytesLength(byte[] b)
	{
		if (b == null)
			return 4;
		return 4 + b.length;
	}

	/**
	 * Shallow: both variants share one value object, such as a byte array.
	 */
	Variant copy()
	{
		return new Variant(type, value);
	}

	/**
	 * Length prefix plus two bytes per char as writeChars emits them, so "ab" gives 4 + 4 = 8.
	 */
	public static int stringLength(String s)
	{
		if (s == null)
			return 4;
		return 4 + s.length() * 2;
	}

	public String stringValue()
	{
		if (value==null) return null;
		return value.toString();
	}

	public Variant variantValue()
	{
		return (Variant)value;
	}

	/**
	 * Excludes this variant's own type byte; VARIANT adds 1 for the nested type byte, so a VARIANT
	 * wrapping INT 7 gives 1 + 4 = 5.
	 */
	public int length()
	{
		switch (type)
		{
		case EMPTY:   return 0;
		case BOOL:    return 1;
		case BYTE:    return 1;
		case SHORT:   return 2;
		case CHAR:    return 2;
		case INT:     return 4;
		case LONG:    return 8;
		case FLOAT:   return 4;
		case DOUBLE:  return 8;
		case STRING:  return stringLength((String)value);
		case BYTES:   return (value==null ? 4 : 4+((byte[])value).length);
		case DATE:    return 8;
		case VARIANT: return 1+((Variant)value).length();
		default:
			util.assertThat(false);
			return -1;
		}
	}
}
