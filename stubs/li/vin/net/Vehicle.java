// Stand-in for the Vinli SDK's Vehicle (li.vin.net, which no registry serves): the vehicle a Vinli
// device is in, with its trouble codes.
package li.vin.net;

import rx.Observable;

public abstract class Vehicle {

    public abstract Observable<TimeSeries<Dtc>> dtcs(Long sinceMs, Long untilMs, Integer limit, String sortDir);
}
