/*
 * Feed wrapping a Vector of Goods with a count kept alongside it.
 */
package com.calrevex.xml.model;

import java.util.Vector;

public class GoodsFeed extends Feed {
	public Vector<Goods> goods;
	public int count;
	
	public GoodsFeed() {
		goods = new Vector<Goods>();
	}
	
	public void setList(Vector<Goods> list) {
		this.goods = list;
		// A null list sets count to zero and leaves goods null; a later addItem then makes a fresh
		// Vector.
		count = this.goods == null ? 0 : list.size();
	}
	
	public void addItem(Goods goods) {
		if (this.goods == null) {
			this.goods = new Vector<Goods>();
		}
		this.goods.add(goods);
		count++;
	}
	
	public Goods getItem(int location) {
		// Returns null at or past count or when there is no list; a negative index is passed on
		// and Vector throws.
		return (location >= count) ? null : (goods == null) ? null : goods.get(location);
	}
	
	public int getCount() {
		return count;
	}
}
