/*
 * Callbacks a parent gets when a child changes or its sharing changes.
 */
package es.ralsafen.core.filemanager;

public interface IItemChangedListener {

	public void onItemChanged(IItem source);
	
	public void onItemSharedChanged(IItem item);
	
}
