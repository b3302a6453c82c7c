/*
 * Binds MessageListItem entries to inbox-style rows with sender, date-time, subject, message
 * preview and a display image, plus a background picked from the item's read flag. getView reuses
 * a row's child views through a RecordHolder in its tag and rewrites each one on every call.
 * removeData empties the list that backs both this class and ArrayAdapter.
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
import com.JaldeRo.interpals.Item.MessageListItem;
import com.JaldeRo.interpals.R;

import java.util.ArrayList;

public class MessagesListAdapter extends ArrayAdapter<MessageListItem>
{
	private Context context;
	private int layoutResourceId;
	private ArrayList<MessageListItem> data=new ArrayList<MessageListItem>();

	public MessagesListAdapter(Context context, int layoutResourceId, ArrayList<MessageListItem> data)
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
		// Child lookups happen only for freshly inflated rows; a recycled row brings its holder
		// along in the tag.
		if(row==null)
		{
			LayoutInflater inflater=((Activity)context).getLayoutInflater();
			row=inflater.inflate(layoutResourceId, parent, false);

			holder=new RecordHolder();
			holder.userName=(TextView)row.findViewById(R.id.user);
			holder.dateTime=(TextView)row.findViewById(R.id.dateTime);
			holder.subjectTitle=(TextView)row.findViewById(R.id.subject);
			holder.message=(TextView)row.findViewById(R.id.message);
			holder.imageItem=(ImageView)row.findViewById(R.id.display_image);
			row.setTag(holder);
		}
		else
		{
			holder=(RecordHolder)row.getTag();
		}

		MessageListItem item=data.get(position);
		// The background is set in both branches, so a recycled row never keeps the state of the
		// item it showed before.
		if(item.getRead())
			row.setBackgroundResource(R.drawable.background_message_unread);
		else
			row.setBackgroundResource(R.drawable.background_message_read);
		holder.userName.setText(item.getUser());
		holder.dateTime.setText(item.getDateTime());
		holder.subjectTitle.setText(item.getSubject());
		holder.message.setText(item.getMessage());
		((BaseActivity)context).displayImage(item.getDisplayImageLink(), holder.imageItem);
		return row;
	}

	/**
	 * Removes from the last index to the first; with an empty list nothing happens, and no change
	 * notification is sent.
	 */
	public void removeData()
	{
		for(int x=data.size()-1; x>=0; --x)
			data.remove(x);
	}

	static class RecordHolder
	{
		TextView userName;
		TextView dateTime;
		TextView subjectTitle;
		TextView message;
		ImageView imageItem;
	}
}
