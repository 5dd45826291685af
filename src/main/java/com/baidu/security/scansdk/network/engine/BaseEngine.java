package com.baidu.security.scansdk.network.engine;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.security.scansdk.common.FeatureConfig;
import com.baidu.security.scansdk.network.ScanHttpClient;

import java.io.IOException;

public class BaseEngine {

    protected ScanHttpClient client;
    protected Context context;
    private Handler handler;
    private int retryCount = 0;

    public BaseEngine(Context context, Handler handler) {
        client = new ScanHttpClient(context, handler);
        this.context = context;
        this.handler = handler;
    }

    public void cancel() {
        client.cancel();
    }


    public void setTimeout(int timeout) {
        client.setConnectTimeout(timeout);
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * post to server
     * @param request request url and form body
     * @return server response
     * @throws java.io.IOException
     * @throws InterruptedException
     * @throws android.accounts.NetworkErrorException
     */
    protected String postForm(String[] request)
            throws IOException, InterruptedException, NetworkErrorException {
        if (request == null || request.length != 2) {
            throw new IllegalArgumentException();
        }

        if (FeatureConfig.DEGUB) {
            Log.i("avscan", "postToServerForm request[0] : " + request[0] + " ; request[1] : " + request[1]);
        }

        // An IOException is retried up to retryCount more times; an InterruptedException (cancel) or a
        // NetworkErrorException (HTTP error) is not.
        for (int i = 0; ; i++) {
            try {
                return client.post(request[0], request[1]);
            } catch (IOException e) {
                if (i >= retryCount) {
                    throw e;
                }
            }
        }
    }

    /**
     * send a message
     * @param type msg type
     * @param arg msg args
     */
    protected void sendMessage(int type, int arg) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = type;
            msg.arg1 = arg;
            handler.sendMessage(msg);
        }
    }

    /**
     * error msg
     * @param arg err msg
     */
    protected void sendError(int arg) {
        sendMessage(1, arg);
    }
}
