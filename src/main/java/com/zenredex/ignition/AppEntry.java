/*
 * Describes one game in the launcher, holding its activity info, display text, download options,
 * icon and status flags, and orders games for sorted lists. The constructor sets every text field
 * to an empty string, gives the entry an empty download list, and starts it visible with rank 0.
 * Collections.sort on the player's game lists uses compareTo, which passes the work to
 * compareWith.
 */
package com.zenredex.ignition;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class AppEntry implements Comparable {
    final IgnitionPlayer player;
    ActivityInfo activityInfo;
    String label;
    String category;
    String sortName;
    String description;
    String url;
    String profile;
    List downloads;
    Drawable icon;
    int rank;
    boolean installed;
    boolean visible;
    int count;
    boolean featured;
    boolean recent;

    protected AppEntry(IgnitionPlayer activity) {
        this.player = activity;
        this.activityInfo = null;
        this.label = "";
        this.category = "";
        this.sortName = "";
        this.description = "";
        this.url = "";
        this.profile = "";
        this.downloads = new ArrayList();
        this.icon = null;
        this.rank = 0;
        this.installed = false;
        this.visible = true;
        this.count = 0;
        this.featured = false;
        this.recent = false;
    }

    /**
     * Lower rank sorts first. At equal rank, a hidden entry sorts before a visible one: for ranks
     * 0 and 0, where this entry is visible and the other is not, the result is 1. Ties then fall
     * back to a case-sensitive String.compareTo on sortName.
     */
    public int compareWith(AppEntry other) {
        if (this.rank != other.rank) {
            return (this.rank - other.rank);
        } else if (this.visible != other.visible) {
            return ((this.visible) ? 1 : -1);
        } else {
            return (this.sortName.compareTo(other.sortName));
        }
    }

    @Override
    public int compareTo(Object other) {
        // The cast throws ClassCastException if the list holds anything that is not an AppEntry.
        return compareWith((AppEntry)other);
    }
}
