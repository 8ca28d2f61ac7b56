/*
 * Collects Cinema entries during parsing and can produce an independent copy of itself.
 */
package com.calrevex.xml.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Vector;

/** 影院本地解析xml feed */
public class CinemaFeed extends Feed {

	private List<Cinema> cinemaList = new Vector<Cinema>(0);

	private int cinemaCount = 0;

	public List<Cinema> getCinemaList() {
		return cinemaList;
	}

	/** 只能在解析时使用 */
	public int addItem(Cinema information) {
		cinemaList.add(information);
		cinemaCount++;
		return cinemaCount;
	}

	public Cinema getCinema(int index) {
		return cinemaList.get(index);
	}

	public int getCinemaCount() {
		return cinemaCount;
	}

	/**
	 * Sets the counter directly without touching the list, so getCinemaCount may stop matching the
	 * list size.
	 */
	public void setCinemaCount(int cinemaCount) {
		this.cinemaCount = cinemaCount;
	}

	public Object deepCopy() throws Exception {
		// Writes this feed through Java serialization into memory and reads it back, so every
		// reachable object must be Serializable or writeObject throws NotSerializableException.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		ObjectInputStream ois = new ObjectInputStream(bis);
		return (Object) ois.readObject();
	}
}
