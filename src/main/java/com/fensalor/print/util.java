/*
 * Static helpers: assertions that throw Error, min and max for int, float and double, stream
 * copying in 4096-byte chunks, a times-33 byte hash over arrays, streams and files, and literal
 * string replacement.
 */
package com.fensalor.print;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class util {
    /**
     * Throws Error, not Exception, so a catch of Exception does not stop it.
     */
    public static void assertThat(boolean b) throws Error {
        if (!b) {
            throw new Error();
        }
    }

    public static void assertThat(boolean b, String exp) throws Error {
        if (!b) {
            throw new Error(exp);
        }
    }

    public static int max(int x, int y) {
        return x > y ? x : y;
    }

    public static float max(float x, float y) {
        return x > y ? x : y;
    }

    public static double max(double x, double y) {
        return x > y ? x : y;
    }

    /**
     * Copies at most length bytes and never asks for more than remain, so for 10000 it reads 4096,
     * 4096 and 1808. A read of 0 or -1 ends early, and the count actually copied is returned.
     */
    public static int copyStream(InputStream in, OutputStream out, int length) throws IOException {
        int r = 0;
        byte[] buf = new byte[4096];

        while(length > 0) {
            int len = buf.length;
            if (len > length) {
                len = length;
            }

            len = in.read(buf, 0, len);
            if (len <= 0) {
                break;
            }

            r += len;
            length -= len;
            out.write(buf, 0, len);
        }

        return r;
    }

    /**
     * Copies until read returns 0 or -1 and returns the total; neither stream is closed here.
     */
    public static int copyStream(InputStream in, OutputStream out) throws IOException {
        int r = 0;
        byte[] buf = new byte[4096];

        for(int len = 0; (len = in.read(buf)) > 0; r += len) {
            out.write(buf, 0, len);
        }

        return r;
    }

    public static int min(int x, int y) {
        return x < y ? x : y;
    }

    public static float min(float x, float y) {
        return x < y ? x : y;
    }

    public static double min(double x, double y) {
        return x < y ? x : y;
    }

    // hash * 33 + append
    public static int nextHashCode(int hashcode, int append) {
        hashcode = (hashcode << 5) + hashcode + append;
        return hashcode;
    }

    /**
     * Bytes are signed, so 0xFF adds -1. For {1, 2} the hash runs 0, then 1, then 1 * 33 + 2 = 35,
     * and int overflow wraps silently.
     */
    public static int getHashCode(byte[] b, int start, int length) {
        int hashcode = 0;

        for(int i = 0; i < length; ++i) {
            hashcode = nextHashCode(hashcode, b[i + start]);
        }

        return hashcode;
    }

    public static int getHashCode(byte[] b) {
        return getHashCode(b, 0, b.length);
    }

    /**
     * Uses the same sequence as the array form up to end of stream, then closes the stream.
     */
    public static int getHashCode(InputStream in) throws IOException {
        byte[] b = new byte[1024];
        int hashcode = 0;

        int len;
        int i;
        while((len = in.read(b)) > 0) {
            for(i = 0; i < len; ++i) {
                hashcode = nextHashCode(hashcode, b[i]);
            }
        }

        in.close();
        return hashcode;
    }

    public static int getHashCode(File file) throws IOException {
        return getHashCode(new FileInputStream(file));
    }

    public static int getHashCode(String filename) throws IOException {
        return getHashCode(new FileInputStream(filename));
    }

    public static String stringReplace(String expr, String match, String with) {
        // An empty match is found at index 0 every time, so the loop would never advance; expr is
        // returned unchanged instead.
        if (match.length() == 0) {
            return expr;
        }

        StringBuffer sb = new StringBuffer();

        // Each pass keeps the text before the match and continues after it, so matches do not
        // overlap: replacing "aa" with "b" in "aaa" gives "ba".
        for(int index = 0; (index = expr.indexOf(match)) >= 0; expr = expr.substring(index + match.length())) {
            sb.append(expr.substring(0, index));
            sb.append(with);
        }

        sb.append(expr);
        return sb.toString();
    }
}
