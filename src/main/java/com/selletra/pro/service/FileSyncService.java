/*
 * Uploads recorded data files to the server in the background when the service is started with
 * ACTION_SERVER_SYNC, allowing at most one run at a time. A run goes ahead only when isSyncing is
 * false, ConnectionContext reports disconnected and the account is signed in. It loads the user's
 * records from the database, waits five seconds and keeps the suitable ones. It then uploads each
 * file, writes the resulting sync state back with DBInterface.syncFile and posts each record on
 * RxBus. Start and end events bracket the run, and the service stops itself when the chain ends
 * either way.
 */
package com.selletra.pro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.ServerError;
import com.selletra.pro.OBDCardoctorApplication;
import com.selletra.pro.OBDContext.ConnectionContext;
import com.selletra.pro.db.DBInterface;
import com.selletra.pro.db.pojo.CommonPojo;
import com.selletra.pro.db.pojo.utils.DbPojoFetcher;
import com.selletra.pro.share.ResponseError;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.share.account.Account;
import com.selletra.pro.util.Messages;
import com.selletra.pro.util.RxBus;
import com.selletra.pro.util.SimpleSubscriber;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileSyncService extends Service {

    public static final String ACTION_SERVER_SYNC = "action.server.sync.file";

    public static final String BROADCAST_START_SYNC = "action.broadcast.file.sync.start";
    public static final String BROADCAST_NEXT_SYNC = "action.broadcast.file.sync.next";
    public static final String BROADCAST_END_SYNC = "action.broadcast.file.sync.end";

    /**
     * Only the last factor is long: 30*24*60*60 = 2,592,000 fits in an int, and multiplying by
     * 1000L widens to long before the product 2,592,000,000 would exceed Integer.MAX_VALUE.
     */
    public static final long MONTH_MILLIS = 30 * 24 * 60 * 60 * 1000L; // 30 days in milliseconds

    private Account account;

    /**
     * Set in the subscriber's onStart, which runs synchronously inside subscribe, so a second
     * start command that arrives during a run is ignored.
     */
    private boolean isSyncing;

    /**
     * Captured once per run, so isSuitable measures every record's age against the same instant.
     */
    private long syncTime;

    public static void startServerSynchronization(Context context) {
        Intent intent = new Intent(context, FileSyncService.class);
        intent.setAction(ACTION_SERVER_SYNC);
        OBDCardoctorApplication.startService(context, intent, 8);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        account = Account.getInstance(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SERVER_SYNC.equals(intent.getAction())) {
            if (!isSyncing && ConnectionContext.getConnectionContext().isDisconnected() && account.isSignedIn()) {
                syncTime = System.currentTimeMillis();

                // The database fetch runs on the new thread at subscription time; delay then moves
                // the items to RxJava's computation scheduler, where filtering, uploads and
                // syncFile run. sendFile wraps upload failures in Result, so one bad file does not
                // end the run, and toList emits a single list after the last record.
                getCommonPojos(Account.getInstance(this).getUserId()).delay(5000L, TimeUnit.MILLISECONDS)
                        .filter(this::isSuitable)
                        .flatMap(this::sendFile)
                        .doOnNext((result)-> DBInterface.syncFile(this, result.obj, getSyncState(result)))
                        .map(result->result.obj)
                        .doOnNext(pojo->RxBus.INSTANCE.sendData(pojo, BROADCAST_NEXT_SYNC))
                        .toList()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleSubscriber<List<CommonPojo>>() {
                                       @Override
                                       public void onStart() {
                                           isSyncing = true;
                                           RxBus.INSTANCE.sendEvent(BROADCAST_START_SYNC);
                                       }

                                       @Override
                                       public void onError(Throwable e) {
                                           isSyncing = false;
                                           RxBus.INSTANCE.sendEvent(BROADCAST_END_SYNC);
                                           FileSyncService.this.stopSelf();
                                       }

                                       @Override
                                       public void onCompleted() {
                                           isSyncing = false;
                                           RxBus.INSTANCE.sendEvent(BROADCAST_END_SYNC);
                                           FileSyncService.this.stopSelf();
                                       }

                                       @Override
                                       public void onNext(List<CommonPojo> commonPojos) {
                                           Log.e("SimpleSubscriber", new Date() + " next " + commonPojos.size());
                                       }
                                   });

            }
        }
        // When the guard fails, the service is left running and no work starts; the return value
        // is the base Service default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Result mapping: STATE_SYNCED means uploaded; STATE_FAILED means the server rejected the input as bad, so
     * isSuitable, which takes only STATE_DEFAULT, never picks it again; STATE_DEFAULT means a transient failure, retried
     * on the next sync.
     */
    private int getSyncState(Result<CommonPojo> result) {
        boolean successful = result.isSuccessful();
        int syncState;
        if (successful) {
            syncState = CommonPojo.STATE_SYNCED;
        } else {
            // sendFile unwraps ExecutionException to its cause, which lets a Volley ServerError be
            // detected here.
            if (result.cause instanceof ServerError) {
                ResponseError resp = Messages.parse((ServerError) result.cause);
                Log.e("SimpleSubscriber", "server error " + resp);
                if (resp.getErrorCode() == ResponseError.Error.BAD_INPUT_DATA) {
                    // Returns directly, so the cause is not logged in this case.
                    return CommonPojo.STATE_FAILED;
                } else {
                    syncState = CommonPojo.STATE_DEFAULT;
                }
            } else {
                syncState = CommonPojo.STATE_DEFAULT;
            }
            Log.e("SimpleSubscriber", "cause " + result.cause);
        }
        return syncState;
    }

    @NonNull
    private Observable<CommonPojo> getCommonPojos(@Nullable String userId) {
        // Deferred so that the database query runs on the subscription thread rather than when
        // onStartCommand builds the chain.
        return Observable.defer(()->{
            List<CommonPojo> pojos = DbPojoFetcher.fetchCommonData(this, null, userId, DbPojoFetcher.CAR_STATE_ALL);
            Log.e("SimpleSubscriber", new Date() + " " + pojos.size());
            return Observable.from(pojos);
        });
    }

    /**
     * Example: a record started 31 days before syncTime is 2,678,400,000 ms old, which is not
     * below MONTH_MILLIS, so it is skipped even if still unsynced.
     */
    private boolean isSuitable(CommonPojo commonPojo) {
        Log.e("SimpleSubscriber", "" + commonPojo.getSyncState() + " " + (syncTime - commonPojo.getStartTimeStamp() < MONTH_MILLIS) + " " + new File(commonPojo.getFilePath()).exists());
        // Only records still in STATE_DEFAULT, started less than 30 days before syncTime, and whose file
        // still exists on disk get uploaded.
        return commonPojo.getSyncState() == CommonPojo.STATE_DEFAULT && syncTime - commonPojo.getStartTimeStamp() < MONTH_MILLIS && new File(commonPojo.getFilePath()).exists();
    }

    @NonNull
    private Observable<Result<CommonPojo>> sendFile(CommonPojo commonPojo) {
        return Observable.defer(()->{
           try {
               // Observable.just evaluates singleFileRequest immediately inside the try, so its
               // exceptions reach the catch blocks below; the response is discarded, and any
               // normal return counts as success.
               return Observable.just(SupportSendHTTPMess.singleFileRequest(FileSyncService.this, account.getSessionId(), new File(commonPojo.getFilePath())))
                       .map((response)-> new Result<>(commonPojo));
           } catch (ExecutionException executionException) {
               // Each exception becomes a Result that carries the cause instead of an error
               // signal, so the stream moves on to the next file.
               return Observable.just(new Result<CommonPojo>(commonPojo, executionException.getCause()));
           } catch (Exception e) {
               return Observable.just(new Result<CommonPojo>(commonPojo, e));
           }
        });
    }

    /**
     * A null cause means success; getSyncState turns the cause into the stored sync state.
     */
    private class Result<T> {
        private T obj;
        private Throwable cause;

        public Result(T obj) {
            this(obj, null);
        }

        public Result(T obj, Throwable cause) {
            this.obj = obj;
            this.cause = cause;
        }

        public boolean isSuccessful() {
            return cause == null;
        }
    }
}
