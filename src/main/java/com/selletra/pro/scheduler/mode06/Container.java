/*
 * Root object GsonXml fills from the mode 06 unit XML; Helper06 reads its uasidPojos list into
 * unit and scale maps.
 */
package com.selletra.pro.scheduler.mode06;

import java.util.List;

public class Container {
        List<UASIDPojo> uasidPojos;

        public List<UASIDPojo> getUasidPojos() {
                return uasidPojos;
        }

        @Override
        public String toString() {
                return "Container{" +
                        "uasidPojos=" + uasidPojos +
                        '}';
        }
}
