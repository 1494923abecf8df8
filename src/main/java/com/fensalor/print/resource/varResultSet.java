/*
 * In-memory table of rows, each an Object array of column values, with per-column type codes,
 * names and labels in parallel arrays and a name-to-index map. It is filled from a JDBC ResultSet,
 * built by hand through setColumnCount and addRow, or saved and loaded through a PropertyPackage.
 * setColumnCount must come before naming columns or adding rows, since it reallocates every array
 * and drops all rows.
 */
package com.fensalor.print.resource;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

public class varResultSet implements Persistable2
{
	/**
	 * colTypes, colNames and colLabels each hold colCount entries; names maps each column name to
	 * its zero-based index.
	 */
	int colCount;
	int[] colTypes;
	String[] colNames;
	String[] colLabels;
	Vector data;
	Hashtable names;

	public void removeRow(int row)
	{
		data.removeElementAt(row);
	}

	public int getRowCount()
	{
		return data.size();
	}

	/**
	 * Growing pads with null entries that are not row arrays; getRow returns null for them.
	 */
	public void setRowCount(int rows)
	{
		data.setSize(rows);
	}

	public Object getValue(int row, int col)
	{
		return getRow(row)[col];
	}

	public Object getValue(int row, String name)
	{
		return getValue(row, findColumn(name));
	}

	public void setValue(int row, int col, Object value)
	{
		getRow(row)[col] = value;
	}

	public varResultSet()
	{
		this(0);
	}

	public varResultSet(int columnCount)
	{
		setColumnCount(columnCount);
	}


	/**
	 * Copies the whole result set eagerly by advancing it to the end. JDBC columns are numbered
	 * from 1, so column i here reads metadata at i+1.
	 */
	public varResultSet(ResultSet rs) throws SQLException
	{
		ResultSetMetaData rm = rs.getMetaData();
		setColumnCount(rm.getColumnCount());
		for (int i=0; i<colCount; i++)
		{
			setColumnName(i, rm.getColumnName(i+1));
			setColumnLabel(i, rm.getColumnLabel(i+1));
			// map the JDBC column type to its var_ type code
			int type;
			// CHAR and any unlisted JDBC type fall to the default STRING code; DECIMAL and NUMERIC
			// also map to STRING.
			switch (rm.getColumnType(i+1))
			{
			case Types.BIT          : type = var_.BOOL; break;    
			case Types.TINYINT      : type = var_.BYTE; break;    
			case Types.SMALLINT     : type = var_.SHORT; break;    
			case Types.INTEGER      : type = var_.INT; break;    
			// JDBC FLOAT is double precision, hence DOUBLE; REAL is the single-precision type.
			case Types.FLOAT        : type = var_.DOUBLE; break;   
			case Types.REAL         : type = var_.FLOAT; break;   
			case Types.DOUBLE       : type = var_.DOUBLE; break;   
			case Types.VARCHAR      : type = var_.STRING; break;  
			case Types.LONGVARCHAR  : type = var_.STRING; break;  
			case Types.DECIMAL      : type = var_.STRING; break; 
			case Types.NUMERIC      : type = var_.STRING; break; 
			case Types.DATE         : type = var_.DATE; break;    
			case Types.TIME         : type = var_.DATE; break;    
			case Types.TIMESTAMP    : type = var_.DATE; break;
			case Types.BINARY       : type = var_.BYTE | var_.ARRAY; break; 
			case Types.LONGVARBINARY: type = var_.BYTE | var_.ARRAY; break;
			case Types.NULL	        : type = var_.NULL; break; 
			default			: type = var_.STRING; break; 
			}
			setColumnType(i, type);
		}
		Object[] rowData;
		while (rs.next())
		{
			rowData = addRow();
			for (int j=0; j<colCount; ++j)
			{
				Object value;
				int col = j+1;
				switch (rm.getColumnType(col))
				{
				case Types.BIT          : value = new Boolean(rs.getBoolean(col)); break;   
				case Types.TINYINT      : value = new Byte(rs.getByte(col)); break;   
				case Types.SMALLINT     : value = new Short(rs.getShort(col)); break;   
				case Types.INTEGER      : value = new Integer(rs.getInt(col)); break;   
				case Types.FLOAT        : value = new Double(rs.getDouble(col)); break;   
				case Types.REAL         : value = new Float(rs.getFloat(col)); break;   
				case Types.DOUBLE       : value = new Double(rs.getDouble(col)); break;   
				case Types.CHAR         : value = rs.getString(col); break;     
				case Types.VARCHAR      : value = rs.getString(col); break;     	
				case Types.LONGVARCHAR  : value = rs.getString(col); break; 
				case Types.DECIMAL      : value = rs.getString(col); break; 
				case Types.NUMERIC      : value = rs.getString(col); break; 
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP: 
					// TIME is read with getTime, DATE and TIMESTAMP with getTimestamp, then copied
					// into a plain java.util.Date so the stored value is not a java.sql subclass.
					java.util.Date d = rm.getColumnType(col) == Types.TIME ? rs.getTime(col) : rs.getTimestamp(col);
					if (d != null)
						value = new java.util.Date(d.getTime());
					else
						value = null;
					break;
				case Types.BINARY       : value = rs.getBytes(col); break;  
				case Types.LONGVARBINARY: value = rs.getBytes(col); break;  
				case Types.NULL         : value = null; break;  
				default                 : value = rs.getString(col); break; 
				}
				// Primitive getters return 0 or false for SQL NULL, so wasNull, checked right
				// after the getter, turns those into null.
				if (rs.wasNull())
					value = null;
				rowData[j] = value;
			}
		}
	}

