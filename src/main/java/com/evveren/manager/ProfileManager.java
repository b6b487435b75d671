/*
 * Edits the signed-in user's own profile: privacy and sound switches, buddy, chat and share
 * policies, and a grid of profile fields, each with a "Private" check box. update() fills the
 * widgets from ProfileStore's profile and records the nickname and serialized settings as a
 * baseline. apply() copies the widgets back through updateFields, rejects an invalid new nickname
 * and saves on a pool thread when something changed. updateFields and the "file" action read
 * fieldGrid by position, so update() must build the grid before either runs. The preview buttons
 * copy the current widgets into a freshly loaded Profile and show it in a ProfileViewer as a buddy
 * or a guest would see it.
 */
package com.evveren.manager;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.Profile;
import com.evveren.connection.ProfileField;
import com.evveren.connection.ProfileStore;
import com.evveren.connection.Properties;
import com.evveren.module.Module;
import com.evveren.utils.Helper;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XButton;
import com.fendafen.component.XCheckBox;
import com.fendafen.component.XComboBox;
import com.fendafen.component.XComponent;
import com.fendafen.component.XDialog;
import com.fendafen.component.XEvent;
import com.fendafen.component.XGrid;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XScroll;
import com.fendafen.component.XSpacer;
import com.fendafen.component.XTextArea;
import com.fendafen.component.XTextBox;
import com.fendafen.object.XString;
import com.fendafen.object.XStringParser;

public class ProfileManager extends XPage implements XActionListener
{
   /**
    * Height given to every field editor in the grid.
    */
   private static final int PROFILE_FIELD_SIZE = 24;

   // profile field ids in the order they are shown
   private static final int [] fields = new int [] {1,4,2,3,5,21,16,13,11,12,14,15,10,9,8,7,17,18,19,20};
   
   /**
    * Order matters: index 0 is the fallback picked by getIndex, and updateFields saves it as an
    * empty value.
    */
   private static final Object [] SEX_ITEMS = {"Not Specified","Male","Female"};
   /**
    * The chosen index is stored directly as the policy number: 0 Ask Me, 1 Accept All, 2 Reject
    * All.
    */
   private static final Object [] POLICY_ITEMS = {"Ask Me","Accept All","Reject All"};
   
   /**
    * Each field takes three consecutive cells (label, editor, Private box), so field i's editor is
    * cell i*3+1 and its box is cell i*3+2.
    */
   private XGrid fieldGrid = new XGrid(3,fields.length,4,8);
   
   private XCheckBox visibleBox = new XCheckBox("Visible in Search",true);
   private XCheckBox notifyBox = new XCheckBox("Notify Share Status",true);
   
   private XCheckBox buddySound = new XCheckBox("Buddy Sound",true);
   private XCheckBox chatSound = new XCheckBox("Chat Sound",true);
   private XCheckBox shareSound = new XCheckBox("Share Sound",true);
   
   private XComboBox buddyCombo = new XComboBox(POLICY_ITEMS,0);
   private XComboBox chatCombo = new XComboBox(POLICY_ITEMS,0);
   private XComboBox shareCombo = new XComboBox(POLICY_ITEMS,0);
   
   /**
    * Nickname and serialized settings captured by buildGrid; apply() compares against them to
    * decide whether to check the nickname and whether to save.
    */
   private XString nick = null;
   private XString settings = null;
   private Module module = null;

   public ProfileManager(Module module)
   {
      this.module = module;
      
      setSpacing(8,8);
      
      XLabel nickLabel = new XLabel("Your ID: " + ChatHandler.getInstance().username,2);
      
      nickLabel.setFont(nickLabel.getFont().derive(0,1));

      XGrid gridA = new XGrid(3,4,2,2);
      
      gridA.add(new XSpacer(1,1));
      gridA.add(nickLabel);
      gridA.add(new XSpacer(1,1));
      
      gridA.add(visibleBox);
      gridA.add(notifyBox);
      gridA.add(new XSpacer(1,1));      
      
      gridA.add(buddySound);
      gridA.add(chatSound);
      gridA.add(shareSound);
      
      gridA.add(createPolicy("Buddy Policy",buddyCombo));
      gridA.add(createPolicy("Chat Policy",chatCombo));
      gridA.add(createPolicy("Share Policy",shareCombo));
      
      XGrid gridB = new XGrid(2,1,2,2);
      
      gridB.add(new XButton("Preview Profile for Buddies","preview:true",this));
      gridB.add(new XButton("Preview Profile for Guests","preview:false",this));
      
      setHeader(gridA);
      setCenter(new XScroll(fieldGrid,false,true));
      setFooter(gridB);
   }
   
