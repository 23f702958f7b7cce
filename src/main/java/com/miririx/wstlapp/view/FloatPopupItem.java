/*
 * Builds the menu popup shown beside the floating ball. It holds a ball image that closes the menu
 * and an account-switch entry with a user icon. setView rebuilds the content from one of two
 * layouts and puts the icon on the ball's side, so FloatPopup calls it before each showing.
 */
package com.miririx.wstlapp.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miririx.NKBaseSDK;
import com.tencent.tmgp.wstlyyb.R;

public class FloatPopupItem extends PopupWindow{
	private View view;
	public FloatPopupItem(Activity context){
		setView(context,false);
	}
	private void initView(final Activity context,View view,boolean leftOrRight){
		ImageView ivFloatBall = view.findViewById(R.id.ivFloatBall);
		ivFloatBall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the shared FloatPopup, so the context only matters if no instance
				// exists yet.
				FloatPopup.getInstance(context).hideMenu();
			}
		});
		TextView switchView = view.findViewById(R.id.tvSwitch);
		Drawable userIcon = ContextCompat.getDrawable(context, R.drawable.user);
		if(userIcon != null){
			// Compound drawables are drawn only with bounds set, fixed here at 20 dp square.
			userIcon.setBounds(0, 0, Util.dp2px(20), Util.dp2px(20));
		}
		if(!leftOrRight){
			switchView.setCompoundDrawables(userIcon, null, null, null);
		}else{
			switchView.setCompoundDrawables(null, null, userIcon, null);
		}
		switchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatPopup.getInstance(context).hideMenu();
				// The menu closes first, then the SDK switches accounts with fixed arguments.
				NKBaseSDK.getInstance().switchAccount("1", "1区");
			}
		});
	}
	public void setView(Activity context,boolean leftOrRight){
		// Dismisses first because the content view is replaced; the caller must show the popup
		// again.
		if(isShowing()){
			dismiss();
		}
		if(leftOrRight){
			view = LayoutInflater.from(context).inflate(R.layout.layout_float_view_revert, null);
		}else{
			view = LayoutInflater.from(context).inflate(R.layout.layout_float_view, null);
		}
		initView(context,view,leftOrRight);
		setContentView(view);
		setWidth(Util.dp2px(160));
		setHeight(Util.dp2px(40));
		// A transparent background lets the layout's own shape show through.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(false);
	}
}