	public int getColumnCount()
	{
		return colCount;
	}

	public void setColumnCount(int cols)
	{
		colCount = cols;
		colTypes = new int[cols];
		colNames = new String[cols];
		colLabels = new String[cols];
		data = new Vector();
		names = new Hashtable();
	}

	public void setValue(int row, String name, Object value)
	{
		getRow(row)[findColumn(name)] = value;
	}

	public String getColumnName(int col)
	{
		return colNames[col];
	}

	public void setColumnName(int col, String name)
	{
		colNames[col] = name;
		// A repeated name overwrites the mapping, so findColumn returns the last column given that
		// name.
		names.put(name, new Integer(col));
	}

	public int getColumnType(int col)
	{
		return colTypes[col];
	}

	public void setColumnType(int col, int newType)
	{
		colTypes[col] = newType;
	}

	/**
	 * Appends the array as given, without checking its length against colCount, and returns the
	 * new row's index.
	 */
	public int addRow(Object[] rowData)
	{
		data.addElement(rowData);
		return data.size()-1;
	}

	public Object[] addRow()
	{
		Object[] rowData = new Object[colCount];
		data.addElement(rowData);
		return rowData;
	}

	/**
	 * Restores what save stored; the names entry must be present, as its length sets colCount, and
	 * the name index is rebuilt because save does not store it.
	 */
	public void load(PropertyPackage props) throws Exception
	{
		colTypes  = (int[]) props.get("types");
		colNames  = (String[]) props.get("names");
		colLabels = (String[]) props.get("labels");
		data      = (Vector) props.get("data");
		colCount  = colNames.length;

		names = new Hashtable();
		for (int i=0; i<colNames.length; i++)
			names.put(colNames[i], new Integer(i));
	}

	public String getColumnLabel(int col)
	{
		return colLabels[col];
	}

	public void setColumnLabel(int col, String label)
	{
		colLabels[col] = label;
	}

	/**
	 * Stores the arrays and row vector by reference; the name index is derived, so load rebuilds
	 * it.
	 */
	public void save(PropertyPackage props) throws Exception
	{
		props.put("types", colTypes);
		props.put("names", colNames);
		props.put("labels", colLabels);
		props.put("data", data);
	}

	public void removeAllRow()
	{
		data.removeAllElements();
	}

	public Object[] getRow(int row)
	{
		return (Object[])data.elementAt(row);
	}

	/**
	 * Returns -1 for an unknown name.
	 */
	public int findColumn(String name)
	{
		Object c = names.get(name);
		if (c == null)
			return -1;
		else    return ((Integer)c).intValue();
	}
}
