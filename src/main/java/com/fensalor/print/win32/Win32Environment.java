/*
 * Environment implementation whose work is done by native methods: logging, profile strings,
 * picture loading, URL download, dialogs, printing and class loading. getEnvironment creates one
 * instance through the native create on first use and returns that same instance afterwards.
 * Profiles are native sections named by paths joined with "/". Loaded pictures come back as native
 * pointers that are wrapped in Win32Picture, with zero treated as failure.
 */
package com.fensalor.print.win32;

import com.fensalor.print.Environment;
import com.fensalor.print.LogWriter;
import com.fensalor.print.PrintBase;
import com.fensalor.print.Profile;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public final class Win32Environment extends Environment {

    public LogWriter log () {return _log;}
    /**
     * Created on the first call and cached in _env, so later calls return the same object.
     */
    public static Environment getEnvironment () {
        if (_env == null) {
            _env = create();
        }
        return _env;
    }

    /**
     * Forwards each log call to the native logMessage of the enclosing environment.
     */
    class logimpl extends LogWriter {
        public void log (int level, String exp) {
            logMessage (level, exp);
        }
    }
    /**
     * Profile backed by native section strings, with path as the section name. getSubProfile
     * appends "/" and the sub-path, so the root "" with "printer" gives "/printer".
     */
    class profileimpl extends Profile {

        public profileimpl (String _path) {
            super (_path);
        }
        public String getString (String name, String dftval) {
            return getProfileString (path, name, dftval);
        }
        public Profile getSubProfile (String subpath) {
            return new profileimpl (path + "/" + subpath);
        }

        public void writeString (String name, String value) {
            writeProfileString (path, name, value);
        }
    }
    private static Environment _env = null;

    /**
     * Starts with the root profile, whose section path is empty.
     */
    private Win32Environment() throws Exception {
        _profile = new profileimpl ("");
    }

    /**
     * System.load needs an absolute file name of the native library.
     */
    private static void registerThis (String dllname) throws Exception {
            System.load (dllname);
    }
    /**
     * Renders the stack trace into a string using the platform default charset, returning null if
     * that fails.
     */
    private static String getStackTrace (Throwable e) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            PrintWriter out = new PrintWriter (bout);
            e.printStackTrace (out);
            out.flush();
            return new String (bout.toByteArray());
        }
        catch (Exception ex) {
            return null;
        }
    }
    public Image loadImage (File file) throws Exception {
        if (!file.exists()) {
            throw new FileNotFoundException (file.getAbsolutePath());
        }
        // The native loader returns a picture pointer, and zero means the picture could not be
        // loaded.
        int ptr = loadPicture (file.getAbsolutePath());
        if (ptr == 0) {
            throw new Exception ("Load Picture fail.");
        }
        return new Win32Picture (ptr);
    }
    public Image loadImage (byte filedata[], int start, int len) throws Exception {
        int ptr = loadMemoryPicture (filedata, start, len);
        if (ptr == 0) {
            throw new Exception ("Load Picture fail.");
        }
        return new Win32Picture (ptr);
    }
    public File loadURL (String href, String targetpath, int hashcode) throws Exception {
        String fname = loadURL1 (href, targetpath, hashcode);
        // The native call signals no file with null or an empty name, and both become a null File.
        return (fname == null || fname.length() == 0) ? null : new File (fname);
    }
    public Profile profile () {return _profile;}
    ////// Native Methods /////

    private static native Environment create ();
    private native int loadPicture (String path) throws Exception;
    private native String loadURL1 (String href, String targetpath, int hashcode) throws Exception;
    /**
     * Package-private so the inner logimpl can call it.
     */
    native void logMessage (int level, String message);
    public native boolean confirm (String title, String message, boolean defOpt);
    private native int loadMemoryPicture (byte[] data, int start, int len) throws Exception;
    public native void printPreview (PrintBase prn) throws Exception;
    public native void print (PrintBase prn) throws Exception;
    public native void showProperties (PrintBase prn) throws Exception;
    public native void messageBox (String caption, String message);
    public native boolean printerSetup () throws Exception;
    public native Class loadClass (String classname);

    native String getProfileString (String section, String key, String dftval);
    native void writeProfileString (String section, String key, String value);

    ///// global table ////
    private LogWriter _log = new logimpl();
    private Profile   _profile;
}
