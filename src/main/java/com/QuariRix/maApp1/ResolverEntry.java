package com.QuariRix.maApp1;

import android.content.pm.ResolveInfo;

/**
 * An activity that takes the share intent, with its rank score; higher scores sort first.
 */
public final class ResolverEntry implements Comparable<ResolverEntry> {
	public final ResolveInfo resolveInfo;
	public float score;

	public ResolverEntry(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}

	@Override
	public int compareTo(ResolverEntry other) {
		return Float.compare(other.score, score);
	}
}
