package com.zenronex.ikk.net.bus;

import android.util.Log;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.stat.SkeletonHelper;

//连接器, 负责执行连接的具体操作
public class CkppConnector extends ConnectionController {
    private static final String TAG4 = "d";

    // 构造器
    public CkppConnector(AbsCkppManagerService s) {
        super(s);
    }

    // 链接
    @Override
    public void doConnect() {
        // This only queues a ConnectTask. The connection is made when the task runs.
        submitLoginTask();
    }

    /**
     * If not connected, this resets the shared CkppManager and looks up a server that skips the
     * failed hosts in getKeys(), then connects. On any failure it records the host, drops tasks
     * and starts reconnection. runTask runs on every path.
     */
    private class ConnectTask implements Runnable {
        final CkppConnector connector = CkppConnector.this;
        final ConnectionController manager = CkppConnector.this;

        @Override
        public void run() {
            if (!manager.isConnected()) {
                ServerAddress server = null;
                ServerLocator locator = new ServerLocator();
                CkppConnection conn = CkppManager.getInstance();
                conn.reset();
                conn.setListener(connector.getListener());
                manager.setConnection(conn);
                try {
                    try {
                        server = locator.lookup(manager.getKeys());
                    } catch (Exception ex) {
                        if (AppConfig.showGuide) IkkApp.initCache().showMessageDialog("获取接入ip", ex.toString());
                        throw ex;
                    }
                    if (server == null) {
                        // No usable server is left, so the failed-host list is cleared and the
                        // next lookup can pick any host again.
                        manager.clearKeys();
                        throw new Exception("清空 链接失败的IP地址，再次通过负载均衡服务器获取可接入的IP地址");
                    }
                    if (AppConfig.showGuide) {
                        IkkApp.initCache().showMessageDialog("获取接入ip", server.getHost() + ":" + server.nextWeight() + "\n连接失败ip = " + manager.getKeys());
                    }
                    try {
                        conn.connect(server.getHost(), server.nextWeight());
                    } catch (Exception ex) {
                        if (AppConfig.showGuide) IkkApp.initCache().showMessageDialog("连接接入服务器失败", ex.toString());
                        throw ex;
                    }
                    // Waits one second after connecting before the next queued task runs.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    if (server != null) {
                        // The failed host is kept in memory and also saved through SkeletonHelper.
                        manager.recordKey(server.getHost());
                        SkeletonHelper.saveFailedHost(connector.getContext(), server.getHost());
                    }
                    connector.dropTask(2);
                    // 启动重连程序
                    manager.startReconnectionThread();
                    Log.e(TAG4, "CKPP connection failed", e);
                }
            } else {
                connector.log(TAG4, "CKPP connected already");
            }
            manager.runTask();
        }

    }
    private void submitConnectTask() {
        log(TAG4, "submitConnectTask()...");
        addTask(new ConnectTask());
    }
    //提交登录任务
    private void submitLoginTask() {
        log(TAG4,"submitLoginTask()...");
        submitConnectTask();
    }

}
