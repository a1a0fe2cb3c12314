package com.selletra.pro.util.car;

/**
 * A fuel type of an engine: its id is one of Engine.FUEL_TYPE_*, its name is what the spinner
 * shows.
 */
public class Fuel {

	private int id;
	private String name;

	public Fuel(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
