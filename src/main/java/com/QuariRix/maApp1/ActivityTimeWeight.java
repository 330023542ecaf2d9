/*
 * Holds an activity component name, a time and a float weight in final fields. It gives them value
 * equality over all three fields and a hash code built from the same fields.
 */
package com.QuariRix.maApp1;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight
{
	public final ComponentName activity;
	public final long time;
	public final float weight;

	public ActivityTimeWeight(final ComponentName activity, final long time, final float weight)
	{
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	/**
	 * The string is parsed with ComponentName.unflattenFromString, which yields null for text
	 * without a slash; equals and hashCode both accept a null activity.
	 */
	public ActivityTimeWeight(final String activity, final long time, final float weight)
	{
		this(ComponentName.unflattenFromString(activity), time, weight);
	}

	@Override
	public final boolean equals(Object object)
	{
		boolean result = true;

		if (this != object)
		{
			if (object == null)
			{
				result = false;
			}
			else if (getClass() != object.getClass())
			{
				result = false;
			}
			else
			{
				ActivityTimeWeight atw = (ActivityTimeWeight)object;

				if (activity == null)
				{
					if (atw.activity != null)
					{
						return false;
					}
				}
				else if (!activity.equals(atw.activity))
				{
					return false;
				}

				// Weights are compared by bit pattern, so NaN equals NaN while 0.0f and -0.0f
				// differ, matching hashCode.
				if (time != atw.time)
				{
					result = false;
				}
				else if (Float.floatToIntBits(weight) != Float.floatToIntBits(atw.weight))
				{
					result = false;
				}
			}
		}

		return result;
	}

	@Override
	public final int hashCode()
	{
		int hashCode = 31 + (activity == null ? 0 : activity.hashCode());
		// XOR of the long's high and low halves folds 64 bits into 32.
		hashCode = 31 * hashCode + (int)(time ^ (time >>> 32));
		return 31 * hashCode + Float.floatToIntBits(weight);
	}

	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("[");
		sb.append("; activity:").append(activity);
		sb.append("; time:").append(time);
		// BigDecimal prints the float's exact binary value, e.g. 0.1f appears as
		// 0.100000001490116119384765625.
		sb.append("; weight:").append(new BigDecimal(weight));
		sb.append("]");

		return sb.toString();
	}
}
