/*
 * Loads server configurations from the bundled asset server.xml with a SAX handler and picks the
 * current one. initImpl parses the file, reads the saved server name from private shared
 * preferences "app" under "currentServerName", and falls back to the list's "default" attribute.
 * It then looks that name up among the parsed servers. Any exception during init is swallowed,
 * leaving currentServer null, so hasInited keeps reporting false.
 */
package com.talrizo.core.business.server;

import android.content.Context;

import com.talrizo.core.bean.ServerBean;
import com.talrizo.core.bean.ServerListBean;
import com.talrizo.core.business.AbstractManager;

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

public class ServerManager extends AbstractManager {

	private static final String SP_NAME = "app";
	private static final String SP_KEY = "currentServerName";
	private static final String FILE_NAME = "server.xml";

	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static final ServerManager instance = new ServerManager();

	/**
	 * Stays null until initImpl finds a server whose name matches the selection.
	 */
	private ServerBean currentServer;

	public static ServerManager getInstance() {
		return instance;
	}

	@Override
	protected boolean hasInited() {
		return this.currentServer != null;
	}

	@Override
	protected void initImpl(Context context) {
		try {
			ServerListBean serverList = this.parseServerFile(context);

			// A saved preference wins, and the default attribute is used only when nothing is
			// saved. If neither exists, serverSelect is null and getServer returns null.
			String serverSelect = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_KEY, serverList.getDefaultServer());

			this.currentServer = this.getServer(serverSelect, serverList.getServers());

		} catch (Exception ex) {
		}
	}

	/**
	 * Linear, case-sensitive search by name. The first match wins, so duplicate names resolve to
	 * the earliest server element. A null name or list yields null.
	 */
	private ServerBean getServer(String string, List<ServerBean> servers) {
		if (string == null || servers == null)
			return null;
		for (ServerBean s : servers) {
			if (string.equals(s.getName())) {
				return s;
			}
		}
		return null;
	}

	public ServerBean getCurrentServer() {
		return this.currentServer;
	}

	private ServerListBean parseServerFile(Context context) {
		// The list starts empty, so the result is usable even if parsing fails part way, and
		// servers parsed before an error are kept.
		final ServerListBean serverListBean = new ServerListBean();
		serverListBean.setServers(new ArrayList<ServerBean>());

		InputStream is = null;
		try {
			is = context.getAssets().open(FILE_NAME);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// namespace-aware, so that localName is filled on every parser (the JVM leaves it empty otherwise)
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					// Only these two element names are acted on; other elements and all text
					// content are ignored.
					if ("server_list".equals(localName)) {
						serverListBean.setDefaultServer(attributes.getValue("default"));
					} else if ("server".equals(localName)) {
						// Each server element becomes one ServerBean, and an absent attribute is
						// stored as null by getValue.
						ServerBean sb = new ServerBean();
						sb.setName(attributes.getValue("name"));

						sb.setServiceInfo(attributes.getValue("serviceInfo"));
						sb.setServiceVideo(attributes.getValue("serviceVideo"));
						sb.setServiceUser(attributes.getValue("serviceUser"));

						sb.setBase(attributes.getValue("base"));
						sb.setImageHost(attributes.getValue("imageHost"));
						sb.setServiceSns(attributes.getValue("serviceSns"));

						serverListBean.getServers().add(sb);
					}
				}
			});
			reader.parse(new InputSource(is));
		} catch (Exception e) {
			if (is != null)
				try {
					is.close();
				} catch (Exception ex) {
				}
		}
		// Returned even after a failure, possibly with no servers and a null default.
		return serverListBean;
	}

}
