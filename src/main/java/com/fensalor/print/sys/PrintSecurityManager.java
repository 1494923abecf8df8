/*
 * Security manager that installs itself as the JVM-wide manager when constructed. It denies print
 * jobs, AWT event queue access, security actions, listening, accepting, connecting, multicast,
 * exec, file deletion, exit, file writes, setting factories, and linking any native library
 * outside four allowed names. Reads, properties, package access and definition, thread access,
 * clipboard, member access and class loader creation are allowed by empty bodies. Each denial
 * throws SecurityException, prefixed "Access failed:\t" whenever a name is given.
 */
package com.fensalor.print.sys;

import java.io.FileDescriptor;
import java.net.InetAddress;

public class PrintSecurityManager extends SecurityManager {
    public void checkPackageDefinition (String pkgname) {
    }

    public void checkPrintJobAccess() {
        denied ("PrintJobAccess");
    }
    public void checkAwtEventQueueAccess() {
        denied ("AwtEventQueueAccess");
    }

    public void checkPropertiesAccess() {}
    public void checkPropertyAccess (String key) {}
    public void checkSecurityAccess (String action) {
        denied ("SecurityAccess '" + action + "'");
    }
    public boolean checkTopLevelWindow (Object window) {
        return super.checkTopLevelWindow (window);
    }
    public void checkListen (int port) {
        denied ("Socket listen port=" + port);
    }
    public void checkLink (String lib) {
        // The match is case-insensitive, so "AWT" is allowed while "net" is printed and then
        // denied.
        if (!lib.equalsIgnoreCase ("zip")
            && !lib.equalsIgnoreCase ("awt")
	    && !lib.equalsIgnoreCase ("fontmanager")
	    && !lib.equalsIgnoreCase ("msawt"))
        {
            System.out.println ("Load library " + lib);
            denied ("Link '" + lib + "'");
        }
    }
    public void checkWrite (FileDescriptor fd) {denied ("checkWriteFile");}
    public void checkWrite (String file) {
        denied ("checkWrite '" + file + "'");
    }
    /**
     * From this call on, every checked operation in the JVM goes through these methods. If an
     * existing manager forbids replacement, setSecurityManager throws and construction fails.
     */
    public PrintSecurityManager() throws Exception {
        System.setSecurityManager (this);
    }
    /**
     * Used only by checkAccept, which therefore throws a SecurityException with no message.
     */
    private void denied() {
        throw new SecurityException();
    }
    private void denied (String opname) {
        opname = "Access failed:\t" + opname;
        throw new SecurityException (opname);
    }
    public void checkAccept (String host, int port) {denied();}
    public void checkConnect (String host, int port) {denied ("Socket Connect");}
    public void checkConnect (String host, int port, Object context) {denied ("Socket Connect");}
    public void checkMulticast (InetAddress maddr) {denied ("Multicast");}
    public void checkMulticast (InetAddress maddr, byte ttl) {denied ("Multicast");}
    public void checkExec (String cmd) {denied ("Exec '" + cmd + "'");}
    public void checkDelete (String file) {denied ("Delete file '" + file + "'");}
    public void checkExit (int status) {denied ("Exit");}
    public void checkRead (FileDescriptor fd) {}
    public void checkRead (String file) {}
    public void checkRead (String file, Object context) {}
    public void checkPackageAccess (String pkg) {}

            //// Clipboard ////
    public void checkSystemClipboardAccess() {}
            ///// ClassLoader //////
    public void checkCreateClassLoader() {}
    public void checkSetFactory() {denied ("SetFactory");}
            ///// Thread & ThreadGroup /////
    public void checkAccess (Thread g) {}
    public void checkAccess (ThreadGroup g) {}
            ///// member access. -- access to java fields and methods ////
    public void checkMemberAccess (Class clazz, int which) {}
}
