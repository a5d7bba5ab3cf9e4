/*
 * Wraps an existing SSLSocketFactory, chosen through Builder or taken from the HttpsURLConnection
 * default, so that each SSL socket it produces has "SSLv3" removed from its enabled protocols.
 * Builder.build puts the underlying factory into a Config. Every createSocket overload asks that
 * factory for a socket and passes the result through getSocket_NoSSLv3, which wraps SSLSockets in
 * the inner SSLSocket_NoSSLv3 and returns other sockets unchanged. The wrapper forwards nearly
 * every call to the wrapped socket. Only enabled-protocol handling adds logic, and it keeps the
 * last filtered list in protocolArray.
 */
package com.calvotor.sgn.sgnfw.common.nosslv3support;

import com.calvotor.sgn.sgnfw.common.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLv3を有効プロトコルから除外したSSLSocketを生成するファクトリ。
 */
public class SSLSocketFactory_NoSSLv3 extends SSLSocketFactory {

    /**
     * Log tag for the DebugLog calls in the inner socket's getEnabledProtocols.
     */
    private static final String TAG = "NoSSLv3Socket";
	/**
	 * The Config is held by reference and read on every call, so calling setOrgFactory later on
	 * that same Config object changes which factory serves later sockets.
	 */
	private final Config config;

    /**
     * Holds the underlying factory that does the real socket creation and cipher-suite lookup.
     */
    public static class Config{
		SSLSocketFactory orgFactory;

		public Config(SSLSocketFactory orgFactory) {
			super();
			this.orgFactory = orgFactory;
		}

		public SSLSocketFactory getOrgFactory() {
			return orgFactory;
		}

		public void setOrgFactory(SSLSocketFactory orgFactory) {
			this.orgFactory = orgFactory;
		}

	}

	/**
	 * Collects an optional underlying factory; leaving it unset is allowed and resolved in build.
	 */
	public static class Builder {

		SSLSocketFactory orgFactory;

		public SSLSocketFactory getOrgFactory() {
			return orgFactory;
		}

		public Builder setOrgFactory(SSLSocketFactory orgFactory) {
			this.orgFactory = orgFactory;
			return this;
		}

		public SSLSocketFactory_NoSSLv3 build(){
			SSLSocketFactory factory = getOrgFactory();
			// A missing factory is replaced by the default at build time only, so a default set
			// later through HttpsURLConnection does not affect an instance already built.
			if (factory == null) factory = HttpsURLConnection.getDefaultSSLSocketFactory();
			return new SSLSocketFactory_NoSSLv3(new Config(factory));
		}

	}

	/**
	 * The Config must carry a non-null factory, or the first delegated call fails with a
	 * NullPointerException.
	 */
	SSLSocketFactory_NoSSLv3(Config config){
		this.config = config;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		// Cipher suites pass through from the underlying factory unchanged; this class filters
		// only protocols.
		return config.getOrgFactory().getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return config.getOrgFactory().getSupportedCipherSuites();
	}

	/**
	 * Only SSLSockets are wrapped; a plain Socket, or null, is returned as is, with no protocol
	 * filtering.
	 */
	private Socket getSocket_NoSSLv3(Socket orgSocket){
		if (orgSocket instanceof SSLSocket) {
			orgSocket = new SSLSocket_NoSSLv3((SSLSocket) orgSocket);
		}

		return orgSocket;
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// 渡されたソケット(プロキシのトンネル等)の上に、元のファクトリでSSLソケットを重ねる
		return getSocket_NoSSLv3(config.getOrgFactory().createSocket(s, host, port, autoClose));
	}

