/*
 * Shows a read-only frame for one profile: the nickname as a large header, an AvatarView on the
 * left and four ProfileSector boxes in a 2×2 grid. Each sector is given fixed field ids and drops
 * those that are empty, or private when the viewer is not a buddy.
 */
package com.evveren.manager;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.Profile;
import com.evveren.module.Module;
import com.evveren.module.ModuleFrame;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.graphics.XFont;

public class ProfileViewer extends ModuleFrame
{
   private static final int BORDER_SIZE = 16;
   private static final int AVATAR_SIZE = 128;
   
   public ProfileViewer(Module module,Profile profile)
   {
      // The viewer counts as a buddy when the profile id is in the chat handler's buddy list.
      this(module,profile,ChatHandler.getInstance().buddies.contains(profile.id));
   }

   /**
    * Package-level entry used by ProfileManager's preview to force the buddy or guest view.
    */
   ProfileViewer(Module module,Profile profile,boolean buddy)
   {
      super(module,profile.id.append(" profile"),480,480,false,true);
      
      ProfileSector general = new ProfileSector("General");
      
      general.add(profile.fields.get(2),buddy);
      general.add(profile.fields.get(3),buddy);
      
      general.add(profile.fields.get(5),buddy);
      general.add(profile.fields.get(21),buddy);
      general.add(profile.fields.get(16),buddy);
      
      ProfileSector location = new ProfileSector("Location");
      
      location.add(profile.fields.get(10),buddy);
      location.add(profile.fields.get(9),buddy);
      location.add(profile.fields.get(8),buddy);
      
      ProfileSector occupation = new ProfileSector("Occupation");
      
      occupation.add(profile.fields.get(13),buddy);
      occupation.add(profile.fields.get(11),buddy);
      occupation.add(profile.fields.get(12),buddy);
      occupation.add(profile.fields.get(14),buddy);
      occupation.add(profile.fields.get(15),buddy);
      
      ProfileSector contacts = new ProfileSector("Contacts");
      
      contacts.add(profile.fields.get(7),buddy);
      contacts.add(profile.fields.get(18),buddy);
      contacts.add(profile.fields.get(19),buddy);
      contacts.add(profile.fields.get(17),buddy);
      contacts.add(profile.fields.get(20),buddy);
      
      // Non-buddies see the profile id instead of a private nickname.
      XLabel label = new XLabel(profile.nick.isPublic || buddy ? profile.nick.value : profile.id,2);
      
      label.setFont(XFont.bold(42));
      
      XGrid grid = new XGrid(2,2,2,2);
      
      grid.add(general);
      grid.add(location);
      grid.add(occupation);
      grid.add(contacts);
      
      setHeader(label);
      setLeft(new AvatarView(profile,buddy,AVATAR_SIZE,BORDER_SIZE));
      setCenter(grid);
   }
}
