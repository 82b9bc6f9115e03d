/*
 * Holds four int amounts of a price breakdown, each 0 until its setter runs.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to checkorder.
 */
public class PricedetailResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * all_price is stored as given and is not computed from fine, poundage and netviom_poundage,
	 * so the class does not keep it equal to their sum.
	 */
	private int all_price;
	private int fine;
	private int poundage;
	private int netviom_poundage;

	public int getAll_price() {
		return all_price;
	}

	public void setAll_price(int all_price) {
		this.all_price = all_price;
	}

	public int getFine() {
		return fine;
	}

	public void setFine(int fine) {
		this.fine = fine;
	}

	public int getPoundage() {
		return poundage;
	}

	public void setPoundage(int poundage) {
		this.poundage = poundage;
	}

	public int getNetviom_poundage() {
		return netviom_poundage;
	}

	public void setNetviom_poundage(int netviom_poundage) {
		this.netviom_poundage = netviom_poundage;
	}
}
