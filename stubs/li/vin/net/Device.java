// Stand-in for the Vinli SDK's Device (li.vin.net, which no registry serves): a Vinli device of a
// signed-in app, with its vehicle, stored messages and live message stream. The stand-in Vinli
// never signs in, so none exists.
package li.vin.net;

import rx.Observable;

public abstract class Device {

    public abstract String id();

    public abstract String name();

    public abstract Observable<Vehicle> latestVehicle();

    public abstract Observable<TimeSeries<Message>> messages(Long sinceMs, Long untilMs, Integer limit, String sortDir);

    public abstract Observable<StreamMessage> stream();
}
