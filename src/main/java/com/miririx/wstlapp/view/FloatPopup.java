/*
 * Shows a draggable floating ball over an activity as a single shared popup. Dragging moves the
 * ball, and releasing snaps it to the nearer side edge. A release within touch slop of the press
 * counts as a tap, which opens or closes the FloatPopupItem menu beside the ball. A FloatHandler
 * message shrinks the ball to a half-width edge tab unless the menu is open; it is sent 3 seconds
 * after the first show and 5 seconds after each release. release tears all of this down.
 */
package com.miririx.wstlapp.view;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tencent.tmgp.wstlyyb.R;

public class FloatPopup extends PopupWindow{
	private Activity context;
	private ImageView iv;
	private int size = Util.dp2px(40);
	private int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	private int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
	private Message message;
	private Handler handler;
	private FloatPopupItem item;
	/**
	 * Each path that shows or dismisses the menu flips this flag rather than setting it.
	 */
	private boolean showMenu = false;
	private boolean showLeft = true;
	/**
	 * Stays true until the first touch, and only then does show schedule the first shrink.
	 */
	private boolean firstInit = true;
	/**
	 * curX/curY hold the latest raw touch, lastX/lastY the press point, and showX/showY the
	 * snapped position that the menu and the shrink step reuse.
	 */
	private float curX,curY,showX,showY,lastX,lastY;
	@SuppressWarnings("deprecation")
	private int touchSlop = new ViewConfiguration().getScaledTouchSlop();
	private static FloatPopup floatPopup;
	
	/**
	 * Builds the instance on the first call only; later calls ignore context and return the same
	 * popup until release clears it.
	 */
	public static FloatPopup getInstance(Activity context){
		if(floatPopup == null){
			floatPopup = new FloatPopup(context);
		}
		return floatPopup;
	}
	