	/**
	 * Same pattern as every overload here: the underlying factory creates the socket, then it is
	 * wrapped so that SSLv3 is stripped before the caller can start a handshake.
	 */
	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return getSocket_NoSSLv3(config.getOrgFactory().createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return getSocket_NoSSLv3(config.getOrgFactory().createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return getSocket_NoSSLv3(config.getOrgFactory().createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
		return getSocket_NoSSLv3(config.getOrgFactory().createSocket(host, port, localHost, localPort));
	}

	/**
	 * Inner class that forwards calls to the socket made by the underlying factory. It intercepts
	 * only the enabled-protocol getter and setter, so the protocol list set on the wrapped socket
	 * never contains SSLv3 unless filtering would leave the list empty.
	 */
	private class SSLSocket_NoSSLv3 extends SSLSocket{
		protected final SSLSocket orgSocket;
		/**
		 * Last filtered protocol list, or null when filtering removed every entry.
		 */
		protected String[] protocolArray;

		private SSLSocket_NoSSLv3(SSLSocket orgSocket){
			this.orgSocket = orgSocket;
			// Filtering runs in the constructor, so the restriction is already in place when the
			// socket is handed out. Example: {"SSLv3","TLSv1","TLSv1.2"} becomes
			// {"TLSv1","TLSv1.2"}. If only "SSLv3" was enabled, the result is null and the wrapped
			// socket keeps its list.
			protocolArray = getProtocolArray_NoSSLv3(orgSocket.getEnabledProtocols());
			if (protocolArray != null) {
				orgSocket.setEnabledProtocols(protocolArray);
			}
		}

		// SSLv3を除いたプロトコル一覧。残りが無ければnull
		private String[] getProtocolArray_NoSSLv3(String[] enabledProtocols) {
			// Matching is exact and case-sensitive. Order and any duplicates of other entries are
			// kept. An empty input gives null, and a null input throws from the loop.
			List<String> protocol_nonSSLv3 = new ArrayList<String>();
			for (String protocol : enabledProtocols) {
				if (!"SSLv3".equals(protocol)) {
					protocol_nonSSLv3.add(protocol);
				}
			}
			// Returns a new array sized to the kept entries rather than the list, so callers get
			// the String[] that setEnabledProtocols expects.
			return protocol_nonSSLv3.size()>0 ? protocol_nonSSLv3.toArray(new String[protocol_nonSSLv3.size()]) : null;
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return orgSocket.getSupportedCipherSuites();
		}

		@Override
		public String[] getEnabledCipherSuites() {
			return orgSocket.getEnabledCipherSuites();
		}

		@Override
		public void setEnabledCipherSuites(String[] suites) {
			orgSocket.setEnabledCipherSuites(suites);
		}

		@Override
		public String[] getSupportedProtocols() {
			return orgSocket.getSupportedProtocols();
		}

		@Override
		public String[] getEnabledProtocols() {
			// The stored array itself is returned, so changes a caller makes to it show up in
			// later calls.
			if(protocolArray != null){
				DebugLog.d(TAG, "Using my protocol list (without SSLv3)");
				return protocolArray;
			}

			// Reached only when the last filtering emptied the list. The wrapped socket's own
			// current list, left untouched in that case, is reported instead.
			DebugLog.d(TAG, "My protocol not found: Using original");
			return orgSocket.getEnabledProtocols();
		}

		@Override
		public void setEnabledProtocols(String[] protocols) {
			// The previous filtered list is overwritten even when the new one is null. Example:
			// setEnabledProtocols({"SSLv3"}) sets protocolArray to null and leaves the wrapped
			// socket as it was, so the getter then falls back to the wrapped socket's list.
			protocolArray = getProtocolArray_NoSSLv3(protocols);
			if (protocolArray != null) {
				orgSocket.setEnabledProtocols(protocolArray);
			}
		}

		@Override
		public SSLSession getSession() {
			// Session, handshake and listener calls go straight to the wrapped socket, where the
			// protocol restriction was applied, so the negotiated session reflects the filtered
			// list.
			return orgSocket.getSession();
		}

		@Override
		public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
			orgSocket.addHandshakeCompletedListener(listener);
		}

		@Override
		public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
			orgSocket.removeHandshakeCompletedListener(listener);
		}

		@Override
		public void startHandshake() throws IOException {
			// The handshake runs on the wrapped socket with whatever protocols were last set on it
			// by the constructor or setEnabledProtocols.
			orgSocket.startHandshake();
		}

		@Override
		public void setUseClientMode(boolean mode) {
			orgSocket.setUseClientMode(mode);
		}

		@Override
		public boolean getUseClientMode() {
			return orgSocket.getUseClientMode();
		}

		@Override
		public void setNeedClientAuth(boolean need) {
			orgSocket.setNeedClientAuth(need);
		}

		@Override
		public void setWantClientAuth(boolean want) {
			orgSocket.setWantClientAuth(want);
		}

		@Override
		public boolean getNeedClientAuth() {
			return orgSocket.getNeedClientAuth();
		}

		@Override
		public boolean getWantClientAuth() {
			return orgSocket.getWantClientAuth();
		}

		@Override
		public void setEnableSessionCreation(boolean flag) {
			orgSocket.setEnableSessionCreation(flag);
		}

		@Override
		public boolean getEnableSessionCreation() {
			return orgSocket.getEnableSessionCreation();
		}

		@Override
		public void bind(SocketAddress localAddr) throws IOException {
			orgSocket.bind(localAddr);
		}

		@Override
		public synchronized void close() throws IOException {
			// Closing closes the wrapped socket. The synchronized lock is this wrapper's monitor,
			// not the wrapped socket's.
			orgSocket.close();
		}

		@Override
		public void connect(SocketAddress remoteAddr) throws IOException {
			// Connecting acts on the wrapped socket, so this only matters for sockets the
			// underlying factory created unconnected.
			orgSocket.connect(remoteAddr);
		}

		@Override
		public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
			orgSocket.connect(remoteAddr, timeout);
		}

