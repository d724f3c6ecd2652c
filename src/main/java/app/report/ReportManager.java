/*
 * Collects analytics events and sends them to a server, either at once or by buffering them in a
 * local log table and uploading them in batches. All table work runs as messages on one handler
 * made by HandlerFactory, so inserts, batch uploads, deletions and status resets happen one after
 * another. Uploads go through AesEncryptor.encryptAndSend, whose callback posts the sent rows' md5
 * keys back to the handler. Those rows are then deleted on success or marked pending again on
 * failure. Static fields hold the context, config, user and filter, which getInstance and
 * setFilterConfig set and which CommonData and ActionData read.
 */
package app.report;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import hx.stockx.report.data.ActionData;
import hx.stockx.report.data.DataTrans;
import hx.stockx.report.data.InsertData;

import j.a.a.cache.LogTable;

import app.report.core.util.HandlerFactory;
import app.report.core.util.HashUtil;
import app.report.core.util.JsonCodec;
import app.support.NetworkUtils;

import j.a.a.net.AesEncryptor;
import j.a.a.net.UploadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.config.FilterConfig;
import base.config.ReportConfig;
import base.config.UserInfo;

public class ReportManager {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static ReportManager instance;
    /**
     * Message codes read by the handler callback, where each code selects one table operation.
     */
    private static final int MSG_UPLOAD_ALL = 1;
    private static final int MSG_CLEAR = 2;
    private static final int MSG_INSERT = 3;
    private static final int MSG_UPLOAD_PENDING = 4;
    private static final int MSG_UPLOAD_SUCCESS = 5;
    private static final int MSG_UPLOAD_FAILURE = 6;

