/*
 * Reads the binary layout VariantOutputStream writes: a type byte then its payload for variants,
 * length-prefixed strings and byte arrays with -1 for null, sentinel-coded colors and dates, and
 * fonts as a flag, fixed fields and a null-terminated property list. Every read must follow the
 * same order as the matching write.
 */
package com.fensalor.print.ext;

import com.fensalor.print.FontX;
import com.fensalor.print.util;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;

public class VariantInputStream extends DataInputStream
{
	private static final int BUFFER_SIZE = 8192;

	public Variant readVariant() throws IOException
	{
		byte type;
		Object value = null;
		type = super.readByte();
		switch (type)
		{
		// A NULL type byte yields null, not a Variant; EMPTY reads no payload.
		case Variant.NULL	: return null;
		case Variant.EMPTY	: break;
		case Variant.BOOL 	: value = new Boolean(readBoolean()); break;
		case Variant.BYTE	: value = new Byte(readByte()); break;
		case Variant.SHORT	: value = new Short(readShort()); break;
		case Variant.CHAR	: value = new Character(readChar()); break;
		case Variant.INT	: value = new Integer(readInt()); break;
		case Variant.LONG	: value = new Long(readLong()); break;
		case Variant.FLOAT	: value = new Float(readFloat()); break;
		case Variant.DOUBLE	: value = new Double(readDouble()); break;
		case Variant.STRING	: value = readString(); break;
		case Variant.BYTES	: value = readBytes(); break;
		case Variant.DATE	: value = readDate(); break;
		case Variant.VARIANT : value = readVariant(); break;
		default:
			util.assertThat(false);
			break;
		}
		return new Variant(type, value);
	}

	public FontX readFont() throws IOException
	{
		if (!readBoolean())
			return null;

		// Java evaluates arguments left to right, so name, style and size are read in the order
		// writeFont wrote them.
		FontX font = new FontX(readString(), readInt(), readFloat());
		String name;
		while ((name = readString()) != null)
		{
			String value = readString();
			font.setProperty(name, value);
		}
		return font;
	}

	public VariantInputStream(InputStream in)
	{
		super(in);
	}

	public byte[] readBytes() throws IOException
	{
		int len;
		len = super.readInt();
		if (len == -1)
			return null;

		if (len < 0)
			throw new IOException("invalid length: " + len);

		// Starts at no more than 8192 bytes and doubles only as data arrives, so a huge declared
		// length on a short stream ends in EOFException from readFully first; e.g. a length of
		// 20000 grows 8192, 16384, 20000.
		byte[] b = new byte[Math.min(len, BUFFER_SIZE)];
		int n = 0;
		while (n < len)
		{
			if (n == b.length)
				b = Arrays.copyOf(b, (int)Math.min((long)len, 2L * b.length));
			super.readFully(b, n, b.length - n);
			n = b.length;
		}
		return b;
	}

	public Color readColor() throws IOException
	{
		int rgb = readInt();
		if (rgb == -1) return null;
		return new Color(rgb);
	}

	public Date readDate() throws IOException
	{
		long v = super.readLong();
		if (v == Variant.NULL_DATE) return null;
		return new Date(v);
	}

	public String readString() throws IOException
	{
		int len;
		len = super.readInt();
		if (len == -1)
			return null;

		if (len < 0)
			throw new IOException("invalid length: " + len);

		// Same growth rule as readBytes, counted in chars of two bytes each.
		char[] c = new char[Math.min(len, BUFFER_SIZE)];
		for (int i=0; i<len; i++)
		{
			if (i == c.length)
				c = Arrays.copyOf(c, (int)Math.min((long)len, 2L * c.length));
			c[i] = super.readChar();
		}
		return new String(c);
	}
}
