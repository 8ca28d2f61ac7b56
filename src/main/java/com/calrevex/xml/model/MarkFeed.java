/*
 * Feed holding a list of Mark entries; setMarkList keeps the caller's list itself rather than
 * copying it.
 */
package com.calrevex.xml.model;

import java.util.ArrayList;
import java.util.List;

public class MarkFeed extends Feed{
		private List<Mark> markList = new ArrayList<Mark>();

		public List<Mark> getMarkList() {
			return markList;
		}

		public void setMarkList(List<Mark> mMarkList) {
			this.markList = mMarkList;
		}
		

}
