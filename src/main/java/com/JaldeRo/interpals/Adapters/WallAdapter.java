/*
 * Binds wall entries to rows showing user, wall text, an online marker, a country image and a
 * display image. Each inflated row caches its five child views in a wallRecordHolder tag, and
 * getView rewrites them from the item at position. The list passed in backs both ArrayAdapter and
 * this class, so removeData empties what getView reads.
 */
package com.JaldeRo.interpals.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JaldeRo.interpals.BaseActivity;
import com.JaldeRo.interpals.Item.SearchItem;
import com.JaldeRo.interpals.Item.WallItem;
import com.JaldeRo.interpals.R;

import java.util.ArrayList;

public class WallAdapter extends ArrayAdapter<WallItem>
{
	private Context context;
	private int layoutResourceId;
	private ArrayList<WallItem> data=new ArrayList<WallItem>();

	public WallAdapter(Context context, int layoutResourceId, ArrayList<WallItem> data)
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
		wallRecordHolder holder=null;
		// Inflation and view lookups happen only when the list has no row to recycle; otherwise
		// the holder is read back from the tag.
		if(row==null)
		{
			LayoutInflater inflater=((Activity)context).getLayoutInflater();
			row=inflater.inflate(layoutResourceId, parent, false);

			holder=new wallRecordHolder();
			holder.userName=(TextView)row.findViewById(R.id.user);
			holder.wallText=(TextView)row.findViewById(R.id.wallText);
			holder.onlineImage=(ImageView)row.findViewById(R.id.online_image);
			holder.countryImage=(ImageView)row.findViewById(R.id.country_image);
			holder.displayImage=(ImageView)row.findViewById(R.id.display_image);
			row.setTag(holder);
		}
		else
		{
			holder=(wallRecordHolder)row.getTag();
		}

		SearchItem item=data.get(position);
		holder.userName.setText(item.getUser());
		holder.wallText.setText(item.getSnippet());
		Bitmap icon;
		// The branch only picks which drawable to decode, and the single setImageBitmap below
		// applies it, so the marker is always overwritten.
		if(item.getOnline())
			icon=BitmapFactory.decodeResource(parent.getResources(), R.drawable.online9x9);
		else
			icon=BitmapFactory.decodeResource(parent.getResources(), R.drawable.offline9x9);
		holder.onlineImage.setImageBitmap(icon);
		((BaseActivity)context).displayImage(item.getDisplayImageLink(), holder.displayImage);
		((BaseActivity)context).displayImage(item.getCountryImageLink(), holder.countryImage);
		// No background is set here, so each row keeps the one its layout defines, whatever the
		// item.
		return row;
	}

	/**
	 * Removes entries from the last index down; an empty list leaves the loop unrun, and observers
	 * are not notified of the change.
	 */
	public void removeData()
	{
		for(int x=data.size()-1; x>=0; --x)
			data.remove(x);
	}

	static class wallRecordHolder
	{
		TextView userName;
		TextView wallText;
		ImageView onlineImage;
		ImageView countryImage;
		ImageView displayImage;
	}
}
