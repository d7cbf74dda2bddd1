/*
 * Backs the channel ListView with a list of TblSetListTv entries and shows each entry's name in a
 * recycled row view. The constructor keeps the caller's list itself, so getCount and getView read
 * the list's current contents.
 */
package com.norsavo.ddut.krennew;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class TVLoadAdapter extends BaseAdapter
{
	/**
	 * Store Context 
	 * **/
	private Context context;
	
	/**
	 * Contains the TV channel list
	 * **/
	
	private List<TblSetListTv> listTblSetListTv;
	
	/** Initiate LayoutInflater variable **/
	private LayoutInflater inflater = null;
	
	public TVLoadAdapter(Context context, List<TblSetListTv> listC)
	{
		this.context = context;
		// Stores the reference, not a copy.
		this.listTblSetListTv = listC;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return listTblSetListTv.size();
	}

	@Override
	public Object getItem(int position)
	{
		notifyDataSetChanged();
		return listTblSetListTv.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// A row's id is simply its position in the list.
		return position;
	}
	
	class ViewHolder
	{
	    TextView txtCategoryTitlle;
	    TextView txtCategoryItemDetails;
	    ImageView imgCategoryIconApps;
	    ImageView imgCategorySendMessage2;
	    LinearLayout lyCategorylinearLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup)
	{
		final TblSetListTv entry = listTblSetListTv.get(position);
		
		// A recycled row already carries its ViewHolder as a tag, so only a new row is inflated
		// and looked up.
		View vi = convertView;
		ViewHolder holder;
				
		if (convertView == null)
		{		
			vi = inflater.inflate(R.layout.listbanglatvplus, null);
			holder = new ViewHolder();
			holder.txtCategoryTitlle = (TextView) vi.findViewById(R.id.channel_name);
			vi.setTag(holder);
		} 
		else
		{					
			holder = (ViewHolder) vi.getTag();
		}
		
		// The entry's name must not be null, because toString is called on it.
		holder.txtCategoryTitlle.setText(entry.getnamaTv().toString());

		return vi;
	}
	
	@Override
	public void notifyDataSetChanged() { super.notifyDataSetChanged(); }

	@Override
	public void notifyDataSetInvalidated() { super.notifyDataSetInvalidated(); }	

	public void onChange(boolean slfChange, Uri u) { }
}
