/*
 * Declares the close method that operations implement to shut down.
 */
package com.brarero.foh_100.operation;

public interface IBaseOperation
{

	public void close();
	
}
