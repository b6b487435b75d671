/*
 * Dialog for editing the proxies of the stored profile: it reads the profile file when created and
 * shows it in a ProxyPanel. On apply it writes the panel back, installs the proxies and saves the
 * file.
 */
package com.evveren.module.one;

import com.evveren.module.ModuleFrame;
import com.evveren.utils.Helper;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XPanel;
import com.fendafen.graphics.XFont;
import com.fendafen.object.XString;

/**
 * "Configure Proxies" dialog of the toolbar. Apply stores the edited proxies in the local profile
 * and installs them as the proxy selector; Cancel only closes.
 */
class ProxyDialog extends ModuleFrame implements XActionListener
{

  /**
   * Field initializers run before the constructor body, so the panel is built on a profile freshly
   * read from disk.
   */
  private Profile profile = ProfilePersister.load();
  private ProxyPanel panel = new ProxyPanel( profile );
  
  ProxyDialog( OneModule module )
  {
    super( module,"Configure Proxies",420,240,false );
    
    setFont( XFont.bold( 11 ) );
    
    panel.load();
    
    XPanel footer = new XPanel( true,8,8,3,2 );
    footer.add( new XButton( "Cancel","cancel",this ) );
    footer.add( new XButton( "Apply","apply",this ) );
    
    setCenter( panel );
    setFooter( footer );
  }
  
  public void onAction( XString action,XComponent component,XEvent event )
  {
    if( action.isEqual( "apply" ) )
    {
      // The panel must rewrite proxyProfile before it is installed and saved, or both would use
      // the old values; a failed save still closes the dialog.
      panel.save();
      Helper.initProxySelector( profile.proxyProfile );
      ProfilePersister.save( profile );
      setVisible( false );
    }else if( action.isEqual( "cancel" ) )
    {
      setVisible( false );
    }
  }
  
}
