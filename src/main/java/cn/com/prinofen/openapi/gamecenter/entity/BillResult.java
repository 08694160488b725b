/*
 * Plain holder for one bill entry, naming a creditor, a debtor and a whole-number amount; the bill
 * upload call takes a list of these.
 */
package cn.com.prinofen.openapi.gamecenter.entity;

public class BillResult {
	
	private String creditor;
	
	private String debtor;
	
	private int amount;
	
	
	public void setCreditor(String creditor)
	{
		this.creditor=creditor;
	}
	
	public String getCreditor()
	{
		return creditor;
	}
	
	public void setDebtor(String debtor)
	{
		this.debtor=debtor;
	}
	
	public String getDebtor()
	{
		return debtor;
	}
	
	public void setAmount(int amount)
	{
		this.amount=amount;
	}
	
	public int getAmount()
	{
		return amount;
	}
}
