/*
 * Binds a list of comments to rows and wires two actions on each row. Row views are recycled
 * through a holder stored in the view's tag. Tapping the like box calls likeCommit with parameters
 * fetched from the listener at click time. On success, likeCommit updates both the shared
 * ExComment and the row's count; on error it unchecks the box. For level-1 comments, tapping the
 * content opens a reply screen with the comment and a copy of those parameters.
 */
package com.teltezo.gytv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KPicassoUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.gytv.R;
import com.teltezo.gytv.bean.ExComment;
import com.teltezo.gytv.bean.ExCommentPara;
import com.teltezo.gytv.module.ReplyCommentModuleActivity;
import com.teltezo.gytv.net.ExWebUtil;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.List;

public class ExCommentAdapter extends BaseAdapter {
	
	protected static final String TAG = ExCommentAdapter.class.getSimpleName();

	/**
	 * Held by reference, not copied, so getCount and getView read whatever the caller's list holds
	 * at bind time.
	 */
	private List<ExComment> comments;
	
	private LayoutInflater inflater;
	
	/**
	 * May be null, in which case clicks on the like box and on the content do nothing.
	 */
	private CommentAdapterListener itemClickListener;
	
	private Context context;
	
	public ExCommentAdapter(Context context,List<ExComment> comments,CommentAdapterListener itemClickListener){
		this.context = context;
		this.comments=comments;
		this.itemClickListener=itemClickListener;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the comment's own id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ExComment comment = comments.get(position);
		ViewHorld horld;
		// A new row is inflated only when there is no view to recycle; its lookups are cached in
		// the holder so recycled rows skip findViewById.
		if(convertView == null){
			horld = new ViewHorld();
			convertView = inflater.inflate(R.layout.ex_layout_comment_item, null);
			horld.name=(TextView)convertView.findViewById(R.id.name);
			horld.time=(TextView)convertView.findViewById(R.id.time);
			horld.content=(TextView)convertView.findViewById(R.id.content);
			horld.commentCount=(TextView)convertView.findViewById(R.id.tv_comment_count);
			horld.head=(ImageView)convertView.findViewById(R.id.head);
			horld.commentCountView=convertView.findViewById(R.id.tv_comment_count_view);
			convertView.setTag(horld);
		}else{
			horld=(ViewHorld)convertView.getTag();
		}
				
		horld.name.setText(comment.getName());
		horld.time.setText(ExTools.formatTimeToString(comment.getTime()));
		
		// Looked up on each bind and kept final so the click listener below captures this row's
		// count view and checkbox.
		final TextView zanCount=(TextView)convertView.findViewById(R.id.tv_comment_zan_count);
		
		zanCount.setText(comment.getZanConunt());
		
		final CheckBox zanCheck=(CheckBox)convertView.findViewById(R.id.tv_comment_zan_check);
		
		// An already-liked comment shows a checked, disabled box, so the UI cannot send a second
		// like for it.
		zanCheck.setChecked(comment.getZan());
		zanCheck.setEnabled(!comment.getZan());
		
		// Reassigned on every bind so a recycled row's listener refers to the comment now shown,
		// not the one it showed before.
		zanCheck.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if(itemClickListener!=null){
					ExCommentPara para=itemClickListener.getPara();
					likeCommit(context,(CompoundButton)v,zanCount,comment,para);
				}
			}
			
		});
		
		horld.content.setText(comment.getContent());
		KPicassoUtils.get().displayAvatarImage(comment.getHeadUrl(), horld.head);
		
		// Only level-1 comments open the reply screen and show a reply count; other levels hide
		// the count view.
		if(comment.getLevel()==1){
			horld.content.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					if(itemClickListener!=null){
						ExCommentPara para=itemClickListener.getPara();
						Bundle bundle=new Bundle();
						bundle.putSerializable("comment", comment);
						// The reply screen receives para.copy() rather than the listener's
						// instance itself.
						bundle.putSerializable("commentPara", para.copy());
						ExTools.showAcivity(context, ReplyCommentModuleActivity.class, bundle);
					}
				}
				
			});
			horld.commentCount.setText(comment.getCommentCount());
		}else{
			horld.commentCountView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Static so it can be called without an adapter. The comment id is parsed with
	 * Integer.parseInt, so a non-numeric id throws before any request is sent.
	 */
	public static void likeCommit(final Context context,final CompoundButton buttonView,final TextView zanCount, final ExComment comment, final ExCommentPara commentPara){
		ExWebUtil.getInstance().like(context,Integer.parseInt(comment.getId()),commentPara.getBusi_type(),true, new KCallback.EmptyKCallback<String>(){

			@Override
			public void onSuccess(String o) {
				// Disabling on success stops the same box being used to like again.
				buttonView.setEnabled(false);
				
				comment.setZan(true);
				
				// Increments the stored count as a number: "12" becomes 13, which is shown and
				// written back as "13". An empty count only shows "0" and leaves the model
				// unchanged.
				String zan=comment.getZanConunt();
				if(TextUtils.isEmpty(zan)){
					zanCount.setText("0");
				}else{
					long z=Long.parseLong(zan);
					zanCount.setText(String.valueOf(++z));
					comment.setZanConunt(String.valueOf(z));
				}
			}
			
			@Override
			public void onError(KSystemException e) {
				// Reverts the check the click just made, so the box again matches the unliked
				// model; the error is reported only when it is non-null.
				buttonView.setChecked(false);
				if (e != null) {
					ResponseUtils.onError(context, TAG, e);
				}
			}
		});
	}
	
	
	private class ViewHorld{
		TextView name;
		TextView time;
		TextView content;
		TextView commentCount;
		ImageView head;
		View commentCountView;
	}
	
	/**
	 * Supplies the request parameters; getPara is called on each click, and the result is read for
	 * busi_type in likeCommit.
	 */
	public static interface CommentAdapterListener{
		public ExCommentPara getPara();
	}

}
