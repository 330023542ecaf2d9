package com.QuariRix.maApp1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar set-up and the shared options menu of the app's screens.
 */
public class ActionBarHelper {
	/** The theme the context runs under. */
	public static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}

	public static void setupActionBar(ActionBar ab, boolean showTitle, boolean useLogo) {
		ab.setDisplayShowTitleEnabled(showTitle);
		ab.setDisplayUseLogoEnabled(useLogo);
	}

	public static void setTitle(ActionBar ab, String title) {
		ab.setTitle(title);
	}

	public static void applyTheme(Activity activity, ActionBar ab, int themeId) {
		updateTheme(ab, themeId);
	}

	/** Gives the bar the background of the theme's action bar style. */
	public static void updateTheme(ActionBar ab, int themeId) {
		if (ab == null || themeId == 0) {
			return;
		}
		Context context = ab.getThemedContext();
		TypedArray theme = context.obtainStyledAttributes(themeId,
				new int[] { com.actionbarsherlock.R.attr.actionBarStyle });
		int styleId = theme.getResourceId(0, 0);
		theme.recycle();
		if (styleId != 0) {
			TypedArray style = context.obtainStyledAttributes(styleId,
					new int[] { com.actionbarsherlock.R.attr.background });
			Drawable background = style.getDrawable(0);
			style.recycle();
			if (background != null) {
				ab.setBackgroundDrawable(background);
			}
		}
	}

	/** The screen's title, named in the share text when no track plays. */
	public static String getTitle(Context context, int themeId) {
		if (context instanceof Activity) {
			return ((Activity) context).getTitle().toString();
		}
		return context.getString(R.string.app_name);
	}

	/** Serves the items of default_options_menu; false for any other item. */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.settings) {
			activity.startActivity(new Intent(activity, PodcastPreferences.class));
			return true;
		}
		if (id == R.id.home) {
			activity.startActivity(Dashboard_000.createIntent(activity));
			return true;
		}
		return false;
	}
}