    public static Context appContext;
    public static boolean debugEnabled;
    /**
     * Starts as an empty ReportConfig; getInstance replaces it with whatever the caller passes.
     */
    public static ReportConfig config = new ReportConfig();
    /**
     * Rows per upload: insertAndFlush uploads once the table count reaches it, and uploadAllLogs
     * splits unsent rows into chunks of this size.
     */
    public static long batchSize = 30;
    public static UserInfo userInfo;
    private JsonCodec codec;
    /**
     * Every exception from table or upload work is swallowed, so one failing message does not stop
     * later ones. Returning false lets the handler's own handleMessage also run.
     */
    private Handler handler = HandlerFactory.create("report", new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (msg != null) {
                    int type = msg.what;
                    if (type == MSG_UPLOAD_ALL) {
                        uploadAllLogs();
                    } else if (type == MSG_CLEAR) {
                        clearLogs();
                    } else if (type == MSG_INSERT) {
                        if (msg.obj != null && msg.obj instanceof InsertData) {
                            InsertData id = (InsertData) msg.obj;
                            insertAndFlush(id);
                        }
                    } else if (type == MSG_UPLOAD_SUCCESS) {
                        // The list holds the md5 keys of the rows that sendLogs sent.
                        if (msg.obj != null && msg.obj instanceof ArrayList) {
                            deleteLogs((ArrayList<String>) msg.obj);
                        }
                    } else if (type == MSG_UPLOAD_FAILURE) {
                        if (msg.obj != null && msg.obj instanceof ArrayList) {
                            markLogsFailed((ArrayList<String>) msg.obj);
                        }
                    }
                }
            } catch (Throwable e) {
            }
            return false;
        }
    });

    /**
     * When a network is connected, queues a reset of all rows to pending followed by a full
     * upload; the handler runs them in that order.
     */
    private ReportManager() {
        if (NetworkUtils.INSTANCE.isNetworkConnected()) {
            this.handler.sendEmptyMessage(MSG_CLEAR);
            this.handler.sendEmptyMessage(MSG_UPLOAD_ALL);
        }
        codec = new JsonCodec();
    }

    /**
     * Each call overwrites the static context, config and user even if the instance exists, so
     * later events use the latest values; debugEnabled keeps its old value when config is null.
     */
    public static synchronized ReportManager getInstance(Context context, ReportConfig config, UserInfo user) {
        appContext = context;
        ReportManager.config = config;
        if (config != null) {
            debugEnabled = config.debug;
        }

        userInfo = user;
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }
    
    /**
     * Type 1 wraps every row in an app envelope under et, type 2 wraps only the first row as an ad
     * event, and type 3 wraps only the first row as a dsp event. Any other type gives null, as
     * does an empty list for types 2 and 3.
     */
    private String buildPayload(int type, ArrayList<HashMap<String, Object>> actions) {
        String data;
        if (type == 1) {
            data = codec.toJson(DataTrans.getData(actions));
        } else if (type == 2) {
            if (actions != null && actions.size() > 0) {
                data = codec.toJson(DataTrans.getAdData(actions.get(0)));
            } else {
                data = null;
            }
        } else if (type == 3) {
            if (actions != null && actions.size() > 0) {
                data = codec.toJson(DataTrans.getDspData(actions.get(0)));
            } else {
                data = null;
            }
        } else {
            data = null;
        }
        return data;
    }
    

    /**
     * Uploads one batch at once if online when the count returned by addLog reaches batchSize;
     * with batchSize 30, a count of 29 waits and 30 uploads. If addLog throws, count stays 0 and
     * no upload happens.
     */
    private void insertAndFlush(InsertData id) {
        long count = 0;
        try {
            count = LogTable.addLog(id.type, id.msg, id.md5);
        } catch (Throwable e) {

        }
        if (count >= batchSize) {
            if (NetworkUtils.INSTANCE.isNetworkConnected()) {
                uploadPending();
            }
        }
    }
    

    /**
     * True only when a filter is set and its blocked-action list contains the act value; a null or
     * empty list blocks nothing.
     */
    private boolean isBlockedAction(String action) {
        if (filterConfig == null) {
            return false;
        }
        return filterConfig.getBlockedActions() != null && filterConfig.getBlockedActions().size() > 0 && filterConfig.getBlockedActions().contains(action);
    }

    /**
     * Blocks by pair: eventId must be a key in the blocked-events map and its child list must
     * contain subEventId. An eventId mapped to a null or empty list blocks nothing.
     */
    private boolean isBlockedEvent(String eventId, String subEventId) {
        if (filterConfig == null) {
            return false;
        }
        if (filterConfig.getBlockedEvents() != null && filterConfig.getBlockedEvents().size() > 0) {
            if (filterConfig.getBlockedEvents().containsKey(eventId)) {
                ArrayList<String> children = (ArrayList<String>) filterConfig.getBlockedEvents().get(eventId);
                if (children != null && children.size() > 0) {
                    return children.contains(subEventId);
                }
            }
        }
        return false;
    }

    /**
     * Asks LogTable.takeBatch for batchSize rows of md5 to JSON text and sends them as one type 1
     * payload. The md5 list goes with them so the callback can delete or reset exactly these rows.
     */
    private void uploadPending() {
        HashMap<String, String> result = LogTable.takeBatch("table_log", batchSize);
        if (result != null) {
            String payload;
            ArrayList<HashMap<String, Object>> array = new ArrayList<>();
            ArrayList<String> md5List = new ArrayList<>();
            // Keys and rows are added in the same pass, so each md5 sits at the same index as its
            // row.
            for (Map.Entry<String, String> entry : result.entrySet()) {
                md5List.add(entry.getKey());
                HashMap<String, Object> map = codec.fromJson(entry.getValue());
                array.add(map);
            }
            
            payload = buildPayload(1, array);
            sendLogs(payload, md5List);
        }
    }
    

    /**
     * Calls LogTable.markAllPending; in this class, rows are removed only by deleteLogs after a
     * successful upload.
     */
    private void clearLogs() {
        LogTable.markAllPending();
    }

    private void markLogsFailed(ArrayList<String> md5List) {
        LogTable.markPendingByMd5s(md5List);
    }


    /**
     * Sends each full chunk as soon as it fills and any remainder at the end. With 65 rows and
     * batchSize 30, it sends after rows 30 and 60, then sends the last 5.
     */
    private void uploadAllLogs() {
        String payload;
        HashMap<String, String> resultMap = LogTable.takeUnsent("table_log");

        ArrayList<HashMap<String, Object>> array = new ArrayList<>();
        ArrayList<String> result = new ArrayList<>();
        int index = 0;
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            index++;
            result.add(entry.getKey());
            HashMap<String, Object> map = codec.fromJson(entry.getValue());
            array.add(map);
            if (index > 0 && index % batchSize == 0) {
                
                payload = buildPayload(1, array);
                sendLogs(payload, result);
                // New lists are made rather than cleared, because sendLogs keeps the md5 list
                // until its callback runs.
                array = new ArrayList<>();
                result = new ArrayList<>();
            }
        }
        if (array.size() > 0) {

            payload = buildPayload(1, array);
            sendLogs(payload, result);
        }
    }

    /**
     * Zero or negative sizes are ignored, so batchSize stays positive.
     */
    public static void setBatchSize(int size) {
        if (size > 0) {
            batchSize = size;
        }
    }

    


    /**
     * Read by isBlockedAction and isBlockedEvent; null blocks nothing.
     */
    public static FilterConfig filterConfig;

    /**
     * The callback does no table work itself. It posts the md5 list to the handler, so the delete
     * or reset runs in order with other table messages.
     */
    private void sendLogs(String payload, ArrayList<String> md5s) {
        AesEncryptor.encryptAndSend(payload, new UploadCallback() {
            @Override
            public void onSuccess() {
                Message success = new Message();
                success.what = MSG_UPLOAD_SUCCESS;
                success.obj = md5s;
                handler.sendMessage(success);

            }

            @Override
            public void onError(int errorCode) {
                Message error = new Message();
                error.what = MSG_UPLOAD_FAILURE;
                error.obj = md5s;
                handler.sendMessage(error);
            }
        });
    }

    private void deleteLogs(ArrayList<String> md5List) {
        try {
            LogTable.deleteByMd5s(md5List);
        } catch (Throwable e) {
        }
    }

    /**
     * Used for events that are not stored; the result is ignored, so a failed send is not retried.
     */
    private void sendActionData(String payload) {
        AesEncryptor.encryptAndSend(payload, new UploadCallback() {
            @Override
            public void onSuccess() {
                
            }

            @Override
            public void onError(int errorCode) {
                
            }
        });
    }
    

    
    /**
     * Drops the event if its act value is blocked. Otherwise it merges the caller's map into the
     * common action fields and sends it at once as a type 2 payload, without touching the log
     * table.
     */
    public void reportAd(HashMap<String, Object> paramater) {
        if (paramater != null) {
            if (isBlockedAction((String) paramater.get("act"))) {
                return;
            }

            HashMap<String, Object> saveData = new ActionData().initAdSaveData(paramater);
            ArrayList<HashMap<String, Object>> array = new ArrayList<>();
            array.add(saveData);

            String payload = buildPayload(2, array);
            if (!TextUtils.isEmpty(payload)) {
                sendActionData(payload);
            }
            
            
        }
    }
    

    
    /**
     * Works like reportAd but builds a type 3 payload and runs no block check.
     */
    public void reportDsp(HashMap<String, Object> paramater) {
        if (paramater != null) {
            String action = (String) paramater.get("act");

            HashMap<String, Object> saveData = new ActionData().initAdSaveData(paramater);
            ArrayList<HashMap<String, Object>> array = new ArrayList<>();
            array.add(saveData);

            String payload = buildPayload(3, array);
            if (!TextUtils.isEmpty(payload)) {
                sendActionData(payload);
            }

        }
    }


    /**
     * Serializes the event once and derives both the stored text and the md5 key from that JSON.
     * Local events are queued for insertion as type 1 rows; others are sent at once as a
     * single-row type 1 payload.
     */
    public void saveAction(String eventId, String childId, List<String> pParams, boolean isLocal) {
        if (isBlockedEvent(eventId, childId)) {
            return;
        }
        HashMap<String, Object> data = new ActionData().initSaveData(eventId, childId, pParams);
        String dataStr = codec.toJson(data);
        String msg = HashUtil.encode(dataStr);
        String md5 = HashUtil.md5(dataStr);
        try {
            if (isLocal) {
                Message msgObj = new Message();
                msgObj.what = MSG_INSERT;
                msgObj.obj = new InsertData(1, msg, md5);
                handler.sendMessage(msgObj);
            } else {
                ArrayList<HashMap<String, Object>> array = new ArrayList<>();
                array.add(data);

                String payload = buildPayload(1, array);
                if (!TextUtils.isEmpty(payload)) {
                    sendActionData(payload);
                }

            }
        } catch (Throwable e) {
            
        }
    }


    
    /**
     * Queued behind any messages already on the handler.
     */
    public void triggerUpload() {
        this.handler.sendEmptyMessage(MSG_UPLOAD_ALL);
    }

    public void setFilterConfig(FilterConfig filterConfig) {
        ReportManager.filterConfig = filterConfig;
    }
}
