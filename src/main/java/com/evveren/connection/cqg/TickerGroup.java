/*
 * Groups the tickers that share one root and drives chain and group-data subscriptions for that
 * root through CQGClient. For a futures root, setting the root or asking for group data queues ten
 * years of generated contract ticks as chain requests, and bumps the normal-root or priority-root
 * counter in TickerGroupSet. Option roots, which start with "C." or "P.", hand group data to an
 * OptionGroupAdapter built around this group. The group-data fields set priority, request time and
 * a want-count, which compareTo uses to place higher-priority, earlier-requested groups first;
 * unsubscribeGroup later withdraws the chain symbols.
 */
package com.evveren.connection.cqg;

import java.util.Calendar;
import java.util.Iterator;

public class TickerGroup implements Comparable<TickerGroup>, Iterable<Ticker>
{
   private String root;
   private TickerList tickList = new TickerList();
   /**
    * Set as given once trimmed; tickRequestMatched holds the ticker actually chosen for it.
    */
   private String tickRequested;
   private String tickRequestMatched;
   // symbol for group data request
   private String symbolForGroupData;
   /**
    * Stamped on each chain or group-data request; compareTo puts earlier values first, and 0 after
    * a reset sorts ahead of any real time.
    */
   private long requestGroupDataTime;

   private int priority;

   /**
    * Counts requests not yet stopped; wantGroupData is true while it is above zero.
    */
   private int wantGroupDataCount;

   private OptionGroupAdapter optionGroupAdapter = new OptionGroupAdapter(this);

   public String getRoot()
   {
      return root;
   }

   /**
    * Set root and add requests. If the specified root is an option, will just
    * return
    * 
    * @param root
    */
   private void setRoot(String root)
   {
      if (StringUtil.isEmpty(root))
      {
         return;
      }
      this.root = root.trim();
      if (this.isOption())
      {
         // count in requestOptionGroupData
         return;
      }
      if (TickerGroupSet.getNormalRootCount() >= CQGClient.getTotalNormalRoots())
      {
         return;
      }
      // increase only when the root is a future.
      this.makeChainRequest();

      TickerGroupSet.increaseNormalRootCount();

      System.out.println("the tmplist size=" + CQGClient.tmpList.size());

      System.out.println("normal roots = " + (TickerGroupSet.getNormalRootCount()));
   }

   /**
    * Every generated tick is queued, so a repeat call queues the same ticks again.
    */
   private void makeChainRequest()
   {
      // reset
      requestGroupDataTime = System.currentTimeMillis();

      MonthCode mc = new MonthCode();
      for (String tick : mc.generate10YearsTicks(root))
      {
         CQGClient.addChainTick(tick);
      }
   }

   /**
    * Only assigns the parsed root, possibly null, with no chain request or counting, unlike
    * parseRoot.
    */
   public String parseAndSetRoot(String key)
   {
      root = getRoot(key);
      return root;
   }

   /**
    * Request group data for the specified symbol. If Symbol doesn't belong to
    * group, nothing will be done.
    * 
    * @param key
    * @return true if requested
    */
   public boolean requestGroupData(String key)
   {
      if (StringUtil.isEmpty(key))
      {
         return false;
      }
      if (!this.belongToGroup(key))
      {
         return false;
      }

      if (this.isOption())
      {
         requestOptionGroupData(key);
      } else
      {
         requestFuturesGroupData(key);
      }
      return true;
   }

   /**
    * Drops the current chain subscriptions for the month offset before the adapter asks for the
    * option group.
    */
   public boolean requestOptionGroupData(String key, int monthOffset, int strikeOffset)
   {
      if (StringUtil.isEmpty(key))
      {
         return false;
      }
      if (!this.belongToGroup(key))
      {
         return false;
      }

      if (!this.isOption())
      {
         return false;
      }

      unsubscribeGroup(monthOffset);
      this.updateRequestGroupDataTime();
      optionGroupAdapter.requestOptionGroupData(key, monthOffset, strikeOffset);
      return true;
   }

   private void updateRequestGroupDataTime()
   {
      requestGroupDataTime = System.currentTimeMillis();
   }

