package com.fenrarix.newybb.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.newybb.db.ZeroInfo;

import java.util.List;

/**
 * Row list of ZeroInfo records. Each row can be swiped sideways to reveal a withdraw button, and
 * withdraw taps go to the handler passed in.
 */
@SuppressLint("ResourceAsColor")
public class TzeroAdapter extends ArrayAdapter<ZeroInfo> implements HttpUtils.HttpListener{

	
	Context mContext;
	List<ZeroInfo> tradeList;
	Handler mHandler;
	int width;
	RelativeLayout.LayoutParams buttonShownParams;
	RelativeLayout.LayoutParams buttonHiddenParams;
	
	/**
	 * params sizes the text block when the withdraw button shows. buttonHiddenParams is 5 px narrower than
	 * width and is used when the button is hidden; for example, width 720 gives 715.
	 */
	public TzeroAdapter(Context activity, List<ZeroInfo> list, RelativeLayout.LayoutParams params, int width, Handler handler) {
		super(activity,0,list);
		this.tradeList = list;
		this.mContext = activity;
		this.mHandler = handler;
		this.buttonShownParams = params;
		this.width = width;
		this.buttonHiddenParams = new RelativeLayout.LayoutParams(width - 5, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public int getCount() {
		return tradeList.size();
	}

	@Override
	public ZeroInfo getItem(int position) {
		return tradeList.get(position);
	}
	
	@Override
	public int getPosition(ZeroInfo item) {
		return tradeList.indexOf(item);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Per-row touch state: [0] holds the raw X at finger down, [1] the raw X at finger up.
		final float xArray[] = new float[2];
		ViewHolder localViewHolder;
		final ZeroInfo mTrade = getItem(position);
		
		final ViewHolder holder;
		if(convertView==null){
			localViewHolder = new ViewHolder(); 
			convertView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.item_tzero, null);
			localViewHolder.layout_text = (LinearLayout) convertView.findViewById(R.id.layout_text);
			localViewHolder.text_1 = (TextView) convertView.findViewById(R.id.text_1);
			localViewHolder.text_2 = (TextView) convertView.findViewById(R.id.text_2);
			localViewHolder.text_3 = (TextView) convertView.findViewById(R.id.text_3);
			localViewHolder.text_4 = (TextView) convertView.findViewById(R.id.text_4);
			localViewHolder.btn_withdraw = (TextView) convertView.findViewById(R.id.btn_delete);
			localViewHolder.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.horizontalScrollView1);
			
			convertView.setTag(localViewHolder);
		}else{
			localViewHolder = (ViewHolder) convertView.getTag();
		}
		// Rows with isResearch "true" are coloured watermelon. Other rows alternate white and
		// back_list_zero by even or odd position.
		if(mTrade.getIsResearch()!=null&&mTrade.getIsResearch().equals("true")){
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.watermelon));
		}else{
			if(position%2==0){
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));	
			}else{
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.back_list_zero));
			}
		}
		
		holder = localViewHolder;
		// On release, a rightward swipe scrolls back to the start. Any other release, including a
		// tap with no movement, scrolls to the end and shows the withdraw button. Returning false
		// lets the scroll view handle the event as well.
		holder.scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getRawX();
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					xArray[0] = x;
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					xArray[1] = x;
					if(xArray[1]>xArray[0]){
						holder.scrollView.scrollTo(0, 0);
					}else{
						holder.scrollView.scrollTo(holder.scrollView.getWidth(), 0);
					}
				}
				return false;
			}
		});
		
		// csMethod 3 means settled: the row has no withdraw button and uses the wider text layout.
		if(mTrade.getCsMethod()!=3){
			localViewHolder.btn_withdraw.setVisibility(View.VISIBLE);
			localViewHolder.layout_text.setLayoutParams(buttonShownParams);
		}else{
			localViewHolder.btn_withdraw.setVisibility(View.GONE);
			localViewHolder.layout_text.setLayoutParams(buttonHiddenParams);
		}
	    
		localViewHolder.text_1.setText(mTrade.getAsn());
		localViewHolder.text_2.setText("￥"+mTrade.getAmount());
		// Shows only the text after the first space, e.g. "D T" shows "T". With no space, indexOf
		// gives -1 and the whole string shows.
		localViewHolder.text_3.setText(mTrade.getRecordTime().subSequence(mTrade.getRecordTime().indexOf(" ")+1, mTrade.getRecordTime().length()));
		if(mTrade.getCsMethod()==3){
			localViewHolder.text_4.setText("已结算");
		}else{
			localViewHolder.text_4.setText("待结算");
		}
		
		// Sends what Tzero_Withdrawals to the handler, with the row position as obj.
		localViewHolder.btn_withdraw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = StaticArguments.Tzero_Withdrawals;
				msg.obj = position;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		LinearLayout layout_text;
		TextView text_1;
		TextView text_2;
		TextView text_3;
		TextView text_4; //  根据csMethod进行区分   3,已结算   其他,待结算
		TextView btn_withdraw;
		HorizontalScrollView scrollView;
	}

	/**
	 * The HttpListener callbacks do nothing in this adapter.
	 */
	@Override
	public void onPreGet() {
		
	}

	@Override
	public void onPostGet(Message message) {
		
	}

}
