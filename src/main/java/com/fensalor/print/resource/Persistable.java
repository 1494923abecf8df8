/*
 * Marker interface with no methods, extended by Persistable2 and Persistable3.
 */
package com.fensalor.print.resource;

public interface Persistable {
}