   public void update()
   {
      // Rebuilds every widget from the stored profile, discarding edits that were not applied and
      // resetting the baselines.
      buildGrid(ProfileStore.getInstance().profile);
   }
   
   public boolean apply()
   {
      Profile profile = ProfileStore.getInstance().profile;
      
      // The widgets are written into the stored profile before validation, so a rejected nickname
      // has to be rolled back below.
      updateFields(profile);

      boolean chatAllowed = Properties.getBoolean(Properties.CHAT_MODULE_ALLOW,true);

      // checkNick runs only when chat is allowed and the nickname differs from the baseline; a
      // non-null result is the error text shown to the user.
      XString result = chatAllowed ? 
         profile.nick == null || profile.nick.value == null || 
            profile.nick.value.equals(nick) ? null : profile.checkNick(profile.nick.value,true) : null;

      if (result != null)
      {
         XDialog.show(module,"Invalid Nickname",result,true);

         // Restores the baseline nickname while the other applied values stay in the profile;
         // false tells the caller the apply failed.
         profile.nick.value = nick;

         return false;
      }

      // Saves when the serialized profile differs from the baseline, or, with chat allowed,
      // whenever field 4 (the one the "file" action fills) holds a value; the save runs on a pool
      // thread.
      if (!profile.build().string().isEqual(settings) || chatAllowed && !profile.fields.get(4).isEmpty())
      {
         Helper.submitToPool(profile::save);
      }
      
      return true;
   }
   
   public void onAction(XString action,XComponent component,XEvent event)
   {
      if (action.isEqual("file"))
      {
         if (event.parameter == null)
         {
            XDialog.askFile(this,null,false,"file",this);
         }
         else
         {
            fieldGrid.get(4).setText(event.parameter);
         }
      }
      else if (action.starts("preview:"))
      {
         // The preview builds a separate Profile with the same id, loads it and overlays the
         // current widget values, including ones not yet applied.
         Profile profile = new Profile(ProfileStore.getInstance().profile.id);
         
         profile.load(false);
         
         updateFields(profile);
         
         // "preview:true" shows the buddy view and "preview:false" the guest view, taken from the
         // text after ':'.
         new ProfileViewer(module,profile,XStringParser.afterBoolean(action,':')).setVisible(true,this);
      }
   }
   
   private void buildGrid(Profile profile)
   {
      // These two values are the baselines apply() compares against.
      nick = profile.nick != null ? profile.nick.value : null;
      settings = profile.build().string();
      
      visibleBox.setChecked(profile.isSearchable);
      notifyBox.setChecked(profile.notifyShare);
      
      buddySound.setChecked(profile.buddySound);
      chatSound.setChecked(profile.chatSound);
      shareSound.setChecked(profile.shareSound);
      
      buddyCombo.setCheckedIndex(profile.buddyPolicy);
      chatCombo.setCheckedIndex(profile.chatPolicy);
      shareCombo.setCheckedIndex(profile.sharePolicy);
      
      fieldGrid.clear();

      for (int i : fields)
      {
         // Fields missing from the profile are shown from their default template in
         // ProfileField.FIELDS; updateFields later stores a copy.
         ProfileField field = profile.fields.get(i);
         
         if (field == null)
         {
            field = ProfileField.FIELDS[i];
         }
         
         XComponent editor = null;
         
         // Types without a case here get no editor; addProfileField fills their cell with an empty
         // label, and updateFields saves them as empty.
         switch (field.type)
         {
            case 1:
            case 4:
            case 5:
            case 6:
            case 8:
            {
               editor = new XTextBox(field.value);
               
               break;
            }
            case 2:
            {
               editor = new XScroll(new XTextArea(field.value),false,true);
             
               break;
            }
            case 3:
            {
               // The button shows the stored file value, or "Choose file" when empty; updateFields
               // recognizes that placeholder by its "Choose " prefix.
               editor = new XButton(field.isEmpty() ? "Choose file" : field.value,"file",this);
               editor.setSize(-3,-3);
               
               break;
            }
            case 7:
            {
               // A null or unknown value selects "Not Specified".
               editor = new XComboBox(SEX_ITEMS,getIndex(SEX_ITEMS,field.value));
               
               break;
            }
         }
         
         if (editor != null)
         {
            // Every editor gets height PROFILE_FIELD_SIZE; for the file button this replaces the
            // size set above.
            editor.setSize(-1,PROFILE_FIELD_SIZE);
         }
         
         addProfileField(field.title,editor,field.isPublic);
      }
   }
   
