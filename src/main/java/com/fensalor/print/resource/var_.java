/*
 * Converts loosely typed values between Java types and serialises them to and from a tagged binary
 * stream. write picks a one-byte type code with getType and then emits a payload; read reads the
 * code back and rebuilds the value, recursing for vectors, tables, fonts, arrays and objects.
 * Objects must be Persistable, and their public, non-final, non-transient, non-static fields, or
 * their Persistable2 save/load data, travel in a PropertyPackage behind the class name. The get*
 * methods coerce an Object to a target type, turn null into a default or null, and reject
 * unsupported values with DataTypeException. A static class loader, set with setClassLoader, is
 * shared by every read.
 */
package com.fensalor.print.resource;

import com.fensalor.print.FontX;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class var_
{
  /**
   * Type codes stored as the first byte of every record; the scalar codes all fit in the low seven
   * bits.
   */
  public static final int NULL				= 0;
  public static final int BOOL				= 1;
  public static final int BYTE				= 2;
  public static final int CHAR				= 3;
  public static final int SHORT				= 4;
  public static final int INT				= 5;
  public static final int LONG				= 6;
  public static final int FLOAT				= 7;
  public static final int DOUBLE			= 8;
  public static final int STRING			= 9;
  public static final int DATE				= 10;
  public static final int COLOR 			= 11;
  public static final int FONT	 			= 11+1;
  public static final int VECTOR 			= 11+2;
  public static final int HASHTABLE 		= 11+3;
  public static final int OBJECT 			= 127;

  /**
   * Masks the base type out of a code; ARRAY is OR'd on for arrays, so an int[] is tagged 0x85 and
   * an Object[] 0xff.
   */
  public static final int TYPE_MASK 		= 0x7f;
  public static final int ARRAY 			= 0x80;

  /**
   * Null makes readObject fall back to the loader of this class; because the field is static, a
   * loader set once applies to every later read in the process.
   */
  private static ClassLoader loader = null;


    /**
     * Deep-copies x by writing it to a byte buffer and reading it back, so x must be a type
     * getType accepts. Nothing tracks references: an element that appears twice in a Vector is
     * written twice and comes back as two distinct objects.
     */
    public static Object copyObject(Object x)
	throws Exception
  {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    write(bout, x);
    ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
    return read(bin);
  }

  public static char getChar(Object x)
  	throws DataTypeException
  {
    return getChar(x, (char)0);
  }

  public static char getChar(Object x, char defaultValue)
  	throws DataTypeException
  {
    try
    {
      if(x == null)
      	return defaultValue;
	  if (x instanceof Character)
	  	return ((Character)x).charValue();
	  // Anything else goes through getInt, so the string "0x41" yields char 65 and a Color yields
	  // its ARGB value; the cast keeps only the low 16 bits.
	  return (char)getInt(x, defaultValue);
    }
    catch(Exception e)
    {
      // Also rewraps a DataTypeException thrown by getInt, so the message names char rather than
      // int.
      throw typeMismatch(x, "char");
    }
  }

  /**
   * Raised by getType for a value it has no type code for.
   */
  private static DataTypeException notPersistable(Object x)
  {
    return new DataTypeException(x.getClass().getName() + " must implements IPersistable");
  }

  private static DataTypeException typeMismatch(Object x, String type)
  {
    return new DataTypeException(x, type);
  }

  /**
   * Decodes one record written by write and recurses for nested records; an unknown type code
   * throws Error, not DataTypeException.
   */
  public static Object read(DataInputStream in)
      throws Exception
  {
    // readByte sign-extends, so array codes come back negative: 0x85 reads as -123, yet -123 &
    // 0x80 is still nonzero and -123 & TYPE_MASK is 5, which is why both tests below work without
    // first masking to eight bits.
    int type = in.readByte();
    if(!isArray(type))
    {
      switch(type)
      {
	    case NULL :
	      return null;
	    case BOOL :
	      return new Boolean(in.readBoolean());
	    case BYTE :
	      return new Byte(in.readByte());
	    case CHAR :
	      return new Character(in.readChar());
	    case SHORT :
	      return new Short(in.readShort());
	    case INT :
	      return new Integer(in.readInt());
	    case LONG :
	      return new Long(in.readLong());
	    case FLOAT :
	      return new Float(in.readFloat());
	    case DOUBLE :
	      return new Double(in.readDouble());
	    // A string is an int count of UTF-16 units followed by two bytes per unit, matching
	    // writeChars in write; "ab" takes 4 + 4 bytes.
	    case STRING :
	    {
	      int len = in.readInt();
	      char ca[] = new char[len];
	      for(int i = 0; i < len; i++)
		ca[i] = in.readChar();

	      return new String(ca);
	    }
	    case OBJECT :
	     return readObject(in);
	    case DATE :
	      return new Date(in.readLong());
	    case COLOR :
	      // The true flag keeps the alpha byte that getRGB stored, so translucent colours survive
	      // the round trip.
	      return new Color(in.readInt(), true);
	    case FONT :
	    {
	      // Java evaluates the arguments left to right, which matches the name, style, size order
	      // in which write emits the three nested records.
	      return new Font(getString(read(in)),
	      		         getInt(read(in)),
	      		         getInt(read(in))
	      		         );
	    }
	    case VECTOR :
	 	{
	 	  Vector v = new Vector();
	 	  int count = in.readInt();
	 	  for(int i=0; i< count; i++)
	 	  {
	 	  	v.addElement(read(in));
	 	  }
	 	  return v;
	 	  // end VECTOR
	 	}
	    // Entries are key/value record pairs ended by a NULL record in the key slot; the loop
	    // stops at the first null key.
	    case HASHTABLE :
	    {
	 	  Hashtable h = new Hashtable();
	 	  while(true)
	 	  {
	 	  	Object key = read(in);
	 	  	if(key == null) break;
	 	  	Object value = read(in);
	 	  	h.put(key,value);
	 	  }
	 	  return h;
	    }
	    default:
	      throw new Error();
      }
    } 
    else
    {
      // Every array carries an int length ahead of its elements, read before the element type is
      // inspected.
      int len = in.readInt();
      switch(type & TYPE_MASK)
      {
	    case BOOL :
	    {
	      boolean za[] = new boolean[len];
	      for(int i = 0; i < za.length; i++)
		za[i] = in.readBoolean();

	      return za;
	    }
	    case BYTE :
	    {
	      byte ba[] = new byte[len];
	      // Byte arrays are stored raw, so readFully is needed to block until all len bytes have
	      // arrived.
	      in.readFully(ba);
	      return ba;
	    }
	    case CHAR :
	    {
		  char ca[] = new char[len];
		  for(int i = 0; i < ca.length; i++)
		    ca[i] = in.readChar();

		  return ca;
	    }
	    case SHORT :
	    {
	      short sa[] = new short[len];
	      for(int i = 0; i < sa.length; i++)
		sa[i] = in.readShort();

	      return sa;
	    }
	    case INT :
	    {
	      int ia[] = new int[len];
	      for(int i = 0; i < ia.length; i++)
		ia[i] = in.readInt();

	      return ia;
	    }
	    case LONG :
	    {
	      long la[] = new long[len];
	      for(int i = 0; i < la.length; i++)
		la[i] = in.readLong();

	      return la;
	    }
	    case FLOAT :
	    {
	      float fa[] = new float[len];
	      for(int i = 0; i < fa.length; i++)
		fa[i] = in.readFloat();

	      return fa;
	    }
	    case DOUBLE :
	    {
	      double da[] = new double[len];
	      for(int i = 0; i < da.length; i++)
		da[i] = in.readDouble();

	      return da;
	    }
	    case STRING :
	      // Reference arrays are filled element by element with full tagged records, each of which
	      // may itself be any type.
	      return readObjectArray(in, new String[len]);
	    case OBJECT :
	    {
	      return readObjectArray(in, new Object[len]);
	    }
	    case DATE :
	    {
	      return readObjectArray(in, new Date[len]);
	    }
	    case COLOR :
	    {
	      return readObjectArray(in, new Color[len]);
	    }
	    case FONT :
	    {
	      return readObjectArray(in, new Font[len]);
	    }
	    case VECTOR :
	    {
	      return readObjectArray(in, new Vector[len]);
	    }
	    case HASHTABLE :
	    {
	      return readObjectArray(in, new Hashtable[len]);
	    }
	    default :
	      throw new Error();
      }
    }
  }

  /**
   * DataInputStream adds no buffering of its own, so records can be read one after another from
   * the same InputStream through separate calls.
   */
  public static Object read(InputStream in)
	  throws Exception
  {
  	return read(new DataInputStream(in));
  }

  /**
   * A byte[] is decoded with the platform default charset; any other object falls back to
   * toString, so a non-null value is rejected only if toString throws.
   */
  public static String getString(Object x)
  	throws DataTypeException
  {
    try
    {
      if(x == null)
      	return null;
      if (x instanceof byte[])
      	return new String((byte[])x);
      if (x instanceof char[])
      	return new String((char[])x);
	  if(x instanceof String)
	  	return (String)x;
	  return x.toString();
    }
    catch(Exception e)
    {
      throw typeMismatch(x, "String");
    }
  }

  /**
   * Emits the class name as a STRING record and then a PropertyPackage of values; readObject
   * consumes them in that same order.
   */
  private static void writeObject(DataOutputStream out, Object x)
      throws Exception
  {
    write(out, x.getClass().getName());
    PropertyPackage props = new PropertyPackage();
    if(!(x instanceof Persistable2))
    {
      // getFields lists public fields, inherited ones included; isProperty then drops final,
      // transient and static ones, and each value is stored under its field name whatever its
      // type.
      Field fs[] = x.getClass().getFields();
      for(int i = 0; i < fs.length; i++)
      {
		int f = fs[i].getModifiers();
		
		{
       		if(isProperty(f))
       		{
		  		try
		  		{
		    		props.put(fs[i].getName(), fs[i].get(x));
		  		}
		 		catch(IllegalAccessException e)
		  		{
            		throw new IllegalAccessError();
		  		}
       		}
		}
      }
    }
    else
      ((Persistable2)x).save(props);

    props.write(out);
  }
  
  /**
   * Requires an exact char[]; nothing is converted from a String or another array type.
   */
  public static char[] getCharArray(Object x)
  	throws DataTypeException
  {
    if(x == null)
      return null;
    if (x instanceof char[])
      return (char[])x;
    else
      throw typeMismatch(x, "char[]");
  }
  
  /**
   * oa supplies the component type, so each decoded element must fit it or the store throws
   * ArrayStoreException.
   */
  private static Object readObjectArray(DataInputStream in, Object oa[])
	      throws Exception
  {
    for(int i = 0; i < oa.length; i++)
      oa[i] = read(in);

    return oa;
  }

  private static Object readObject(DataInputStream in)
      throws Exception
  {
    Class cls;
    String clsName = getString(read(in));
    PropertyPackage props = new PropertyPackage();
    // The properties are read before the class is resolved, so the whole record has left the
    // stream even if loading then fails.
    props.read(in);
    // Passing false to forName defers static initialisers until newInstance runs.
    if (loader == null)
    	cls = Class.forName(clsName, false, var_.class.getClassLoader());
    else
    	cls = loader.loadClass(clsName);

    // Rejects a class that does not implement Persistable before any instance is created.
    if (!Persistable.class.isAssignableFrom(cls))
    	throw new DataTypeException(clsName + " must implements IPersistable");

    // Needs an accessible no-argument constructor; fields absent from props keep whatever that
    // constructor set.
    Object x = cls.newInstance();
    if(!(x instanceof Persistable2))
    {
      Field fs[] = x.getClass().getFields();
      for(int i = 0; i < fs.length; i++)
      {
	int f = fs[i].getModifiers();
    	{
	  if(isProperty(f) && props.exists(fs[i].getName()))
	  {
	    try
	    {
	      fs[i].set(x, props.get(fs[i].getName()));
	    }
	    catch(IllegalAccessException e)
	    {
              throw new IllegalAccessError();
	    }
	  }
    	}
      }

      return x;
    } 
    else
    {
      ((Persistable2)x).load(props);
      return x;
    }
  }

    public static float getFloat(Object x)
	throws DataTypeException
  {
    return getFloat(x, 0.0F);
  }

  /**
   * Strings are parsed as float text, so "1e3" gives 1000.0; booleans, dates and other types fall
   * through to the mismatch.
   */
  public static float getFloat(Object x, float defaultValue)
  	throws DataTypeException
  {
    try
    {
      if(x == null)
      	return defaultValue;
	  if (x instanceof Number)
	  	return ((Number)x).floatValue();

	  if(x instanceof String)
	    return new Float((String)x).floatValue();
    }
    catch(Exception e) { }
    throw typeMismatch(x, "float");
  }

	/**
	 * Writes one record: a type byte from getType, then a payload whose layout read mirrors case
	 * by case.
	 */
	public static void write(DataOutputStream out, Object x)
	throws Exception
	{
	int type = getType(x);
	// writeByte keeps the low eight bits, so 0x85 for int[] fits in one byte.
	out.writeByte(type);
	if(!isArray(type))
	{
	  switch(type)
	  {
	case NULL :
	  break;

	case var_.BOOL :
	  out.writeBoolean(getBoolean(x));
	  break;

	case var_.BYTE :
	  out.writeByte(getByte(x));
	  break;

	case var_.CHAR :
	  out.writeChar(getChar(x));
	  break;

	case var_.SHORT :
	  out.writeShort(getShort(x));
	  break;

	case var_.INT :
	  out.writeInt(getInt(x));
	  break;

	case var_.LONG :
	  out.writeLong(getLong(x));
	  break;

	case var_.FLOAT :
	  out.writeFloat(getFloat(x));
	  break;

	case var_.DOUBLE :
	  out.writeDouble(getDouble(x));
	  break;

	case var_.STRING :
	  // The length is written in chars, not bytes, and read relies on that count.
	  out.writeInt(((String)x).length());
	  out.writeChars((String)x);
	  break;

	case var_.DATE : {
	  out.writeLong (((Date)x).getTime());
	  break;
	}

	case var_.COLOR : {
	  out.writeInt (((Color)x).getRGB());
	  break;
	}

	case var_.FONT : {
	  	Font f = (Font)x;
		// The font becomes three nested records, so each value carries its own type byte.
		write(out, f.getName());
	    write(out, new Integer(f.getStyle()));
		write(out, new Integer(f.getSize()));
		break;
        //end FONT
	  }

	case var_.VECTOR : {
	  Vector v = (Vector)x;
	  // The count goes first so read knows how many element records follow.
	  out.writeInt(v.size());
	  for(int i=0;i<v.size();i++)
		write(out, v.elementAt(i));
	  break;
		// End VECTOR
	  }

	case var_.HASHTABLE : {
	  Hashtable h = (Hashtable)x;
	  // Entries go out in the table's enumeration order; read rebuilds them with put, so that
	  // order does not affect the result.
	  for(Enumeration e = h.keys(); e.hasMoreElements();)
	  {
	    Object key = e.nextElement();
	    Object value = h.get(key);
	    write(out, key);
	    write(out, value);
	  }
	  // a null key marks the end of the table
	  write(out, null);
	  break;
		// End HASHTABLE
	  }

	case var_.OBJECT :
		writeObject(out, x);
	    break;

	default:
		throw new Error();
	  }
	}
	else
	{
	  // The length precedes the elements for every array kind, matching read.
	  out.writeInt(Array.getLength(x));
	  switch(type & TYPE_MASK)
	  {
	case BOOL :
	{
		boolean za[] = (boolean[])x;
		for(int i = 0; i < za.length; i++)
	  		out.writeBoolean(za[i]);
	
		break;
	}
	
	case BYTE :
	  out.write((byte[])x);
	  break;
	
	case CHAR :
	{
	  char ca[] = (char[])x;
	
	  for (int i = 0; i < ca.length; ++i)
	   	out.writeChar(ca[i]);
	
	  break;
	}
	
	case SHORT :
	{
	  short sa[] = (short[])x;
	
	  for (int i = 0; i < sa.length; ++i)
	   	out.writeShort(sa[i]);
	
	  break;
	}
	
	case INT :
	{
	  int ia[] = (int[])x;
	
	  for (int i = 0; i < ia.length; ++i)
	   	out.writeInt(ia[i]);

	  break;
	}
	
	case LONG :
	{
	  long la[] = (long[])x;
	
	  for (int i = 0; i < la.length; ++i)
	   	out.writeLong(la[i]);
	
	  break;
	}
	
	case FLOAT :
	{
	  float fa[] = (float[])x;
	
	  for (int i = 0; i < fa.length; ++i)
	   	out.writeFloat(fa[i]);
	
	  break;
	}
	
	case DOUBLE :
	{
	  double da[] = (double[])x;
	
	  for (int i = 0; i < da.length; ++i)
	   	out.writeDouble(da[i]);
	
	  break;
	}
	
	// Each element is written as its own tagged record; read chooses the array class from the
	// code, so an Integer[], tagged OBJECT|ARRAY, comes back as Object[].
	case STRING :
	case OBJECT :
	case DATE :
	case COLOR :
	case FONT :
	case VECTOR :
	case HASHTABLE :
	{
	  Object oa[] = (Object[])x;
	
	  for (int i = 0; i < oa.length; ++i)
	  	write(out, oa[i]);
	
	  break;
	}
	
	default :
	  throw new Error();
      }
    }
  }
  
  public static void write(OutputStream out, Object x)
  	throws Exception
  {
  	write(new DataOutputStream(out), x);
  }
  
  public static long getLong(Object x)
  	throws DataTypeException
  {
    return getLong(x, 0L);
  }

  /**
   * Numbers narrow through longValue, so 2.9 gives 2. Strings starting with 0x or 0X are parsed as
   * hex, so "0xff" gives 255; a minus sign before the prefix is not treated as hex, and parsing
   * then fails.
   */
  public static long getLong(Object x, long defaultValue)
  	throws DataTypeException
  {
    try
    {
      if(x == null)
      	return defaultValue;
	  if(x instanceof Number)
	  	return ((Number)x).longValue();
	  if (x instanceof String)
	  {
	  	if(((String)x).toLowerCase().startsWith("0x"))
	  	  return Long.parseLong(((String)x).substring(2),16);
	  	else 
	  	  return Long.parseLong((String)x);
	  }
    }
    catch(Exception e) { }
    // Reached for unsupported types and for parse failures swallowed above.
    throw typeMismatch(x, "long");
  }
  
	/**
	 * Order matters: wrappers and specific array types are tested before Object[] and Persistable,
	 * so a Date[] is tagged DATE|ARRAY rather than OBJECT|ARRAY, and a Persistable that also
	 * extends Vector is written as a plain VECTOR.
	 */
	public static int getType(Object x)
		throws DataTypeException
		{
		  if(x == null)
			return NULL;
		  if(x instanceof Boolean)
			return BOOL;
		  if(x instanceof Byte)
			return BYTE;
		  if(x instanceof Character)
			return CHAR;
		  if(x instanceof Short)
			return SHORT;
		  if(x instanceof Integer)
			return INT;
		  if(x instanceof Long)
			return LONG;
		  if(x instanceof Float)
			return FLOAT;
		  if(x instanceof Double)
			return DOUBLE;
		  if(x instanceof String)
			return STRING;
		  if(x instanceof Date)
			return DATE;
		  if(x instanceof Color)
			return COLOR;
		  if(x instanceof Font)
			return FONT;
		  if(x instanceof Vector)
			return VECTOR;
		  if(x instanceof Hashtable)
			return HASHTABLE;
		  if(x instanceof boolean[])
			return BOOL | ARRAY;
		  if(x instanceof byte[])
			return BYTE | ARRAY;
		  if(x instanceof char[])
			return CHAR | ARRAY;
		  if(x instanceof short[])
			return SHORT | ARRAY;
		  if(x instanceof int[])
			return INT | ARRAY;
		  if(x instanceof long[])
			return LONG | ARRAY;
		  if(x instanceof float[])
			return FLOAT | ARRAY;
		  if(x instanceof double[])
			return DOUBLE | ARRAY;
		  if(x instanceof String[])
			return STRING | ARRAY;
		  if(x instanceof java.util.Date[])
			return DATE | ARRAY;
		  if(x instanceof Font[])
			return FONT | ARRAY;
		  if(x instanceof Vector[])
			return VECTOR | ARRAY;
		  if(x instanceof Hashtable[])
			return HASHTABLE | ARRAY;
		  if(x instanceof Color[])
			return COLOR | ARRAY;
		  // Any other reference array, for example Integer[], ends up here.
		  if(x instanceof Object[])
		  	return OBJECT | ARRAY;
		  if(x instanceof Persistable)
			return OBJECT;
		  // Values of any other class, such as a java.util.ArrayList, cannot be written.
		  throw notPersistable(x);
		}
		
		/**
		 * Like the other array getters, passes null through and otherwise demands the exact array
		 * type.
		 */
		public static byte[] getByteArray(Object x) throws DataTypeException
	{
	  if(x == null)
	    return null;

	  if (x instanceof byte[])
	    return (byte[])x;

	  throw typeMismatch(x, "byte[]");
	}
	
  public static long[] getLongArray(Object x) throws DataTypeException
	{
	  if(x == null)
	    return null;

	  if (x instanceof long[])
	    return (long[])x;

	  throw typeMismatch(x, "long[]");
	}
	
    public static float[] getFloatArray(Object x) throws DataTypeException
	{
	  if(x == null)
	    return null;

	  if (x instanceof float[])
	    return (float[])x;

	  throw typeMismatch(x, "float[]");
	}
	
  public static Font[] getFontArray(Object x) throws DataTypeException
	{
	  if(x == null)
	    return null;

	  if (x instanceof Font[])
	    return (Font[])x;

	  throw typeMismatch(x, "Font[]");
	}
  
  /**
   * Same contract as the other array getters, written as a single null-guarded check.
   */
  public static Hashtable[] getHashtableArray(Object x) throws DataTypeException
	{
	  if(x != null)
	  	if (!(x instanceof Hashtable[]))
	  	  throw typeMismatch(x, "Hashtable[]");
	  
	  return (Hashtable[])x;

	}
  
	public static Object[] getObjectArray(Object x) throws DataTypeException
	{
	  if(x == null)
	    return null;

	  if (x instanceof Object[])
	    return (Object[])x;

	  throw typeMismatch(x, "Object[]");
	}

  public static short getShort(Object x) throws DataTypeException
  {
    return getShort(x, 0);
  }
  
  public static Hashtable getHashtable(Object x) throws DataTypeException
  {
    if(x != null)
  	  if (!(x instanceof Hashtable))
  		throw typeMismatch(x, "Hashtable");
    return (Hashtable)x;
  }

  /**
   * Delegates to getInt and narrows, so 70000 becomes 4464, and a default outside the short range
   * wraps the same way.
   */
  public static short getShort(Object x, int defaultValue) throws DataTypeException
  {
    try
    {
      return (short)getInt(x, defaultValue);
    }
    catch(Exception e)
    {
      throw typeMismatch(x, "short");
    }
  }
  
  /**
   * Pass null to return to this class's own loader.
   */
  public static void setClassLoader(ClassLoader classLoader)
  {
  	loader = classLoader;
  }
  
  public static Color[] getColorArray(Object x)  throws DataTypeException
	{
	  if(x == null)
	    return null;

	  if (x instanceof Color[])
	    return (Color[])x;

	  throw typeMismatch(x, "Color[]");
	}
	
  public static Vector[] getVectorArray(Object x) throws DataTypeException {
	  if(x != null)
  	  if (!(x instanceof Vector[]))
  		throw typeMismatch(x, "Vector[]");
    return (Vector[])x;
  }

  public static int getInt(Object x)
  	throws DataTypeException
  {
    return getInt(x, 0);
  }

  /**
   * A Color yields its packed ARGB value; "0X1a" gives 26 because the prefix test lowercases
   * first. Fractional numbers truncate toward zero, so -2.7 gives -2.
   */
  public static int getInt(Object x, int defaultValue) throws DataTypeException
  {
    try
    {
      if(x == null)
      	return defaultValue;
      if(x instanceof Number)
      	return ((Number)x).intValue();
      if(x instanceof Color)
        return ((Color)x).getRGB();
      if(x instanceof String)
      {
		if(((String)x).toLowerCase().startsWith("0x"))
      	  return Integer.parseInt(((String)x).substring(2),16);
      	else
      	  return Integer.parseInt((String)x);
      }
    }
    catch(Exception e) { }
    
    throw typeMismatch(x, "int");
  }

  /**
   * A string must be in yyyy-MM-dd form and is read in the default time zone as local midnight; a
   * Long counts milliseconds since the epoch, but an Integer is not accepted.
   */
  public static Date getDate(Object x) throws DataTypeException
  {
    try
    {
      if(x == null)
        return null;
      if (x instanceof Date)
        return (Date)x;
      if(x instanceof String)
        return getDateTime((String)x, "yyyy-MM-dd");
      if(x instanceof Long)
        return new Date(getLong(x));
    }
    catch(Exception e) { }
    throw typeMismatch(x, "Data");
  }

  /**
   * Other values pass through getInt and new Color(int), which ignores the top byte, so these
   * results are opaque: "0xFF0000" gives opaque red. A DataTypeException from getInt propagates
   * unchanged.
   */
  public static Color getColor(Object x) throws DataTypeException
  {
    if(x == null) 
      return null;
  
    if(x instanceof Color)
      return (Color)x;
    else
      return new Color(getInt(x));
  }

	public static Vector getVector(Object x) throws DataTypeException {
	  if(x != null)
  	  if (!(x instanceof Vector))
  		throw typeMismatch(x, "Vector");
    return (Vector)x;
  }

  /**
   * Primitive elements are boxed into new wrappers; an index out of range throws
   * ArrayIndexOutOfBoundsException rather than DataTypeException, and a null x reaches the final
   * throw.
   */
  public static Object getArrayElement(Object x, int index) throws DataTypeException
  {
	if(x instanceof Vector)
		return ((Vector)x).elementAt(index);
		
    if(x instanceof boolean[])
      return new Boolean(((boolean[])x)[index]);

	if(x instanceof byte[])
	  return new Byte(((byte[])x)[index]);

	if(x instanceof char[])
	  return new Character(((char[])x)[index]);

	if(x instanceof short[])
	  return new Short(((short[])x)[index]);

	if(x instanceof int[])
	  return new Integer(((int[])x)[index]);

	if(x instanceof long[])
	  return new Long(((long[])x)[index]);

	if(x instanceof float[])
	  return new Float(((float[])x)[index]);

	if(x instanceof double[])
	  return new Double(((double[])x)[index]);

	if(x instanceof Object[])
	  return ((Object[])x)[index];

    throw new DataTypeException("Object not a array");
  }

  /**
   * Builds a new SimpleDateFormat on every call; parse needs a match at the start of s and may
   * ignore trailing text.
   */
  public static Date getDateTime(String s, String fmt) throws ParseException
  {
    SimpleDateFormat format = new SimpleDateFormat(fmt);
    return format.parse(s);
  }

  /**
   * Decides which fields writeObject saves and readObject restores; both sides must use this same
   * test.
   */
  private static boolean isProperty(int f)
  {
    return Modifier.isPublic(f) && !Modifier.isFinal(f) && !Modifier.isTransient(f) && !Modifier.isStatic(f);
  }

  public static boolean getBoolean(Object x) throws DataTypeException
  {
    return getBoolean(x, false);
  }

  /**
   * A number counts as true when its int value is nonzero, so 0.5 truncates to 0 and gives false.
   * A string gives true only for "true" in any letter case; every other string yields false rather
   * than a mismatch.
   */
  public static boolean getBoolean(Object x, boolean defaultValue)
      throws DataTypeException
  {
    try
    {
      if(x == null)
      	return defaultValue;
      if (x instanceof Boolean)
      {
    	  return ((Boolean)x).booleanValue();
      }
      if (x instanceof Number)
      {
    	  return ((Number)x).intValue() == 0 ? false : true;
      }
      if (x instanceof String)
      {
	      return (new Boolean((String)x)).booleanValue();
      }
    }
    catch(Exception e) { }
    throw typeMismatch(x, "boolean");
  }

  public static byte getByte(Object x)
      throws DataTypeException
  {
    return getByte(x, 0);
  }

  /**
   * Narrowing keeps the low eight bits: 300 becomes 44 and 200 becomes -56.
   */
  public static byte getByte(Object x, int defaultValue)
      throws DataTypeException
  {
    try
    {
      return (byte)getInt(x, defaultValue);
    }
    catch(Exception e)
    {
      throw typeMismatch(x, "byte");
    }
  }

    /**
     * A FontX is converted by rounding its size to the nearest whole point size: 10.6 becomes 11
     * and 10.4 becomes 10.
     */
    public static Font getFont(Object x) 
    	throws DataTypeException {
	if(x == null)
	    return null;
	if (x instanceof Font)
	    return (Font)x;
	if (x instanceof FontX)
	{
	    FontX f = (FontX)x;
	    return new Font(f.getName(), f.getStyle(), (int)(f.getSize()+0.5f));
	}
	throw typeMismatch(x, "Font");
    }

  public static short[] getShortArray(Object x) throws DataTypeException
  {
    if(x == null)
      return null;
    if (x instanceof short[])
      return (short[])x;
    else
      throw typeMismatch(x, "short[]");
  }

  public static int[] getIntArray(Object x) throws DataTypeException
  {
    if(x == null)
      return null;
    if (x instanceof int[])
      return (int[])x;
    else
      throw typeMismatch(x, "int[]");
  }

  public static double[] getDoubleArray(Object x) throws DataTypeException
  {
    if(x == null)
      return null;
    if (x instanceof double[])
      return (double[])x;
    else
      throw typeMismatch(x, "double[]");
  }

  public static Date[] getDateArray(Object x) throws DataTypeException
  {
    if(x == null)
      return null;
    if (x instanceof Date[])
      return (Date[])x;
    else
      throw typeMismatch(x, "Date[]");
  }

  public static String[] getStringArray(Object x) throws DataTypeException
  {
    if(x == null)
      return null;
    if (x instanceof String[])
      return (String[])x;
    else
      throw typeMismatch(x, "String[]");
  }

  /**
   * True for a code with bit 0x80 set, including the negative values read from a signed byte.
   */
  public static boolean isArray(int type)
  {
    if((type & ARRAY) == 0)
      return false;
    else
      return true;
  }

  public static double getDouble(Object x) throws DataTypeException
  {
    return getDouble(x, 0D);
  }

  /**
   * Same rules as getFloat, at double precision.
   */
  public static double getDouble(Object x, double defaultValue) throws DataTypeException
  {
    try
    {
      if(x == null)
      	return defaultValue;
	  if (x instanceof Number)
	  	return ((Number)x).doubleValue();
	  if (x instanceof String)
	    return (new Double((String)x)).doubleValue();
    }
    catch(Exception e) { }
    throw typeMismatch(x, "double");
  }
}
