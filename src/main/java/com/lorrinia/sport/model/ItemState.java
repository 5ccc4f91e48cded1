/*
 * Holds a list item's enabled flag, selected flag and position.
 */
package com.lorrinia.sport.model;

public class ItemState {
    private boolean enabled;
    private boolean selected;
    private int position;
    /**
     * Each constructor sets at most one field; the rest keep false or 0. Only selected can change
     * afterwards.
     */
    public ItemState(){}
    public ItemState( int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Unboxing the Boolean argument throws NullPointerException when it is null.
     */
    public ItemState(Boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }


}
