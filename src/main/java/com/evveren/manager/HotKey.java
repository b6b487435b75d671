/*
 * A named hot key pairs an action and type code with an optional key trigger, and converts itself
 * to and from a JSON settings object. parseSettings accepts only an object whose action and type
 * match this key, so it can be tried against each stored entry in turn. buildSettings writes the
 * same field names that parseSettings reads.
 */
package com.evveren.manager;

import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XKey;
import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class HotKey extends XObject
{

  public XString label = null;
  public int action = 0;
  public int type = 0;
  public XKey trigger = null;

  /**
   * The new key refers to the same XKey trigger object as the source, so changing that trigger's
   * fields is seen by both.
   */
  public HotKey( HotKey key )
  {
    this( key.label,key.action,key.type,key.trigger );
  }
  
  public HotKey( Object label,int action,int type,XKey trigger )
  {
    this.label = XString.get( label );
    this.action = action;
    this.type = type;
    this.trigger = trigger;
  }
  
  public boolean parseSettings( XJsonObject object )
  {
    // A missing action or type reads as 0. On a mismatch the key returns false and leaves its
    // trigger unchanged.
    if( object.getInteger( "action",0 ) != action ||
        object.getInteger( "type",0 ) != type ) return false;
    
    // Missing trigger fields default to code 0 with no modifiers.
    this.trigger = new XKey( object.getInteger( "trigger_code",0 ),
                             object.getBoolean( "trigger_alt",false ),
                             object.getBoolean( "trigger_control",false ),
                             object.getBoolean( "trigger_shift",false ) );
    
    return true;
  }
  
  public XJsonObject buildSettings()
  {    
    // A key with no trigger produces null instead of an object, so unassigned keys have no
    // settings entry.
    if( this.trigger == null )return null;
    
    XJsonObject object = new XJsonObject();
    
    object.set( "action",this.action );
    object.set( "type",this.type );
    
    object.set( "trigger_code",this.trigger.code );
    object.set( "trigger_alt",this.trigger.isAlt );
    object.set( "trigger_control",this.trigger.isControl );
    object.set( "trigger_shift",this.trigger.isShift );
    
    return object;
  }
  
}
