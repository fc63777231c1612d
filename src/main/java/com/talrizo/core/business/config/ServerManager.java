/*
 * Picks the backend server the app talks to. On init it parses server.xml from the assets into a
 * server list and registers for system-config updates. It then chooses a server. Choosing copies
 * the parsed servers and puts the config's API server, if any, at the front. It then looks up the
 * name saved in the "app" preferences, falling back to the file's default name and then to the
 * first entry. setCurrentServer replaces the choice and saves its name, so later choices pick it
 * again; isInitialized reports whether any server is set.
 */
package com.talrizo.core.business.config;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.ServerBean;
import com.talrizo.core.bean.ServerListBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.common.SystemConfigManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ServerManager extends InitOnceBusiness implements NotificationCenter.NotificationListener {

	/**
	 * Eager singleton, created when the class loads; all callers share its state.
	 */
	private static final ServerManager INSTANCE = new ServerManager();

	private ServerBean currentServer;

	private ServerListBean serverList;

	/**
	 * Needs serverList already parsed, so initImpl parses before the first call. Example: the file
	 * lists A and B with default B, and the config has API server X, so the list becomes X, A, B.
	 * With no saved name B is chosen, and a saved name matching nothing yields X.
	 */
	private synchronized void chooseServer(Context context) {
		// The config manager is initialised with the context before its API server is read.
		SystemConfigManager.getInstance().init(context);
		// A new ArrayList is a copy, so inserting the API server at index 0 leaves the parsed list
		// untouched.
		List<ServerBean> servers = new ArrayList<ServerBean>(serverList.getServers());
		ServerBean apiServer = SystemConfigManager.getInstance().getApiServer();
		if(apiServer!=null){
			servers.add(0, apiServer);
		}
		// The saved name wins over the XML default; the default is used only when no name has been
		// stored under "currentServerName".
		this.currentServer = getServer(context.getSharedPreferences("app", Context.MODE_PRIVATE).getString("currentServerName", serverList.getDefaultServer()), servers);
	}

	public static ServerManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the first server whose name equals the given name. A null name skips matching and
	 * falls through to the first server, and a null or empty list returns null.
	 */
	private ServerBean getServer(String name, List<ServerBean> servers) {

		if (name != null && servers != null) {
			for (ServerBean serverBean : servers) {
				if (name.equals(serverBean.getName())) {
					return serverBean;
				}
			}
		}
		if(servers!=null&&servers.size()>0){
			return servers.get(0);
		}
		return null;
	}

	/**
	 * Always returns a bean with a non-null server list. Any exception while opening or parsing is
	 * swallowed, so the result holds whatever was read before the failure: possibly no servers and
	 * a null default.
	 */
	private ServerListBean parseServerFile(final Context context) {
		final ServerListBean result = new ServerListBean();
		result.setServers(new ArrayList<ServerBean>());
		InputStream is = null;
		try {
			is = context.getAssets().open("server.xml");
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// namespace-aware, so that localName is filled on every parser (the JVM leaves it empty otherwise)
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
					// The server_list element supplies the default server name, and each server
					// element becomes one ServerBean, added in document order; attributes that are
					// absent come back as null.
					if ("server_list".equals(localName)) {
						result.setDefaultServer(attributes.getValue("default"));
					} else if ("server".equals(localName)) {
						ServerBean server = new ServerBean();
						server.setName(attributes.getValue("name"));
						server.setServiceInfo( attributes.getValue("serviceInfo"));
						server.setServiceVideo( attributes.getValue("serviceVideo"));
						server.setServiceUser( attributes.getValue("serviceUser"));
						server.setServiceSns( attributes.getValue("serviceSns"));
						server.setServiceEc( attributes.getValue("serviceEc"));
						server.setServicePoint( attributes.getValue("servicePoint"));
						server.setServiceAdv( attributes.getValue("serviceAdv"));
						server.setServiceMall(attributes.getValue("serviceMall"));
						server.setServiceAuth( attributes.getValue("serviceAuth"));
						server.setBase(attributes.getValue("base"));
						server.setImageHost(attributes.getValue("imageHost"));
						result.getServers().add(server);
					}
				}
			});
			reader.parse(new InputSource(is));
		} catch (Exception e) {
		
		} finally {
			// The stream is closed even when parsing fails, and errors from close are ignored.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {

				}
			}
		}
		return result;
	}


	@Override
	protected boolean isInitialized() {
		return this.currentServer != null;
	}

	public ServerBean getCurrentServer() {
		return this.currentServer;
	}

	public ServerListBean getServerList() {
		return serverList;
	}

	/**
	 * Order matters: serverList must exist before chooseServer reads it, and the listener is added
	 * first so config updates re-run the choice.
	 */
	@Override
	protected void initImpl(Context context) {
		this.serverList = this.parseServerFile(context);
		NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SYSTEM_CONFIG_UPDATE");
		chooseServer(context);
	}

	/**
	 * The action and payload are ignored; any notification re-runs the choice, which may move the
	 * config's API server to the front.
	 */
	@Override
	public void onNotification(String action, Object t) {
		chooseServer(AppManager.getInstance().getAppContext());
	}

	/**
	 * A null server is ignored. commit() writes the name synchronously, so it is stored before the
	 * method returns.
	 */
	public void setCurrentServer(Context context, ServerBean server) {
		if (server != null) {
			this.currentServer = server;
			context.getApplicationContext().getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("currentServerName", server.getName()).commit();
		}
	}

}
