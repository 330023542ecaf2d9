/*
 * Shows the app's home screen as a three-column grid whose taps open other activities, looking up
 * the class to launch by the tapped position in a string-array resource and passing it, with the
 * matching title, to ActivityLauncher. onCreate sets up the action bar, the grid and its layout
 * listener, and attaches the root view to ActivityTracker. Each later lifecycle callback reports
 * to ActivityTracker. The options menu puts a share item, wired to a history file and a default
 * share intent, ahead of the common menu.
 */
package com.QuariRix.maApp1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class Dashboard_000 extends SherlockActivity implements AdapterView.OnItemClickListener,ClassNamesProvider {
	/**
	 * Static, so all instances share it; onCreate asks it about the gallery feature only when the
	 * title is hidden.
	 */
	private static ThemeHelper features = new ThemeHelper();
	private ImageView bannerImage;

	/**
	 * -1 means no theme has been detected yet; onCreate fills it in and onStart reuses it.
	 */
	int actionBarTheme = -1;

	/**
	 * When true the action bar shows the app name with the home button disabled; when false a
	 * detected theme is applied in onCreate and again in onStart.
	 */
	private boolean showAppTitle = true;
	private boolean rootViewEnabled = true;
	private boolean shareMenuEnabled = true;

	int listOffset = 0;
	int listIndex = 0;

	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, Dashboard_000.class);
		// If this activity is already in the task, the activities above it are finished and it
		// comes to the front rather than a new copy being stacked.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return i;
	}

	@Override
	public String[] getClassNamesArray(Context context) {
		return context.getResources().getStringArray(getClassNamesArrayResId());
	}

	public int getClassNamesArrayResId() {
		// The same array onItemClick reads, so the provider and the clicks agree on which class
		// sits at each position.
		return R.array.activity_000_classes;
	}
	
	LifecycleHelper lifecycleHelper = null;

	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_000_layout);

		// animate transition on launch
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}

		// Action bar setup
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			// show title?
			if (showAppTitle) {
				ActionBarHelper.setupActionBar(ab, true, false);
				ActionBarHelper.setTitle(ab, getString(R.string.app_name));
				ab.setHomeButtonEnabled(false);

			} else {
				// detect theme if not yet detected
				if (actionBarTheme == -1) {
					actionBarTheme = ActionBarHelper.getThemeId(this);
				}

				ActionBarHelper.setupActionBar(ab, false, features.lookup(this,"gallery"));
				ActionBarHelper.applyTheme(this, ab, actionBarTheme);
			}
		}

		// define activity layout
		GridView gv = (GridView)findViewById(R.id.gridview);
		if (gv != null) {
			gv.setOnItemClickListener(this);
			gv.setNumColumns(3);
			lifecycleHelper = new LifecycleHelper(this);
			gv.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
		}

		// attach ActivityTracker to root view
		if (rootViewEnabled) {
			LinearLayout rootView = (LinearLayout) findViewById(R.id.RootView);
			ActivityTracker.attachRootView(this, rootView);
		}

		ActivityHelper.setup(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		// Id 0 is the only dialog built here; every other id goes to the superclass.
		case 0: 
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// The share item is inflated before the common menu, so it appears first.
		if (shareMenuEnabled) {
			inflater.inflate(R.menu.dashboard_options_menu, menu);

			// link shareactionprovider with intents and history file
			MenuItem mi = menu.findItem(R.id.share);
			if (mi != null) {
				ShareActionProvider sap = (ShareActionProvider)mi.getActionProvider();
				if (sap != null) {
					// set history filename and add default intent
					sap.a("share_history.xml");
					sap.a(ShareIntentHelper.buildShareIntent(this));
				}
			}
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();

		lifecycleHelper.destroy();

		// explicitly cleanup the banner image
		if (bannerImage != null) {
			bannerImage.setImageDrawable(null);
			bannerImage.setBackgroundDrawable(null);
			bannerImage = null;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		String tag = "onListItemClick: "  + position;
		String [] strItems = getResources().getStringArray(R.array.activity_000_titles);
		String [] strClasses = getResources().getStringArray(R.array.activity_000_classes);
		// Titles and classes are parallel arrays: position 2 uses the third title and the third
		// class name. A position that has a title but no class entry launches nothing.
		String intentTitle = strItems[position];
		if (position < strClasses.length){
			String className = strClasses[position]; 
			ActivityLauncher.launch(this, className,intentTitle);
		}	
	}

	/** used by the shared options menu */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The helper gets the first chance; the superclass sees the item only when the helper
		// returns false.
		boolean success = ActionBarHelper.handleMenuItem(this, item);

		if (!success) {
			success = super.onOptionsItemSelected(item);
		}

		return success;
	}

	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleHelper.resume(this);
		ActivityTracker.activityResumed(this);


	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!showAppTitle) {
			ActionBarHelper.updateTheme(getSupportActionBar(), actionBarTheme);
		}

		ActivityTracker.activityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.activityStopped(this);
	}
}
