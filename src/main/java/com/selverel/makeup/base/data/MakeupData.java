/*
 * A plain mutable record of one slot's makeup: set copies every field, and equality covers all
 * seven.
 */
package com.selverel.makeup.base.data;

/**
 * One makeup slot: the product drawn there (productId -1 = none), its colour, gloss, glitter,
 * intensity (0..100) and placement style and location (both counted from 1).
 */
public class MakeupData
{
	public int productId = -1;
	public int color;
	public int gloss;
	public int glitter;
	public float amount;
	public int style = 1;
	public int location = 1;

	public void set(MakeupData o)
	{
		productId = o.productId;
		color = o.color;
		gloss = o.gloss;
		glitter = o.glitter;
		amount = o.amount;
		style = o.style;
		location = o.location;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof MakeupData))
			return false;
		MakeupData o = (MakeupData) obj;
		// amount is compared exactly with ==, so 50.0 and 50.0001 are not equal.
		return productId == o.productId && color == o.color && gloss == o.gloss && glitter == o.glitter
				&& amount == o.amount && style == o.style && location == o.location;
	}

	@Override
	public int hashCode()
	{
		// Only four fields are hashed; equal objects still hash alike because equals checks these
		// four too.
		return ((productId * 31 + color) * 31 + style) * 31 + location;
	}
}
