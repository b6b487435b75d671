/*
 * Callbacks for observers of a portfolio and of stocks added, removed, changed or reordered within
 * it.
 */
package com.evveren.connection;

public interface PortfolioListener {

	public void portfolioChanged(Portfolio portfolio);
	public void stockAdded(Portfolio portfolio, PortfolioStock stock);
	public void stockRemoved(Portfolio portfolio, PortfolioStock stock);
	public void stockChanged(Portfolio portfolio, PortfolioStock stock);
	public void stockOrder(Portfolio portfolio, PortfolioStock stock);
}
