/*
 * Holds SlidingPanel's saved view state as the superclass state followed by one int; the Parcel
 * constructor reads them back in the same order writeToParcel writes them.
 */
package com.QuariRix.maApp1;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	int savedValue;

	/**
	 * Android rebuilds instances from a parcel through this CREATOR field.
	 */
	public static final Parcelable.Creator CREATOR =
			new SavedStateCreator();

	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		savedValue = in.readInt();
	}

	/**
	 * Lets package code reach the private constructor; the byte argument is ignored.
	 */
	SlidingPanel$SavedState(Parcel in, byte unused) {
		this(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(savedValue);
	}

}
