/*
 * Holds a list of Local06Pojo entries, with a getter and a toString that prints them.
 */
package com.selletra.pro.scheduler.mode06;

import java.util.List;

public class Container2 {
    List<Local06Pojo> local06Pojos;

    public List<Local06Pojo> getLocal06Pojos() {
        return local06Pojos;
    }

    @Override
    public String toString() {
        return "Container{" +
                "local06Pojos=" + local06Pojos +
                '}';
    }
}
