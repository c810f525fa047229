/*
 * Pairs a product with its placement and intensity; two usages are equal only when they hold the
 * very same product object.
 */
package com.selverel.makeup.base.data;

/**
 * One applied product: its placement style and location (both counted from 1) and its intensity
 * on the 0..100 scale.
 */
public class ProductUsageData
{
	public ProductsData product;
	public int style;
	public int location;
	public float amount;

	public ProductUsageData(ProductsData product, int style, int location, float amount)
	{
		this.product = product;
		this.style = style;
		this.location = location;
		this.amount = amount;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ProductUsageData))
			return false;
		ProductUsageData u = (ProductUsageData) o;
		return product == u.product && style == u.style && location == u.location && amount == u.amount;
	}

	@Override
	public int hashCode()
	{
		// Hashes the product by identity to match equals. amount is left out, which only means
		// some unequal usages share a hash.
		return (System.identityHashCode(product) * 31 + style) * 31 + location;
	}
}
