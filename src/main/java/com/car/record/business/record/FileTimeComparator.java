/*
 * Orders files oldest first by lastModified. Returning the sign of the difference, rather than
 * casting the long difference to int, keeps huge time gaps from overflowing into the wrong order.
 */
package com.car.record.business.record;

import java.io.File;
import java.util.Comparator;

class FileTimeComparator
		implements Comparator
{
	final CleanupListener outer;

	FileTimeComparator(CleanupListener listener)
	{
		this.outer = listener;
	}

	@Override
	public int compare(Object object1, Object object2)
	{
		return compareByLastModified((File)object1, (File)object2);
	}

	public int compareByLastModified(File object1, File object2)
	{
		long dt = object1.lastModified() - object2.lastModified();
		return dt > 0L ? 1 : dt == 0L ? 0 : -1;
	}

	@Override
	public boolean equals(Object object)
	{
		return true;
	}
}
