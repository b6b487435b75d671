/*
 * One registry entry: a numeric type plus name, unit and tag, each converted with XString.get;
 * string() returns the name.
 */
package com.evveren.module;

import com.fendafen.object.XObject;
import com.fendafen.object.XString;

public class ModuleInfo extends XObject
{
   public int type = Module.MODULE_UNKNOWN;
   public XString name = null;
   public XString unit = null;
   public XString tag = null;

   public ModuleInfo(int type, Object name, Object unit, Object tag)
   {
      this.type = type;
      this.name = XString.get(name);
      this.unit = XString.get(unit);
      this.tag = XString.get(tag);
   }

   @Override
   public XString string()
   {
      return name;
   }
}
