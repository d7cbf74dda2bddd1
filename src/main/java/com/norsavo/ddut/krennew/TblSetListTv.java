/*
 * Holds one channel, with its name, stream link, remark and numeric id. MainActivity fills it from
 * the JSON keys nama_tv, link_tv and remark.
 */
package com.norsavo.ddut.krennew;

public class TblSetListTv {
	
	private long _id;
	
	private String nama_tv;
	private String link_tv;
	private String remarks;
	
	public long getId(){
		return _id;
	}
	public void setId(long id)
	{
		_id=id;
	}
	
	public String getnamaTv()
	{
		return nama_tv;
	}
	public void setnamaTv(String nama_tv)
	{
		this.nama_tv = nama_tv;
	}
	
	public String getlinkTv()
	{
		return link_tv;
	}
	public void setlinkTv(String link_tv)
	{
		this.link_tv = link_tv;
	}
	
	public String getremarks()
	{
		return remarks;
	}
	public void setremark(String remarks)
	{
		this.remarks = remarks;
	}
	
	@Override
	public String toString()
    {
		// Joins the three strings with single spaces, and a null field prints as "null".
		return nama_tv+" "+link_tv+" "+remarks;
    }
}
