/*
 * Fills list rows from AlbumListItem objects, reusing each row's child views through a
 * RecordHolder stored in the row's tag. The list passed in is both handed to ArrayAdapter and kept
 * in data, so getView and removeData work on the same items. The context must be an Activity to
 * inflate rows and a BaseActivity to load the thumbnail.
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

import com.JaldeRo.interpals.BaseActivity;
import com.JaldeRo.interpals.Item.AlbumListItem;
import com.JaldeRo.interpals.R;

import java.util.ArrayList;

public class AlbumListAdapter extends ArrayAdapter<AlbumListItem>
{
	private Context context;
	private int layoutResourceId;
	private ArrayList<AlbumListItem> data=new ArrayList<AlbumListItem>();

	public AlbumListAdapter(Context context, int layoutResourceId, ArrayList<AlbumListItem> data)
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
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// children are looked up once. attachToRoot is false because the list itself adds the row
		// to parent.
		if(row==null)
		{
			LayoutInflater inflater=((Activity)context).getLayoutInflater();
			row=inflater.inflate(layoutResourceId, parent, false);

			holder=new RecordHolder();
			holder.location=(TextView)row.findViewById(R.id.albumLocation);
			holder.description=(TextView)row.findViewById(R.id.albumDescription);
			holder.created=(TextView)row.findViewById(R.id.albumCreated);
			holder.photos=(TextView)row.findViewById(R.id.albumPhotos);
			holder.name=(TextView)row.findViewById(R.id.albumName);
			holder.imageItem=(ImageView)row.findViewById(R.id.display_image);
			row.setTag(holder);
		}
		else
		{
			holder=(RecordHolder)row.getTag();
		}

		// getLocation and getDescription must not return null, since isEmpty is called on them
		// directly. Created, photos and name are always set, so a reused row shows none of its old
		// values.
		AlbumListItem item=data.get(position);
		// Recycled rows may have been hidden, so restore visibility when there is text
		if(!item.getLocation().isEmpty())
		{
			holder.location.setVisibility(View.VISIBLE);
			holder.location.setText(item.getLocation());
		}
		else
			holder.location.setVisibility(View.GONE);
		if(!item.getDescription().isEmpty())
		{
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText(item.getDescription());
		}
		else
			holder.description.setVisibility(View.GONE);
		holder.created.setText(item.getCreated());
		holder.photos.setText(item.getPhotos());

		holder.name.setText(item.getName());
		((BaseActivity)context).displayImage(item.getThumbLink(), holder.imageItem);
		return row;
	}

	/**
	 * Removes items from the last index down, so each remove takes the tail and shifts nothing; an
	 * empty list skips the loop. Observers are not notified here, so a caller that wants the list
	 * redrawn calls notifyDataSetChanged itself.
	 */
	public void removeData()
	{
		for(int x=data.size()-1; x>=0; --x)
			data.remove(x);
	}

	static class RecordHolder
	{
		TextView location;
		TextView description;
		TextView created;
		TextView photos;
		TextView name;
		ImageView imageItem;
	}
}
