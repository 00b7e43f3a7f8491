/*
 * Same pick-one flow as FlagDialog: a caller-supplied adapter in a bottom, full-width dialog,
 * where a tap at position p sends a Message with what = flag and obj = flagList.get(p), then
 * dismisses. It differs only in its own layout and list id and in a bottom-to-top window
 * animation. flagList must match the adapter's order and length.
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
public class WorkFormQuestionTypeDialog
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
    
    public WorkFormQuestionTypeDialog(Context context, ListAdapter mAdapter, int flag, List<? extends Object> flagList, onFlagItemSeleteListener mListener)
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
        mDialog.setContentView(R.layout.dialog_workform_question_type);
        ListView list = (ListView) mDialog.findViewById(R.id.list_dialog_workform_question_type);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Message msg = new Message();
                msg.what = flag;
                // Uses the click position against flagList, so an item the adapter shows beyond
                // the end of flagList throws IndexOutOfBoundsException.
                msg.obj = flagList.get(position);
                mFlagItemSeleteListener.onItemSelete(msg);
                mDialog.dismiss();
            }
        });

        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        // The window animation is set before the dialog is shown, so it applies to this opening
        // and to the dismissal.
        mDialog.getWindow().setWindowAnimations(R.style.dialogBtoUAnim);
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(p);
        mDialog.show();
    }

}
