package Appl;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.SplashScreen;

/**
 * MIDlet entry point. Each screen and image is created on first request by its get_ method and
 * then reused. commandAction routes commands by the screen they came from.
 */
public class Explorer extends MIDlet implements CommandListener {
    /**
     * Static so BrowseCanvas can show itself and switch back to the menu when it closes. It is
     * set before each canvas is created.
     */
    public static Display display;
    /** The Home dir kept by Settings' Save, where each BrowseCanvas starts listing. */
    String home = "/";
    private List menu;
    private SplashScreen splashScreen;
    private Image i_settings;
    private Image i_exit;
    private Image i_about;
    private Image i_explore;
    private Alert about;
    private Alert errorAlert;
    private Command cmd_back;
    private Image folder;
    private Image file;
    private Image image;
    private Image back;
    private Image audio;
    private Image i_mini;
    private Image splash;
    private Form settingsForm;
    private TextField homeDirField;
    private Command cmd_save;
    private Command cmd_exit;

    /** Creates a new instance of Explorer */
    public Explorer() {
        // The splash screen is made current here, so startApp has nothing to show.
        initialize();
    }

    /** 
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == splashScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
                getDisplay().setCurrent(get_menu());
            }
        } else if (displayable == menu) {
            if (command == List.SELECT_COMMAND) {
                // Cases follow the order of entries in get_menu. Reordering that list requires
                // changing these cases.
                switch (get_menu().getSelectedIndex ()) {
                    case 0:
                        display=Display.getDisplay(this);
                        // A new canvas each time, starting at the Home dir and returning to the
                        // menu on exit. It makes itself current before its first listing, so that
                        // a listing error's alert is not covered by it.
                        new BrowseCanvas(menu,this);
                        break;
                    case 1:
                        getDisplay().setCurrent(get_settingsForm());
                        break;
                    case 2:
                        // The two-argument form shows the menu once the alert is dismissed.
                        getDisplay().setCurrent(get_about(),get_menu());
                        break;
                    case 3:
                        // A null Displayable asks the platform to move the application to the
                        // background; it keeps running.
                        getDisplay().setCurrent(null);
                        break;
                    case 4:
                        exitMIDlet();
                        break;
                }
            } else if (command == cmd_exit) {
                exitMIDlet();
            }

        } else if (displayable == errorAlert) {
            // The error alert always returns to the menu, whatever screen raised it.
            if (command == cmd_back) {
                getDisplay().setCurrent(get_menu());
            }
        } else if (displayable == settingsForm) {
            // Back and Save both return to the menu; Save keeps the typed Home dir.
            if (command == cmd_back) {
                getDisplay().setCurrent(get_menu());
            } else if (command == cmd_save) {
                home = get_homeDirField().getString();
                getDisplay().setCurrent(get_menu());
            }
        }
    }
    
    /** This method initializes UI of the application.
     */
    private void initialize() {
        getDisplay().setCurrent(get_splashScreen());
    }
    
    /** Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay () {
        return Display.getDisplay(this);
    }
    
    /** 
     * Called by the system to indicate that application has been started.
     */
    public void startApp() {
    }

    /** 
     * Called by the system to indicate that application has been paused.
     */
    public void pauseApp() {
    }

    /** 
     * Called by the system to indicate that application has been destroyed.
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // destroyApp is called directly because the platform does not call it after
        // notifyDestroyed.
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }
    
    /** 
     * Returns an initiliazed instance of splashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen get_splashScreen() {
        if (splashScreen == null) {
            // Dismissing the splash sends SplashScreen.DISMISS_COMMAND, which commandAction
            // handles by showing the menu.
            splashScreen = new SplashScreen(getDisplay());
            splashScreen.setCommandListener(this);
            splashScreen.setFullScreenMode(true);
            splashScreen.setText("v2.0");
            splashScreen.setImage(get_splash());
        }
        return splashScreen;
    }
    
    /** 
     * Returns an initiliazed instance of splash component.
     * @return the initialized component instance
     */
    public Image get_splash() {
        // If loading fails, the field stays null, null is returned, and the next call tries again.
        // The other image getters behave the same way.
        if (splash == null) {
            try {
                splash = Image.createImage("/img/img1.png");
            } catch (java.io.IOException e) {
                e.printStackTrace ();
            }
        }
        return splash;
    }
    
    /** 
     * Returns an initiliazed instance of menu component.
     * @return the initialized component instance
     */
    public List get_menu() {
        if (menu == null) {
            // IMPLICIT, so choosing an entry sends List.SELECT_COMMAND. Labels and icons are
            // parallel arrays and must keep the same length and order.
            menu = new List("Menu", List.IMPLICIT, new String[] {
                "Explore",
                "Settings",
                "About",
                "Minimize",
                "Exit"
            }, new Image[] {
                get_i_explore(),
                get_i_settings(),
                get_i_about(),
                get_i_mini(),
                get_i_exit()
            });
            menu.addCommand(get_cmd_exit());
            menu.setCommandListener(this);
            // Starts with the first entry highlighted.
            menu.setSelectedFlags(new boolean[] {
                true,
                false,
                false,
                false,
                false
            });
        }
        return menu;
    }
    
    /** 
     * Returns an initiliazed instance of i_explore component.
     * @return the initialized component instance
     */
    public Image get_i_explore() {
        if (i_explore == null) {
            try {
                i_explore = Image.createImage("/img/network_local.png");
            } catch (java.io.IOException e) {
                e.printStackTrace ();
            }
        }
        return i_explore;
    }
    
