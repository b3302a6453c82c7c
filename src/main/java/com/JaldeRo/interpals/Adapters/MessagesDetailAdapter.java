/*
 * Shows a conversation's messages, each row with sender, date, time, thumbnail and the message
 * body in one of two views. When the shared "youTube" flag from variableBase is on and the body
 * contains "<embed", the body is loaded as HTML into a WebView. Otherwise the WebView is hidden
 * and the body is rendered as formatted text in a TextView. Because rows are recycled, each branch
 * resets the view the other branch used, and removeData empties the same list getView reads.
 */
package com.JaldeRo.interpals.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JaldeRo.interpals.BaseActivity;
import com.JaldeRo.interpals.Item.MessageDetailItem;
import com.JaldeRo.interpals.R;
import com.JaldeRo.interpals.variableBase;

import java.util.ArrayList;

public class MessagesDetailAdapter extends ArrayAdapter<MessageDetailItem>
{
	private Context context;
	private int layoutResourceId;
	private ArrayList<MessageDetailItem> data=new ArrayList<MessageDetailItem>();

	public MessagesDetailAdapter(Context context, int layoutResourceId, ArrayList<MessageDetailItem> data)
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
		// New rows are inflated and their six child views are cached in a RecordHolder tag;
		// recycled rows reuse that holder.
		if(row==null)
		{
			LayoutInflater inflater=((Activity)context).getLayoutInflater();
			row=inflater.inflate(layoutResourceId, parent, false);

			holder=new RecordHolder();
			holder.user=(TextView)row.findViewById(R.id.user);
			holder.date=(TextView)row.findViewById(R.id.date);
			holder.time=(TextView)row.findViewById(R.id.time);
			holder.messageTV=(TextView)row.findViewById(R.id.messageTV);
			holder.message=(WebView)row.findViewById(R.id.message);
			holder.userThumb=(ImageView)row.findViewById(R.id.display_image);
			row.setTag(holder);
		}
		else
		{
			holder=(RecordHolder)row.getTag();
		}

		MessageDetailItem item=data.get(position);
		holder.user.setText(item.getUser());
		holder.date.setText(item.getDate());
		holder.time.setText(item.getTime());
		// Embedded videos need the WebView; everything else is shown as plain formatted text
		if(variableBase.getSharedValuesBoolean("youTube") && item.getMessage().contains("<embed"))
		{
			// A recycled row may come from a plain-text message: show the web view again and
			// clear the old text.
			holder.message.setEnabled(true);
			holder.message.setVisibility(View.VISIBLE);
			holder.messageTV.setText("");
			// Plugins are switched on only in this branch, which is taken only for bodies
			// containing an embed tag.
			holder.message.getSettings().setPluginState(WebSettings.PluginState.ON);
			// The HTML comes from another user, so it runs no script; the embed needs none.
			holder.message.getSettings().setJavaScriptEnabled(false);
			// Fixes the WebView's text zoom at 100 percent for the loaded body.
			holder.message.getSettings().setTextZoom(100);
			// An alpha of 1 out of 255 makes the background almost fully transparent over the row.
			holder.message.setBackgroundColor(Color.argb(1, 243, 243, 243));
			holder.message.setLongClickable(false);
			holder.message.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
			holder.message.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			// With a null base URL and a null history URL, the body is loaded as a standalone HTML
			// string, read as UTF-8.
			holder.message.loadDataWithBaseURL(null, item.getMessage(), "text/html", "UTF-8", null);
			holder.message.invalidate();
		}
		else
		{
			// On the plain-text path the WebView is disabled and removed from layout, and
			// messageTV gets the body with its HTML tags turned into styled text; for example,
			// "<b>hi</b>" appears as a bold "hi".
			holder.message.setEnabled(false);
			holder.message.setVisibility(View.GONE);
			holder.messageTV.setText(Html.fromHtml(item.getMessage()));
		}
		((BaseActivity)context).displayImage(item.getDisplayImageLink(), holder.userThumb);
		return row;
	}

	/**
	 * Clears data from the last index down; observers are not notified, so callers refresh the
	 * list themselves.
	 */
	public void removeData()
	{
		for(int x=data.size()-1; x>=0; --x)
			data.remove(x);
	}

	static class RecordHolder
	{
		TextView user;
		TextView date;
		TextView time;
		TextView messageTV;
		WebView message;
		ImageView userThumb;
	}
}
