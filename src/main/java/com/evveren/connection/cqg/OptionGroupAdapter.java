/*
 * Works out the strike spacing of one group's option chain, then subscribes a ladder of strikes
 * around a base strike. A request goes through processRequest, which subscribes one of three
 * things depending on what is known so far: only the front contract, a set of trial strikes at
 * fixed offsets, or the full ladder. Resolved tickers return through addTick. The first sets the
 * base strike, and later ones narrow the increment. Once the increment is fixed, the ladder is
 * sent and the trial symbols are dropped from the temporary chain list. The strike text width,
 * base value, increment and month offset are shared state across all these calls.
 */
package com.evveren.connection.cqg;

public class OptionGroupAdapter extends GenObject{
	
	//Related tick group
	private TickerGroup tickerGroup;
	
	/**
	 * Digit text of the base strike; its length is the zero-pad width for every generated strike.
	 */
	private String strike;
	
	private int strikeValue;
	
	private int increment;
	
	private boolean incrementSet;
	
	/**
	 * Counts the non-root tickers handled by addTick before the increment was fixed.
	 */
	private int  addedTickerCount;
	
	/**
	 * How many months ahead the front contract is; kept at least 1.
	 */
	private int addMonth = 1;
	
	private final int maxDefault = 20;
	
	private int max = maxDefault;
	
	private final int maxLimit = 50;
	
	public OptionGroupAdapter(TickerGroup tickerGroup){
		
		this.tickerGroup = tickerGroup;
		
		this.setShowLog(true);
	}
	
	public void addTick(Ticker ticker){
		
		// Tickers whose name equals the group root are ignored, whatever their case.
		if(tickerGroup.getRoot().equalsIgnoreCase(ticker.getTicker())) {
			
			return;
		}
		
		prn(" adapter addTick: " + ticker.getTicker() + 
			", addedTickerCount=" + addedTickerCount);
		
		if(incrementSet) {
			
			//we have all the info
			
			return;
		}
		
		if(addedTickerCount == 0) {
			
			this.setStrikeValue(ticker);
			
			prn("strike value = " + strikeValue);
			
			this.sendTrialTickers();
			
		}else {
			
			if(!incrementSet) {
				
				this.setIncrement(ticker);
				
				prn("increment value = " + increment);
			}
		}
		
		addedTickerCount ++;
	}
	
	private void setStrikeValue(Ticker ticker){
		
		int s1 = this.getStrikeValue(ticker);
		
		if(s1 > 0) {
			
			strikeValue = s1;
		}
	}
	
	private int getStrikeValue(Ticker ticker){
		
		if(ticker == null){
			
			return -1;
		}
		
		String s = ticker.getTicker();
		
		if(StringUtil.isEmpty(s)){
			
			return -1;
		}
		
		String justSymbol = StringUtil.removeTrailingDigit(s);
		
		if(s.length() < (justSymbol.length() + 2)){
			
			prn("s2=" + s);
			
			return -1;
		}
		
		// The first two digits after the prefix are skipped as the two-digit year that
		// generateFrontTicker writes, and the rest is the strike. Names with fewer than two
		// characters after the prefix give -1.
		String s2 = s.substring(justSymbol.length() + 2);
		
		if(addedTickerCount == 0 || strike == null){
			
			strike = s2;
		}
		
		return StringUtil.convertToInt(s2);
	}
	
	private void setIncrement(Ticker ticker){
		
		int s1 = this.getStrikeValue(ticker);
		
		if(s1 <= 0){
			
			return;
		}
		
		if(strikeValue <= 0) {
			
			strikeValue = s1;
		}
		
		// The increment is the smallest nonzero gap from the base strike seen so far. With base
		// 4500, a 4510 sets it to 10 and a later 4505 lowers it to 5. It is fixed only when a gap
		// is found once addedTickerCount is at least 2, which at the earliest is the third
		// non-root ticker.
		int value = Math.abs(s1 - strikeValue);
		
		if(value == 0){
			
			//exactly the same
			
			return;
		}
		
		if(increment == 0){
			
			increment = value;
			
			return;
		}
		
		if(value < increment){
			
			increment = value;
		}
		
		if((increment > 0) 
		&& (addedTickerCount >= 2)){
			
			incrementSet = true;
			
			this.sendMainTickers();
			
			prn(" adapter addTick: sendMainTickers");
		}
	}//end setIncrement
	
