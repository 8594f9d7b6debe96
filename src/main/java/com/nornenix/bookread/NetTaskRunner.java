/*
 * NetTask whose run only delegates to the inherited run behaviour.
 */
package com.nornenix.bookread;

public class NetTaskRunner extends NetTask {

	@Override
	public void run() {
		super.run();
	}

}
