/*
 * Handles the media-folder scan result by choosing, by size, a run of the oldest non-PNG files in
 * the media path and deleting them.
 */
package com.car.record.business.record;

import com.car.record.framework.data.DataTask;
import com.car.record.support.util.SDCardPathUtil;

import java.io.File;
import java.util.Arrays;

class CleanupListener
		implements DataTask.DataTaskListener
{
	final BaseMediaRecordFragment fragment;

	CleanupListener(BaseMediaRecordFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onStart(DataTask task)
	{
	}

	@Override
	public void onResponse(int error, String msg, DataTask task)
	{
		// Does nothing if the fragment is no longer visible when the scan finishes.
		if (!fragment.isVisible())
			return;

		// The scan result divided by 1024. Pruning happens only when this value exceeds 2.0, and
		// the size budget is this value minus 2.
		double freeSize = ((Double) task.getResult()).doubleValue() / 1024.0D;
		String destStr = SDCardPathUtil.getMediaPath();

		File destFile = new File(destStr);
		File[] files = destFile.listFiles(new OldFileFilter(this));

		if (files != null && files.length > 0)
		{
			// oldest first
			Arrays.sort(files, new FileTimeComparator(this));
			if (freeSize > 2.0D)
			{
				int pos = 0;
				float sizeb = 0.0F;
				// Walks from newest to oldest adding sizes in MB and stops once the sum reaches
				// the budget; pos ends at the oldest index still under it. Example: with a budget
				// of 3 and four 1 MB files, i=3 gives sum 1, i=2 gives sum 2, and i=1 gives sum 3
				// and stops. That leaves pos at 2, so indexes 0 to 2 are deleted. If the sum never
				// reaches the budget, pos ends at 0 and only files[0] is deleted.
				for (int i = files.length - 1; i >= 0; i--)
				{
					sizeb += files[i].length() / 1024.0F / 1024.0F;
					if (!(sizeb < freeSize - 2.0D))
						break;
					pos = i;
				}

				for (int i = 0; i <= pos; i++)
					files[i].delete();
			}
		}
	}
}
