/*
 * Wraps the default TLS socket factory so that every socket it creates, by any createSocket
 * overload, has exactly TLSv1.1 and TLSv1.2 enabled. Cipher suite queries pass straight through to
 * the wrapped factory. The factory can then be handed to code that needs an SSLSocketFactory.
 */
package com.melvovio.app.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    /**
     * Passing null to init makes the context use the platform's default key managers, trust
     * managers and random source.
     */
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket, with the protocols set before any handshake can happen.
        Socket ss = delegate.createSocket();
        enableTls(ss);
        return ss;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket ss = delegate.createSocket(s, host, port, autoClose);
        enableTls(ss);
        return ss;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket ss = delegate.createSocket(host, port);
        enableTls(ss);
        return ss;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        Socket ss = delegate.createSocket(host, port, localAddress, localPort);
        enableTls(ss);
        return ss;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket ss = delegate.createSocket(host, port);
        enableTls(ss);
        return ss;
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket ss = delegate.createSocket(host, port, localAddress, localPort);
        enableTls(ss);
        return ss;
    }

    /**
     * 通信で使われるTLSのバージョンを有効にする
     */
    private Socket enableTls(Socket socket) {
        // Protocols outside this list, such as TLSv1.0, are switched off. If the socket does not
        // support one of these names, setEnabledProtocols throws IllegalArgumentException, which
        // reaches the createSocket caller. Sockets that are not SSLSocket pass through unchanged.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket)socket).setEnabledProtocols(new String[] {
                    "TLSv1.1",
                    "TLSv1.2"
            });
        }

        return socket;
    }
}
