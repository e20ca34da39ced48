/*
 * Shows one picture cell with a selection mark and, when tapped, opens the file behind it in
 * another app. The owner must call setpath, setMimeTypeList, setPosition and setMark before the
 * image is tapped, because the click handler reads pathList and mimeTypeList at position. The
 * Checkable methods swap the background and show or hide the check image.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.fenvaza.ldd.R;

import java.io.File;
import java.util.ArrayList;

public class GridItem extends RelativeLayout implements Checkable {
	private Context mContext;

	public GridItem(Context context) {
		this(context, null, 0);
	}

	public GridItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);


	}

	public GridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Inflating with this view as the root attaches the layout's views here, so the
		// findViewById calls below can find them.
		LayoutInflater.from(mContext).inflate(R.layout.item_picture, this);

		iv_item = (ImageView) findViewById(R.id.iv_item);
		mSecletView = (ImageView) findViewById(R.id.iv_check);

		iv_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("llll", "位置" + defStyle);

				// Only the from_picture mark opens the file; any other mark falls through to the
				// toast.
				if ("from_picture".equals(mARK)) {
					if (mARK.equals("from_picture")) {
						String mimeType=mimeTypeList.get(position);
						
						// A missing or wildcard MIME type gives no usable viewer, so the tap is
						// ignored without a toast.
						if (TextUtils.isEmpty(mimeType) || TextUtils.equals( mimeType, "*/*")) {
	                        return;
	                    }
						Intent intent = new Intent();
				        // The new-task flag lets startActivity work when mContext is not an
				        // Activity.
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        intent.setAction(android.content.Intent.ACTION_VIEW);
				        intent.setDataAndType(Uri.fromFile(new File(
				        		pathList.get(position))), mimeType);
				        mContext.startActivity(intent);
				        return;
				        
					}
					
		
				}
				
				Toast.makeText(mContext, "打开应用", Toast.LENGTH_LONG).show();

			}
		});

	}

	private boolean mChecked;
	private ImageView mSecletView = null;
	private ImageView iv_item = null;

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Checkable lets a list or grid drive this state; the check image is shown only while
		// checked.
		mChecked = checked;
		setBackgroundDrawable(checked ? getResources().getDrawable(
				R.drawable.selected_background) : null);
		mSecletView.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	public void setImgResId(Drawable btnDropdown) {

		if (iv_item != null)
			iv_item.setImageDrawable(btnDropdown);
	}

	public void setImgResId(Bitmap bitmap) {

		if (iv_item != null)
			iv_item.setImageBitmap(bitmap);
	}

	ArrayList<String> pathList;

	public void setpath(ArrayList<String> pathList) {
		this.pathList = pathList;
	}

	ArrayList<String> mimeTypeList;

	public void setMimeTypeList(ArrayList<String> mimeTypeList) {
		this.mimeTypeList = mimeTypeList;
	}

	int position;

	public void setPosition(int position) {
		this.position = position;
	}

	String mARK;

	public void setMark(String marK) {
this.mARK=marK;
		
	}
}
