/*
 * Checks reachability off the main thread and reports a single boolean through IsConnectListener.
 * checkHost probes one given host, falling back to the host of the stored check_net_speed_url
 * value. checkNetwork probes three fixed public hostnames and then that stored host. The listener
 * must be set before a check starts, and it is called on the worker thread, so UI work has to be
 * posted back. Each new check replaces checkThread, which is what cancel interrupts.
 */
package com.brirerix.optimotion.tv.index;

import com.brirerix.optimotion.tv.base.util.SPUtils;

import java.net.InetAddress;
import java.net.URI;

public class NetWorkConnect {
    private Thread checkThread;
    private IsConnectListener connectListener;
    public interface IsConnectListener{
        void onResult(boolean isConnect);
    }

    public void checkHost(final String host){

        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                 Thread currentThread = Thread.currentThread();
                  try {

                      String speedUrl = SPUtils.getInstance().getString("check_net_speed_url");

                      // Each isReachable call waits up to 3000 ms, so a failing primary plus
                      // fallback can take about six seconds plus name lookups.
                      boolean isReachAbleHost1 = InetAddress.getByName(host).isReachable(3000);

                      // 第一个地址不可达时才检查备用地址
                      if (isReachAbleHost1 || InetAddress.getByName(URI.create(speedUrl).getHost()).isReachable(3000)) {
                          connectListener.onResult(true);
                      }else {
                          connectListener.onResult(false);
                      }
                  }catch (Throwable ex){
                      // Any failure, such as an unresolvable name or a stored URL that cannot be
                      // parsed, reports false.
                      connectListener.onResult(false);
                  }
            }
        });
        checkThread.start();
    }

    public void checkNetwork(){
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread currentThread = Thread.currentThread();
                try {
                    // With four probes in sequence, a fully offline device waits through about 12
                    // seconds of timeouts before false is reported.
                    String speedUrl = SPUtils.getInstance().getString("check_net_speed_url");
                    // 依次检查, 任一地址可达即视为已联网
                    if (InetAddress.getByName("www.baidu.com").isReachable(3000)
                            || InetAddress.getByName("www.yahoo.com").isReachable(3000)
                            || InetAddress.getByName("www.microsoft.com").isReachable(3000)
                            || InetAddress.getByName(URI.create(speedUrl).getHost()).isReachable(3000)) {
                        connectListener.onResult(true);
                    }else {
                        connectListener.onResult(false);
                    }
                }catch (Throwable t){
                    connectListener.onResult(false);
                }
            }
        });
        checkThread.start();
    }

    /**
     * Only the thread from the most recent check call is interrupted.
     */
    public void cancel(){
        if (checkThread!=null) {
            checkThread.interrupt();
        }
    }

    public void setConnectListener(IsConnectListener connectListener) {
        this.connectListener = connectListener;
    }
}
