/*
 * An ordered list of applied products, compared element by element; set rebuilds the list from new
 * usage objects.
 */
package com.selverel.makeup.base.data;

import java.util.ArrayList;

/**
 * The products currently applied, one usage per entry. set() copies every usage, so a record
 * held by an undo state never changes with the live one.
 */
public class ProductRecord
{
	ArrayList<ProductUsageData> mRecord = new ArrayList<ProductUsageData>();

	public ArrayList<ProductUsageData> getRecord()
	{
		return mRecord;
	}

	public void set(ProductRecord other)
	{
		mRecord.clear();
		for (ProductUsageData u : other.mRecord)
			mRecord.add(new ProductUsageData(u.product, u.style, u.location, u.amount));
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ProductRecord && mRecord.equals(((ProductRecord) o).mRecord);
	}

	@Override
	public int hashCode()
	{
		return mRecord.hashCode();
	}
}
