/*
 * Lets callers reach the ImageView held by a control through one getter.
 */
package com.fenvolia.common.entities;

import android.widget.ImageView;

public interface IControlWithImageView {
	ImageView getImageView();
}
