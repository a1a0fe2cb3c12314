// Stand-in for the Vinli SDK's Page (li.vin.net, which no registry serves): one page of items from
// the Vinli cloud service.
package li.vin.net;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public abstract class Page<T> {

    public abstract List<T> getItems();

    /**
     * Turns a page into its items, one by one.
     */
    public static <T> Func1<Page<T>, Observable<T>> allItems() {
        return new Func1<Page<T>, Observable<T>>() {
            @Override
            public Observable<T> call(Page<T> page) {
                return Observable.from(page.getItems());
            }
        };
    }
}
