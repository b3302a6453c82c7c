/*
 * Binds ProfileViewItem entries to rows with user, age, country, last-view text, online marker,
 * country image and display image, plus a background chosen by sex. Child views are looked up once
 * per inflated row and cached in a profileViewRecordHolder tag. Each call then overwrites every
 * cached view from the item at position. The context is used as an Activity for inflation and as a
 * BaseActivity for the two remote images.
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
import com.JaldeRo.interpals.Item.ProfileViewItem;
import com.JaldeRo.interpals.R;

import java.util.ArrayList;

public class ProfileViewAdapter extends ArrayAdapter<ProfileViewItem>
{
	private Context context;
	private int layoutResourceId;
	private ArrayList<ProfileViewItem> data=new ArrayList<ProfileViewItem>();

	public ProfileViewAdapter(Context context, int layoutResourceId, ArrayList<ProfileViewItem> data)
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
		profileViewRecordHolder holder=null;
		// A new row is inflated without attaching to parent, and its seven child views are cached
		// in its tag; reused rows skip straight to the holder.
		if(row==null)
		{
			LayoutInflater inflater=((Activity)context).getLayoutInflater();
			row=inflater.inflate(layoutResourceId, parent, false);

			holder=new profileViewRecordHolder();
			holder.userName=(TextView)row.findViewById(R.id.user);
			holder.age=(TextView)row.findViewById(R.id.age);
			holder.country=(TextView)row.findViewById(R.id.country);
			holder.lastView=(TextView)row.findViewById(R.id.lastView);
			holder.onlineImage=(ImageView)row.findViewById(R.id.online_image);
			holder.countryImage=(ImageView)row.findViewById(R.id.country_image);
			holder.displayImage=(ImageView)row.findViewById(R.id.display_image);
			row.setTag(holder);
		}
		else
		{
			holder=(profileViewRecordHolder)row.getTag();
		}

		ProfileViewItem item=data.get(position);
		holder.userName.setText(item.getUser());
		holder.age.setText(item.getAge());
		holder.country.setText(item.getCountry());
		holder.lastView.setText(item.getLastView());
		Bitmap icon;
		// The online or offline drawable is decoded from resources on every call, and both
		// branches set it, so a reused row never shows a stale marker.
		if(item.getOnline())
		{
			icon=BitmapFactory.decodeResource(parent.getResources(), R.drawable.online9x9);
			holder.onlineImage.setImageBitmap(icon);
		}
		else
		{
			icon=BitmapFactory.decodeResource(parent.getResources(), R.drawable.offline9x9);
			holder.onlineImage.setImageBitmap(icon);
		}
		((BaseActivity)context).displayImage(item.getDisplayImageLink(), holder.displayImage);
		((BaseActivity)context).displayImage(item.getCountryImageLink(), holder.countryImage);
		// getSex() true picks background_male and false picks background_female, set each time so
		// a recycled row's old background is replaced.
		if(item.getSex())
			row.setBackgroundResource(R.drawable.background_male);
		else
			row.setBackgroundResource(R.drawable.background_female);
		return row;
	}

	static class profileViewRecordHolder
	{
		TextView userName;
		TextView age;
		TextView country;
		TextView lastView;
		ImageView onlineImage;
		ImageView countryImage;
		ImageView displayImage;
	}
}
