/*
 * Pairs a trimmed ticker with the time at which the object was created. Instances order
 * case-insensitively by ticker, fall back to creation time when either ticker is empty, and
 * compare equal to null. Equality and hashing use the exact, case-sensitive ticker, so two entries
 * can order as equal yet differ under equals.
 */
package com.evveren.connection.cqg;

public class TickerActionTime implements Comparable<TickerActionTime>
{   
   /**
    * Stays null when the constructor gets an empty or null ticker.
    */
   private String ticker;
   /**
    * Fixed at construction and used only as the tie-breaker when a ticker is missing.
    */
   private final long time = System.currentTimeMillis();

   public TickerActionTime(
         String ticker)
   {
      if (!StringUtil.isEmpty(ticker))
      {
         this.ticker = ticker.trim();
      }      
   }

   public String getTicker()
   {
      return ticker;
   }

   public long getTime()
   {
      return time;
   }

   @Override
   public int compareTo(TickerActionTime that)
   {
      if (that == null)
      {
         return 0;
      }

      // Example: an entry with no ticker created at 1000 ms sorts before a named one created at
      // 2000 ms.
      if (StringUtil.isEmpty(ticker) || StringUtil.isEmpty(that.ticker))
      {
         // treat ticker as empty String, compare request time
         Long l1 = new Long(this.time);
         Long l2 = new Long(that.getTime());
         return l1.compareTo(l2);
      }

      return ticker.compareToIgnoreCase(that.ticker);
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
      TickerActionTime other = (TickerActionTime) obj;
      if (ticker == null)
      {
         if (other.ticker != null)
            return false;
      } else if (!ticker.equals(other.ticker))
         return false;
      return true;
   }

   @Override
   public String toString()
   {
      return "TickerActionTime [ticker=" + ticker + ", time=" + time + "]";
   }


}