    /** 
     * Returns an initiliazed instance of i_settings component.
     * @return the initialized component instance
     */
    public Image get_i_settings() {
        if (i_settings == null) {
            try {
                i_settings = Image.createImage("/img/exec.png");
            } catch (java.io.IOException e) {
                e.printStackTrace ();
            }
        }
        return i_settings;
    }
    
    /** 
     * Returns an initiliazed instance of i_exit component.
     * @return the initialized component instance
     */
    public Image get_i_exit() {
        if (i_exit == null) {
            try {
                i_exit = Image.createImage("/img/exit.png");
            } catch (java.io.IOException e) {
                e.printStackTrace ();
            }
        }
        return i_exit;
    }
    
    /** 
     * Returns an initiliazed instance of i_about component.
     * @return the initialized component instance
     */
    public Image get_i_about() {
        if (i_about == null) {
            try {
                i_about = Image.createImage("/img/about.png");
            } catch (java.io.IOException e) {
                e.printStackTrace ();
            }
        }
        return i_about;
    }
    
    /** 
     * Returns an initiliazed instance of cmd_exit component.
     * @return the initialized component instance
     */
    public Command get_cmd_exit() {
        if (cmd_exit == null) {
            cmd_exit = new Command("Exit", Command.EXIT, 10);
        }
        return cmd_exit;
    }
    
    /** 
     * Returns an initiliazed instance of about component.
     * @return the initialized component instance
     */
    public Alert get_about() {
        if (about == null) {
            about = new Alert("About", "Program facut de Mihai Ionescu\nE-mail: mihai.ionescu@mail.example", null, AlertType.INFO);
            // FOREVER keeps the alert up until the user dismisses it.
            about.setTimeout(Alert.FOREVER);
        }
        return about;
    }
    
    /** 
     * Returns an initiliazed instance of errorAlert component.
     * @return the initialized component instance
     */
    public Alert get_errorAlert() {
        // Shared by BrowseCanvas for every error; callers set its text before showing it. With
        // FOREVER it stays until Back is chosen.
        if (errorAlert == null) {
            errorAlert = new Alert("Error", "", null, AlertType.ERROR);
            errorAlert.addCommand(get_cmd_back());
            errorAlert.setCommandListener(this);
            errorAlert.setTimeout(Alert.FOREVER);
        }
        return errorAlert;
    }
    
    /** 
     * Returns an initiliazed instance of cmd_back component.
     * @return the initialized component instance
     */
    public Command get_cmd_back() {
        if (cmd_back == null) {
            cmd_back = new Command("Back", Command.BACK, 1);
        }
        return cmd_back;
    }
    
    /** 
     * Returns an initiliazed instance of folder component.
     * @return the initialized component instance
     */
    public Image get_folder() {
        if (folder == null) {
            try {
                folder = Image.createImage("/img/icon.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return folder;
    }
    
    /** 
     * Returns an initiliazed instance of file component.
     * @return the initialized component instance
     */
    public Image get_file() {
        if (file == null) {
            try {
                file = Image.createImage("/img/file.png");
            } catch (java.io.IOException e) {
                e.printStackTrace ();
            }
        }
        return file;
    }
    
    /** 
     * Returns an initiliazed instance of image component.
     * @return the initialized component instance
     */
    public Image get_image() {
        if (image == null) {
            try {
                image = Image.createImage("/img/img.png");
            } catch (java.io.IOException e) {
                e.printStackTrace ();
            }
        }
        return image;
    }
    
    /** 
     * Returns an initiliazed instance of back component.
     * @return the initialized component instance
     */
    public Image get_back() {
        if (back == null) {
            try {
                back = Image.createImage("/img/back.png");
            } catch (java.io.IOException e) {
                e.printStackTrace ();
            }
        }
        return back;
    }
    
    /** 
     * Returns an initiliazed instance of audio component.
     * @return the initialized component instance
     */
    public Image get_audio() {
        if (audio == null) {
            try {
                audio = Image.createImage("/img/mp3.png");
            } catch (java.io.IOException e) {
                e.printStackTrace ();
            }
        }
        return audio;
    }
    
    /** 
     * Returns an initiliazed instance of i_mini component.
     * @return the initialized component instance
     */
    public Image get_i_mini() {
        if (i_mini == null) {
            try {
                i_mini = Image.createImage("/img/mini.png");
            } catch (java.io.IOException e) {
                e.printStackTrace ();
            }
        }
        return i_mini;
    }
    
    /** 
     * Returns an initiliazed instance of settingsForm component.
     * @return the initialized component instance
     */
    public Form get_settingsForm() {
        if (settingsForm == null) {
            settingsForm = new Form("Settings", new Item[] {
                get_homeDirField()                
            });
            settingsForm.addCommand(get_cmd_back());
            settingsForm.addCommand(get_cmd_save());
            settingsForm.setCommandListener(this);
        }
        return settingsForm;
    }
    
    /** 
     * Returns an initiliazed instance of homeDirField component.
     * @return the initialized component instance
     */
    public TextField get_homeDirField() {
        if (homeDirField == null) {
            // Starts at "/" and accepts up to 120 characters.
            homeDirField = new TextField("Home dir", "/", 120, TextField.ANY);
        }
        return homeDirField;
    }
    
    /** 
     * Returns an initiliazed instance of cmd_save component.
     * @return the initialized component instance
     */
    public Command get_cmd_save() {
        if (cmd_save == null) {
            cmd_save = new Command("Save", Command.OK, 1);
        }
        return cmd_save;
    }
}
