/*
 * Polls a server at a fixed interval while a client is bound. onBind reads url, param and interval
 * from the binding intent and starts a Timer, whose task sends message 1 to a Handler. If the
 * network check passes, the handler builds a fresh HttpAsyTaskPool and posts param, passing
 * results to the listener given through setOnResult. Clients reach the service instance through
 * MyBind.getService. Unbinding or destroying cancels the timer and the request in flight.
 */
package com.rennonix.reactnative.baselib.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取聊天记录
 */
public class ChatMsgService extends Service {


    private String url;
    private String param;
    private int interval;

    private Timer timer;
    private TimerTask task;
    /**
     * Captured by each new request when it is built, so ticks that run before setOnResult is
     * called carry null and their results are not reported.
     */
    private HttpAsyTaskPool.OnResult onResult;
    HttpAsyTaskPool pool;
    //是否已经开始执行定时任务
    private boolean isrun = false;
    MyBind myBind = new MyBind();
    /**
     * Runs on the thread that created the service, so the Timer thread only signals here. A new
     * HttpAsyTaskPool is made on each tick because an AsyncTask instance can execute only once.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Utils.networkCheck(ChatMsgService.this)) {
                pool = new HttpAsyTaskPool(url, onResult);
                pool.post(param);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            url = intent.getStringExtra("url");
            param = intent.getStringExtra("param");
            interval = intent.getIntExtra("interval", 5000);
            //当第一次调用时才开始执行
            if (!TextUtils.isEmpty(url) && !isrun) {
                isrun = true;
                timer.schedule(task, 0, interval);
            }
        }

        return myBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        timer.cancel();
        handler.removeMessages(1);
        if (pool != null) {
            pool.ShutDownAsyTask();
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * TimerTask是抽象类，需要继承并重写方法，Timer是处理这些任务的类 通过执行定时任务来调用handler向主线程发送消息
         */
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);

            }
        };
    }

    @Override
    public void onDestroy() {
        Log.d("xxx", "ChatMsgService destroy");
        timer.cancel();
        if (pool != null) {
            pool.ShutDownAsyTask();
        }
        super.onDestroy();
    }

    public void setOnResult(HttpAsyTaskPool.OnResult onResult) {
        this.onResult = onResult;
    }


    public class MyBind extends Binder {
        public ChatMsgService getService() {
            return ChatMsgService.this;
        }
    }
}
