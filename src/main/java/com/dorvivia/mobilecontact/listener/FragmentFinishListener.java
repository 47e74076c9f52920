/*
 * A single no-argument callback, onFinish, that implementers provide to be notified.
 */
package com.dorvivia.mobilecontact.listener;

public interface FragmentFinishListener
{
	public void onFinish();
}
