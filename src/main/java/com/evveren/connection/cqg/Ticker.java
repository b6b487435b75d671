/*
 * Holds one instrument's symbol together with its server contract id, price scale, description,
 * market snapshot and quote list, and reports whether usable market data or a settlement has
 * arrived. Setting the ticker decides the sort key: option symbols, which start with "C." or "P.",
 * are ordered by a two-digit year, and all others by a one-digit year that is widened into a full
 * year against the current clock. Equality and hashing use only the trimmed ticker text, while
 * ordering uses that derived symbol string. The price scale is pushed into the snapshot and quote
 * list, and the settlement is read from the quote of type 5.
 */
package com.evveren.connection.cqg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Ticker implements Comparable<Ticker>
{

   /**
    * Stored trimmed; the key for equals and hashCode.
    */
   private String ticker;
   // contract id from the server side, -1 when not set
   private int contractId = -1;
   private double priceScale;
   // A short description for the ticker
   private String description;
   // if a ticker has been resoluted in TickerGroup Object
   private boolean resoluted;

   private boolean subscribed;

   private Snapshot snapshot;

   /**
    * Chosen in setTicker; picks which ordered-symbol form compareTo uses.
    */
   private boolean use2DigitYear;

   private QuoteList quoteList;

   /**
    * Stays at -1 until a value is known; openInterestSet tests for anything above -1.
    */
   private long openInterest = -1;

   /**
    * Time at the object has been initialized.
    */
   private long initTime = System.currentTimeMillis();

   public static MonthCode mc = new MonthCode();
   private SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM yyyy");

   /**
    * Count how many times the ticker has been displayed.
    */
   private int displayCount;

   public Ticker()
   {
      this.snapshot = new Snapshot();
      this.quoteList = new QuoteList();
   }

   public Ticker(String ticker)
   {
      this();
      setTicker(ticker);
   }

   public String getTicker()
   {
      return ticker;
   }

   /**
    * A null argument keeps the previous ticker, but the year-digit mode is still recomputed from
    * whatever ticker is now held.
    */
   public void setTicker(String ticker)
   {
      if (ticker != null)
      {
         this.ticker = ticker.trim();
      }

      if (isOption())
      {
         use2DigitYear = true;
      } else
      {
         use2DigitYear = false;
      }
   }

   public int getContractId()
   {
      return contractId;
   }

   public void setContractId(int contractId)
   {
      this.contractId = contractId;
   }

   public double getPriceScale()
   {
      return priceScale;
   }

   /**
    * The scale is copied into the snapshot and quote list present now; one installed later through
    * setSnapshot or setQuoteList does not get it from here.
    */
   public void setPriceScale(double priceScale)
   {
      this.priceScale = priceScale;
      if (snapshot != null)
      {
         snapshot.setPriceScale(priceScale);
      }
      if (quoteList != null)
      {
         quoteList.setPriceScale(priceScale);
      }
   }

   public boolean isSubscribed()
   {
      return subscribed;
   }

   public void setSubscribed(boolean subscribed)
   {
      this.subscribed = subscribed;
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((ticker == null) ? 0 : ticker.hashCode());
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
      Ticker other = (Ticker) obj;
      if (ticker == null)
      {
         if (other.ticker != null)
            return false;
      } else if (!ticker.equals(other.ticker))
         return false;
      return true;
   }

   public Snapshot getSnapshot()
   {
      return snapshot;
   }

   public void setSnapshot(Snapshot snapshot)
   {
      this.snapshot = snapshot;
   }

   public QuoteList getQuoteList()
   {
      return quoteList;
   }

   public void setQuoteList(QuoteList quoteList)
   {
      this.quoteList = quoteList;
   }

   public boolean isResoluted()
   {
      return resoluted;
   }

   public void setResoluted(boolean resoluted)
   {
      this.resoluted = resoluted;
   }

   /**
    * Expects both snapshot and quoteList to be non-null; needs today's snapshot data and at least
    * some quote data together, whereas hasData accepts either one.
    */
   public boolean hasDataForToday()
   {
      if (snapshot.hasDataForToday() && quoteList.hasData())
      {
         return true;
      }
      return false;
   }

   public boolean hasData()
   {
      if (snapshot.hasData())
      {
         return true;
      }
      if (quoteList.hasData())
      {
         return true;
      }
      return false;
   }

   @Override
   public int compareTo(Ticker that)
   {
      // Any ticker sorts before a null one.
      if (that == null)
      {
         return -1;
      }
      return getOrderedSymbolString().compareTo(that.getOrderedSymbolString());
   }

   private String getOrderedSymbolString()
   {
      // The two forms produce different layouts, so the strings are only meaningful to compare
      // between tickers in the same mode.
      if (use2DigitYear)
      {
         return getOrderedSymbolStringWith2DigitYear();
      } else
      {
         return getOrderedSymbolStringWith1DigitYear();
      }
   }

   /**
    * Return an ordered symbol string for comparison in a TickList.
    */
   private String getOrderedSymbolStringWith1DigitYear()
   {
      // With an empty ticker the key is "", which sorts first.
      if (StringUtil.isEmpty(ticker))
      {
         return "";
      }
      String root = StringUtil.getRoot(ticker);
      if (StringUtil.isEmpty(root))
      {
         // Without a parsable root, the contract id is put first so such tickers cluster by id.
         return String.valueOf(contractId) + ticker;
      }
      // More than two characters after the root is not a month-plus-digit suffix, so the raw
      // ticker is the key.
      if (ticker.length() - root.length() > 2)
      {
         // special tick contains root as the prefix
         return ticker;
      }
      if (ticker.length() == root.length())
      {
         // root=ticker
         return String.valueOf(contractId) + ticker;
      }
      // The last character is taken as the year digit and the one before it as the month code.
      char d = ticker.charAt(ticker.length() - 1);
      char m = ticker.charAt(ticker.length() - 2);
      // Year and month are read from the current time on each call.
      Calendar now = Calendar.getInstance();
      int year = now.get(Calendar.YEAR);
      // c.month (0 - 11) 3 for April
      int monthIndex = now.get(Calendar.MONTH) + 1;
      String monthCodeForCurrentMonth = mc.getMonthCodeByMonth(monthIndex);
      int yr = year % 10; // return 2 for 2012

      // A non-digit last character leaves the current year's digit in place.
      int futDigit = yr;

      if (Character.isDigit(d))
      {
         futDigit = Integer.valueOf(Character.toString(d));
      }
      String futMonth = Character.toString(m);

      // for futures, need to check if expired
      // a digit lower than the current year's digit belongs to the next
      // decade, so add 10
      if (futDigit < yr)
      {
         futDigit += 10;
      } else if (futDigit == yr)
      {
         // Only when both digit and month code match the current ones is the contract ambiguous
         // between this month and the same month ten years ahead; the description decides.
         if (monthCodeForCurrentMonth.equalsIgnoreCase(futMonth))
         {
            // if futures expired within this month, do the following check
            Calendar cal = Calendar.getInstance();

            // when month code and digit equal the current ones, check whether
            // the description names the same month ten years ahead
            cal.add(Calendar.YEAR, 10);

            String futuresSearchString = dateFormatter.format(cal.getTime());
            // if that month and year is in description, use the next decade
            if (description != null && description.indexOf(futuresSearchString) > -1)
            {
               futDigit += 10;
            }
         }
      }
      int theYear = year / 10 * 10 + futDigit;
      // Year before month code lets a plain string comparison order contracts by date.
      String sym = root + theYear + m;

      return sym;
   }

   /**
    * Return an ordered symbol string for comparison in a TickList.
    */
   private String getOrderedSymbolStringWith2DigitYear()
   {
      if (StringUtil.isEmpty(ticker))
      {
         return "";
      }
      String root = StringUtil.getRoot(ticker);
      if (StringUtil.isEmpty(root))
      {
         return String.valueOf(contractId) + ticker;
      }
      if (ticker.length() == root.length())
      {
         // root=ticker
         return String.valueOf(contractId) + ticker;
      }
      // Layout assumed here is root, one month code, two year digits, then an optional postfix.
      int rootLength = root.length();
      if (ticker.length() - rootLength < 3)
      {
         // ticker is format like ESU1
          return String.valueOf(contractId) + ticker;         
      }

      String month = ticker.substring(rootLength, rootLength+1);
      String year = ticker.substring(rootLength+1, rootLength+3);
      String postfix = "";
      if (ticker.length() > rootLength + 3)
      {
         postfix = ticker.substring(rootLength + 3);
      }

      if (postfix == null)
      {
         postfix = "";
      }
      
      // Example: if the root is NGE, NGEZ25 gives month Z, year 25 and an empty postfix, so the
      // key is NGE25Z.
      String sym = root + year + month + postfix;

      return sym;
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   /**
    * Clears the server-side binding so the ticker can be subscribed again; description, data and
    * open interest are kept.
    */
   public void resetSubscription()
   {
      contractId = -1;
      subscribed = false;
      initTime = System.currentTimeMillis();
   
      displayCount=0;
   }

   public boolean isUse2DigitYear()
   {
      return use2DigitYear;
   }
   
   @Override
   public String toString()
   {
      return "Ticker [ticker=" + ticker + ", contractId=" + contractId + ", priceScale=" + priceScale +
            ", description=" + description + ", resoluted=" + resoluted + ", subscribed=" + subscribed + ", snapshot=" +
            snapshot + ", quoteList=\n" + quoteList
            + ",\n use2DigitYear=" + use2DigitYear + "]";
   }

   public boolean isOption()
   {
      if (StringUtil.isEmpty(ticker))
      {
         return false;
      }

      if (ticker.startsWith("C.") || ticker.startsWith("P."))
      {
         return true;
      } else
      {
         return false;
      }
   }

   public long getOpenInterest()
   {
      return openInterest;
   }

   public void setOpenInterest(long openInterest)
   {
      this.openInterest = openInterest;
   }

   /**
    * Uses the time-bar value when it is 0 or more; otherwise queues a history request for the
    * ticker and leaves openInterest unchanged.
    */
   public void subscribeToOpenInterest()
   {
      // try from time bar set
      long openInt = CQGClient.timeBarGroupMap.getOpenInterest(ticker);
      if (openInt >= 0)
      {
         this.openInterest = openInt;
         return;
      }

      // request historical data for the ticker
      CQGClient.addTickToHistList(ticker, 3, 6);
   }

   public boolean openInterestSet()
   {
      return openInterest > -1;
   }

   /**
    * Data is acceptable if a settlement exists.
    */
   public boolean isDataAcceptable()
   {
      if (snapshot != null && snapshot.getYesterdaySettlement() > 0)
      {
         return true;
      }
      
      if (quoteList != null)
      {
         QuoteMN qmn = quoteList.findByType(5);
         if (qmn != null && qmn.getPrice() != 0)
         {
            return true;
         }
      }
      
      return false;
   }

   /**
    * Gives true only after 180000 ms (three minutes) from initTime have passed with no acceptable
    * data.
    */
   public boolean noValidData()
   {
      // give the ticker three minutes to receive data
      if (System.currentTimeMillis() - initTime < 180000L)
      {
         return false;
      }

      if (isDataAcceptable())
      {
         return false;
      }

      return true;
   }

   
   public int getDisplayCount()
   {
      return displayCount;
   }
   
   /**
    * Restarting at 1 near Integer.MAX_VALUE keeps the count from overflowing into negatives.
    */
   public void increaseDisplayCount()
   {
      displayCount++;
      if(displayCount >=Integer.MAX_VALUE-1)
      {
         displayCount=1;
      }
   }

   /**
    * Find a quote according to quote type.
    * 
    * @param quoteType
    */
   private QuoteMN findByType(int quoteType)
   {
      return quoteList.findByType(quoteType);
   }

   /**
    * Find settlement
    */
   private QuoteMN findSettle()
   {
      return findByType(5);
   }

   public static void main(String args[])
   {
      Ticker ticker = new Ticker();
      ticker.setTicker("NGEZ25");
      String sym=ticker.getOrderedSymbolStringWith2DigitYear();
      System.out.println(sym);
      String s=ticker.getOrderedSymbolStringWith1DigitYear();
      System.out.println(s);
      
      String root = StringUtil.getRoot("NGEZ25");
      System.out.println(root);
      
      
   }

   /**
    * Returns 0 when no type-5 quote exists, so a missing settlement and a zero price look the
    * same.
    */
   public double getSettle()
   {
      QuoteMN q = findSettle();
      if (q==null)
      {
         return 0;
      }
      return q.getPrice();
   }
   
   public Date getSettleTime()
   {
      QuoteMN q = findSettle();
      if (q==null)
      {
         return null;
      }
      return q.getUpdateTime();
   }
   
   /**
    * Reads a zero settlement price as not yet received.
    */
   public boolean hasSettle()
   {
      // false if not yet received.
      double f = getSettle();
      return f!=0;
   }

}
