/*
 * Fills the rows of a message history list from MessageHistoryItem objects, setting the sender,
 * date, subject and message text for each position. Rows are inflated only when the list offers
 * none to reuse, and their four text views are cached in a RecordHolder kept as the row's tag.
 * removeData empties the list given to the constructor.
 */
package com.JaldeRo.interpals.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.JaldeRo.interpals.Item.MessageHistoryItem;
import com.JaldeRo.interpals.R;

import java.util.ArrayList;

public class MessagesHistoryAdapter extends ArrayAdapter<MessageHistoryItem>
{
	private Context context;
	private int layoutResourceId;
	private ArrayList<MessageHistoryItem> data=new ArrayList<MessageHistoryItem>();

	public MessagesHistoryAdapter(Context context, int layoutResourceId, ArrayList<MessageHistoryItem> data)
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
			LayoutInflater inflater=((Activity)context).getLayoutInflater();
			row=inflater.inflate(layoutResourceId, parent, false);

			holder=new RecordHolder();
			// The layout must hold views with the ids user, date, subject and message; the subject
			// view receives the item's title.
			holder.userName=(TextView)row.findViewById(R.id.user);
			holder.date=(TextView)row.findViewById(R.id.date);
			holder.title=(TextView)row.findViewById(R.id.subject);
			holder.message=(TextView)row.findViewById(R.id.message);
			row.setTag(holder);
		}
		else
		{
			holder=(RecordHolder)row.getTag();
		}

		MessageHistoryItem item=data.get(position);
		holder.userName.setText(item.getUser());
		holder.date.setText(item.getDate());
		holder.title.setText(item.getTitle());
		holder.message.setText(item.getMessage());
		return row;
	}

	public void removeData()
	{
		// Removing from the last index down means no element ever shifts; an empty list skips the
		// loop.
		for(int x=data.size()-1; x>=0; --x)
			data.remove(x);
	}

	static class RecordHolder
	{
		TextView userName;
		TextView date;
		TextView title;
		TextView message;
	}
}