   private void requestOptionGroupData(String key)
   {
      this.increaseWantGroupDataCount();
      this.symbolForGroupData = key.trim();
      this.priority = 1;
      this.requestGroupDataTime = System.currentTimeMillis();

      optionGroupAdapter.requestGroupData(key);
   }

   private void increaseWantGroupDataCount()
   {
      this.wantGroupDataCount++;
   }

   /**
    * Once a group-data symbol is set, later requests only raise the want-count and refresh symbol
    * and time, so the chain request and the priority-root count happen once.
    */
   private void requestFuturesGroupData(String key)
   {
      if (requestedGroupData())
      {
         this.increaseWantGroupDataCount();
         this.symbolForGroupData = key.trim();
         this.requestGroupDataTime = System.currentTimeMillis();

         return;
      }

      // Derives the root from the key when the group has none yet; with no root no request can be
      // built.
      if (root == null)
      {
         root = getRoot(key);
      }

      if (root == null)
      {
         return;
      }
      this.makeChainRequest();

      this.increaseWantGroupDataCount();
      this.priority = 1;
      this.symbolForGroupData = key.trim();

      TickerGroupSet.increasePriorityRootCount();

      System.out.println("g priority roots = " + (TickerGroupSet.getPriorityRootCount()));
   }

   public void resetSymbolForGroupData()
   {
      this.symbolForGroupData = null;
   }

   public boolean removeTick(Ticker tick)
   {
      if (tick != null && tickList.remove(tick))
      {
         return true;
      }
      return false;
   }

   public boolean removeTickByContractId(int contractId)
   {
      Ticker tick = findTickByContractId(contractId);
      if (tick != null && tickList.remove(tick))
      {
         System.out.println("Removed ticker=" + tick.getTicker());
         return true;
      }
      return false;
   }

   /**
    * Get root from combined key, for example, root is ES from Ticker ESM2.
    */
   private String getRoot(String key)
   {
      if (key == null)
      {
         return null;
      }
      key = key.trim();

      return StringUtil.getRoot(key);
   }

   /**
    * Set root for group. Strip off trailing digit
    */
   public void parseRoot(String key)
   {
      if (key == null)
      {
         return;
      }
      key = key.trim();
      if (key.isEmpty())
      {
         return;
      }
      // if the key doesn't end with digit, then it must be a root.
      char c = key.charAt(key.length() - 1);
      if (!Character.isDigit(c))
      {
         // key may be a root.
         setRoot(key);
         return;
      }
      key = getRoot(key);

      this.setRoot(key);
   }

   /**
    * Check if the specified ticker belong to the group.
    * 
    * @param ticker
    */
   public boolean belongToGroup(String ticker)
   {
      if (StringUtil.isEmpty(ticker))
      {
         return false;
      }
      String tmpRoot = this.getRoot();
      if (StringUtil.isEmpty(tmpRoot))
      {
         return false;
      }
      ticker = ticker.trim();
      // if it's equal, then it belongs to the group
      if (ticker.equalsIgnoreCase(root))
      {
         return true;
      }

      // The shortest symbol for the futures is n monthly, like ZQF, with length
      // 3
      if (ticker.length() <= 2)
      {
         return false;
      }
      // the last char is digit, or the specified ticket doesn't equal root
      if (!Character.isDigit(ticker.charAt(ticker.length() - 1)) && !ticker.equalsIgnoreCase(root))
      {
         return false;
      }
      String key = StringUtil.removeTrailingDigit(ticker);
      if (StringUtil.isEmpty(key))
      {
         return false;
      }
      String prefix = key.substring(0, key.length() - 1);
      if (prefix.equalsIgnoreCase(root))
      {
         return true;
      }
      return false;
   }

   /**
    * Add a new ticker to the group. If the group is empty, will be initialized
    * abd set root according to ticker, and a chain request will be made.
    * 
    * @param tick
    */
   public boolean addTick(Ticker tick)
   {
      if (root == null)
      {
         this.parseRoot(tick.getTicker());
      }

      boolean ret = tickList.add(tick);
      // An option group forwards new ticks to the adapter only while group data is wanted.
      if (isOption() && wantGroupData())
      {
         optionGroupAdapter.addTick(tick);
      }
      return ret;
   }

