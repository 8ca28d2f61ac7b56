/*
 * Collects FutureMovie items with a running count; parseData then flattens them into one list
 * grouped by release month, each group led by a futuremoviemonth header built from the month label
 * and the group's size. Call parseData after all addItem calls, since the grouped list changes
 * only then.
 */
package com.calrevex.xml.model;

import com.calrevex.view.futuremoviemonth;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FutureMovieFeed extends Feed {

	private int futureMovieCount;
	private List<FutureMovie> futureMovieList;
	private List parsedFutureMovieList;

	public FutureMovieFeed() {
		futureMovieCount = 0;
		futureMovieList = new Vector<FutureMovie>(0);
		parsedFutureMovieList = new ArrayList();
	}

	public int addItem(FutureMovie item) {
		futureMovieList.add(item);
		futureMovieCount++;
		return futureMovieCount;
	}

	public FutureMovie getFutureMovie(int i) {
		return futureMovieList.get(i);
	}

	public List<FutureMovie> getFutureMovieList() {
		return this.futureMovieList;
	}

	public int getFutureMovieCount() {
		return futureMovieCount;
	}

	public List getParsedFutureMovieList() {
		return parsedFutureMovieList;
	}

	public void parseData() {
		// Trace: months A, B, A, unknown give months [A, B] and output [header(A,2), m0, m2,
		// header(B,1), m1]; movies with no release date are dropped, and groups follow the order
		// in which months first appear.
		int count=futureMovieCount;
		ArrayList tempMonths=new ArrayList();
		for(int i=0;i<count;i++){
			String month=futureMovieList.get(i).getMonth();
			if(!tempMonths.contains(month)){
				tempMonths.add(month);
			}
		}
		// List.remove(Object) drops a single entry, which is enough because months were added
		// without duplicates.
		tempMonths.remove(FutureMovie.UNKNOWN);
		int countMonth=tempMonths.size();
		ArrayList[] tempFutureMovieList=new ArrayList[countMonth];
		for(int i=0;i<countMonth;i++){
			tempFutureMovieList[i]=new ArrayList<FutureMovie>();
		}
		
		for(int i=0;i<tempFutureMovieList.length;i++){
			String month=(String)tempMonths.get(i);
			for(int j=0;j<count;j++){
				if(futureMovieList.get(j).getMonth().equals(month)){
					tempFutureMovieList[i].add((FutureMovie)futureMovieList.get(j));
				}
			}
		}
		// Appends without clearing, so a second call adds every group again.
		for(int i=0;i<tempFutureMovieList.length;i++){
			parsedFutureMovieList.add(new futuremoviemonth((String)tempMonths.get(i),tempFutureMovieList[i].size()));
			for(int j=0;j<tempFutureMovieList[i].size();j++){
				parsedFutureMovieList.add(tempFutureMovieList[i].get(j));
			}
		}
	}
	
}
