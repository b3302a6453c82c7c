/*
 * Binds MessageDetailItem entries to rows with sender name, date-time, country, subject, message
 * text, an online marker, a country image and a display image. getView inflates a row only when
 * the list offers none to recycle and caches its child views in a RecordHolder set as the tag. It
 * then overwrites all of them from the item at the given position. Images are loaded through the
 * BaseActivity the adapter was built with, so the context must be an Activity of that type.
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
import com.JaldeRo.interpals.Item.MessageDetailItem;
import com.JaldeRo.interpals.R;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter<MessageDetailItem>
{
	private Context context;
	private int layoutResourceId;
	private ArrayList<MessageDetailItem> data=new ArrayList<MessageDetailItem>();

	public MessageAdapter(Context context, int layoutResourceId, ArrayList<MessageDetailItem> data)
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
		// findViewById runs only here, for newly inflated rows; recycled rows reuse the lookups
		// saved in the tag.
		if(row==null)
		{
			LayoutInflater inflater=((Activity)context).getLayoutInflater();
			row=inflater.inflate(layoutResourceId, parent, false);

			holder=new RecordHolder();
			holder.userName=(TextView)row.findViewById(R.id.username);
			holder.dateTime=(TextView)row.findViewById(R.id.dateTime);
			holder.country=(TextView)row.findViewById(R.id.country);
			holder.subjectTitle=(TextView)row.findViewById(R.id.subject);
			holder.message=(TextView)row.findViewById(R.id.message);
			holder.onlineImage=(ImageView)row.findViewById(R.id.online_image);
			holder.countryImage=(ImageView)row.findViewById(R.id.country_image);
			holder.displayImage=(ImageView)row.findViewById(R.id.display_image);
			row.setTag(holder);
		}
		else
		{
			holder=(RecordHolder)row.getTag();
		}

		MessageDetailItem item=data.get(position);
		holder.userName.setText(item.getUser());
		holder.dateTime.setText(item.getDateTime());
		holder.country.setText(item.getCountry());
		holder.subjectTitle.setText(item.getSubject());
		// The message string is set as given, so any HTML markup in it appears literally, unlike
		// MessagesDetailAdapter, which passes the body through Html.fromHtml.
		holder.message.setText(item.getMessage());
		Bitmap icon;
		// Both branches set the marker, so a recycled row never keeps the previous item's online
		// state.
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
		((BaseActivity)context).displayImage(item.getCountryImageLink(), holder.countryImage);
		((BaseActivity)context).displayImage(item.getDisplayImageLink(), holder.displayImage);
		return row;
	}

	static class RecordHolder
	{
		TextView userName;
		TextView dateTime;
		TextView country;
		TextView subjectTitle;
		TextView message;
		ImageView onlineImage;
		ImageView countryImage;
		ImageView displayImage;
	}
}