	private String getRoot(){
		
		return tickerGroup.getRoot();
	}
	
	private void makeChainRequest(){

	}
	
	private void resetAddMonth(){
		
		this.addMonth = 1;
	}
	
	public void requestGroupData(String rootTicker){
		
		this.resetAddMonth();
		this.processRequest();
	}//end requestGroupData
	
	private void processRequest() {
		
		// The checks run in order: a known increment sends the ladder, a known strike re-sends the
		// trials, a strike read from the root ticker sends the trials, and otherwise only the
		// front contract is subscribed.
		if(incrementSet) {
			
			this.sendMainTickers();
			
		}else if(strikeValue > 0) {
			
			this.sendTrialTickers();
			
		}else if(this.setStrikeByRootTicker()) {
			
			this.sendTrialTickers();
			
		}else{
			
			this.sendFrontTicker();
		}
	}//end processRequest
	
	
	private boolean setStrikeByRootTicker(){
		
		Ticker ticker = tickerGroup.findTickByRootTickName(tickerGroup.getRoot());
		
		if(ticker == null){
			
			return false;
		}
		
		if(StringUtil.isEmpty(ticker.getTicker())){
			
			return false;
		}
		
		int v = this.getStrikeValue(ticker);
		
		if(v > 0){
			
			strikeValue = v;
			
			return true;
		}
		
		return false;
	}//end setStrikeByRootTicker
	
	/**
	 * Each side steps one increment at a time for up to maxLimit steps, and strikes below zero are
	 * skipped. Steps within max are subscribed, and the rest are removed, which clears rungs left
	 * over from a wider max. With base 4500, increment 5 and max 20, this subscribes 4400 to 4600
	 * and removes the rungs out to 4250 and 4750.
	 */
	private void sendMainTickers(){
		
		String frontTicker = this.generateFrontTicker();
		
		int len = strike.length();
		
		for (int i = 0; i < maxLimit; i++) {
			
			int value = strikeValue - increment * (i + 1);
			
			if (value < 0) {
				
				continue;
			}
			
			if(i < this.max){
				
				this.sendOneTicker(frontTicker, len, value);
				
			}else{
				
				this.removeChainSymbol(frontTicker, len, value);
			}
		}
		
		for(int i = 0; i < maxLimit; i++){
			
			int value = strikeValue + increment * (i + 1);
			
			if(i < this.max){
				
				this.sendOneTicker(frontTicker, len, value);
				
			}else{
				
				this.removeChainSymbol(frontTicker, len, value);
			}
		}
		
		TickerGroupSet.increasePriorityRootCount();
		
		this.removeTrialTickers();
	}//end sendMainTickers
	
	//Add by root name
	
	private void sendFrontTicker(){
		
		String frontTicker = this.generateFrontTicker();
		
		CQGClient.addChainTick(frontTicker);
		
		prn(" sendFrontTicker add to tmpChainList: " + frontTicker);
	}
	
	private String generateFrontTicker(){
		
		MonthCode mt = new MonthCode();
		String frontTicker = mt.generateTicker(this.getRoot(), this.addMonth, true);
		
		return frontTicker;
	}
	
	/**
	 * Probes the chain with nine strikes at fixed offsets from the base. Any that exist come back
	 * through addTick and feed setIncrement.
	 */
	private void sendTrialTickers(){
		
		if(strike == null){
			
			return;
		}
		
		String frontTicker = this.generateFrontTicker();
		
		CQGClient.addChainTick(frontTicker);
		
		int len = strike.length();
		
		this.sendOneTicker(frontTicker, len, strikeValue + 1);
		this.sendOneTicker(frontTicker, len, strikeValue + 5);
		this.sendOneTicker(frontTicker, len, strikeValue + 10);
		this.sendOneTicker(frontTicker, len, strikeValue + 15);
		this.sendOneTicker(frontTicker, len, strikeValue + 25);
		
		this.sendOneTicker(frontTicker, len, strikeValue + 50);
		this.sendOneTicker(frontTicker, len, strikeValue + 100);
		this.sendOneTicker(frontTicker, len, strikeValue + 200);
		this.sendOneTicker(frontTicker, len, strikeValue + 500);
	}//end sendTrialTickers
	
