// Stand-in for the Vinli SDK's TimeSeries (li.vin.net, which no registry serves): items of the Vinli
// cloud service in time order.
package li.vin.net;

import java.util.List;

public abstract class TimeSeries<T> {

    public abstract List<T> getItems();
}