		@Override
		public SocketChannel getChannel() {
			return orgSocket.getChannel();
		}

		@Override
		public InetAddress getInetAddress() {
			return orgSocket.getInetAddress();
		}

		@Override
		public InputStream getInputStream() throws IOException {
			// Streams come from the wrapped socket, so reads and writes do not pass through this
			// wrapper after they are obtained.
			return orgSocket.getInputStream();
		}

		@Override
		public boolean getKeepAlive() throws SocketException {
			return orgSocket.getKeepAlive();
		}

		@Override
		public InetAddress getLocalAddress() {
			return orgSocket.getLocalAddress();
		}

		@Override
		public int getLocalPort() {
			return orgSocket.getLocalPort();
		}

		@Override
		public SocketAddress getLocalSocketAddress() {
			return orgSocket.getLocalSocketAddress();
		}

		@Override
		public boolean getOOBInline() throws SocketException {
			return orgSocket.getOOBInline();
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			// Same as the input stream: output bypasses the wrapper once obtained.
			return orgSocket.getOutputStream();
		}

		@Override
		public int getPort() {
			return orgSocket.getPort();
		}

		@Override
		public synchronized int getReceiveBufferSize() throws SocketException {
			return orgSocket.getReceiveBufferSize();
		}

		@Override
		public SocketAddress getRemoteSocketAddress() {
			return orgSocket.getRemoteSocketAddress();
		}

		@Override
		public boolean getReuseAddress() throws SocketException {
			return orgSocket.getReuseAddress();
		}

		@Override
		public synchronized int getSendBufferSize() throws SocketException {
			return orgSocket.getSendBufferSize();
		}

		@Override
		public int getSoLinger() throws SocketException {
			return orgSocket.getSoLinger();
		}

		@Override
		public synchronized int getSoTimeout() throws SocketException {
			return orgSocket.getSoTimeout();
		}

		@Override
		public boolean getTcpNoDelay() throws SocketException {
			return orgSocket.getTcpNoDelay();
		}

		@Override
		public int getTrafficClass() throws SocketException {
			return orgSocket.getTrafficClass();
		}

		@Override
		public boolean isBound() {
			return orgSocket.isBound();
		}

		@Override
		public boolean isClosed() {
			return orgSocket.isClosed();
		}

		@Override
		public boolean isConnected() {
			return orgSocket.isConnected();
		}

		@Override
		public boolean isInputShutdown() {
			return orgSocket.isInputShutdown();
		}

		@Override
		public boolean isOutputShutdown() {
			return orgSocket.isOutputShutdown();
		}

		@Override
		public void sendUrgentData(int value) throws IOException {
			orgSocket.sendUrgentData(value);
		}

		@Override
		public void setKeepAlive(boolean keepAlive) throws SocketException {
			orgSocket.setKeepAlive(keepAlive);
		}

		@Override
		public void setOOBInline(boolean oobinline) throws SocketException {
			orgSocket.setOOBInline(oobinline);
		}

		@Override
		public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
			orgSocket.setPerformancePreferences(connectionTime, latency, bandwidth);
		}

		@Override
		public synchronized void setReceiveBufferSize(int size) throws SocketException {
			orgSocket.setReceiveBufferSize(size);
		}

		@Override
		public void setReuseAddress(boolean reuse) throws SocketException {
			orgSocket.setReuseAddress(reuse);
		}

		@Override
		public synchronized void setSendBufferSize(int size) throws SocketException {
			orgSocket.setSendBufferSize(size);
		}

		@Override
		public void setSoLinger(boolean on, int timeout) throws SocketException {
			orgSocket.setSoLinger(on, timeout);
		}

		@Override
		public synchronized void setSoTimeout(int timeout) throws SocketException {
			// Timeout and buffer settings apply to the wrapped socket. These synchronized
			// overrides lock the wrapper only.
			orgSocket.setSoTimeout(timeout);
		}

		@Override
		public void setTcpNoDelay(boolean on) throws SocketException {
			orgSocket.setTcpNoDelay(on);
		}

		@Override
		public void setTrafficClass(int value) throws SocketException {
			orgSocket.setTrafficClass(value);
		}

		@Override
		public void shutdownInput() throws IOException {
			orgSocket.shutdownInput();
		}

		@Override
		public void shutdownOutput() throws IOException {
			orgSocket.shutdownOutput();
		}

		@Override
		public String toString() {
			// Reports the wrapped socket's description, so log output shows the underlying socket
			// rather than this wrapper.
			return orgSocket.toString();
		}

		@Override
		public boolean equals(Object o) {
			return orgSocket.equals(o);
		}

	}
}