   public Ticker findTickByContractId(int contractId)
   {
      return tickList.findByContractId(contractId);
   }

   public Ticker findTickByTickName(String tickName)
   {
      return tickList.findByTickName(tickName);
   }

   public Ticker findTickByRootTickName(String tickName)
   {
      if (StringUtil.isEmpty(tickName))
      {
         return null;
      }
      if (isEmpty())
      {
         return null;
      }
      // For the bare root name, the first ticker is returned if it has today's data, or if it is
      // the only one; otherwise null.
      if (tickName.trim().equalsIgnoreCase(root))
      {
         Ticker firstTick = tickList.first();
         if (firstTick.hasDataForToday())
         {
            return firstTick;
         }
         if (tickList.second() == null && tickList.first() != null)
         {
            return tickList.first();
         }
      }

      return null;
   }

   public String getTickerRequested()
   {
      return tickRequested;
   }

   /**
    * With an empty tick list the matched ticker is left as it was; otherwise it becomes the
    * requested name when found, else the first ticker's name.
    */
   public void setTickRequested(String tickRequested)
   {
      if (StringUtil.isEmpty(tickRequested))
      {
         return;
      }
      this.tickRequested = tickRequested.trim();
      // set match if tick exists
      if (this.getTickList().size() > 0)
      {
         Ticker t = findTickByTickName(tickRequested);
         if (t != null)
         {
            tickRequestMatched = this.tickRequested;
         } else
         {
            // use list first tick as matched
            tickRequestMatched = getFirstTick().getTicker();
         }
      }
   }

