// Stand-in for the Vinli SDK's VinliApp (li.vin.net, which no registry serves): a signed-in app of
// the Vinli cloud service. The stand-in Vinli never signs in, so none exists.
package li.vin.net;

import rx.Observable;

public abstract class VinliApp {

    public abstract Observable<Page<Device>> devices();
}
