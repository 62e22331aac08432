/*
 * Delivers a job's stored result to its listener, if it has one.
 */
package com.ixvozo.toolkit.comm;

class ResultNotifier implements Runnable
{
	final Job task;
	ResultNotifier(Job task)
	{
		this.task = task;
	}
	@Override
	public void run()
	{
		if (task.listener != null)
		{
			task.listener.onResult(task.result);
		}
	}
}
