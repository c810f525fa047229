/*
 * A field-only holder for one product. Its ProductId field has the same name as the key
 * ItemManager merges items by.
 */
package com.selverel.makeup.base.data;

/**
 * One product as read from products.json. ProductId -1 with a category is the "remove the makeup
 * of this category" request.
 */
public class ProductsData
{
	public int ProductId;
	public String brand;
	public String name;
	public String shade;
	public int color; // opaque ARGB
	public int gloss;
	public int glitter;
	public int amount; // default intensity, 0..100
	public String price;
	public String imageUrl;
	public String vendorUrl;
	public int lastModified;
	public int category; // ProductItemManager.CATEGORY_*
}
