package com.selletra.pro.addrecord;

/**
 * One service line of a maintenance record: the service name, its price and a free description.
 */
public class MaintenanceServiceItem {

    private String name;
    private double price;
    private String description;

    public MaintenanceServiceItem(String name, double price, String desc) {
        this.name = name;
        this.price = price;
        this.description = desc;
    }

    public double getPrice() {
        return price;
    }

    /**
     * The service name, which is the type name it is stored under.
     */
    public String getServiceDescription() {
        return name;
    }

    public String getServiceDescriptionNotName() {
        return description;
    }
}
