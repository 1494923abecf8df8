/*
 * Objects that write and read themselves as raw binary; load must mirror save.
 */
package com.fensalor.print.resource;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface Persistable3 extends Persistable
{
	void load (DataInputStream in) throws Exception;
	void save (DataOutputStream out) throws Exception;
}
