/*
 * Buffers report requests in a bounded queue and, on a background sender thread, passes each one
 * to the storage from AcquisitionFacade. enqueue and enqueueAll wrap beans in a BaseRequest, and
 * the EventDispatcher events handled in onEvent start and stop the sender. The loop runs while the
 * shared running flag is set, and it also ends when STCBigDataConfig.isREPORT() is false.
 */
package com.dalnorix.data.acquisition.data2.storage;

import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.manager2.event2.EventDispatcher;
import com.dalnorix.data.acquisition.manager2.event2.EventListener;
import com.dalnorix.data.acquisition.manager2.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class DataReporter2 implements ReportSink, EventListener {

    private static volatile DataReporter2 instance;
    private LinkedBlockingQueue<BaseRequest> queue;//上报和存储的request队列
    private boolean running = false;//是否正在运行
    private SenderThread sender;//数据发送线程

    public DataReporter2() {
        queue = new LinkedBlockingQueue<>(STCBigDataConfig.getDefaultQueenLength());
        EventDispatcher.getInstance().register(this);
    }

    public static DataReporter2 getInstance() {
        if (instance == null) {
            synchronized (DataReporter2.class) {
                if (instance == null)
                    instance = new DataReporter2();
            }
        }
        return instance;
    }

    @Override
    public synchronized void enqueueAll(List<BaseBean_SDKPrivate> list, Class clz, boolean isRetry) {
        try {
            // offer does not block: if the queue is full it returns false and this request is not
            // queued.
            queue.offer(new BaseRequest(list, clz, isRetry));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void enqueue(BaseBean_SDKPrivate bean, Class clz, boolean b) {
        List<BaseBean_SDKPrivate> list = new ArrayList<>();
        list.add(bean);
        // Wraps the single bean in a one-element list. Both methods lock the same instance, and
        // the nested call re-enters that lock.
        enqueueAll(list, clz, b);
    }

    public void startSender() {
        // Runs when the sender is not running, does not exist, or is interrupted. Because a Thread
        // can be started only once, an interrupted sender is replaced first.
        if (!running || sender == null || sender.isInterrupted()) {
            if (sender != null && sender.isInterrupted()) {
                sender = null;
            }
            if (sender == null) {
                sender = new SenderThread();
            }
            sender.start();
            running = true;
        }
    }

    public void stopSender() {
        // running is cleared before the interrupt, so a sender woken from sleep or take sees false
        // at the loop check and exits.
        running = false;
        if (sender != null) {
            sender.interrupt();
            sender = null;
        }
    }

    @Override
    public void onEvent(int msgId, Object o) {
        // 513: 启动发送线程, 514: 停止发送线程
        switch (msgId) {
            case 513:
                startSender();
                break;
            case 514:
                stopSender();
                break;
            default:
                break;
        }
    }

    class SenderThread extends Thread {

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
            while(running) {
                try {
                    BaseRequest request = queue.take();
                    // The switch is read for each request, so once it is turned off the thread
                    // stops at the next dequeued request, and that request is not submitted.
                    if (STCBigDataConfig.isREPORT()) {
                        AcquisitionFacade.getInstance().getStorage().submit(request);
                    } else {
                        //检测开关被置为false ,停止线程
                        stopSender();
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
