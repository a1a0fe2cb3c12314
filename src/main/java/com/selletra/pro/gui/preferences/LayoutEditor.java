/*
 * Lets the user place and size text boxes on a RelativeLayout and write their geometry to a file.
 * Context menus drive it: the root's menu adds boxes, clears or saves, and a box's menu edits it
 * through EditviewDialog or arms a move. curent_view tracks the box that later edits apply to.
 * isSaved makes back press ask before discarding changes.
 */
package com.selletra.pro.gui.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selletra.pro.R;
import com.selletra.pro.gui.dialog.EditviewDialog;
import com.selletra.pro.util.FileManager;

import java.io.File;
import java.io.FileOutputStream;

public class LayoutEditor extends Activity implements View.OnTouchListener
{
	TextView _view;
	ViewGroup _root;
	public static ViewGroup save_root;
	TextView curent_view;
	boolean isnextMoveView = false;
	boolean isMoveView = false;
	private boolean isSaved = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_main );
		_root = (ViewGroup)findViewById( R.id.root );
		// Combined with the click listener below, both a tap and a long press on the root open its
		// context menu.
		registerForContextMenu(_root);
		_root.setEnabled( true );
		_root.setClickable( true );
		_root.setFocusable( true );
		_root.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContextMenu(v);
			}

		} );

	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if(isnextMoveView){curent_view.setText( "" );}
				curent_view = (TextView)view;
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// The deltas hold the grab offset: touching at X=300 on a box with leftMargin 250
				// gives 50, so moving to 320 sets leftMargin to 270 and the grabbed point stays
				// under the finger.
				_xDelta = X - lParams.leftMargin;
				_yDelta = Y - lParams.topMargin;
				// A move armed from the menu becomes an active drag only on the next touch-down,
				// and any other touch-down ends it, so each move request covers one gesture.
				if(isnextMoveView){isnextMoveView = false; isMoveView = true;}else{isMoveView = false;}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				if(isMoveView){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// Only positive margins are applied, so a box cannot be dragged past the left or
				// top edge and keeps its last margin instead.
				if((X - _xDelta)>0){layoutParams.leftMargin = X - _xDelta;}
				if((Y - _yDelta)>0){layoutParams.topMargin = Y - _yDelta;}
				layoutParams.rightMargin = 10;
				layoutParams.bottomMargin = 10;
				view.setLayoutParams( layoutParams );
				}
				break;
		}
		_root.invalidate();
		// Returning true during a drag consumes the gesture so the following move events reach
		// this listener; false leaves the touch to the view's default handling.
		return isMoveView;
	}
	private int _xDelta;
	private int _yDelta;
	public void updateView(String h, String number){
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) curent_view.getLayoutParams();
		// h is parsed both as a double and as an integer text size, so it must be an integer
		// string; h "36" gives a height of 36/0.9+20 = 60.
		lParams.height = (int) ( (Double.parseDouble( h )/0.9)+20 );
		Paint paint = new Paint();
		paint.setTextSize( Integer.parseInt( h ));
		String str = ".";
		for(int i = 0; i<Integer.parseInt( number ); i++){
			str += "8";
		}
		// The width is the measured width of a dot followed by the given number of eights at that
		// text size, plus 60 pixels.
		lParams.width = (int) (paint.measureText( str )+60);
		Log.i( "", lParams.height+":"+lParams.width );
		curent_view.setLayoutParams(lParams);
	}
	private void save() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream( new File(FileManager.getRootDirFullName(getApplicationContext())+"/layoutPref"),
			                                             	false);
			String str = "";
			// Writes one "height:width:left:top" line per child, in child order. The file is
			// overwritten each time, and any exception is printed and dropped.
			for(int i = 0;i<_root.getChildCount();i++){
				str = str+_root.getChildAt( i ).getHeight()+":"+_root.getChildAt( i ).getWidth()+":"+_root.getChildAt( i ).getLeft()+":"+_root.getChildAt( i ).getTop()+"\n";
			}
			fos.write( str.getBytes() );
			fos.flush();
			fos.close();
			isSaved = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}
	}
	@Override
	public void onBackPressed(){
		if(!isSaved)
		{
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("save the changes");
			b.setPositiveButton( getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					save();
					finish();
				}
			} );
			b.setNegativeButton( getString(android.R.string.no), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			} );
			b.show();
		}else{
			finish();
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if(v instanceof ViewGroup)
			getMenuInflater().inflate(R.menu.menu, menu);
		else
			getMenuInflater().inflate(R.menu.context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean serialize = true;
		// Any handled menu choice marks the layout unsaved; save sets the flag back.
		isSaved = false;
		switch (item.getItemId()) {
			case R.id.new_men:
				// A new box starts at 100 by 100 pixels with 50-pixel margins. It becomes both
				// _view and curent_view and gets the touch listener and its own context menu.
				_view = new TextView(LayoutEditor.this);
				_view.setBackgroundResource( R.drawable.bgr_popup );
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
				layoutParams.leftMargin = 50;
				layoutParams.topMargin = 50;
				layoutParams.bottomMargin = 0;
				layoutParams.rightMargin = 0;
				_view.setLayoutParams(layoutParams);
				_view.setOnTouchListener(this);
				_root.addView( _view );
				curent_view = _view;
				registerForContextMenu(_view);
				isSaved = false;
				EditviewDialog dialog = new EditviewDialog( this, true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case R.id.edit:
				dialog = new EditviewDialog(this, false);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
			case R.id.move:
				isnextMoveView = true;
				curent_view.setText( "MOVE" );
				break;
			case R.id.remove_all:
				// Clearing falls through into save, so the emptied layout is written at once.
				_root.removeAllViews();
			case R.id.save:
				save();
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return serialize;
	}
}
