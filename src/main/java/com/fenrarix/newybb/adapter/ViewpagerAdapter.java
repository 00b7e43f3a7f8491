/*
 * Pages through a fixed list of prebuilt product views. Each page is filled only the first time it
 * becomes primary, using the BuyPosInfoList entry at the same index. flag_get records which pages
 * are already filled, so later visits keep their text and listener. The product image is fetched
 * on a new thread and handed to mHandler, which sets it on the page whose index is in arg1. A tap
 * on a page's buy button sends message what 1072, carrying that page index, to the change
 * listener.
 */
package com.fenrarix.newybb.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.BuyPosInfo;
import com.fenrarix.newybb.db.BuyPosInfoList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ViewpagerAdapter extends PagerAdapter {

	private ArrayList<View> views;
	/**
	 * Holds one flag per page and is sized once from views. The views list must not grow
	 * afterwards, or a larger index would run past this array.
	 */
	private boolean flag_get[];
	Button btn_buy;
	TextView tv_name;
	TextView tv_money;
	TextView tv_show;
	ImageView img;
	OnFragmentChangeListener changeListener;

	public ViewpagerAdapter(OnFragmentChangeListener changeListener,
			ArrayList<View> views) {
		this.views = views;
		flag_get = new boolean[views.size()];
		for(int i=0;i<views.size();i++){
			flag_get[i] = false;
		}
		this.changeListener = changeListener;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(View view, int i) {
		((ViewPager) view).addView(views.get(i), 0);
		return views.get(i);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View view, int i, Object object) {
		((ViewPager) view).removeView(views.get(i));
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int i, Object object) {// 设置主要的页面

		// setPrimaryItem is called on every primary change. This guard makes the filling below
		// happen once per page.
		if(!flag_get[i]){
			// 获取标号
			final int position = i;
			// The flag is set before the download starts, so repeated calls for the same page do
			// not start a second fetch.
			flag_get[i] = true;
			
			// 获取商品的图片
			img = (ImageView) views.get(i).findViewById(R.id.img_buy_item_pos);
			img.setImageResource(R.drawable.store_loading);
			// BuyPosInfoList must have an entry for every page index.
			getBitmap(i, BuyPosInfoList.getBuyposInfos().get(i).getImageUrl());
			// 获取商品的标题
			tv_name = (TextView) views.get(i).findViewById(R.id.tv_buy_item_name);
			tv_name.setText(BuyPosInfoList.getBuyposInfos().get(i).getName());
			// 获取商品的现金价格
			tv_money = (TextView) views.get(i).findViewById(R.id.tv_buy_item_money);
			// 获取商品划线的钱数
			tv_show = (TextView) views.get(i).findViewById(R.id.tv_buy_item_show_money);
			String moneyShow = BuyPosInfoList.getBuyposInfos().get(i).getPriceShow();
			String moneyStr = BuyPosInfoList.getBuyposInfos().get(i).getPrice();
			
			// When the shown price equals the real price, for example both "99", the second price
			// line is hidden.
			if(moneyShow.equals(moneyStr)){
				tv_show.setVisibility(View.GONE);
			}else{
				tv_show.setText("¥"+moneyShow);
			}
			// Long prices shrink to 18sp. For example, "1299.00" has seven characters and is
			// shrunk, while "999.00" has six and keeps its size.
			if(moneyStr.length()>6){
				tv_money.setTextSize(18);
			}
			tv_money.setText("¥"+moneyStr);
			// 获取购买按钮
			btn_buy = (Button) views.get(i).findViewById(R.id.btn_buy_item_sure);
			btn_buy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Message message = new Message();
					message.what = 1072;
					message.obj = position;
					changeListener.onChange(message);
				}
			});
			
		}
	
		
	}
	
	// 更新ui 获取网络上的图片
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 carries a bitmap, for the page in arg1. The 0 sent on IOException is
			// ignored, so the loading image stays.
			switch(msg.what){
			case 1:
				if(msg.obj!=null){
					((ImageView) views.get(msg.arg1).findViewById(R.id.img_buy_item_pos)).setImageBitmap((Bitmap)msg.obj);
				}
			break;			
			}
		};
	};
	/**
	 * Opens the URL and decodes the stream into a Bitmap. decodeStream returns null for
	 * undecodable data, which the handler skips. The Handler was created with no Looper argument,
	 * so it runs on the thread that built the adapter.
	 */
	private void getBitmap(final int page, final String urlstr) {
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(urlstr);
					URLConnection conn = url.openConnection();
					conn.connect();
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = page;
					InputStream in = conn.getInputStream();
					msg.obj = BitmapFactory.decodeStream(in);
					in.close();
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
}
