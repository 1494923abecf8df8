/*
 * Loads classes from a list of directories and zip or jar archives, searching the most recently
 * installed path first. loadClass tries, in order, a class this loader already defined, then
 * Class.forName through the loader that loaded this class, and only then findClass over the
 * installed paths. findClass refuses three packages, so their classes can only come through
 * Class.forName. The constructor registers this loader with var_. Lookups through findClass find
 * nothing until installClasspath has added at least one path.
 */
package com.fensalor.print.sys;

import com.fensalor.print.resource.var_;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DynamicClassLoader extends ClassLoader {

    protected Class findClass(String classname) {
        String pathname = classname.replace ('.', '/') + ".class";
        int j = pathname.lastIndexOf ('/');
        // A class with no package gets "". The name is lowercased, so "Com/Fensalor/Print" matches
        // the checks below as well.
        String packagename = (j > 0) ? pathname.substring (0, j).toLowerCase() : "";
        // Classes in these three packages are never defined from the installed paths; the null
        // return makes loadClass throw ClassNotFoundException when Class.forName also failed.
        if (packagename.equals ("com/fensalor/print")
            || packagename.equals ("com/fensalor/print/sys")
            || packagename.equals ("com/fensalor/print/win32"))
        {
            return null;
        }
        Class cls = null;
        // Walks backwards, so the path installed last wins; with paths [a, b], b is searched
        // before a.
        for (int i = paths.size() - 1; i >= 0; i --) {
            try {
                File path = new File ((String) paths.elementAt (i));
                if (path.isDirectory()) {
                    File clsfile = new File (path, pathname);
                    if (clsfile.exists()) {
                        FileInputStream fin = new FileInputStream (clsfile);
                        // loadClassFromStream closes the stream itself, whether or not the class
                        // was defined.
                        cls = loadClassFromStream (classname, fin, (int) clsfile.length());
                        if (cls != null) {
                            return cls;
                        }
                    }
                }
                else {
                    // Any path that is not a directory is opened as a zip archive; a missing or
                    // unreadable path throws, and the empty catch below moves on to the next path.
                    ZipFile zf = new ZipFile (path);
                    try {
                        ZipEntry ent = zf.getEntry (pathname);
                        if (ent != null) {
                            // If the entry size is unknown, getSize returns -1, the array
                            // allocation in loadClassFromStream throws, and this path yields null.
                            cls = loadClassFromStream (classname, zf.getInputStream (ent), (int) ent.getSize());
                        }
                    }
                    finally {
                        // Closing here is safe because the entry stream was fully read and closed
                        // before this point.
                        zf.close();
                    }
                    if (cls != null) {
                        return cls;
                    }
                }
            }
            catch (Exception ex) {}
        }
        return null;
    }

    /**
     * Reads exactly len bytes and defines the class, returning null if the stream ends early or
     * reading throws. The stream is closed in every case.
     */
    private Class loadClassFromStream (String classname, InputStream fin, int len) {
        try {
            byte data[] = new byte [len];
            for (int pos = 0; pos < len; ) {
                // read may return fewer bytes than asked, so the loop keeps going until pos
                // reaches len.
                int count = fin.read (data, pos, len - pos);
                if (count <= 0) {
                    return null;
                }
                pos += count;
            }
            // A malformed class file raises an Error rather than an Exception, so neither this
            // catch nor the one in findClass handles it.
            return defineClass (classname, data, 0, len);
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            try {
                fin.close();
            }
            catch (Exception ex) {}
        }
    }

    public DynamicClassLoader () {
        var_.setClassLoader (this);
    }
    private Class systemLoadClass (String classname) {
        try {
            return Class.forName (classname);
        }
        catch (Exception ex) {
            return null;
        }
    }
    /**
     * Removing first means a path installed twice is kept only once and moves to the end, which
     * gives it the highest search priority.
     */
    public void installClasspath (String path) {
        paths.removeElement (path);
        paths.addElement (path);
    }
    /**
     * Resolves only when asked, and only after a class was found by one of the three lookups.
     */
    protected Class loadClass (String classname, boolean resolve) throws ClassNotFoundException {
        Class cls = findLoadedClass (classname);
        if (cls == null) {
            cls = systemLoadClass (classname);
        }
        if (cls == null) {
            cls = findClass (classname);
        }
        if (cls == null) {
            throw new ClassNotFoundException (classname);
        }
        if (resolve) {
            resolveClass (cls);
        }
        return cls;
    }
    /**
     * Directory or archive path strings, in install order; later entries are searched first.
     */
    private Vector paths = new Vector();
}
