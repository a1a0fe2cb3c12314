/*
 * Loads car reference data (brands, models, years, engines and per-model years) for listener-based
 * callers, and keeps the latest results in fields for the getters. Brands and models come from two
 * cached RxJava observables built by the constructor, each trying the server first and otherwise
 * reading a JSON asset. requestCarInfo chains these two, links models to their brands once, and
 * hands both lists to a CarInfoListener on the main thread. Years, engines and model years go
 * through the injected Requester, each with one reusable RequestListener that forwards to a caller
 * listener held in a field and cleared after the first result or error.
 */
package com.selletra.pro.service;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.android.volley.VolleyError;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.util.AssetsUtils;
import com.selletra.pro.util.TextFormatUtils;
import com.selletra.pro.util.car.Brand;
import com.selletra.pro.util.car.Engine;
import com.selletra.pro.util.car.Model;
import com.selletra.pro.util.car.ModelYears;
import com.selletra.pro.util.car.Year;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Class for requesting data about cars from server. If load failed goes in offline mode and load data from assets.
 * It means that if information is not found in special application assets file nothing will be returned.
 * All results returned to a listener.
 * */
public class CarRequester {

    private static CarRequester instance;

    /**
     * In each template the first %s takes SupportSendHTTPMess.getGeneralUrl(). For example,
     * ENGINES_URL with brand id 5 and year id 12 yields
     * <base>/api/UserCar/engines?BrandId=5&CarModelYearId=12, so the Year id fills the
     * CarModelYearId parameter.
     */
    public static final String MODELS_URL = "%s/api/UserCar/models";
    public static final String YEAR_URL = "%s/api/UserCar/years?BrandId=%s&ModelId=%s";
    public static final String ENGINES_URL = "%s/api/UserCar/engines?BrandId=%s&CarModelYearId=%s";
    public static final String BRANDS_URL = "%s/api/UserCar/brands";
    /**
     * The second %s receives the whole query string that formatParams builds from the model ids.
     */
    public static final String MODEL_YEARS_URL = "%s/api/UserCar/yearsForModels?%s";

    public static final String PREFIX_MODEL_ID = "modelId=";
    public static final String DELIMITER = "&";

    private final Gson gson = new Gson();

    private final Requester requester;

    /**
     * Caller listeners stay here until the matching RequestListener or subscriber delivers a
     * result or error, and are then set to null so each registration is notified at most once.
     */
    private @Nullable EnginesListener engineInfoListener;

    private @Nullable CarInfoListener carInfoListener;

    private @Nullable YearListener yearInfoListener;

    private @Nullable ModelYearsListener modelYearsInfoListener;

    /**
     * Both observables end in cache(), so the server-or-assets load runs on the first subscription
     * only and every later requestCarInfo replays the same outcome.
     */
    private Observable<List<Brand>> brandsObservable;

    private Observable<List<Model>> modelsObservable;

    /**
     * The getters return these latest results; each is null until its first result, and years and
     * engines go back to null after a failed request.
     */
    private List<Brand> brands;

    private List<Model> models;

    private List<Year> years;

    private List<Engine> engines;

    /**
     * Guards associate so that models are added only once to the shared Brand objects, because the
     * cached brand list is handed out again on every requestCarInfo.
     */
    private boolean associated;

    private CarRequester(Context context, Requester requester) {
        this.requester = requester;

        brandsObservable = generateBrandObservable(context);
        modelsObservable = generateModelObservable(context);
    }