	private FloatPopup(final Activity c) {
		this.context = c;
		iv = new ImageView(context);
		item = new FloatPopupItem(c);
		// A Handler built with no arguments binds to the calling thread's Looper, so this
		// constructor must run on a thread that has one, such as the UI thread.
		handler = new FloatHandler();
		message = handler.obtainMessage();
		message.what = 0;
		iv.setBackgroundResource(R.drawable.float_ball);
		setContentView(iv);
		setWidth(size);
		setHeight(size);
		setFocusable(false);
		setOutsideTouchable(false);
		
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				curX = event.getRawX();//当前x坐标
				curY = event.getRawY();//当前y坐标
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN://按下
						// Any touch cancels the pending first-show shrink, and update with the
						// full size undoes a shrink that has already happened.
						firstInit = false;
						handler.removeMessages(1);
						update((int)curX, (int)curY);
						iv.setBackgroundResource(R.drawable.float_ball);
						// The press point is kept so that release can measure how far the finger
						// moved.
						lastX = event.getRawX();//最后x坐标
						lastY = event.getRawY();//最后y坐标
						break;
					
					case MotionEvent.ACTION_UP://放开
						// Example: with width 1080 a release at x 700 snaps right, so showX is
						// 1080 minus size; y stays centred on the finger.
						if(curX < screenWidth/2){//在屏幕左边
							showLeft = true;
							showX = 0;//显示x坐标
							showY = event.getRawY() - size/2;//显示y坐标
						}else{//在屏幕右边
							showLeft = false;
							showX = screenWidth - size;//显示x坐标
							showY = event.getRawY() - size/2;//显示y坐标
						}
						
						update((int)showX, (int)showY);
						
						//判断滑动事件
						float curW = lastX - curX;
						float curH = lastY - curY;
						// Both axes must stay under the slop to count as a tap, e.g. slop 24 and a
						// move of 10,5 toggles the menu, while a longer drag only snaps.
						if(Math.abs(curW) < touchSlop && Math.abs(curH) < touchSlop){//样式切换
							if (!showMenu) {
								showMenu();
							}else {
								hideMenu();
							}
						}
						
						//5秒后自动变小
						handler.removeMessages(0);
						message = handler.obtainMessage();
						message.what = 0;
						message.arg1 = (int) showX;
						message.arg2 = (int) showY;
						handler.sendMessageDelayed(message, 5000);
						
						break;
					case MotionEvent.ACTION_MOVE://移动
						// Keeps the ball between the top and bottom edges; x follows the finger
						// unclamped.
						if (curY < size/2) {
							update((int) event.getRawX()-size/2, 0);
						}else if (curY > (screenHeight-size/2)) {
							update((int) event.getRawX()-size/2, screenHeight-size);
						}else {
							update((int) event.getRawX()-size/2, (int) event.getRawY()-size/2);
						}
						
						// Dragging closes an open menu and flips the flag so that the next tap
						// opens it again.
						if(item.isShowing()){
							item.dismiss();
							showMenu = showMenu ? false : true;
						}
						
						break;
				}
				return true;
			}
		});
	}
	public void show(){
		if(!floatPopup.isShowing()){
			// The first appearance is at the left edge, centred vertically.
			floatPopup.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, floatPopup.screenHeight / 2 - floatPopup.size / 2);
			if (firstInit) {
				handler.sendEmptyMessageDelayed(1, 3000);
			}
		}
	}
	/**
	 * Half-size box; on the right side x moves by size/2 so the box keeps the same right edge.
	 */
	private void toSmallIcon(int curx,int cury){
		if (showLeft) {
			update(curx,cury,size/2,size/2);
		}else {
			update(size/2+curx,cury,size/2,size/2);
		}
	}
	public void hideMenu(){
		iv.setVisibility(View.VISIBLE);	
		if (item != null) {	
			item.dismiss();	
			showMenu = showMenu ? false : true;	
		}
	}
	/**
	 * 显示菜单
	 */
	public void showMenu(){
		iv.setVisibility(View.INVISIBLE);
		int x,y;
		if(showLeft){
			x = 0;
			y = (int) showY;
			item.setView(context,false);
			item.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
		}else{
			// On the right side the menu starts size pixels left of the snapped ball and uses the
			// mirrored layout.
			x = (int) (showX - size);
			y = (int) showY;
			item.setView(context,true);
			item.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
		}
		showMenu = showMenu ? false : true;
	}
	@Override
	public void update(int x, int y) {
		update(x, y, size, size);
	}
	@Override
	public void update(int x, int y, int width, int height) {
		super.update(x, y, width, height);
	}
	private static final class FloatHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The default x leaves a half-width tab at the right edge, e.g. 1080 - 60 = 1020 with
			// size 120; a message whose arg2 is 0, such as the first-show one, falls back to
			// centred y.
			int curx = floatPopup.screenWidth - floatPopup.size/2;
			int cury = floatPopup.screenHeight/2-floatPopup.size/2;
			
			if (msg.arg2 != 0) {
				cury = msg.arg2;
			}
			
			// An open menu skips shrinking; the tab is half as wide, full height, and uses a
			// side-specific drawable.
			if(!floatPopup.showMenu){	//未显示菜单
				floatPopup.setWidth(floatPopup.size/2);
				floatPopup.setHeight(floatPopup.size/2);
				if (floatPopup.showLeft) {
					floatPopup.update(0, cury, floatPopup.size/2, floatPopup.size);
					floatPopup.iv.setBackgroundResource(R.drawable.float_ball_left);
				}else {
					floatPopup.update(curx, cury, floatPopup.size/2, floatPopup.size);
					floatPopup.iv.setBackgroundResource(R.drawable.float_ball_right);
				}
	        }
		}
	}
	/**
	 * 销毁
	 */
	public void release(){
		// Pending shrinks are dropped before the instance is cleared, so a later getInstance
		// builds a fresh popup.
		handler.removeMessages(0);
		handler.removeMessages(1);
		message = null;
		handler = null;
		dismiss();
		floatPopup = null;
	}
}
