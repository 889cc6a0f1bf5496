package com.ralnovio.model;

/**
 * A side menu row: its id, icon and label.
 */
public class Category {
	private int id;
	private int imageid;
	private String name;

	public Category(int id, int imageid, String name) {
		this.id = id;
		this.imageid = imageid;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getImageid() {
		return imageid;
	}

	public String getName() {
		return name;
	}
}