	/**
	 * Left-pads the strike to the base strike's width: with strike "0450", a value of 455 becomes
	 * "0455".
	 */
	private void sendOneTicker(String root, int fixLen, int strike){
		
		String s = String.valueOf(strike);
		
		while(s.length() < fixLen){
			
			s = "0" + s;
		}
		
		CQGClient.addChainTick(root + s);
	}
	
	private void removeChainSymbol(String root, int fixLen, int strike) {
		
		String s = String.valueOf(strike);
		
		while(s.length() < fixLen){
			
			s = "0" + s;
		}
		
		this.removeChainSymbol(root + s);
	}
	
	private void removeChainSymbol(String tickerName) {
		
		if(tickerName == null) {
			
			return;
		}
		
		CQGClient.removeChainSymbol(tickerName);
		
		Ticker ticker = tickerGroup.findResolutedTickByName(tickerName);
		
		if(ticker == null) {
			
			return;
		}
		
		tickerGroup.removeTick(ticker);
	}
	
	/**
	 * Uses the same nine offsets as sendTrialTickers, so the symbols built match the ones
	 * subscribed. strike must already be set.
	 */
	public void removeTrialTickers(){
		
		String frontTicker = this.generateFrontTicker();
		
		String tmp = frontTicker + strike;
		
		//remove the tick just added by chain subscription
		CQGClient.tmpChainList.removeSymbol(tmp);
		
		//most possibly, they have not been resolved yet
		
		int len = strike.length();
		
		this.removeTrialTicker(frontTicker, len, strikeValue + 1);
		this.removeTrialTicker(frontTicker, len, strikeValue + 5);
		this.removeTrialTicker(frontTicker, len, strikeValue + 10);
		this.removeTrialTicker(frontTicker, len, strikeValue + 15);
		this.removeTrialTicker(frontTicker, len, strikeValue + 25);
		
		this.removeTrialTicker(frontTicker, len, strikeValue + 50);
		this.removeTrialTicker(frontTicker, len, strikeValue + 100);
		this.removeTrialTicker(frontTicker, len, strikeValue + 200);
		this.removeTrialTicker(frontTicker, len, strikeValue + 500);
	}//end removeTrialTickers
	
	private void removeTrialTicker(String root, int fixLen, int strike){
		
		String s = String.valueOf(strike);
		
		while(s.length() < fixLen){
			
			s = "0" + s;
		}
		
		String tmp = root + s;
		
		//remove the tick just added by chain subscription
		CQGClient.tmpChainList.removeSymbol(tmp);
	}
	
	public void requestOptionGroupData(String rootTicker, int n){
		
		this.addMonth = n;
		
		if(this.addMonth < 1){
			
			this.addMonth = 1;
		}
		
		this.processRequest();
	}//end requestOptionGroupData
	
	public int getMax(){
		
		return max;
	}
	
	/**
	 * The requested total is split across the two sides of the ladder and then kept between 20 and
	 * 50 per side: 60 gives 31, 30 gives 20 and 200 gives 50.
	 */
	public void setMax(int max){
		
		int v1 = (max + 2)/2;
		
		if(v1 > maxDefault){
			
			this.max = (max + 2)/2;
		}else{
			
			this.max = maxDefault;
		}
		
		if(this.max > maxLimit){
			
			this.max = maxLimit;
		}
	}//end setMax
	
	public void requestOptionGroupData(String rootTicker, int n, int max){
		
		// Must run before the request so that processRequest uses the new per-side width.
		this.setMax(max); //should done before requestOptionGroupData
		
		this.requestOptionGroupData(rootTicker, n);
	}//end requestOptionGroupData
}
