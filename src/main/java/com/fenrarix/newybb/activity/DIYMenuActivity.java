/*
 * Lets the user choose which of twelve named menu entries appear in their menu, then writes the
 * choice back. initData loads two lists from AppManage through the application's SQL helper: the
 * entries in the user's menu and the rest. initView ticks each checkbox from the selected flag of
 * the matching entry, matched by display name. The right title button moves entries between the
 * two lists to match the checkboxes, rewrites both lists in storage and closes the screen. The
 * left button closes the screen without saving.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.jaldavan.ybboem55.R;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.newybb.bean.App;
import com.fenrarix.newybb.bean.AppManage;

import java.util.ArrayList;

/**
 * @ClassName: DIYMenuActivity.java	   
 * @Description:自定义菜单
 */
public class DIYMenuActivity extends Activity{
	private Button btnTitleLeft;
	private Button btnTitleRight;
	
	private CheckBox app1;
	private CheckBox app2;
	private CheckBox app3;
	private CheckBox app4;
	private CheckBox app5;
	private CheckBox app6;
	private CheckBox app7;
	private CheckBox app8;
	private CheckBox app9;
	private CheckBox app10;
	private CheckBox app11;
	private CheckBox app12;
	
	/**
	 * Entries currently in the user's menu; btnTitleRight edits this list in place before saving
	 * it.
	 */
	private ArrayList<App> appsList;
	/**
	 * Entries outside the user's menu; on save this list gains the unticked entries and loses the
	 * ticked ones.
	 */
	private ArrayList<App> otherAppList;
	private ArrayList<App> allAppList;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_diy_menu);
		
		app1=(CheckBox)findViewById(R.id.cb_app1);
		app2=(CheckBox)findViewById(R.id.cb_app2);
		app3=(CheckBox)findViewById(R.id.cb_app3);
		app4=(CheckBox)findViewById(R.id.cb_app4);
		app5=(CheckBox)findViewById(R.id.cb_app5);
		app6=(CheckBox)findViewById(R.id.cb_app6);
		app7=(CheckBox)findViewById(R.id.cb_app7);
		app8=(CheckBox)findViewById(R.id.cb_app8);
		app9=(CheckBox)findViewById(R.id.cb_app9);
		app10=(CheckBox)findViewById(R.id.cb_app10);
		app11=(CheckBox)findViewById(R.id.cb_app11);
		app12=(CheckBox)findViewById(R.id.cb_app12);
		
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		initData();
		initView();
		initListener();
	}
	private void initData(){
		appsList=new ArrayList<App>();
		// The new list is replaced at once by the list the manager returns, so that returned list
		// is the one mutated later.
		appsList=(ArrayList<App>) AppManage.getManage(
				YbbApplication.getInstance(getApplication()).getSQLHelper(), this).getUserChannel();
		otherAppList=new ArrayList<App>();
		otherAppList=(ArrayList<App>) AppManage.getManage(
				YbbApplication.getInstance(getApplication()).getSQLHelper(), this).getOtherChannel();
		
		allAppList=new ArrayList<App>();
		allAppList.addAll(appsList);
		allAppList.addAll(otherAppList);
		
	}
	
	private void initView() {
		// Only the selected list is scanned, so checkboxes for entries in otherAppList keep
		// whatever state the layout gives them. Names that match none of the twelve strings are
		// ignored.
		for(App app:appsList){
			if(app.getAppName().equals("撤销"))
				app1.setChecked(switchBoolean(app.getSelected()));
			else if(app.getAppName().equals("余额查询"))
				app2.setChecked(switchBoolean(app.getSelected()));
			else if(app.getAppName().equals("调单"))
				app3.setChecked(switchBoolean(app.getSelected()));
			else if(app.getAppName().equals("交易记录"))
				app4.setChecked(switchBoolean(app.getSelected()));
			else if(app.getAppName().equals("结算明细"))
				app5.setChecked(switchBoolean(app.getSelected()));
			else if(app.getAppName().equals("转账"))
				app6.setChecked(switchBoolean(app.getSelected()));
			else if(app.getAppName().equals("还信用卡"))
				app7.setChecked(switchBoolean(app.getSelected()));
			else if(app.getAppName().equals("商城"))
				app8.setChecked(switchBoolean(app.getSelected()));
			else if(app.getAppName().equals("收银台"))
				app9.setChecked(switchBoolean(app.getSelected()));
			else if(app.getAppName().equals("认证秒到"))
				app10.setChecked(switchBoolean(app.getSelected()));
			else if(app.getAppName().equals("手机充值"))
				app11.setChecked(switchBoolean(app.getSelected()));
			else if(app.getAppName().equals("分享"))
				app12.setChecked(switchBoolean(app.getSelected()));
		}
		
	}
	
	/**
	 * Maps the stored flag to a checkbox state: 1 gives true, and any other value, such as 0 or 2,
	 * gives false.
	 */
	public boolean switchBoolean(Integer i){
		return i.intValue()==1?true:false;
	}

	private void initListener() {
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnTitleBackClick(v);
			}
		});

		btnTitleRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnTitleRight(v);
			}
		});

	}

	public void btnTitleBackClick(View view) {
		DIYMenuActivity.this.finish();
	}


	public void btnTitleRight(View view) {
		

		// Entries are collected first and moved in a separate loop, because removing from appsList
		// inside its own for-each loop would throw ConcurrentModificationException.
		ArrayList<App> list = new ArrayList<App>();
		for (App app:appsList) {
			if(app.getAppName().equals("撤销")){
				if(!app1.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("余额查询")){
				if(!app2.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("调单")){
				if(!app3.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("交易记录")){
				if(!app4.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("结算明细")){
				if(!app5.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("转账")){
				if(!app6.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("还信用卡")){
				if(!app7.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("商城")){
				if(!app8.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("收银台")){
				if(!app9.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("认证秒到")){
				if(!app10.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("手机充值")){
				if(!app11.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("分享")){
				if(!app12.isChecked()){
					list.add(app);
				}
			}
		}
		
		// Each unticked entry is inserted just before the last element of otherAppList, so that
		// element stays last. For example, other [P, Q, L] plus A becomes [P, Q, A, L]. This
		// insert needs otherAppList to be non-empty.
		for(App app:list){
			appsList.remove(app);
			app.setSelected(0);
			otherAppList.add(otherAppList.size() - 1, app);
		}
		
		list = new ArrayList<App>();
		// Entries moved in the loop above are unticked, so this pass never moves them back; it
		// only collects ticked entries still sitting in otherAppList.
		for(App app:otherAppList){
			if(app.getAppName().equals("撤销")){
				if(app1.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("余额查询")){
				if(app2.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("调单")){
				if(app3.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("交易记录")){
				if(app4.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("结算明细")){
				if(app5.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("转账")){
				if(app6.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("还信用卡")){
				if(app7.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("商城")){
				if(app8.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("收银台")){
				if(app9.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("认证秒到")){
				if(app10.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("手机充值")){
				if(app11.isChecked()){
					list.add(app);
				}
			}else if(app.getAppName().equals("分享")){
				if(app12.isChecked()){
					list.add(app);
				}
			}
		}
		for(App app:list){
			otherAppList.remove(app);
			app.setSelected(1);
			// The same placement rule applies here: a ticked entry goes before the current last
			// element of appsList, which keeps that element at the end.
			appsList.add(appsList.size()-1, app);
		}
		// Saving happens before finish, so the lists are stored whenever the screen closes through
		// this button.
		saveChannel();
		finish();
	}

	
	private void saveChannel() {
		// All stored entries are deleted first, then both lists are saved in full, so an entry
		// that changed sides is not also left under its old list.
		AppManage.getManage(YbbApplication.getInstance(getApplication()).getSQLHelper(), this).deleteAllChannel();
		AppManage.getManage(YbbApplication.getInstance(getApplication()).getSQLHelper(), this).saveUserChannel(appsList);
		AppManage.getManage(YbbApplication.getInstance(getApplication()).getSQLHelper(), this).saveOtherChannel(otherAppList);
	}

}
