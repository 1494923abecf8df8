/*
 * Stand-in for the native Windows host program: not the real host. It does what the host does
 * before it hands over to the print framework: loads the natives (stubs/native/win32host.c),
 * installs the sandbox, creates one document and runs the commands given on it.
 *
 *   Win32Host [--lib=FILE] [--classpath=DIR_OR_ZIP]... [--data=URL[,KEY[,TARGETPATH[,HASHCODE]]]]...
 *             [--param=NAME=VALUE]... APP DOC CLASS [print|preview|properties|setup|custom=NAME[,ARG]...]...
 */
package win32host;

import com.fensalor.print.Document;
import com.fensalor.print.Environment;
import com.fensalor.print.sys.DynamicClassLoader;
import com.fensalor.print.sys.PrintSecurityManager;
import com.fensalor.print.win32.Win32Environment;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

public final class Win32Host {
    private static final DynamicClassLoader loader = new DynamicClassLoader();

    /**
     * The natives' loadClass comes here, so print classes load through the one DynamicClassLoader
     * holding the class paths the host was given.
     */
    static Class loadClass(String classname) throws ClassNotFoundException {
        return loader.loadClass(classname);
    }

    public static void main(String[] args) throws Exception {
        String lib = "target/libwin32host.so";
        Vector data = new Vector(), params = new Vector(), rest = new Vector();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.startsWith("--lib=")) lib = a.substring(6);
            else if (a.startsWith("--classpath=")) loader.installClasspath(a.substring(12));
            else if (a.startsWith("--data=")) data.addElement(a.substring(7).split(",", -1));
            else if (a.startsWith("--param=")) params.addElement(a.substring(8).split("=", 2));
            else rest.addElement(a);
        }
        if (rest.size() < 3) {
            System.err.println("usage: Win32Host [--lib=FILE] [--classpath=PATH]... [--data=URL[,KEY[,TARGETPATH[,HASHCODE]]]]..."
                + " [--param=NAME=VALUE]... APP DOC CLASS [print|preview|properties|setup|custom=NAME[,ARG]...]...");
            return;
        }
        Method register = Win32Environment.class.getDeclaredMethod("registerThis", String.class);
        register.setAccessible(true);
        register.invoke(null, new File(lib).getAbsolutePath());
        // AWT links its own libraries on first use; the host has it loaded before the sandbox.
        Color.black.getRGB();
        new PrintSecurityManager();

        Environment env = Win32Environment.getEnvironment();
        Document doc = env.createDocument((String) rest.elementAt(0), (String) rest.elementAt(1), (String) rest.elementAt(2));
        try {
            for (int i = 0; i < data.size(); i++) {
                String[] d = (String[]) data.elementAt(i);
                doc.addDataFile(d[0], field(d, 1), field(d, 2), d.length > 3 ? Integer.parseInt(d[3]) : 0);
            }
            for (int i = 0; i < params.size(); i++) {
                String[] p = (String[]) params.elementAt(i);
                doc.setParameter(p[0], p.length > 1 ? p[1] : "");
            }
            for (int i = 3; i < rest.size(); i++) {
                String c = (String) rest.elementAt(i);
                if (c.equals("print")) doc.print();
                else if (c.equals("preview")) doc.printPreview();
                else if (c.equals("properties")) doc.showProperties();
                else if (c.equals("setup")) System.out.println("printer setup: " + doc.printerSetup());
                else if (c.startsWith("custom=")) {
                    String[] f = c.substring(7).split(",", -1);
                    String[] fargs = new String[f.length - 1];
                    System.arraycopy(f, 1, fargs, 0, fargs.length);
                    doc.customFunction(f[0], fargs);
                }
                else System.err.println("unknown command: " + c);
            }
        }
        finally {
            doc.dispose();
        }
    }

    private static String field(String[] d, int i) {
        return d.length > i && d[i].length() > 0 ? d[i] : null;
    }
}
