/*
 * Sets up a form holding one output text field and two commands, then waits for the user. Choosing
 * Run Test starts a background thread that opens the URL named by the Test-URL application
 * property, reads the response body and writes it, cut to the field's capacity, into the text
 * field. Any IOException or SecurityException message is shown in the field instead. Exit ends the
 * MIDlet.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * <p>Title: ReadHTTP</p>
 * <p>Description: Reads a document over HTTP and displays it in a text field</p>
 */
public class ReadHTTP extends MIDlet implements Runnable, CommandListener {

    private final Form form;
    private final TextField text;

    private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private final Command okCommand = new Command("Run Test", Command.OK, 1);

 public ReadHTTP() {
     form = new Form("Java Protection Domain Test");
     text = new TextField("Output:", "Press 'Run Test'", 256, TextField.ANY);
 }

 public void startApp() {
    Display display = Display.getDisplay(this);
    // The form is built only when nothing is displayed yet, so resuming after a pause does not
    // append the commands and the field a second time.
    if (display.getCurrent() == null) {
        form.setCommandListener(this);
        form.addCommand(exitCommand);
        form.addCommand(okCommand);
        form.append(text);
        display.setCurrent(form);
    }
 }
 public void pauseApp() {}
 public void destroyApp(boolean force) {}

 /**
  * Reads the document at the "Test-URL" application property and shows it.
  */
 public void run() {
    try {
        text.setString("Running test - please wait...");
        HttpConnection connection = (HttpConnection)Connector.open(getAppProperty("Test-URL"));
        InputStream stream = connection.openInputStream();
        StringBuffer buffer = new StringBuffer();
        long length = connection.getLength();
        int input;
        if (length != -1) {
            // With a known length, exactly that many reads are tried, and an early end of stream
            // just skips the remaining steps. Each byte becomes one char, so multi-byte text is
            // not decoded.
            for (int i = 0; i < length; i += 1) {
                if ((input = stream.read()) != -1) {
                    buffer.append((char)input);
                }
            }
        } else {
            while ((input = stream.read()) != -1) {
                buffer.append((char)input);
            }
        }

        stream.close();
        connection.close();
        // Trimmed to the field's maximum size because TextField.setString rejects longer content
        // with an IllegalArgumentException.
        buffer.setLength(Math.min(buffer.length(), text.getMaxSize()));
        text.setString("" + buffer);
    } catch (IOException ioe) {
        text.setString("IOException: " + ioe.getMessage());
    } catch (SecurityException se) {
        text.setString("SecurityException: " + se.getMessage());
    }
 }
 public void commandAction(Command c, Displayable d) {
     if (c == exitCommand) {
         notifyDestroyed();
     } else if (c == okCommand) {
         // The blocking network read runs on its own thread so that the command callback returns
         // at once.
         new Thread(this).start();
     }
 }
}
