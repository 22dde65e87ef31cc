package com.valvifen.android.resource.ui.persist;

import java.util.Iterator;
import java.util.List;

public class GslbServersData {

	/**
	 * These tags are compared with equalsIgnoreCase, so an entry typed "LOGIN" matches
	 * SERVER_TYPE_AUTH too.
	 */
	public static final String SERVER_TYPE_AUTH = "login";
	public static final String SERVER_TYPE_APIS = "api";
	public static final String SERVER_TYPE_PUSH = "msg";
	public static final String SERVER_TYPE_FILE = "file";

	private List<Server> servers;

	public static class Server {
		private String type;
		private String protocol;
		private String host;
		private int port;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getProtocol() {
			return protocol;
		}

		public void setProtocol(String protocol) {
			this.protocol = protocol;
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}
	}

	public List<Server> getServers() {
		return servers;
	}

	public void setServers(List<Server> servers) {
		this.servers = servers;
	}

	public String getAuthURL() {
		return this.getURL(SERVER_TYPE_AUTH);
	}

	public String getApisURL() {
		return this.getURL(SERVER_TYPE_APIS);
	}

	public String getFileURL() {
		return this.getURL(SERVER_TYPE_FILE);
	}

	public String getPushHost() {
		// The first matching entry wins, and later entries of the same type are ignored.
		if (servers != null) {
			for (Server server : servers) {
				if (SERVER_TYPE_PUSH.equalsIgnoreCase(server.getType())) {
					return server.getHost();
				}
			}
		}
		return null;
	}

	public int getPushPort() {
		if (servers != null) {
			for (Server server : servers) {
				if (SERVER_TYPE_PUSH.equalsIgnoreCase(server.getType())) {
					return server.getPort();
				}
			}
		}
		return 0;
	}

	private String getURL(String type) {
		if (servers != null) {
			for (Server server : servers) {
				if (type.equalsIgnoreCase(server.getType())) {
					return server.getProtocol().toLowerCase() + "://" + server.getHost() + ":" + server.getPort();
				}
			}
		}
		return null;
	}

}
