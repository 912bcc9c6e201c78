import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class ReadHTTPTest {

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Form start(String url) throws Exception {
        String jad = Files.write(Files.createTempFile("ReadHTTP", ".jad"), ("Test-URL: " + url + "\n").getBytes()).toString();
        Headless.main(new String[] {"--appclasspath", "target/classes", "--propertiesjad", jad, "ReadHTTP"});
        for (int i = 0; i < 100 && display().getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        return (Form) display().getCurrent();
    }

    private static Command command(Form form, String label) throws Exception {
        Method method = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        method.setAccessible(true);
        for (Object command : (Vector) method.invoke(form)) {
            if (((Command) command).getLabel().equals(label)) {
                return (Command) command;
            }
        }
        return null;
    }

    @Test
    public void startShowsFormAndResumes() throws Exception {
        Form form = start("http://localhost/");
        assertEquals("Java Protection Domain Test", form.getTitle());
        assertEquals(1, form.size());
        TextField text = (TextField) form.get(0);
        assertEquals("Output:", text.getLabel());
        assertEquals("Press 'Run Test'", text.getString());
        assertTrue(command(form, "Exit") != null && command(form, "Run Test") != null);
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
        assertNull(MIDletBridge.getMIDletContext(midlet));
        assertTrue(MIDletBridge.getMIDletContext().isLauncher());
    }

}
