/*
 * Lets a work-order form attach one picture. pick opens the system content picker from the
 * fragment's activity. The activity must pass the result to onResult, because the request is
 * started on the activity and not on the fragment. onResult decodes the image at reduced size,
 * shows it in the ImageView and stores it in photo as Base64-encoded JPEG; clear resets both.
 */
package com.fenrarix.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.widget.ImageView;

import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.ShowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 工单附图：选图（结果经Activity的请求码1048回到onResult），缩小后显示在控件里，photo为待上传的BASE64
 */
public class UploadHandler {
	Fragment mFragment;
	ImageView mImage;
	/** 选中图片的JPEG（BASE64），没有时为null */
	public String photo;

	public UploadHandler(Fragment fragment, ImageView image) {
		mFragment = fragment;
		mImage = image;
	}

	public void pick() {
		Intent mPickIntent = new Intent(Intent.ACTION_GET_CONTENT);
		mPickIntent.setType("image/*");
		// Because the activity starts the request, the result reaches the activity's
		// onActivityResult and must be forwarded from there.
		mFragment.getActivity().startActivityForResult(mPickIntent, StaticArguments.File_Selete);
	}

	public void onResult(int resultCode, Intent intent) {
		// A cancelled or empty result leaves photo and the image as they were.
		if (resultCode != Activity.RESULT_OK || intent == null || intent.getData() == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the width and height, without allocating pixels.
			options.inJustDecodeBounds = true;
			InputStream in = mFragment.getActivity().getContentResolver().openInputStream(intent.getData());
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// The sample size doubles until both sides are at most 800. For 3000x2000, sizes 1 and
			// 2 are still too large, and size 4 gives about 750x500.
			while (options.outWidth / options.inSampleSize > 800 || options.outHeight / options.inSampleSize > 800) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = mFragment.getActivity().getContentResolver().openInputStream(intent.getData());
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			ShowToast.showToast(mFragment.getActivity(), "无法读取该图片");
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		// Base64.DEFAULT inserts line breaks into the encoded text, so the uploaded string
		// contains them.
		photo = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		// The preview shows the same downscaled bitmap that was encoded.
		mImage.setImageBitmap(bitmap);
	}

	public void clear() {
		photo = null;
		mImage.setImageDrawable(null);
	}
}
