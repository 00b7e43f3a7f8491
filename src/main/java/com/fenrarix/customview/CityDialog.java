/*
 * Bottom-anchored, full-width dialog with two lists: provinces on one side and the cities of the
 * chosen province on the other. The constructor loads the provinces and the first province's
 * cities. A province tap reloads mCitys and refreshes its adapter, while a city tap only records
 * the index. The confirm button sends a Message with what = flag and obj = the chosen province and
 * city to the listener, then dismisses. Index 0 is read from both lists, so the province list and
 * every city list must be non-empty.
 */
package com.fenrarix.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.listener.onFlagItemSeleteListener;
import com.fenrarix.newybb.adapter.ListSpinnerAdapter;
import com.fenrarix.newybb.db.SpinnerType;
import com.fenrarix.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * list的dialog
 * 
 */
public class CityDialog
{
    // 上下文
    Context mContext;
    // 内容
    List<SpinnerType> mProvinces;
    /**
     * The same list object is handed to mCityAdapter and to each Util.updateCity call; the adapter
     * is only notified, never replaced, so the city list view shows whatever this object holds.
     */
    List<SpinnerType> mCitys;

    // 适配器
    ListSpinnerAdapter mProvincesAdapter;
    ListSpinnerAdapter mCityAdapter;
    // 监听器
    onFlagItemSeleteListener mFlagItemSeleteListener;
    // flag
    int flag;
    // dialog
    Dialog mDialog;

    TextView tv_area, tv_city;

    /**
     * Positions into mProvinces and mCitys, read only when the confirm button builds the result.
     */
    int areaNum;
    int cityNum;

    public CityDialog(Context context, int flag, onFlagItemSeleteListener mListener)
    {
        // 初始化内容
        mContext = context;
        mFlagItemSeleteListener = mListener;
        this.flag = flag;
        mCitys = new ArrayList<SpinnerType>();
        mProvinces = new ArrayList<SpinnerType>();
        Util.getProvince(mProvinces, mContext);
        // Throws IndexOutOfBoundsException if getProvince added no provinces.
        Util.updateCity(mContext, mProvinces.get(0).getCode(), mCitys);
        mCityAdapter = new ListSpinnerAdapter(mContext, mCitys);
        mProvincesAdapter = new ListSpinnerAdapter(mContext, mProvinces);
    }

    public void showDialog()
    {
        // A new Dialog and new views are built on every call, so listeners always refer to the
        // latest labels.
        mDialog = new Dialog(mContext, R.style.flagDialog);
        mDialog.setContentView(R.layout.dialog_city);
        tv_area = (TextView) mDialog.findViewById(R.id.tv_dialog_city_area);
        tv_city = (TextView) mDialog.findViewById(R.id.tv_dialog_city_city);
        // Each show resets both labels and both indices to position 0, and the cities to those of
        // the first province.
        Util.updateCity(mContext, mProvinces.get(0).getCode(), mCitys);
        tv_area.setText(mProvinces.get(0).getName());
        tv_city.setText(mCitys.get(0).getName());
        cityNum = 0;
        areaNum = 0;
        ListView list = (ListView) mDialog.findViewById(R.id.list_dialog_area);
        list.setAdapter(mProvincesAdapter);
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Example: a tap at position 3 sets areaNum to 3, reloads the cities of province 3
                // and resets cityNum to 0, so confirming without a city tap returns that
                // province's first city.
                tv_area.setText(mProvinces.get(position).getName());
                areaNum = position;
                Util.updateCity(mContext, mProvinces.get(position).getCode(), mCitys);
                mCityAdapter.notifyDataSetChanged();
                tv_city.setText(mCitys.get(0).getName());
                cityNum = 0;
            }
        });
        ListView mlist = (ListView) mDialog.findViewById(R.id.list_dialog_city);
        mlist.setAdapter(mCityAdapter);
        mlist.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                tv_city.setText(mCitys.get(position).getName());
                cityNum = position;
            }

        });
        Button btn_sure = (Button) mDialog.findViewById(R.id.btn_dialog_city_sure);
        btn_sure.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Message msg = new Message();
                msg.what = flag;
                // A two-element SpinnerType array, always in the order province, then city.
                msg.obj = new SpinnerType[] { mProvinces.get(areaNum), mCitys.get(cityNum) };
                mFlagItemSeleteListener.onItemSelete(msg);
                mDialog.dismiss();
            }
        });
        // Anchors the dialog to the bottom and stretches it to the window's full width.
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(p);
        mDialog.show();
    }
}
