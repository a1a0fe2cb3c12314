/*
 * Contract for a component tied to one container id that receives ad keys to show.
 */
package com.selletra.pro.monetization;

import java.util.List;

interface IAdvertising {
    void setAdvertising(List<String> keys);
    String getContainerID();
}
