/*
 * Turns one JSON data row into named fields by matching each entry of validColumns to a field and
 * reading the value at that same index. Names that are not listed leave their fields null, names
 * that match no field are skipped, and a repeated name keeps only its last index. Each field
 * receives its index as its id, so the "0.0" defaults in HoldingsField follow column positions,
 * not column names.
 */
package com.evveren.module.holdings.table;

import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XMenuPopup;
import com.fendafen.object.XObject;

public class HoldingsRow extends XObject {

	/**
	 * Each of these fields stays null unless its name appears in validColumns, so readers must
	 * check for null.
	 */
	public HoldingsField ticker;
	public HoldingsField comp_name;
	public HoldingsField exchange;
	public HoldingsField inst_nbr;
	public HoldingsField inst_name;
	public HoldingsField mgr_nbr;
	public HoldingsField inst_loc;
	public HoldingsField inst_addr;
	public HoldingsField inst_city_state;
	public HoldingsField inst_post_code;
	public HoldingsField inst_phone_nbr;
	public HoldingsField code_13f_flag;
	public HoldingsField last_change_date;
	public HoldingsField inst_size;
	public HoldingsField hold_cnt;
	public HoldingsField fund_flag;
	public HoldingsField mgr_flag;
	public HoldingsField turnover;
	public HoldingsField fund_ticker;
	public HoldingsField inst_url;
	public HoldingsField fund_mgmt_city;
	public HoldingsField fund_mgmt_state;
	public HoldingsField fund_mgmt_name;
	public HoldingsField inst_cik;
	public HoldingsField etf_flag;
	public HoldingsField inst_val;
	public HoldingsField invst_style;
	public HoldingsField shares_held_q0;
	public HoldingsField fqe_date_q0;
	public HoldingsField shares_held_q1;
	public HoldingsField fqe_date_q1;
	public HoldingsField shares_held_q2;
	public HoldingsField fqe_date_q2;
	public HoldingsField shares_held_q3;
	public HoldingsField fqe_date_q3;
	public HoldingsField last_close_price;
	public HoldingsField last_close_date;
	public HoldingsField shares_out;
	public HoldingsField last_sec_filing_date;
	public HoldingsField last_sec_filing_shares;
	public HoldingsField last_sec_filing_type;
	public HoldingsField shares_held_pct;
	public HoldingsField shares_change;
	public HoldingsField shares_change_pct;
	public HoldingsField mkt_val;
	public HoldingsField mkt_val_change;
	public HoldingsField inst_pos_incr;
	public HoldingsField inst_pos_decr;
	public HoldingsField inst_pos_unch;
	public HoldingsField inst_pos_tot;
	public HoldingsField inst_shares_buy;
	public HoldingsField inst_shares_sell;
	public HoldingsField inst_shares_held_pct;
	/**
	 * Stored as given; the fields' ids are column indexes instead.
	 */
	public int id;
	public XMenuPopup menu;

	/**
	 * validColumns decides which fields exist. A null entry in it throws NullPointerException at
	 * equals.
	 */
	public HoldingsRow(final int id, final XJsonObject dataRow, final String[] validColumns, final boolean stockSearch) {
		// A new popup is created for every row.
		this.menu = new XMenuPopup();
		this.id = id;
		// Every name is read. For example, ten names map indexes 0 to 9. With
		// no names, no field is set.
		for (int i = 0; i < validColumns.length; ++i) {
			if (validColumns[i].equals("ticker")) {
				// Each branch passes the same i to getString, with "" as the fallback argument,
				// and to HoldingsField. A field's id therefore always equals the column it was
				// read from.
				this.ticker = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("comp_name")) {
				this.comp_name = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("exchange")) {
				this.exchange = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_nbr")) {
				// With validColumns {"inst_nbr", "ticker"}, this branch reads index 0 and the
				// ticker branch reads index 1; every other field stays null.
				this.inst_nbr = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_name")) {
				this.inst_name = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("mgr_nbr")) {
				this.mgr_nbr = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_loc")) {
				this.inst_loc = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_addr")) {
				this.inst_addr = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_city_state")) {
				this.inst_city_state = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_post_code")) {
				this.inst_post_code = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_phone_nbr")) {
				this.inst_phone_nbr = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("code_13f_flag")) {
				this.code_13f_flag = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("last_change_date")) {
				this.last_change_date = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_size")) {
				// If inst_size is listed at index 13 and stockSearch is true, an empty value here
				// becomes "0.0"; at any other index it stays as read.
				this.inst_size = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("hold_cnt")) {
				this.hold_cnt = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("fund_flag")) {
				this.fund_flag = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("mgr_flag")) {
				this.mgr_flag = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("turnover")) {
				// If turnover is listed twice, at 3 and 7, index 7 is kept, because the later pass
				// replaces the field.
				this.turnover = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("fund_ticker")) {
				this.fund_ticker = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_url")) {
				this.inst_url = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("fund_mgmt_city")) {
				this.fund_mgmt_city = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("fund_mgmt_state")) {
				this.fund_mgmt_state = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("fund_mgmt_name")) {
				this.fund_mgmt_name = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_cik")) {
				this.inst_cik = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("etf_flag")) {
				this.etf_flag = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_val")) {
				this.inst_val = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("invst_style")) {
				this.invst_style = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("shares_held_q0")) {
				// Each quarter column is mapped on its own; listing only shares_held_q0 leaves
				// fqe_date_q0 null.
				this.shares_held_q0 = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("fqe_date_q0")) {
				this.fqe_date_q0 = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("shares_held_q1")) {
				this.shares_held_q1 = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("fqe_date_q1")) {
				this.fqe_date_q1 = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("shares_held_q2")) {
				this.shares_held_q2 = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("fqe_date_q2")) {
				this.fqe_date_q2 = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("shares_held_q3")) {
				this.shares_held_q3 = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("fqe_date_q3")) {
				this.fqe_date_q3 = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("last_close_price")) {
				// Values stay strings: a price is stored as read and never parsed here.
				this.last_close_price = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("last_close_date")) {
				this.last_close_date = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("shares_out")) {
				this.shares_out = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("last_sec_filing_date")) {
				this.last_sec_filing_date = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("last_sec_filing_shares")) {
				this.last_sec_filing_shares = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("last_sec_filing_type")) {
				this.last_sec_filing_type = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("shares_held_pct")) {
				// With stockSearch false, an empty shares_held_pct read from index 12 becomes
				// "0.0", the same rule any field at 3, 16 or 19 gets.
				this.shares_held_pct = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("shares_change")) {
				this.shares_change = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("shares_change_pct")) {
				this.shares_change_pct = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("mkt_val")) {
				this.mkt_val = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("mkt_val_change")) {
				this.mkt_val_change = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_pos_incr")) {
				this.inst_pos_incr = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_pos_decr")) {
				this.inst_pos_decr = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_pos_unch")) {
				this.inst_pos_unch = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_pos_tot")) {
				// The fields are independent; no total is computed here from the increase,
				// decrease or unchanged counts.
				this.inst_pos_tot = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_shares_buy")) {
				this.inst_shares_buy = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_shares_sell")) {
				this.inst_shares_sell = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			} else if (validColumns[i].equals("inst_shares_held_pct")) {
				// A name that matches no branch, including one that differs only in case since
				// equals is case-sensitive, falls through with no effect.
				this.inst_shares_held_pct = new HoldingsField(i, dataRow.getString(i, ""), stockSearch);
			}
		}
	}
}
