package com.lorrinia.sport.model2;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Ordered list of image entries, each with its own picked flag. It is Serializable, so serializing
 * it also serializes every ImageEntry it holds.
 */
public class SelectionList implements Serializable {
    private ArrayList <ImageEntry> entries = new ArrayList <ImageEntry> ();

    /**
     * Returns the live list, not a copy, so changes the caller makes show up here.
     */
    public ArrayList <ImageEntry> getEntries() {
        return entries;
    }

    // Add a new entry to the list.
    public void addNewEntry(String url, long modified, long size) {
        ImageEntry entry = new ImageEntry(url, false, modified, size);
        entries.add(entry);
    }

    public void addEntry(ImageEntry entry) {
        entries.add(entry);
    }

    public void removeEntry(String filename) {
        // Only the first matching entry is removed. The break right after remove is required,
        // because continuing the for-each after a removal throws ConcurrentModificationException.
        for (ImageEntry entry : entries) {
            if (entry.matches(filename)) {
                entries.remove(entry);
                break;
            }
        }
    }

    // Set the picked flag to true
    public void setPicked(String filename) {
        for (ImageEntry entry : entries) {
            if (entry.matches(filename)) {
                // Picking an already picked entry only logs; the flag stays true.
                if (entry.picked) Log.e("zhao", "this image is picked!!!");
                entry.picked = true;
                break;
            }
        }
    }

    public void clearPicked(String filename) {
        for (ImageEntry entry : entries) {
            if (entry.matches(filename)) {
                if (!entry.picked) Log.e("zhao", "this image isn't picked!!!");
                entry.picked = false;
                break;
            }
        }
    }

    // Toggle selection state of an image at specific position.
    public void toggleAt(int position) {
        // Throws IndexOutOfBoundsException when position is outside 0..getCount()-1.
        ImageEntry entry = entries.get(position);
        entry.picked = !entry.picked;
    }

    public void toggleByName(String filename) {
        for (ImageEntry entry : entries) {
            // Matches on name ignoring case, unlike the other lookups, which go through matches().
            if (entry.name.equalsIgnoreCase(filename)) {
                entry.picked = !entry.picked;
                break;
            }
        }
    }

    // Get the size of this list.
    public int getCount() {
        return entries.size();
    }

    // Get the filename of an image in the list at some position.
    public String getName(int position) {
        return entries.get(position).name;
    }

    // Is the image at this position picked?
    public boolean isPicked(int position) {
        return entries.get(position).picked;
    }

    /**
     * Returns false for an empty list.
     */
    public boolean hasPicked() {
        for (ImageEntry entry : entries) {
            if (entry.picked) {
                return true;
            }
        }

        return false;
    }
}
