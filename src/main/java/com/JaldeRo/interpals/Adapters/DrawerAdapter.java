/*
 * Fills the navigation drawer's list rows from DrawerItem objects, one row per position, each
 * showing a title and an icon. getView inflates a row only when the list has no old row to reuse.
 * The title and icon views of a new row are kept in a RecordHolder stored as the row's tag, so a
 * reused row skips the lookups.
 */
package com.JaldeRo.interpals.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JaldeRo.interpals.Item.DrawerItem;
import com.JaldeRo.interpals.R;

import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<DrawerItem>
{
	private Context context;
	private int layoutResourceId;
	private ArrayList<DrawerItem> data=new ArrayList<DrawerItem>();

	public DrawerAdapter(Context context, int layoutResourceId, ArrayList<DrawerItem> data)
	{
		super(context, layoutResourceId, data);
		this.context=context;
		this.layoutResourceId=layoutResourceId;
		this.data=data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row=convertView;
		RecordHolder holder=null;
		if(row==null)
		{
			// The Context must be an Activity, since its inflater is reached through a cast.
			LayoutInflater inflater=((Activity)context).getLayoutInflater();
			row=inflater.inflate(layoutResourceId, parent, false);

			holder=new RecordHolder();
			holder.title=(TextView)row.findViewById(R.id.title);
			holder.icon=(ImageView)row.findViewById(R.id.icon);
			row.setTag(holder);
		}
		else
		{
			// Every row inflated above got a holder as its tag, so a reused row always has one.
			holder=(RecordHolder)row.getTag();
		}

		DrawerItem item=data.get(position);
		holder.title.setText(item.getTitle());
		holder.icon.setImageResource(item.getIcon());
		return row;
	}

	static class RecordHolder
	{
		TextView title;
		ImageView icon;
	}
}
