/*
 * Objects that save and load state as named PropertyPackage entries.
 */
package com.fensalor.print.resource;

public interface Persistable2 extends Persistable
{
	void load (PropertyPackage props) throws Exception;
	void save (PropertyPackage props) throws Exception;
}
