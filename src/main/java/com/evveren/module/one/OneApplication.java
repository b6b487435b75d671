/*
 * Runs the trading module as a desktop window. The constructor loads parameters through a
 * LoginWindow and either shows that window on error or calls build. build sizes the frame from the
 * login profile, registers the frame with Properties, XSystem and XDialog, creates and builds a
 * OneModule and wires auto-logout to logout. Closing goes through windowClosing, which may ask
 * about saving through a dialog whose choices come back to onAction; every path that closes the
 * frame ends in dispose, which saves the login window, destroys the module and exits the process.
 */
package com.evveren.module.one;

import com.evveren.connection.Connection;
import com.evveren.connection.Properties;
import com.evveren.connection.WebSocketConnector;
import com.fendafen.collection.XHash;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.connection.XLoader;
import com.fendafen.graphics.XBitmap;
import com.fendafen.object.XSound;
import com.fendafen.object.XString;
import com.fendafen.object.XSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

public class OneApplication extends JFrame implements WindowListener, XActionListener {
    private LoginWindow window;
    private OneModule  module;
    /**
     * Assigned only in main after the constructor returns, so getInstance yields null while the
     * constructor and its first build are still running.
     */
    private static OneApplication instance = null;
    
    public OneApplication(XString login, XString password) {
        super("TradeDesk");

        //update screen scale before loading parameters
        LoginWindow.updateScreenScale();
        //icon shown in the task bar
        setIconImage(XBitmap.get("IconFrame.png", true).getNative());
        setBackground(Color.black);
        getContentPane().setBackground(Color.black);
        
        //closing is handled in windowClosing
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        
        XComponent.setLookAndFeel(true);
        
        window = new LoginWindow(this);
        
        // load application parameters into "hash" table;
        // login/password given on the command line are passed in this method
        XHash<Object, XString> hash = window.loadParameters(login, password);
        
        //show login screen on error, otherwise build the application
        if (window.getErrorMessage(hash) != null) {
            window.activate();
        } else {
            build(hash);
        }
    }

    
    /**
     * Can run more than once: removeAll drops the previous module's component before a new
     * OneModule is added.
     */
    public void build(XHash<Object, XString> properties) {
        setLocation((int) window.bounds.x, (int) window.bounds.y);
        
        //set window size from the login window profile
        if (window.profile.frame == 2) {
            // Profile frame 2 means maximized; 1200x880 is the size set before maximizing.
            setSize(1200, 880);
            setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
        } else {
            setSize((int) window.bounds.w, (int) window.bounds.h);
        }
        setBackground(Color.black);
        
        getContentPane().removeAll();        
        getContentPane().setBackground(Color.black);
        getContentPane().setLayout(new BorderLayout());
                
        Properties.setNative(null, properties);
        XSystem.setNative(null, this);
        XDialog.setNativeRootWindow(this);
        XComponent.setLookAndFeel(Properties.getBoolean("CUSTOM_LOOK_AND_FEEL", true));
        XLoader.LOADER_DEBUG = Properties.getBoolean("URL_DEBUG", false);        
        XSound.SOUND_MUTE = Properties.getBoolean("SOUNDS_DISABLE", false);                
        
        // The connector is switched before the module is created and built.
        if (Properties.getBoolean("websocket", false)) {
            Connection.getInstance().switchConnector(new WebSocketConnector());
        }
        
        //run main module of application
        module = new OneModule();
        
        getContentPane().add(module.getNative(), BorderLayout.CENTER);
        
        module.build(null, true);         
        
        module.setAutoLogoutListener(this::logout);

        //show frame and set window listener
        setVisible(true);
        // The listener is added only after building, so the save prompt in windowClosing applies
        // only once a module is running. A build after a new login adds it only once.
        removeWindowListener(this);
        addWindowListener(this);
    }
    
    
    public static OneApplication getInstance() {
        return instance;
    }


    @Override
    public void dispose() {
        window.save();
        if (module != null) {
            module.destroy(false);
        }
        super.dispose();
        // Exits the JVM right after the frame is disposed, so every closing path ends the
        // application.
        System.exit(0);
    }
    
    
    public void logout() {
        window.logout();
        if (module != null) {
            module.destroy(false);
        }
    }


    /**
     * Replaces Frame's state numbering with 3 for iconified, 2 for maximized and 1 otherwise; the
     * tests use exact equality, so a combined state such as ICONIFIED|MAXIMIZED_BOTH reports 1.
     */
    @Override
    public int getState() {
        return (getExtendedState() == JFrame.ICONIFIED)? 
            3 :
            ((getExtendedState() == JFrame.MAXIMIZED_BOTH)? 2 : 1);
    }


    @Override
    public void setState(int state) {
        // Asking for the current state toggles back to normal: when maximized, setState(2) sets
        // NORMAL.
        if (state == getState()) {
            state = 1;
        }
        try {
            setExtendedState(
                (state == 3)? JFrame.ICONIFIED : ((state == 2)? JFrame.MAXIMIZED_BOTH : JFrame.NORMAL));
        } catch (Exception ex) {}
    }


    @Override 
    public void windowOpened(WindowEvent e) {}
    @Override 
    public void windowClosed(WindowEvent e)  {}
    @Override 
    public void windowActivated(WindowEvent e)  {}
    @Override 
    public void windowDeactivated(WindowEvent e)  {}
    @Override 
    public void windowIconified(WindowEvent e)  {}
    @Override 
    public void windowDeiconified(WindowEvent e) {
        XDialog.restore();
    }
    
    @Override 
    public void windowClosing(WindowEvent e) {
        // The prompt appears only with a running module that needs saving, saveMode 0 (not yet
        // told never to ask) and a frame that is not iconified; otherwise the frame closes at
        // once.
        if ((module != null) && (module.isSaveNeeded()) && (window.profile.saveMode == 0) &&
            ((getExtendedState() & JFrame.ICONIFIED) == 0)) {

            XDialog.ask(module, "Save " + Properties.getPublisher() + " Changes",
                "Would you like to save changes before closing?", false,
                new Object[] {"Yes", "No", "No, don't ask again", "Cancel"},
                new Object[] {"storeInto", "close", "never", "cancel"},
                this);
        } else {
            dispose();
        }
    }

    /**
     * Receives the save dialog's choice: storeInto saves settings then closes, never sets saveMode
     * to 1 before dispose calls window.save, close just disposes, and cancel matches no branch,
     * leaving the frame open.
     */
    @Override
    public void onAction(XString param, XComponent sender, XEvent e) {
        if (param.isEqual("storeInto")) {
            if (module != null) {
                module.saveSettings();
            }
            dispose();
        } else if (param.isEqual("never")) {
            window.profile.saveMode = 1;
            dispose();
        } else if (param.isEqual("close")) {
            dispose();
        }
    }

    
    public static void main(String[] args) {
        // The first argument is passed as login and the second as password; a missing one becomes
        // null for loadParameters.
        instance = new OneApplication(
            (args.length > 0)? new XString(args[0]) : null,
            (args.length > 1)? new XString(args[1]) : null
        );
    }

}
