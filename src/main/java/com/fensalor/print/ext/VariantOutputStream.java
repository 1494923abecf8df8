/*
 * Writes variants, strings, byte arrays, dates, colors and fonts in the layout VariantInputStream
 * reads back. writeVariant emits the type byte and hands the payload to writeVariantValue, which
 * recurses for nested variants; strings and arrays carry an int length with -1 for null.
 */
package com.fensalor.print.ext;

import com.fensalor.print.FontX;
import com.fensalor.print.util;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;

public class VariantOutputStream extends DataOutputStream
{
	public void writeVariant(Variant v) throws IOException
	{
		// A null variant becomes a lone NULL type byte with no payload.
		if (v == null)
			writeByte(Variant.NULL);
		else
		{
			super.writeByte(v.type);
			writeVariantValue(v);
		}
	}

	/**
	 * Payload only, no type byte. Each cast needs value to be exactly the wrapper its type names,
	 * e.g. INT holding a Long throws ClassCastException; fromObject keeps the two consistent.
	 */
	public void writeVariantValue(Variant v) throws IOException
	{
		switch (v.type)
		{
		case Variant.NULL	: break;
		case Variant.EMPTY	: break;
		case Variant.BOOL 	: writeBoolean(((Boolean)v.value).booleanValue()); break;
		case Variant.BYTE	: writeByte(((Byte)v.value).byteValue()); break;
		case Variant.SHORT	: writeShort(((Short)v.value).shortValue()); break;
		case Variant.CHAR	: writeChar(((Character)v.value).charValue()); break;
		case Variant.INT	: writeInt(((Integer)v.value).intValue()); break;
		case Variant.LONG	: writeLong(((Long)v.value).longValue()); break;
		case Variant.FLOAT	: writeFloat(((Float)v.value).floatValue()); break;
		case Variant.DOUBLE	: writeDouble(((Double)v.value).doubleValue()); break;
		case Variant.STRING	: writeString((String)v.value); break;
		case Variant.BYTES	: writeBytes((byte[])v.value); break;
		case Variant.DATE	: writeDate((Date)v.value); break;
		case Variant.VARIANT: writeVariant((Variant)v.value); break;
		default:
			util.assertThat(false);
			break;
		}
	}

	public void writeFont(FontX font) throws IOException
	{
		if (font == null)
			writeBoolean(false);
		else
		{
			writeBoolean(true);
			writeString(font.getName());
			writeInt(font.getStyle());
			writeFloat(font.getSize());

			String name, value;
			Enumeration e = font.propertyNames();
			while (e.hasMoreElements())
			{
				name = (String)e.nextElement();
				value = font.getProperty(name);
				writeString(name);
				writeString(value);
			}
			// A null name ends the property list; readFont stops at it.
			writeString(null);
		}
	}

	public VariantOutputStream(OutputStream out)
	{
		super(out);
	}

	public void writeBytes(byte[] b) throws IOException
	{
		if (b == null)
			super.writeInt(-1);
		else
		{
			super.writeInt(b.length);
			if (b.length > 0)
				super.write(b);
		}	
	}

	/**
	 * Masking keeps real colors within 0..0xFFFFFF, so they never equal the -1 null marker.
	 */
	public void writeColor(Color clr) throws IOException
	{
		// colors are written as 24-bit RGB, without the alpha byte
		if (clr == null)
			writeInt(-1);
		else
			writeInt(clr.getRGB() & 0x00FFFFFF);
	}	
	
	public void writeDate(Date d) throws IOException
	{
		if (d == null)
			super.writeLong(Variant.NULL_DATE);
		else
			super.writeLong(d.getTime());
	}

	public void writeString(String s) throws IOException
	{
		if (s == null)
			super.writeInt(-1);
		else
		{
			// The length counts chars, not bytes; writeChars then emits two bytes per char,
			// matching stringLength.
			int len = s.length();
			super.writeInt(len);
			if (len > 0)
				super.writeChars(s);
		}
	}
}