    /**
     * Nothing runs until subscription because of defer. Only InterruptedException and
     * ExecutionException from the server call lead to the assets fallback; an IOException from the
     * asset read makes the observable fail, and cache() replays that failure too.
     */
    public static Observable<List<Brand>> generateBrandObservable(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        return Observable.defer(new Func0<Observable<List<Brand>>>() {
            @Override
            public Observable<List<Brand>> call() {
                List<Brand> brandList;
                try {
                    String brandsUrl = String.format(BRANDS_URL, SupportSendHTTPMess.getGeneralUrl());
                    JSONArray response = Requester.getInstance(context).getJsonArray(brandsUrl);
                    brandList = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<Brand>>(){}.getType());
                    return Observable.just(brandList);
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }

                try {
                    brandList = new Gson().fromJson(AssetsUtils.readFromAssets(applicationContext, AssetsUtils.BRANDS_ASSETS), new TypeToken<ArrayList<Brand>>(){}.getType());
                    return Observable.just(brandList);
                } catch (IOException e1) {
                    return Observable.error(e1);
                }
            }
        }).cache();
    }

    /**
     * Same flow as generateBrandObservable, except that the server failure is dropped without
     * printing a stack trace.
     */
    public static Observable<List<Model>> generateModelObservable(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        return Observable.defer(new Func0<Observable<List<Model>>>() {
            @Override
            public Observable<List<Model>> call() {
                List<Model> modelList;
                try {
                    final String url = String.format(MODELS_URL, SupportSendHTTPMess.getGeneralUrl());
                    JSONArray response = Requester.getInstance(context).getJsonArray(url);
                    modelList = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<Model>>() {}.getType());
                    return Observable.just(modelList);
                } catch (InterruptedException | ExecutionException e2) {
                    // fall back to the models bundled in assets
                }

                try {
                    String fileContent = AssetsUtils.readFromAssets(applicationContext, AssetsUtils.MODELS_ASSETS);
                    modelList = new Gson().fromJson(fileContent, new TypeToken<ArrayList<Model>>() {
                    }.getType());
                    return Observable.just(modelList);
                } catch (IOException ex) {
                    return Observable.error(ex);
                }
            }
        }).cache();
    }

    /**
     * The context and requester are used only on the first call, so later callers share the first
     * Requester and the observables built from the first context.
     */
    public static synchronized CarRequester getInstance(Context context, Requester requester) {
        if (instance == null) {
            instance = new CarRequester(context, requester);
        }
        return instance;
    }

    public List<Brand> getBrands() {
        return brands;
    }

    public List<Model> getModels() {
        return models;
    }

    public List<Year> getYears() {
        return years;
    }

    public List<Engine> getEngines() {
        return engines;
    }

    /**
     * Shared by every requestEngines call. onResponse stores the parsed list in engines before it
     * checks the listener, so the cached list still updates after abandon().
     */
    private Requester.RequestListener enginesListener = new Requester.RequestListener() {

        @Override
        public void onResponse(String response) {
            engines = new Gson().fromJson(response, new TypeToken<ArrayList<Engine>>(){}.getType());
            if (engineInfoListener != null) {
                engineInfoListener.onEngineResult(engines);
                engineInfoListener = null;
            }
        }

        @Override
        public void onError(VolleyError response) {
            engines = null;
            if (engineInfoListener != null) {
                engineInfoListener.onEngineError();
                engineInfoListener = null;
            }
        }

        @Override
        public void onProgressStart() {
            // Progress is forwarded without clearing the listener, so the same listener still
            // receives the later result or error.
            if (engineInfoListener != null) {
                engineInfoListener.onEnginesRequested();
            }
        }
    };

    private Requester.RequestListener yearListener = new Requester.RequestListener() {

        @Override
        public void onResponse(String response) {
            years = new Gson().fromJson(response, new TypeToken<ArrayList<Year>>(){}.getType());
            if (yearInfoListener != null) {
                yearInfoListener.onYearResult(years);
                yearInfoListener = null;
            }
        }

        @Override
        public void onError(VolleyError error) {
            years = null;
            if (yearInfoListener != null) {
                yearInfoListener.onYearError();
                yearInfoListener = null;
            }
        }

        @Override
        public void onProgressStart() {
            if (yearInfoListener != null) {
                yearInfoListener.onYearsRequested();
            }
        }
    };

    /**
     * Nested scan, O(brands × models). Brand objects come from a cached list, so models are
     * attached only on the first call. Models whose brand id matches no brand
     * are attached nowhere.
     */
    private synchronized void associate(List<Brand> brands, List<Model> models) {
        if (associated) {
            return;
        }
        associated = true;
        for (Brand brand : brands) {
            for (Model model : models) {
                if (model.getBrandId() == brand.getId()) {
                    brand.addModel(model);
                }
            }
        }
    }

    /**
     * Requests engines from server by brand and year. On result calls EnginesListener.onEngineResult()
     * method. On error - calls EnginesListener.onEngineError()
     * */
    public void requestEngines(Brand brand, Year year, EnginesListener engineInfoListener) {
        // Only one engine request is tracked: a second call before the first answers replaces the
        // listener, and the earlier request's response is left to the Requester.
        this.engineInfoListener = engineInfoListener;
        String url = String.format(ENGINES_URL, SupportSendHTTPMess.getGeneralUrl(), brand.getId(), year.getId());
        // The same enginesListener object is passed to unsubscribe and then to subscribe, so this
        // request kind reuses one RequestListener instead of creating one per call.
        requester.unsubscribe(enginesListener);
        requester.subscribe(url, enginesListener);
    }

    /**
     * Each call subscribes anew to the two cached observables and overwrites the listener field.
     * If an earlier call is still pending, whichever subscription emits first notifies the newest
     * listener and clears it, and the other emission is dropped.
     */
    public void requestCarInfo(CarInfoListener carInfoListener) {
        this.carInfoListener = carInfoListener;

        // flatMap with a result selector waits for the brand list, then subscribes to
        // modelsObservable and pairs the model list with those brands, so the model load starts
        // only after the brands have loaded.
        brandsObservable.flatMap(new Func1<List<Brand>, Observable<List<Model>>>() {
            @Override
            public Observable<List<Model>> call(List<Brand> brands) {
                return modelsObservable;
            }
        }, new Func2<List<Brand>, List<Model>, Pair<List<Brand>, List<Model>>>() {
            @Override
            public Pair<List<Brand>, List<Model>> call(List<Brand> brands, List<Model> models) {
                // This runs on the background thread; associate is synchronized and flag-guarded
                // because overlapping requestCarInfo calls can reach this point concurrently.
                associate(brands, models);
                return new Pair<>(brands, models);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Pair<List<Brand>, List<Model>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // onStart runs synchronously inside subscribe on the calling thread, before
                    // the new-thread work starts, so onCarInfoRequested comes first; later
                    // callbacks arrive on the Android main thread through observeOn.
                    @Override
                    public void onStart() {
                        if (CarRequester.this.carInfoListener != null) {
                            CarRequester.this.carInfoListener.onCarInfoRequested();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CarRequester.this.carInfoListener != null) {
                            CarRequester.this.carInfoListener.onCarInfoError();
                            CarRequester.this.carInfoListener = null;
                        }
                    }

                    @Override
                    public void onNext(Pair<List<Brand>, List<Model>> listListPair) {
                        // brands and models are stored only while a listener is registered, so
                        // after abandon() a pending load leaves the getters unchanged.
                        if (CarRequester.this.carInfoListener != null) {
                            brands = listListPair.first;
                            models = listListPair.second;
                            CarRequester.this.carInfoListener.onCarInfoResult(brands, models);
                            CarRequester.this.carInfoListener = null;
                        }
                    }
                });
    }

    /**
     * Requests years from server by brand and model. On result calls YearListener.onYearResult()
     * method. On error - calls YearListener.onYearError()
     * */
    public void requestYear(Model model, YearListener yearInfoListener) {
        this.yearInfoListener = yearInfoListener;
        // The model alone is enough, since its brand id and its own id fill YEAR_URL.
        String url = String.format(YEAR_URL, SupportSendHTTPMess.getGeneralUrl(), model.getBrandId(), model.getId());
        requester.unsubscribe(yearListener);
        requester.subscribe(url, yearListener);
    }

    /**
     * Requests model years from server by models. On result calls ModelYearsListener.onYearResult()
     * method. On error - calls ModelYearsListener.onModelYearsError()
     * */
    public void requestModelYears(List<Model> models, ModelYearsListener modelYearsInfoListener) {
        this.modelYearsInfoListener = modelYearsInfoListener;
        String url = String.format(MODEL_YEARS_URL, SupportSendHTTPMess.getGeneralUrl(), formatParams(models));
        requester.unsubscribe(modelYearsListener);
        requester.subscribe(url, modelYearsListener);
    }

    /**
     * Unlike the other two RequestListeners, this one keeps no copy of the parsed list, so model
     * years reach only the registered listener and have no getter.
     */
    private Requester.RequestListener modelYearsListener = new Requester.RequestListener() {

        @Override
        public void onResponse(String response) {
            List<ModelYears> modelYears = new Gson().fromJson(response, new TypeToken<ArrayList<ModelYears>>(){}.getType());
            if (modelYearsInfoListener != null) {
                modelYearsInfoListener.onYearResult(modelYears);
                modelYearsInfoListener = null;
            }
        }

        @Override
        public void onError(VolleyError error) {
            if (modelYearsInfoListener != null) {
                modelYearsInfoListener.onModelYearsError();
                modelYearsInfoListener = null;
            }
        }

        @Override
        public void onProgressStart() {
            if (modelYearsInfoListener != null) {
                modelYearsInfoListener.onModelYearsRequested();
            }
        }
    };

    /**
     * Collects the ids in list order and leaves the layout with PREFIX_MODEL_ID and DELIMITER to
     * TextFormatUtils.join.
     */
    private String formatParams(List<Model> modelList) {
        List<Long> ids = new ArrayList<>();
        for (Model model : modelList) {
            ids.add(model.getId());
        }
        return TextFormatUtils.join(ids, PREFIX_MODEL_ID, DELIMITER);
    }

    /**
     * Only the references are dropped: requests already in flight keep running, and their engines
     * and years responses still update the cached fields.
     */
    public void abandon() { // release links to listeners
        carInfoListener = null;
        yearInfoListener = null;
        modelYearsInfoListener = null;
        engineInfoListener = null;
    }

    /**
     * In all four listener interfaces the Requested method may arrive from onProgressStart,
     * followed by at most one result or error, because the field is cleared after either.
     */
    public interface EnginesListener {

        void onEnginesRequested();

        void onEngineResult(List<Engine> engines);

        void onEngineError();
    }

    public interface YearListener {
        void onYearsRequested();

        void onYearResult(List<Year> years);

        void onYearError();
    }

    public interface CarInfoListener {
        void onCarInfoRequested();

        void onCarInfoResult(List<Brand> brands, List<Model> models);

        void onCarInfoError();
    }

    public interface ModelYearsListener {
        void onModelYearsRequested();

        void onYearResult(List<ModelYears> modelYears);

        void onModelYearsError();
    }
}
