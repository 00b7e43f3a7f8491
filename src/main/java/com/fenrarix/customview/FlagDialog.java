/*
 * Shows a caller-supplied adapter in a bottom-anchored, full-width dialog. A tap at position p
 * sends a Message with what = flag and obj = flagList.get(p) to the listener and dismisses the
 * dialog. The adapter and flagList are separate inputs, so the caller must keep them in the same
 * order and length.
 */
package com.fenrarix.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.listener.onFlagItemSeleteListener;

import java.util.List;

/**
 * list的dialog
 * 
 */
public class FlagDialog
{
    // 上下文
    Context mContext;
    // 适配器
    ListAdapter mAdapter;
    // 监听器
    onFlagItemSeleteListener mFlagItemSeleteListener;
    // flag
    int flag;
    // 数据
    List<? extends Object> flagList;
    // dialog
    Dialog mDialog;

    public FlagDialog(Context context, ListAdapter mAdapter, int flag, List<? extends Object> flagList, onFlagItemSeleteListener mListener)
    {
        // 初始化内容
        mContext = context;
        mFlagItemSeleteListener = mListener;
        this.flag = flag;
        this.mAdapter = mAdapter;
        this.flagList = flagList;
    }

    public void showDialog()
    {
        mDialog = new Dialog(mContext, R.style.flagDialog);
        mDialog.setContentView(R.layout.dialog_flag);
        ListView list = (ListView) mDialog.findViewById(R.id.list_dialog_array);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Message msg = new Message();
                msg.what = flag;
                // The position indexes flagList, not the adapter; if flagList is shorter than what
                // the adapter shows, this throws IndexOutOfBoundsException.
                msg.obj = flagList.get(position);
                mFlagItemSeleteListener.onItemSelete(msg);
                // Dismissing only after the listener returns means the dialog stays up while the
                // listener handles the Message.
                mDialog.dismiss();
            }
        });
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(p);
        mDialog.show();
    }
}
