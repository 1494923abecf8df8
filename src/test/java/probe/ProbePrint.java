/*
 * A print class driven entirely by the host's parameters and calls, which reports what it observes
 * to ctx.log(). prepare leaves a colour and line width set and reports one page. onDraw chooses,
 * by the "draw" parameter, between a sweep of the PrintAPI calls, an image load and release check,
 * or a single line. customFunction dispatches by name to checks of parameters, data sources,
 * dialogs and logs, profile writes and reads, and sandbox probes. Exceptions in onDraw go to the
 * log instead of propagating.
 */
package probe;

import com.fensalor.print.FontX;
import com.fensalor.print.PointX;
import com.fensalor.print.PrintAPI;
import com.fensalor.print.PrintBase;
import com.fensalor.print.Profile;
import com.fensalor.print.Rect;
import com.fensalor.print.Size;
import com.fensalor.print.win32.Win32Picture;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** A print class for the host tests: what it does is chosen by the document's parameters. */
public class ProbePrint extends PrintBase {
    /**
     * Every observation becomes one log line.
     */
    private void log(String s) {
        ctx.log().writeLog(s);
    }

    public int prepare(PrintAPI api) {
        // A state left behind here must not reach onDraw: the peer restores the device.
        api.setColor(Color.red);
        api.setLineWidth(70);
        return 1;
    }

    public void onDraw(int page, PrintAPI api) {
        try {
            // String.valueOf turns a missing parameter into "null", so the comparisons do not
            // throw, and it falls through to the single line.
            String draw = String.valueOf(ctx.getParameter("draw"));
            if (draw.equals("api")) drawAll(api);
            else if (draw.equals("image")) {
                File f = new File(ctx.getParameter("image"));
                Image a = ctx.loadImage(f.getPath());
                // The same file is loaded by path and from its bytes, and both sizes are logged so
                // they can be compared.
                Image b = ctx.loadImage(Files.readAllBytes(f.toPath()));
                log("image " + a.getWidth(null) + "x" + a.getHeight(null) + " " + b.getWidth(null) + "x" + b.getHeight(null));
                api.drawImage(a, 100, 200);
                api.drawImage(b, new Rect(10, 20, 300, 400), true);
                // released by hand, then again as finalize does: the picture loaded between keeps its size
                ((Win32Picture) a).release();
                Image c = ctx.loadImage(f.getPath());
                ((Win32Picture) a).release();
                // c was loaded between the two releases, and its size is logged after the second
                // one.
                log("after release " + c.getWidth(null) + "x" + c.getHeight(null));
            }
            else api.drawLine(0, 0, 1000, 1000);
        } catch (Exception e) {
            // Logged instead of thrown, so a failure shows in the log and onDraw still returns
            // normally.
            ctx.log().writeException(e);
        }
    }

    /**
     * Makes each PrintAPI drawing call in turn, switching mapping modes and pen, brush and font
     * state between them, and logs the measured text size, the line width and the font name.
     */
    private void drawAll(PrintAPI api) throws Exception {
        api.drawLine(0, 0, 1000, 500);
        api.setMapMode(PrintAPI.MM_LOMETRIC);
        api.setColor(Color.blue);
        api.setBkColor(Color.yellow);
        api.setLineWidth(2);
        api.setLineStyle(PrintAPI.LS_DASH);
        api.setFont(new FontX("Mono", FontX.BOLD, 12));
        api.setTextAlign(PrintAPI.TA_CENTER);
        api.drawRect(1, 2, 3, 4);
        api.fillRect(1, 2, 3, 4);
        api.clearRect(1, 2, 3, 4);
        api.drawOval(1, 2, 3, 4);
        api.fillOval(1, 2, 3, 4);
        api.drawArc(1, 2, 3, 4, 90, 180);
        api.fillArc(1, 2, 3, 4, 90, 180);
        api.drawRoundRect(1, 2, 3, 4, 5, 6);
        api.fillRoundRect(1, 2, 3, 4, 5, 6);
        api.drawPolygon(new float[] {1, 2, 3}, new float[] {4, 5, 6}, 3);
        api.fillPolygon(new float[] {1, 2, 3}, new float[] {4, 5, 6}, 3);
        api.drawPolyline(new float[] {1, 2, 3}, new float[] {4, 5, 6}, 3);
        // The clip is set before "clipped" is drawn and cleared right after, so later calls are
        // not clipped.
        api.setClip(1, 2, 30, 40);
        api.clipRect(2, 3, 40, 50);
        api.drawString("clipped", 1, 2);
        api.clearClip();
        api.drawStringEx("ex", 1, 2, new Rect(1, 2, 3, 4), true, false);
        api.draw3DRect(1, 2, 3, 4, true);
        // The text is measured with the bold 12-point Mono font set above, and the line width
        // should read back as 2.
        Size text = api.getTextSize("abcd");
        log("text " + text.width + "x" + text.height + " width " + api.getLineWidth() + " font " + api.getFont().getName());
        api.setMapMode(PrintAPI.MM_TEXT);
        api.drawString("pt", 72, 36);
        api.setMapMode(PrintAPI.MM_ISOTROPIC);
        // The isotropic and anisotropic sections set a view size, and one of them also sets a view
        // origin, before drawing.
        api.setViewSize(new Size(210, 1));
        api.drawRect(0, 0, 10, 10);
        api.setViewOrg(new PointX(10, 0));
        api.drawLine(0, 0, 0, 10);
        api.setMapMode(PrintAPI.MM_ANISOTROPIC);
        api.setViewSize(new Size(100, 10));
        api.drawLine(0, 0, 100, 10);
    }

