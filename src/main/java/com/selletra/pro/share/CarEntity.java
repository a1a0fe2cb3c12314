/*
 * Converts between the app's Car objects and a server JSON record through Gson. When built from a
 * Car, each part (brand, model, year, engine) with a positive id is sent as that id. A part
 * without one is written into a CustomModelData, which is serialized into the CustomModelData JSON
 * string. The getCustom methods parse that string again and fall back to the caller's values for
 * any field it lacks. The id getters return 0 for an absent id, which matches the constructor
 * leaving ids at or below 0 unset.
 */
package com.selletra.pro.share;

import com.selletra.pro.util.car.Brand;
import com.selletra.pro.util.car.Car;
import com.selletra.pro.util.car.Engine;
import com.selletra.pro.util.car.Model;
import com.selletra.pro.util.car.Year;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CarEntity {

    //car id, specified by autotune service
    @SerializedName("CarID")
    private Long carId;
    @SerializedName("UpdateTS")
    private Long updateTime;
    @SerializedName("IsDeleted")
    private boolean isDeleted;
    /**
     * transient keeps the Gson helper out of the serialized record; customModelData is likewise
     * sent only as the modelData string.
     */
    private transient Gson gson = new Gson();

    //model id, specified by autotune service
    @SerializedName("ModelID")
    private Long modelId;
    @SerializedName("BrandID")
    private Long brandId;
    @SerializedName("CarModelYearID")
    private Long carModelYearId;
    @SerializedName("ModelConfigurationID")
    private Long modelConfigurationId;

    //json that contains data about model. Is used when required model doesn't exist on autotune server.
    @SerializedName("CustomModelData")
    private String modelData;

    private transient CustomModelData customModelData;

    /**
     * this() sets nothing, so every field starts null. initCustomModel creates the custom data on
     * demand, so the JSON string exists only when at least one part lacks a server id.
     */
    public CarEntity(Car car) {
        this();
        if (car.getRemoteId() > 0) {
            this.carId = car.getRemoteId();
        }

        Brand brand = car.getBrand();
        Model model = car.getModel();
        Year year = car.getYear();
        Engine engine = car.getEngine();

        if (brand.getId() > 0) {
            this.brandId = brand.getId();
        } else {
            initCustomModel();
            customModelData.brand = brand.getName();
        }

        if (model.getId() > 0) {
            this.modelId = model.getId();
        } else {
            initCustomModel();
            customModelData.model = model.getName();
        }

        if (year.getId() > 0) {
            this.carModelYearId = year.getId();
        } else {
            initCustomModel();
            customModelData.year = String.valueOf(year.getYear());
        }

        if (engine.getId() > 0) {
            this.modelConfigurationId = engine.getId();
        } else {
            initCustomModel();
            customModelData.engineName = engine.getName();
            customModelData.fuelTypeId = String.valueOf(engine.getFuelType());
            int displacement = engine.getDisplacement();
            // A displacement below 100 is taken as litres already, so 2 becomes "2.0"; larger
            // values are cc divided by 1000, so 1500 becomes "1.5".
            if (displacement < 100) {
                customModelData.volume = String.valueOf(((float) displacement));
            } else {
                customModelData.volume = String.valueOf(displacement / 1000f);
            }
        }

        if (customModelData != null) {
            FirebaseCrash.log("toJson CarEntity");
            modelData = gson.toJson(customModelData);
        }

    }

    public CarEntity() {
    }

    public long getModelId() {
        return modelId == null ? 0 : modelId;
    }

    public long getBrandId() {
        return brandId == null ? 0 : brandId;
    }

    public long getCarModelYearId() {
        return carModelYearId == null ? 0 : carModelYearId;
    }

    public long getModelConfigurationId() {
        return modelConfigurationId == null ? 0 : modelConfigurationId;
    }

    public String getModelData() {
        return modelData;
    }

    /**
     * updateTime and isDeleted are filled only when Gson builds this object from a server record;
     * neither constructor assigns them.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Falls back to brandName when there is no custom data or its Brand field is null.
     */
    public Brand getCustomBrand(String brandName) {
        parseCustomModel();
        return customModelData != null ? new Brand(customModelData.getBrand(brandName)) : new Brand(brandName);
    }

    public Model getCustomModel(String modelName) {
        parseCustomModel();
        return customModelData != null ? new Model(customModelData.getModel(modelName)) : new Model(modelName);
    }

    public Year getCustomYear(int year) {
        parseCustomModel();
        return customModelData != null ? new Year(customModelData.getYear(year)) : new Year(year);
    }

    /**
     * Each engine value falls back to its own argument, so a record with only EngineName still
     * uses the given volume and fuel type.
     */
    public Engine getCustomEngine(String engineName, int volume, int fuelTypeId) {
        parseCustomModel();
        Engine result;
        if (customModelData != null) {
            String customEngineName = customModelData.getEngineName(engineName);
            int customVolume = customModelData.getVolume(volume);
            int fuel = customModelData.getFuelType(fuelTypeId);
            result = new Engine(customEngineName, customVolume, fuel);
        } else {
            result = new Engine(engineName, volume, fuelTypeId);
        }
        return result;
    }

    public long getCarId() {
        return carId;
    }

    private void initCustomModel() {
        if (customModelData == null) {
            customModelData = new CustomModelData();
        }
    }

    /**
     * Parses again on every call and replaces any customModelData built in the constructor; when
     * modelData is null, the current value, possibly null, is kept.
     */
    private void parseCustomModel() {
        if (modelData != null) {
            customModelData = gson.fromJson(modelData, CustomModelData.class);
        }
    }

    @Override
    public String toString() {
        return "CarEntity{" +
                "carId=" + carId +
                ", modelId=" + modelId +
                ", brandId=" + brandId +
                ", carModelYearId=" + carModelYearId +
                ", modelConfigurationId=" + modelConfigurationId +
                ", modelData='" + modelData + '\'' +
                ", customModelData=" + customModelData +
                '}';
    }

    /**
     * Field names map to keys inside the CustomModelData JSON string. All values are strings, so
     * the getters parse the numbers.
     */
    private class CustomModelData {

        @SerializedName("Brand")
        private String brand;
        @SerializedName("Model")
        private String model;
        @SerializedName("Year")
        private String year;
        @SerializedName("EngineName")
        private String engineName;
        @SerializedName("EngineVolume")
        private String volume;
        @SerializedName("FuelTypeId")
        private String fuelTypeId;

        @Override
        public String toString() {
            return "CustomModelData{" +
                    "brand='" + brand + '\'' +
                    ", model='" + model + '\'' +
                    ", year=" + year +
                    ", engineName='" + engineName + '\'' +
                    ", volume=" + volume +
                    ", fuelTypeId=" + fuelTypeId +
                    '}';
        }

        /**
         * Any parse failure, including a null year, keeps defValue: "2015" gives 2015, and a
         * missing year gives the argument.
         */
        public int getYear(int defValue) {
            try {
                defValue = Integer.parseInt(year);
            } catch (RuntimeException ignored) {
            }
            return defValue;
        }

        public String getEngineName(String defValue) {
            return engineName != null ? engineName : defValue;
        }

        /**
         * Reverses the litre conversion: "1.5" gives 1500 and "2.0" gives 2000, so a displacement
         * stored below 100 comes back multiplied by 1000.
         */
        public int getVolume(int defValue) {
            try {
                defValue = ((int) (Float.parseFloat(volume) * 1000));
            } catch (RuntimeException ignored) {
            }
            return defValue;
        }

        public int getFuelType(int defValue) {
            try {
                defValue = Integer.parseInt(fuelTypeId);
            } catch (RuntimeException ignored) {
            }
            return defValue;
        }

        public String getBrand(String defValue) {
            return brand != null ? brand : defValue;
        }

        public String getModel(String defValue) {
            return model != null ? model : defValue;
        }
    }
}