   /**
    * Copies every widget into profile, relying on fieldGrid holding the fields in the order of
    * fields, as buildGrid built it.
    */
   private void updateFields(Profile profile)
   {
      profile.isSearchable = visibleBox.getChecked();
      profile.notifyShare = notifyBox.getChecked();
      
      profile.buddySound = buddySound.getChecked();
      profile.chatSound = chatSound.getChecked();
      profile.shareSound = shareSound.getChecked();
      
      profile.buddyPolicy = buddyCombo.getCheckedIndex();
      profile.chatPolicy = chatCombo.getCheckedIndex();
      profile.sharePolicy = shareCombo.getCheckedIndex();
      
      for (int i = 0; i < fields.length; i++)
      {
         ProfileField field = profile.fields.get(fields[i]);
         
         if (field == null)
         {
            // A missing field is created from its template and stored under its id so that its
            // value is kept.
            field = new ProfileField(ProfileField.FIELDS[fields[i]]);
            
            profile.fields.set(field.id,field);
         }
         
         XComponent component = fieldGrid.get(i * 3 + 1);

         // The box is labeled Private, so checked means not public.
         field.isPublic = !(fieldGrid.get(i * 3 + 2).getChecked());
         
         switch (field.type)
         {
            case 1:
            case 4:
            case 5:
            case 6:
            case 8:
            {
               field.value = component.getText();

               break;
            }
            case 2:
            {
               field.value = ((XScroll)component).getChild().getText();
   
               break;
            }
            case 3:
            {
               field.value = component.getText();
               
               if (field.value.starts("Choose "))
               {
                  field.value = XString.STRING_EMPTY;
               }
               else if (!field.value.starts("file://"))
               {
                  field.value = new XString("file://%s",field.value);
               }
   
               break;
            }
            case 7:
            {
               field.value = XString.get(component.getCheckedItem());
               
               // "Not Specified" is stored as empty; "Male" and "Female" are stored as their text.
               if (field.value.starts("Not Spe"))
               {
                  field.value = XString.STRING_EMPTY;
               }
   
               break;
            }
            default:
            {
               // Types that have no editor always save an empty value.
               field.value = XString.STRING_EMPTY;
            }
         }
      }
   }
   
   private XGrid createPolicy(Object title,XComponent component)
   {
      XGrid grid = new XGrid(2,1,2,2);
      
      grid.add(new XLabel(title,3));
      grid.add(component);
      
      return grid;
   }
   
   /**
    * capture is the field's public flag; the Private box starts checked when it is false.
    */
   private void addProfileField(XString title,XComponent editor,boolean capture)
   {
      fieldGrid.add(new XLabel(title.append(':'),3));
      fieldGrid.add(editor != null ? editor : new XLabel("",2));
      fieldGrid.add(new XCheckBox("Private",!capture));
   }
   
   /**
    * Returns the position of str among objects, e.g. "Female" in SEX_ITEMS gives 2; null or no
    * match gives 0.
    */
   private static int getIndex(Object [] objects,XString str)
   {
      if (str == null)
      {
         return 0;
      }
      
      for (int i = 0; i < objects.length; i++)
      {
         if (str.isEqual(objects[i]))
         {
            return i;
         }
      }
      
      return 0;
   }
}
