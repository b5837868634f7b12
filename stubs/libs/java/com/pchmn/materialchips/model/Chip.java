/*
 * Stand-in for the MaterialChipsInput library (com.pchmn.materialchips), written for this project.
 * The plain chip that ChipsInput.addChip creates.
 */
package com.pchmn.materialchips.model;

import android.graphics.drawable.Drawable;

/**
 * Unlike the library's Chip, this stub keeps no avatar Uri and has one constructor.
 */
public class Chip implements ChipInterface {

    private final Object id;
    private final Drawable avatarDrawable;
    private final String label;
    private final String info;

    public Chip(Object id, Drawable avatarDrawable, String label, String info) {
        this.id = id;
        this.avatarDrawable = avatarDrawable;
        this.label = label;
        this.info = info;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public Drawable getAvatarDrawable() {
        return avatarDrawable;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getInfo() {
        return info;
    }
}
