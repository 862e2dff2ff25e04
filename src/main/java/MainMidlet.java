/*
 * Entry point of the MIDlet: it builds the FightCanvas, passing itself so the canvas can reach the
 * display and the fields, and it loads the logo image. startApp then resets the canvas and shows
 * it. commandAction reads phoneField and passwordField, so both must be assigned before a Login
 * command arrives, and it writes into the canvas's scores and uploadStep.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener{

    public Display display = Display.getDisplay(this);
    public FightCanvas gameCanvas;

    public Image logoImage;
    public Form form;
    public TextField phoneField;
    public TextField passwordField;
    public Command loginCommand = new Command("Login", Command.HELP, 1);
    public Command cancelCommand = new Command("Cancel", Command.BACK, 1);
 
    public MainMidlet() {
        gameCanvas = new FightCanvas(this);
        
        try {
            // A missing logo only prints a message and leaves logoImage null.
            logoImage = Image.createImage("/CompanyLogo.png");
        } catch (IOException e) {
            System.out.println("logo image not found\n"+e);
        }
        
    }

    public void startApp()  throws MIDletStateChangeException {
        // startApp also runs when the MIDlet resumes after pauseApp, so state 0 is set again on
        // every resume.
        gameCanvas.setState(0);
        display.setCurrent(gameCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            // Any exception from cancelling the canvas timer, a null timer included, is swallowed
            // so that shutdown continues.
            gameCanvas.timer.cancel();
        }catch(Exception e){}
        System.gc();
    }
    
    /**
     * Cancel returns to the canvas without touching the scores. Login copies the first field into
     * scores.phoneNumber and, only at upload step 2, the second field into scores.token, then
     * switches the canvas to state 33.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == cancelCommand){
            display.setCurrent(gameCanvas);
        } else if (c == loginCommand) {
            gameCanvas.scores.phoneNumber = phoneField.getString();
            if (gameCanvas.uploadStep==2)
                gameCanvas.scores.token = passwordField.getString();
            gameCanvas.setState(33);
            display.setCurrent(gameCanvas);
        }
    }
        
}
