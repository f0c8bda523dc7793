package com.pelvobex.model;

/**
 * The page that the JS side asks for: {"curNum":1,"pageSize":20}.
 */
public class Page {
	private int curNum = 1;
	private int pageSize = 20;

	public int getCurNum() {
		return curNum;
	}

	public void setCurNum(int curNum) {
		this.curNum = curNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
