/*
 * Stand-in for the MaterialChipsInput library (com.pchmn.materialchips), written for this project.
 * What a chip holds: the four values ChipsInput.addChip takes.
 */
package com.pchmn.materialchips.model;

import android.graphics.drawable.Drawable;

public interface ChipInterface {
    Object getId();

    Drawable getAvatarDrawable();

    String getLabel();

    String getInfo();
}
