/*
 * Car record kept locally and synced with a remote store. It pairs catalog choices (brand, model,
 * year, engine) with user settings such as efficiency, PIDs, protocol and VIN. It also holds sync
 * fields: remote id, owner user id, synced flag, update time and state. Most constructors chain to
 * the full one, which fills in defaults. Identity is the local id alone, so equals and hashCode
 * ignore all content. getInfoString builds a localized, newline-separated summary for display.
 */
package com.selletra.pro.util.car;

import android.content.Context;

import com.selletra.pro.R;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Car implements Serializable {

    // Efficiency given to cars built by the no-argument constructor.
    public static final int DEFAULT_EFFICIENCY = 80;

    // PIDs value used when the short constructor fills in defaults.
    public static final String DEFAULT_PIDS = "";

    // Local id and the sole key for equals and hashCode; the short constructors set it to -1.
    private long id;

    // Id on the remote side; 0 for cars made by the short constructor.
    private long remoteId;
    private String userId;
    private boolean isSynced;
    private long updateTime;
    // Holds one of the STATE_ constants; the short constructor starts cars at STATE_DEFAULT.
    private int state;

    private Brand brand;
    private Model model;
    private Year year;

    private String comments;

    private int efficiency;
    private Engine engine;
    private String pids;

    private Protocol protocol;
    private VinCode vinCode;

    public static final int STATE_DEFAULT = 0;
    public static final int STATE_DELETED = 1;
    public static final int STATE_REMOTE_DELETED = 2;

    // Builds an unsynced car with id -1, an empty user id, default PIDs, a new Protocol and
    // VinCode, remote id 0 and update time 0.
    public Car(Brand brand, Model model, Year year, String comments, int efficiency, Engine engine) {
        this(-1,
                brand, model, year,
                comments, efficiency, engine, DEFAULT_PIDS, new Protocol(),
                false, 0, 0L, STATE_DEFAULT, new VinCode(), "");
    }

    public Car(long id, Brand brand, Model model, Year year,
               String comments, int efficiency, Engine engine, String pids, Protocol protocol,
               boolean isSynced, long remoteId, long updateTime, int state, VinCode vinCode, String userId) {
        this.id = id;
        this.brand = brand;
        this.model = model;
        this.year = year;
        this.comments = comments;
        this.efficiency = efficiency;
        this.engine = engine;
        this.pids = pids;
        this.protocol = protocol;
        this.isSynced = isSynced;
        this.remoteId = remoteId;
        this.updateTime = updateTime;
        this.state = state;
        this.vinCode = vinCode;
        // A null user id is stored as empty, so the car reads as having no owner.
        this.userId = userId == null ? "" : userId;
    }

    // Placeholder car with empty brand, model, year and engine, and default efficiency.
    public Car() {
        this(new Brand(), new Model(), new Year(), "", DEFAULT_EFFICIENCY, new Engine());
    }

    // Keeps the id, sync fields, PIDs, protocol and VIN of src but takes new catalog fields and
    // settings. isSynced is forced to false so the edit counts as unsynced. The same Protocol and
    // VinCode objects as src are reused.
    public Car(Car src, Brand brand, Model model, Year year,
               String comments, int efficiency, Engine engine) {
        this(src.getId(),
                brand, model, year,
                comments, efficiency, engine, src.getPids(), src.getProtocol(),
                false, src.getRemoteId(), src.getUpdateTime(), src.getState(), src.getVinCode(), src.getUserId());
    }

    // Light constructor that sets only id, brand, model, year and state. The rest keep Java
    // defaults: userId, comments, engine, pids, protocol and vinCode stay null, and efficiency is
    // 0.
    public Car(long id, Brand brand, Model model, Year year, int state) {
        this.id = id;
        this.brand = brand;
        this.model = model;
        this.year = year;
        this.state = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getState() {
        return state;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public VinCode getVinCode() {
        return vinCode;
    }

    public void setVinCode(VinCode vinCode) {
        this.vinCode = vinCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Car car = (Car) o;

        // Only the local id counts, so any two cars with id -1 are equal.
        return id == car.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public String getPids() {
        return pids;
    }

    public void setPids(String pids) {
        this.pids = pids;
    }

    @Override
    public String toString() {
        // Debug dump that shows the update time as a Date. Brand, model and year print as id plus
        // name, or null when unset.
        return "Car{" +
                "\n id=" + id +
                ",\n userId=" + userId +
                ",\n remoteId=" + remoteId +
                ",\n isSynced=" + isSynced +
                ",\n updateTime=" + new Date(updateTime) +
                ",\n state=" + state +
                ",\n brand=" + (brand != null ? (brand.getId() + " " + brand.getName()) : null) +
                ",\n model=" + (model != null ? (model.getId() + " " + model.getName()) : null) +
                ",\n year=" + (year != null ? (year.getId() + " " + year.getYear()) : null) +
                ",\n comments='" + comments + '\'' +
                ",\n efficiency=" + efficiency +
                ",\n engine=" + (engine != null ? engine.format() : null) +
                ",\n pids=" + pids +
                ",\n protocol=" + protocol +
                ",\n vinCode=" + vinCode +
                "\n}";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public Year getYear() {
        return year;
    }

    public void setYear(Year year) {
        this.year = year;
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    public String getComments() {
        // Replaces a null comment with empty on first read, so this getter never returns null.
        if (comments == null) {
            comments = "";
        }
        return comments;
    }

    public Engine getEngine() {
        return engine;
    }

    public int getEfficiency() {
        return efficiency;
    }

    // Writes one "label: value" line per field, with labels taken from string resources. Missing
    // parts print the word null, and the fuel type goes through CarUtils to get its display name.
    public String getInfoString(Context context) {
        return new StringBuilder()
                .append(context.getString(R.string.brand))
                .append(": ")
                .append(brand != null ? brand.getName() : "null")
                .append("\n")
                .append(context.getString(R.string.model))
                .append(": ")
                .append(model != null ? model.getName() : "null")
                .append("\n")
                .append(context.getString(R.string.year))
                .append(": ")
                .append(year != null ? year.getYear() : "null")
                .append("\n")
                .append(context.getString(R.string.displacement))
                .append(": ")
                .append(engine != null
                        ? engine.getDisplacement()
                        : "null")
                .append("\n")
                .append(context.getString(R.string.fueling_type))
                .append(": ")
                .append(engine != null
                        ? CarUtils.fuelTypeName(context, engine.getFuelType())
                        : "null")
                .append("\n")
                .append(context.getString(R.string.volumetricEfficiency))
                .append(": ")
                .append(efficiency)
                .append("\n")
                .append(context.getString(R.string.description))
                .append(": ")
                .append(comments != null ? comments : "")
                .append("\n")
                .toString();
    }
}
