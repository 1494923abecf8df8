/*
 * Font description kept as a name, a float size, a style bit set and free-form string properties.
 * The four style constants are separate bits, so each setter changes one bit and leaves the others
 * alone, and each getter tests a single bit. The copy constructor duplicates all of this,
 * properties included.
 */
package com.fensalor.print;

import com.fensalor.print.resource.Persistable;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

public class FontX implements Serializable, Persistable {
	/**
	 * Flags combine with OR: BOLD | UNDERLINE is 5, and setBold(false) on 5 leaves 4.
	 */
	public static final int BOLD 		= 1 << 0;
	public static final int ITALIC 		= 1 << 1;
	public static final int UNDERLINE 	= 1 << 2;
	public static final int STRIKEOUT 	= 1 << 3;

	public String name;
	public int style;
	public float size;
	/**
	 * Backed by Properties, so a null name or value in setProperty throws NullPointerException and
	 * getProperty returns null for a missing name.
	 */
	protected Properties props = new Properties();

	public void setProperty(String name, String value) {
        props.put(name, value);
    }
	public String getProperty(String name) {
		return props.getProperty(name);
    }

	public boolean isItalic() {
		if((style & ITALIC) == 0)
			return false;
		return true;
	}

	public void setStrikeout(boolean b) {
		if(b)
			style |= STRIKEOUT;
		else
			style &= ~STRIKEOUT;
	}

	public FontX(FontX f) {
		name = f.name;
		style = f.style;
		size = f.size;
		// Copies each property into this object's own table, so later property changes on one font
		// do not reach the other; the loop's name is a local that hides the field set above.
		Enumeration e = f.propertyNames();
			while(e.hasMoreElements()) {
				String name = (String) e.nextElement();
				String value = f.getProperty(name);
				this.setProperty(name, value);
			}
	}
	
	public FontX(String _name, int _style, float _size) {
		name = _name;
		style = _style;
		size = _size;
	}

	public FontX() {
		name = null;
		style = 0;
		size = 0;
	}
	
	public int getStyle() {
		return style;
	}
	
	public void setStyle(int style) {
		this.style = style;
	}
	
	public void setBold(boolean b) {
		if(b)
			style |= BOLD;
		else
			style &= ~BOLD;
	}

	public boolean isStrikeout() {
		if((style & STRIKEOUT) == 0)
			return false;
		return true;
	}

	public void setUnderline(boolean b) {
		if(b)
			style |= UNDERLINE;
		else
			style &= ~UNDERLINE;
	}

	public boolean isBold() {
		if((style & BOLD) == 0)
			return false;
		return true;
	}

	public String getName() {
		return name;
	}

	public float getSize() {
		return size;
	}
	
	public void setSize(float size) {
		this.size = size;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public Enumeration propertyNames() {
        return props.keys();
    }

	public void setItalic(boolean b) {
		if(b)
			style |= ITALIC;
		else
			style &= ~ITALIC;
	}

	public boolean isUnderline() {
		if((style & UNDERLINE) == 0)
			return false;
		return true;
	}
}
