/*
 * Compiles small classes at test time with the system Java compiler into a temporary folder,
 * sometimes packed into a zip, and installs those paths in a DynamicClassLoader. The tests check
 * which path wins when a class is in more than one, that system classes and the framework's root,
 * sys and win32 packages are not defined from a path, and that var_ rebuilds objects as the
 * loader's classes. The var_ loader is reset after each test so it cannot leak into the next one.
 */
package com.fensalor.print.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fensalor.print.ext.Ledger;
import com.fensalor.print.resource.var_;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DynamicClassLoaderTest {
    /**
     * JUnit creates a new folder for each test.
     */
    @TempDir Path dir;

    /** Compiles the given sources, named by their class, into the folder out; returns it. */
    private Path compile(String out, String... classAndSource) throws Exception {
        // The test classpath is passed so that the sources can refer to framework types such as
        // Persistable.
        List<String> args = new ArrayList<>(List.of("-d", dir.resolve(out).toString(), "-cp", System.getProperty("java.class.path")));
        // classAndSource holds pairs of a class name and its source, and each source is written
        // under a path that mirrors its package.
        for (int i = 0; i < classAndSource.length; i += 2) {
            Path src = dir.resolve("src-" + out).resolve(classAndSource[i].replace('.', '/') + ".java");
            Files.createDirectories(src.getParent());
            args.add(Files.writeString(src, classAndSource[i + 1]).toString());
        }
        // The compiler returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        return dir.resolve(out);
    }

    private Path version(String v) throws Exception {
        // Each version's toString returns its own folder name, so the loaded instance shows which
        // path the class came from.
        return compile(v, "dyn.Version", "package dyn; public class Version { public String toString() { return \"" + v + "\"; } }");
    }

    private static String load(DynamicClassLoader loader, String name) throws Exception {
        Class<?> c = loader.loadClass(name);
        // The class must be defined by this loader and not by a parent.
        assertSame(loader, c.getClassLoader());
        return c.getDeclaredConstructor().newInstance().toString();
    }

    @AfterEach
    void noLoaderForVar() {
        var_.setClassLoader(null);
    }

    @Test
    void theNewestPathWinsFromAFolderOrAZip() throws Exception {
        String a = version("a").toString();
        String zip = dir.resolve("b.zip").toString();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("dyn/Version.class"));
            z.write(Files.readAllBytes(version("b").resolve("dyn/Version.class")));
        }
        DynamicClassLoader l1 = new DynamicClassLoader();
        // l1 and l2 show that the path installed last wins; l3 shows that installing the zip again
        // makes it the newest once more.
        l1.installClasspath(a);
        l1.installClasspath(zip);
        assertEquals("b", load(l1, "dyn.Version"));
        DynamicClassLoader l2 = new DynamicClassLoader();
        l2.installClasspath(zip);
        l2.installClasspath(a);
        assertEquals("a", load(l2, "dyn.Version"));
        DynamicClassLoader l3 = new DynamicClassLoader();
        l3.installClasspath(zip);
        l3.installClasspath(a);
        l3.installClasspath(zip);
        assertEquals("b", load(l3, "dyn.Version"));
        assertThrows(ClassNotFoundException.class, () -> l3.loadClass("dyn.Missing"));
    }

    @Test
    void systemClassesComeFirstAndTheFrameworksPackagesNeverFromAPath() throws Exception {
        String body = " public class Sneak { public String toString() { return \"sneak\"; } }";
        // The Sneak classes sit in the framework's root, sys, win32 and ext packages, and a second
        // Ledger hides in ext.
        Path p = compile("p", "com.fensalor.print.Sneak", "package com.fensalor.print;" + body,
            "com.fensalor.print.sys.Sneak", "package com.fensalor.print.sys;" + body,
            "com.fensalor.print.win32.Sneak", "package com.fensalor.print.win32;" + body,
            "com.fensalor.print.ext.Sneak", "package com.fensalor.print.ext;" + body,
            "com.fensalor.print.ext.Ledger", "package com.fensalor.print.ext; public class Ledger { }");
        DynamicClassLoader loader = new DynamicClassLoader();
        loader.installClasspath(p.toString());
        for (String pkg : new String[] {"", "sys.", "win32."})
            assertThrows(ClassNotFoundException.class, () -> loader.loadClass("com.fensalor.print." + pkg + "Sneak"));
        assertEquals("sneak", load(loader, "com.fensalor.print.ext.Sneak"));
        // A new class in ext does load from the path, but the existing ext.Ledger resolves to the
        // framework's own class.
        assertSame(Ledger.class, loader.loadClass("com.fensalor.print.ext.Ledger"));
    }

    @Test
    void varReadsClassesThroughTheLoaderWhenOneIsSet() throws Exception {
        Path p = compile("p", "dyn.Point", "package dyn; public class Point implements com.fensalor.print.resource.Persistable { public int x; }");
        DynamicClassLoader loader = new DynamicClassLoader();
        loader.installClasspath(p.toString());
        Class<?> c = loader.loadClass("dyn.Point");
        Object point = c.getDeclaredConstructor().newInstance();
        c.getField("x").setInt(point, 5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        var_.write(out, point);
        // The read object is an instance of the loader's class c with x still 5. After
        // setClassLoader(null), the same bytes no longer resolve.
        Object r = var_.read(new ByteArrayInputStream(out.toByteArray()));
        assertSame(c, r.getClass());
        assertEquals(5, c.getField("x").getInt(r));
        var_.setClassLoader(null);
        assertThrows(ClassNotFoundException.class, () -> var_.read(new ByteArrayInputStream(out.toByteArray())));
    }
}