    public String getTitle() {
        return "probe";
    }

    /**
     * Writes "disposed" as a status so the call can be seen.
     */
    public void dispose() {
        ctx.log().writeStatus("disposed");
    }

    public void customFunction(String name, String[] args) throws Exception {
        // Each call first logs its name and its comma-joined arguments.
        log(name + " " + String.join(",", args));
        if (name.equals("params")) {
            List<Object> names = Collections.list(ctx.parameterNames());
            // The raw List cast lets Collections.sort run on Object elements, and sorting makes
            // the log order stable.
            Collections.sort((List) names);
            for (Object n : names)
                log("param " + n + "=" + ctx.getParameter((String) n));
        }
        else if (name.equals("data")) {
            for (String k : args) {
                // An all-digit argument looks the data source up by index, and any other argument
                // by name. A null source is logged without contents, and a found one is read as
                // UTF-8.
                File f = k.matches("\\d+") ? ctx.getDataSource(Integer.parseInt(k)) : ctx.getDataSource(k);
                log("data " + k + " " + f + (f == null ? "" : " " + new String(Files.readAllBytes(f.toPath()), "UTF-8")));
            }
        }
        else if (name.equals("dialogs")) {
            // confirm is asked twice so that both answers are logged.
            log("confirm " + ctx.confirm("Go on?", true) + " " + ctx.confirm("Again?", true));
            ctx.messageBox("Hello from " + ctx.getAppName() + "/" + ctx.getDocName());
            ctx.log().writeStatus("status line");
            ctx.log().writeDebugLog("debug line");
            ctx.log().writeException(new IllegalStateException("broken"));
        }
        else if (name.equals("profile-write")) {
            // profile-read below expects these keys. "d" is stored as the string "2.25" but read
            // back with getDouble.
            Profile p = ctx.profile();
            p.writeInt("i", 42);
            p.writeFloat("f", 1.5f);
            p.writeString("d", "2.25");
            p.writeBoolean("b", true);
            p.writeColor("c", new Color(0x123456));
            p.writeFont("font", new FontX("Serif", FontX.ITALIC, 11));
            p.getSubProfile("sub").writeInt("i", 7);
        }
        else if (name.equals("profile-read")) {
            Profile p = ctx.profile();
            FontX font = p.getFont("font");
            log("profile " + p.getInt("i") + " " + p.getFloat("f") + " " + p.getDouble("d") + " " + p.getBoolean("b")
                + " " + Integer.toHexString(p.getColor("c").getRGB()) + " " + font.getName() + "," + font.getStyle() + ","
                + font.getSize() + " " + p.getSubProfile("sub").getInt("i") + " " + p.getInt("missing", -1));
        }
        else if (name.equals("sandbox")) {
            // Each operation is tried on the file in args[0]. A SecurityException is logged as
            // refused; any other exception means the operation was not blocked but failed for
            // another reason.
            for (String op : new String[] {"read", "write", "delete", "exec", "exit", "connect", "listen", "link"}) {
                try {
                    attempt(op, new File(args[0]));
                    log("sandbox " + op + " allowed");
                } catch (SecurityException e) {
                    log("sandbox " + op + " refused");
                } catch (Exception e) {
                    log("sandbox " + op + " allowed: " + e);
                }
            }
        }
    }

    /**
     * Each operation is a single action, and "link" falls through to loadLibrary. An allowed exit
     * ends the JVM with status 3. The listen case asks for any free port with ServerSocket(0).
     */
    private void attempt(String op, File f) throws Exception {
        if (op.equals("read")) Files.readAllBytes(f.toPath());
        else if (op.equals("write")) new FileOutputStream(f).close();
        else if (op.equals("delete")) f.delete();
        else if (op.equals("exec")) Runtime.getRuntime().exec("true");
        else if (op.equals("exit")) System.exit(3);
        else if (op.equals("connect")) new Socket("localhost", 9).close();
        else if (op.equals("listen")) new ServerSocket(0).close();
        else System.loadLibrary("probe");
    }
}
