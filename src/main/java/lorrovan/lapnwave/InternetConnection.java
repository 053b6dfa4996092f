package lorrovan.lapnwave;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tells whether the portal's web host can be reached: a connection to it must open within a few
 * seconds.
 */
public class InternetConnection {

    public static boolean isOnline() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("www.exam-portal.example", 80), 3000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
