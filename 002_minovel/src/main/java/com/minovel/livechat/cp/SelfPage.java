package com.minovel.livechat.cp;

import java.util.List;

/**
 * One page of a list that was paged by hand: the rows of page pageno (from 1) of pageSize rows,
 * out of fullSize rows in all.
 */
public class SelfPage {
	private List list;
	private int pageno;
	private int pageSize;
	private int fullSize;

	public SelfPage(List list, int pageno, int pageSize, int fullSize) {
		this.list = list;
		this.pageno = pageno;
		this.pageSize = pageSize;
		this.fullSize = fullSize;
	}

	public List getList() {
		return list;
	}

	public int getPageno() {
		return pageno;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getFullSize() {
		return fullSize;
	}

	/** At least one page, also for an empty list. */
	public int getPageCount() {
		return fullSize == 0 ? 1 : (fullSize + pageSize - 1) / pageSize;
	}
}
