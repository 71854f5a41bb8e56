package com.ixrazo.nis.njust;

/***
 * 滑动到某一视图时、实现该监听
 * 
 **/
public interface OnSrcollLayoutListener {

	/**
	 * Called when scrolling stops on a view, with score and scoreTail.
	 */
	void onSrcollFinish(int score,int scoreTail);

	void onSrcollNext();

	void onSrcollPrevious();
}
