/*
 * Generic holder for one page of query results and its paging counters.
 */
package com.teltezo.gytv.entry;

import java.util.ArrayList;
import java.util.List;

public class RspQueryList <E>{
	public int total;
	public int page_index;
	public int page_cnt;
	public List<E> dataList = new ArrayList<E> ();
}