   public Ticker getFirstTick()
   {
      return tickList.getFirstTick();
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((root == null) ? 0 : root.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      TickerGroup other = (TickerGroup) obj;
      if (root == null)
      {
         if (other.root != null)
            return false;
      } else if (!root.equals(other.root))
         return false;
      return true;
   }

   public Iterator<Ticker> iterator()
   {
      return tickList.iterator();
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Comparable#compareTo(java.lang.Object)
    */
   @Override
   public int compareTo(TickerGroup that)
   {
      if (that == null)
      {
         return 0;
      }

      if (this.priority > that.priority)
      {
         return -1;
      }
      if (this.priority < that.priority)
      {
         return 1;
      }

      if (this.requestGroupDataTime < that.requestGroupDataTime)
      {
         return -1;
      }
      if (this.requestGroupDataTime > that.requestGroupDataTime)
      {
         return 1;
      }

      if (this.root == null && that.root == null)
      {
         return 0;
      }
      if (this.root == null && that.root != null)
      {
         return -1;
      }
      if (this.root != null && that.root == null)
      {
         return 1;
      }

      return root.compareTo(that.root);
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("root=" + root + "\n");
      sb.append(tickList.toString());
      return sb.toString();
   }

   /**
    * Check if one of the ticker has data
    */
   public boolean hasData()
   {
      return tickList.hasData();
   }

   public boolean isEmpty()
   {
      return tickList.isEmpty();
   }

   public String getTickRequestMatched()
   {
      return tickRequestMatched;
   }

   public int size()
   {
      return tickList.size();
   }

   public Ticker getTickOfRequested()
   {
      return this.findTickByTickName(this.tickRequestMatched);
   }

   public boolean requestedGroupData()
   {
      if (StringUtil.isEmpty(this.symbolForGroupData))
      {
         return false;
      }
      return true;

   }

   public String getSymbolForGroupData()
   {
      return symbolForGroupData;
   }

   /**
    * The count never goes below zero, so extra stop calls are harmless.
    */
   public void stopGroupData()
   {
      wantGroupDataCount = wantGroupDataCount - 1;
      if (wantGroupDataCount < 0)
      {
         wantGroupDataCount = 0;
      }

   }

   public long getRequestGroupDataTime()
   {
      return requestGroupDataTime;
   }

   public int getPriority()
   {
      return priority;
   }

   public boolean wantGroupData()
   {
      return wantGroupDataCount > 0;
   }

   public void resetWantGroupData()
   {
      wantGroupDataCount = 0;
   }

   public TickerList getTickList()
   {
      return tickList;
   }

   /**
    * Expects a non-null name; the bare root returns the first ticker whatever its data state.
    */
   public Ticker findResolutedTickByName(String tickName)
   {
      if (this.isEmpty())
      {
         return null;
      }
      if (tickName.equalsIgnoreCase(root))
      {
         return this.getFirstTick();
      }

      return tickList.findResolutedTickByName(tickName);
   }

   public void resetSubscription()
   {
      Iterator<Ticker> it = this.iterator();
      while (it.hasNext())
      {
         Ticker tk = it.next();
         if (tk == null)
         {
            continue;
         }
         tk.resetSubscription();

      }

   }

   public void resetRequestGroupDataTime()
   {
      this.requestGroupDataTime = 0;
   }

   public boolean isOption()
   {
      if (StringUtil.isEmpty(root))
      {
         return false;
      }

      if (root.startsWith("C.") || root.startsWith("P."))
      {
         return true;
      } else
      {
         return false;
      }

   }

   /**
    * Example: with a month offset, lastSymb is the month code for that month plus a two-digit year
    * padded with 0, such as 05; a ticker whose three characters after the root equal it stays
    * subscribed.
    */
   public void unsubscribeGroup(int monthOffset)
   {
      String key = this.getRoot();

      String normalRootTickName = "";
      Ticker tick = this.findTickByRootTickName(key);
      if (tick != null)
      {
         normalRootTickName = tick.getTicker();
      }

      String lastSymb = "";
      int lastSymbLength = 0;
      MonthCode mc = new MonthCode();
      if (monthOffset > 0)
      {
         // Assumes every ticker in the group has at least three characters after the root, or the
         // substring below throws.
         lastSymbLength = root.length();
         // month offset
         Calendar cal = Calendar.getInstance();
         cal.add(Calendar.MONTH, monthOffset);

         int year = cal.get(Calendar.YEAR);
         // c.month (0 - 11) 3 for April
         int month = cal.get(Calendar.MONTH);
         // increase by 1
         month++;
         year = year % 100;
         String year2 = String.valueOf(year);
         if (year < 10)
         {
            year2 = '0' + year2;
         }
         String monthCodeForCurrentMonth = mc.getMonthCodeByMonth(month);

         lastSymb = monthCodeForCurrentMonth + year2;
      }

      Iterator<Ticker> it = this.iterator();
      while (it.hasNext())
      {
         Ticker tk = it.next();
         if (tk == null)
         {
            continue;
         }

         // Tickers requested directly are only taken off the temporary chain list, not
         // unsubscribed.
         if (CQGClient.inRawRequestList(tk.getTicker()))
         {
            CQGClient.tmpChainList.removeSymbol(tk.getTicker());
            System.out.println("  unsubscribeGroup skip " + tk.getTicker());
            continue;
         }

         // When the root itself was requested directly, the ticker that stands for the root is
         // kept in the same way.
         if (CQGClient.inRawRequestList(key))
         {
            if (normalRootTickName.equalsIgnoreCase(tk.getTicker()))
            {
               CQGClient.tmpChainList.removeSymbol(tk.getTicker());
               System.out.println("  unsubscribeGroup skip root related " + tk.getTicker());
               continue;
            }
         }

         if (monthOffset > 0)
         {
            String s = tk.getTicker().substring(lastSymbLength, lastSymbLength + 3);

            // keep the ticker of the offset month subscribed
            if (lastSymb.equalsIgnoreCase(s))
            {
               continue;
            }
         }

         CQGClient.removeChainSymbol(tk.getTicker());

      }

      // remove the previous request

      if (!isOption())
      {

         for (String tickName : mc.generate10YearsTicks(this.getRoot()))
         {
            CQGClient.tmpChainList.removeSymbol(tickName);
         }
      }

   }

   /**
    * Only tickers whose open interest is still unknown are asked for it.
    */
   public void subscribeToOpenInterest()
   {
      Iterator<Ticker> it = this.iterator();
      while (it.hasNext())
      {
         Ticker tk = it.next();
         if (tk == null)
         {
            continue;
         }

         if (tk.openInterestSet())
         {
            continue;
         }

         tk.subscribeToOpenInterest();
      }
   }
}
