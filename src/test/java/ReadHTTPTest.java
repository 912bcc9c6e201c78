/*
 * Runs the ReadHTTP MIDlet in a headless MicroEmulator and checks it from JUnit. Each test writes
 * a JAD file with a Test-URL property, starts the MIDlet, then inspects the current Form and fires
 * its commands through the display. runTest presses "Run Test" and polls the output field until it
 * no longer starts with "Press" or "Running". The HTTP test serves documents from a local
 * HttpServer with both fixed-length and chunked responses, then stops the server so the last
 * request fails.
 */
import static org.junit.Assert.*;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

public class ReadHTTPTest {

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Form start(String url) throws Exception {
        // The JAD holds only the Test-URL line, and --propertiesjad passes it to the emulator as
        // application properties.
        String jad = Files.write(Files.createTempFile("ReadHTTP", ".jad"), ("Test-URL: " + url + "\n").getBytes()).toString();
        Headless.main(new String[] {"--appclasspath", "target/classes", "--propertiesjad", jad, "ReadHTTP"});
        // Polls up to 100 times at 50 ms, about 5 seconds, for the MIDlet to set a current screen;
        // if none appears, null is returned.
        for (int i = 0; i < 100 && display().getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        return (Form) display().getCurrent();
    }

    private static Command command(Form form, String label) throws Exception {
        // getCommands is not public on Displayable, so reflection reaches it; null comes back when
        // no command has the label.
        Method method = Displayable.class.getDeclaredMethod("getCommands");
        method.setAccessible(true);
        for (Object command : (Vector) method.invoke(form)) {
            if (((Command) command).getLabel().equals(label)) {
                return (Command) command;
            }
        }
        return null;
    }

    private static String runTest(String url) throws Exception {
        Form form = start(url);
        TextField text = (TextField) form.get(0);
        display().commandAction(command(form, "Run Test"), form);
        // Stops once the field shows a result or an error, or after about 5 seconds.
        for (int i = 0; i < 100 && (text.getString().startsWith("Press") || text.getString().startsWith("Running")); i++) {
            Thread.sleep(50);
        }
        return text.getString();
    }

    @Test
    public void startShowsFormAndResumes() throws Exception {
        Form form = start("http://localhost/");
        assertEquals("Java Protection Domain Test", form.getTitle());
        assertEquals(1, form.size());
        TextField text = (TextField) form.get(0);
        assertEquals("Output:", text.getLabel());
        assertEquals("Press 'Run Test'", text.getString());
        assertNotNull(command(form, "Exit"));
        assertNotNull(command(form, "Run Test"));
        // Pausing and resuming must leave the same form with its single item, so startApp must not
        // rebuild it or append to it.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(form, display().getCurrent());
        assertEquals(1, form.size());
    }

    @Test
    public void exitDestroysMIDlet() throws Exception {
        Form form = start("http://localhost/");
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        display().commandAction(command(form, "Exit"), form);
        // After Exit the MIDlet has no context left and the launcher is current again.
        assertNull(MIDletBridge.getMIDletContext(midlet));
        assertTrue(MIDletBridge.getMIDletContext().isLauncher());
    }

    @Test
    public void runTestShowsDocument() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("Document " + exchange.getRequestURI()).getBytes();
            // A length of 0 makes HttpServer send a chunked body, so only /length gets a
            // Content-Length.
            exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().equals("/length") ? body.length : 0);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("Document /length", runTest(url + "/length"));
            assertEquals("Document /chunked", runTest(url + "/chunked"));
            // A 300-character path makes a document longer than 256 characters, so the expected
            // output is its first 256 characters.
            assertEquals(("Document /" + "x".repeat(300)).substring(0, 256), runTest(url + "/" + "x".repeat(300)));
        } finally {
            server.stop(0);
        }
        // With the server stopped nothing listens on that port, so the output should be an
        // IOException message.
        assertTrue(runTest(url + "/length").startsWith("IOException: "));
    }
}
