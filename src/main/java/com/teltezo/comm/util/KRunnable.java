/*
 * Runnable base holding one user object for a subclass's run().
 */
package com.teltezo.comm.util;

public abstract class KRunnable<E> implements Runnable {
	
	// 用户数据 
	protected E  mUserObj;

	public KRunnable(E userObj){
		mUserObj = userObj;
	}

	public E userObj(){
		return mUserObj;
	}
}
