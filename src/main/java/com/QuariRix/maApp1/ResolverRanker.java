/*
 * Scores resolver entries from a usage history, then sorts them. onRanking resets each entry's
 * score to 0 and keys the entries by package name; a later entry with the same package replaces an
 * earlier one in the map. It then walks the history from its last record back, adding each
 * matching record's weight times a shrinking factor, and finally orders the list by the entries'
 * natural ordering.
 */
package com.QuariRix.maApp1;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResolverRanker
    implements RankingCallback
{

    private ResolverRanker(ResolverList resolverlist)
    {
        group = resolverlist;
        entries = new HashMap();
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    ResolverRanker(ResolverList resolverlist, byte byte0)
    {
        this(resolverlist);
    }

    public final void onRanking(List list, List history)
    {
        Map map = entries;
        // Cleared first because the map is a field reused by every call, so entries from an
        // earlier list cannot match.
        map.clear();
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            ResolverEntry entry = (ResolverEntry)list.get(j);
            entry.score = 0.0F;
            map.put(entry.resolveInfo.activityInfo.packageName, entry);
        }

        // newer history records weigh more; each older match counts 5% less
        float f = 1.0F;
        // Records with no matching entry leave the factor unchanged. For example, three matches of
        // weight 1 counted from the end add 1, 0.95 and 0.9025.
        for(int k = -1 + history.size(); k >= 0; k--)
        {
            ActivityTimeWeight activitytimeweight = (ActivityTimeWeight)history.get(k);
            ResolverEntry resolverentry = (ResolverEntry)map.get(activitytimeweight.activity.getPackageName());
            if(resolverentry != null)
            {
                resolverentry.score = activitytimeweight.weight * f + resolverentry.score;
                f *= 0.95F;
            }
        }

        Collections.sort(list);
    }

    final ResolverList group;
    private final Map entries;
}
