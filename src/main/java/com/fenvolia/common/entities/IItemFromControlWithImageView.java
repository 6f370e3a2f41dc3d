/*
 * Lets an item return its associated control that exposes an ImageView.
 */
package com.fenvolia.common.entities;

public interface IItemFromControlWithImageView {
	IControlWithImageView getControlWithImageView();
}
