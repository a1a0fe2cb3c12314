/*
 * Engine data, either read by Gson from the CarModelConfigurationId, EngineName, EngineVolume and
 * FuelTypeId fields or built locally with id -1 for a custom engine. Reported displacement comes
 * from the volume scaled by 1000 when a volume is set, else from the plain displacement field.
 * equals and hashCode rest on id alone.
 */
package com.selletra.pro.util.car;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Engine implements Serializable{
	/**
	 * Positive ids are catalogue engines; -1 marks a locally created one, which CarUtils tests
	 * with id > 0.
	 */
	@SerializedName("CarModelConfigurationId")
    private long id;
    @SerializedName("EngineName")
    private String name;
    /**
     * Has no SerializedName, so Gson maps it by its field name; the no-arg constructor sets it to
     * DEFAULT_DISPLACEMENT.
     */
    private int displacement;
	@SerializedName("EngineVolume")
	private float volume;
    @SerializedName("FuelTypeId")
    private int fuelType;

	public static final int DEFAULT_DISPLACEMENT = 1500;
    /**
     * Fuel codes are gasoline 1, hybrid 2, diesel 3, electric 4, which differs from the order
     * CarUtils.fuels lists them in.
     */
    public static final int FUEL_TYPE_GASOLINE = 1;
    public static final int FUEL_TYPE_DIESEL = 3;
    public static final int FUEL_TYPE_HYBRID = 2;
    public static final int FUEL_TYPE_ELECTRIC = 4;

    public Engine(long id, String name, int displacement, int fuelType) {
        this.id = id;
        this.name = name;
        this.displacement = displacement;
        this.fuelType = fuelType;
    }

	public Engine(String name, int displacement, int fuelType) {
        this(-1, name, displacement, fuelType);
    }

    public Engine(String name) {
        this();
        this.name = name;
    }

	public Engine(long id, String name){
		// Applies the no-arg defaults and the name first, then overrides id.
		this(name);
		this.id = id;
	}

    public Engine() {
        fuelType = FUEL_TYPE_GASOLINE;
        displacement = DEFAULT_DISPLACEMENT;
        name = "";
		id = -1;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDisplacement(){
		// A volume of 0 means unset. Otherwise the volume is multiplied by 1000 and truncated,
		// e.g. 1.6 gives 1600.
		return volume != 0 ? (int)(volume * 1000) : displacement;
	}

    public int getFuelType() {
        return fuelType;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return getName();
    }
	
	/**
	 * Debug text showing the derived displacement alongside the raw volume.
	 */
	public String format(){
		StringBuilder buffer = new StringBuilder();
		buffer.append("Engine");
		buffer.append("{id=");
		buffer.append(id);
		buffer.append(", name='");
		buffer.append(name);
		buffer.append("', displacement=");
		buffer.append(getDisplacement());
		buffer.append(", volume=");
		buffer.append(volume);
		buffer.append(", fuelType=");
		buffer.append(fuelType);
		buffer.append('}');
		return buffer.toString();
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
			return true;
		}
        if (o == null || getClass() != o.getClass()) {
			return false;
		}
        Engine engine = (Engine)o;
        // Only ids are compared, so any two engines with id -1 are equal regardless of name or
        // fuel.
        return id == engine.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, consistent with the id-only equals.
        return (int) (id ^ (id >>> 32));
    }

}
