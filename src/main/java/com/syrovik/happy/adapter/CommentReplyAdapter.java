/*
 * Shows the comments under a help post, one row per CommentEntify with the commenter's short name,
 * the text and the time. The list passed in is kept by reference: updateList appends to it and
 * getView reads from it by position. Rows are reused through a ViewHolder stored as each row's
 * tag.
 */
package com.syrovik.happy.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovik.happy.R;
import com.syrovik.happy.model.CommentEntify;

import java.util.ArrayList;

/**
 * 求助详细的评论列表：昵称、评论内容、评论时间
 */
public class CommentReplyAdapter extends BaseAdapter {
	private FragmentActivity context;
	private ArrayList<CommentEntify> list;

	public CommentReplyAdapter(FragmentActivity context, ArrayList<CommentEntify> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * 把新发表的评论加到已显示的评论后面
	 */
	public void updateList(ArrayList<CommentEntify> newList) {
		// Appends to the same list the caller passed in, so the caller's list grows too. Nothing
		// here notifies the view, so new rows appear only after the caller calls
		// notifyDataSetChanged.
		list.addAll(newList);
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public CommentEntify getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is handed in; otherwise the holder saved in
		// the tag already points at the three text views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_reply_lv_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tv_commentname = (TextView) convertView.findViewById(R.id.tv_commentname);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.tv_commenttime = (TextView) convertView.findViewById(R.id.tv_commenttime);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentEntify entify = list.get(position);
		holder.tv_commentname.setText(entify.commentShortName);
		holder.tv_comment.setText(entify.comment);
		holder.tv_commenttime.setText(entify.commentTime);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_commentname;
		TextView tv_comment;
		TextView tv_commenttime;
	}

}
