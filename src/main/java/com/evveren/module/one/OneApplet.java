/*
 * Starts the trading module inside a browser applet. init registers the applet with the shared
 * Properties, XScreen, XSystem and XLoader settings, copies HTTP and HTTPS proxy parameters into a
 * profile and installs a proxy selector. It then creates a OneModule, adds its component to the
 * content pane and builds it. destroy tears the module down before the applet itself.
 */
package com.evveren.module.one;

import com.evveren.connection.Properties;
import com.evveren.utils.Helper;
import com.fendafen.component.XComponent;
import com.fendafen.connection.XLoader;
import com.fendafen.object.XLogger;
import com.fendafen.object.XScreen;
import com.fendafen.object.XSound;
import com.fendafen.object.XSystem;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JApplet;

public class OneApplet extends JApplet {
    private OneModule module;
    
     
    @Override
    public void init() {
        super.init();
        
        setBackground(Color.black);
        getContentPane().setBackground(Color.black);
        getContentPane().setLayout(new BorderLayout());
        
        // Properties gets the applet before the getters below read their flags; a missing
        // SCREEN_SCALE falls back to XScreen.SCREEN_SCALE.
        Properties.setNative(this, null);
        XScreen.setScale(Properties.getDouble("SCREEN_SCALE", XScreen.SCREEN_SCALE));
        XSystem.setNative(this, null);
        XComponent.setLookAndFeel(Properties.getBoolean("CUSTOM_LOOK_AND_FEEL", true));
        XLoader.setNative(this);
        XLoader.LOADER_DEBUG = Properties.getBoolean("URL_DEBUG", false);
        XSound.SOUND_MUTE = Properties.getBoolean("SOUNDS_DISABLE", false);
        
        //read proxy settings from the applet parameters
        Profile profile = new Profile();
        readProxyProfileFromParameters(profile.proxyProfile, "http", ".proxyHost", ".proxyPort");
        readProxyProfileFromParameters(profile.proxyProfile, "https", ".proxyHost", ".proxyPort"); 
        
        //fall back to proxy auto detection when no parameters were given
        if (!profile.proxyProfile.isEmpty() || Helper.detectProxies(profile.proxyProfile)) {                  
            // The || short-circuits, so detection runs only when neither parameter pair was
            // accepted, and the selector is set up only when one of the two sources yields
            // something.
            Helper.initProxySelector(profile.proxyProfile);
            XLogger.log(OneApplet.class + " Initialized proxy selector from ");            
        }
        
        module = new OneModule();
        
        getContentPane().add(module.getNative(), BorderLayout.CENTER);
        
        module.build(null, true);
    }
    
    
    /**
     * Copies a host/port pair such as http.proxyHost and http.proxyPort into prop under those same
     * keys, only when both parameters are present and not blank, so a host without a port is
     * dropped.
     */
    private void readProxyProfileFromParameters(java.util.Properties prop, String item, String host, String port) {                
        String hostValue = getParameter(item + host);
        String portValue = getParameter(item + port);
        
        if ((hostValue != null && !hostValue.trim().isEmpty()) && (portValue != null && !portValue.trim().isEmpty())) {
            prop.setProperty(item + host, hostValue);                                 
            prop.setProperty(item + port, portValue);
            XLogger.log(OneApplet.class + "Set proxy profile for " + item + " host: %s port:%s", hostValue, portValue);
        }
    }
    
    
    @Override
    public void destroy() {
        module.destroy(false);
        super.destroy();
    }
    
    
}
