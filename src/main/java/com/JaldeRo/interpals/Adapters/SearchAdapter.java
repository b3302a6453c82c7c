/*
 * Binds SearchItem results to rows with user, age, snippet, city, country, join text, online
 * status and two remote images, plus a background chosen by sex. Child views are cached once per
 * inflated row in a searchRecordHolder tag, and each call rewrites them from the item at position.
 * The online state drives three views together: the marker image, the status label and whether the
 * last-online text is shown. The context must be an Activity and a BaseActivity.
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
import com.JaldeRo.interpals.R;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter<SearchItem>
{
	private Context context;
	private int layoutResourceId;
	private ArrayList<SearchItem> data=new ArrayList<SearchItem>();

	public SearchAdapter(Context context, int layoutResourceId, ArrayList<SearchItem> data)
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
		searchRecordHolder holder=null;
		// Only newly inflated rows run the eleven findViewById lookups; recycled rows take the
		// cached holder from the tag.
		if(row==null)
		{
			LayoutInflater inflater=((Activity)context).getLayoutInflater();
			row=inflater.inflate(layoutResourceId, parent, false);

			holder=new searchRecordHolder();
			holder.userName=(TextView)row.findViewById(R.id.user);
			holder.age=(TextView)row.findViewById(R.id.age);
			holder.snippet=(TextView)row.findViewById(R.id.snippet);
			holder.city=(TextView)row.findViewById(R.id.city);
			holder.country=(TextView)row.findViewById(R.id.country);
			holder.joined=(TextView)row.findViewById(R.id.joined);
			holder.online=(TextView)row.findViewById(R.id.onlineLabel);
			holder.lastOnline=(TextView)row.findViewById(R.id.lastOnline);
			holder.onlineImage=(ImageView)row.findViewById(R.id.online_image);
			holder.countryImage=(ImageView)row.findViewById(R.id.country_image);
			holder.displayImage=(ImageView)row.findViewById(R.id.display_image);
			row.setTag(holder);
		}
		else
		{
			holder=(searchRecordHolder)row.getTag();
		}

		SearchItem item=data.get(position);
		holder.userName.setText(item.getUser());
		holder.age.setText(item.getAge());
		holder.snippet.setText(item.getSnippet());
		holder.city.setText(item.getCity());
		holder.country.setText(item.getCountry());
		holder.joined.setText(item.getJoined());
		Bitmap icon;
		// Online rows show "Online!" and hide lastOnline. Offline rows show "Last Online" and make
		// lastOnline visible again. For example, a row first used for an online user ends with
		// lastOnline GONE; when it is reused for an offline user, the VISIBLE call here brings it
		// back before its text is set.
		if(item.getOnline())
		{
			icon=BitmapFactory.decodeResource(parent.getResources(), R.drawable.online9x9);
			holder.onlineImage.setImageBitmap(icon);
			holder.online.setText("Online!");
			holder.lastOnline.setVisibility(View.GONE);
		}
		else
		{
			icon=BitmapFactory.decodeResource(parent.getResources(), R.drawable.offline9x9);
			holder.onlineImage.setImageBitmap(icon);
			holder.online.setText("Last Online");
			holder.lastOnline.setVisibility(View.VISIBLE);
			holder.lastOnline.setText(item.getLastOnline());
		}
		((BaseActivity)context).displayImage(item.getDisplayImageLink(), holder.displayImage);
		((BaseActivity)context).displayImage(item.getCountryImageLink(), holder.countryImage);
		// getSex() true gives background_male and false gives background_female. It is set on
		// every call, so recycled rows switch correctly.
		if(item.getSex())
			row.setBackgroundResource(R.drawable.background_male);
		else
			row.setBackgroundResource(R.drawable.background_female);
		return row;
	}

	static class searchRecordHolder
	{
		TextView userName;
		TextView age;
		TextView snippet;
		TextView city;
		TextView country;
		TextView joined;
		TextView online;
		TextView lastOnline;
		ImageView onlineImage;
		ImageView countryImage;
		ImageView displayImage;
	}
}
