/*
 * Keeps a record of requests as they are sent. RequestItem describes one request, and
 * RequestResult pairs an item with its ActionResponse and a result object. Requests holds a
 * sending list and a failed list. Items enter the sending list through addRequestItem. They then
 * leave it on success or move to the failed list on failure. The add, move, recovery and query
 * methods all lock on the Requests instance; the plain list setters do not.
 */
package com.talrizo.core.business.request;

import android.content.Context;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.business.BaseManager;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.RequestPersistenceBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class RequestManager extends BaseManager {

	/**
	 * Set only by initialize, which does not use its Context; isInitialized reports this flag back
	 * to BaseManager.
	 */
	boolean initialized = false;

	@Override
	protected boolean isInitialized() {
		return this.initialized;
	}

	@Override
	protected void initialize(Context context) {
		this.initialized = true;
	}

	/**
	 * One tracked request: its persistence data, response class name, add-on text, a type such as
	 * TYPE_TOPIC or TYPE_FEED, and a state that Requests writes as it moves the item between
	 * lists.
	 */
	public static class RequestItem extends BaseBean {
		
		public static final String TYPE_TOPIC = "topic";
		public static final String TYPE_FEED = "feed";
		
		public static final int STATE_SENDING = 0;
		public static final int STATE_FAIL = -1;
		public static final int STATE_SUCCESS = -1;

		/**
		 * Stamped when the bean is constructed; setCreateTime can overwrite it.
		 */
		private long createTime = System.currentTimeMillis();

		private RequestPersistenceBean persistence;

		private String responseClassName;
		private int state;
		private String addOn;
		private String type;

		public String getAddOn() {
			return this.addOn;
		}


		public long getCreateTime() {
			return this.createTime;
		}

		public RequestPersistenceBean getPersistence() {
			return this.persistence;
		}

		public String getResponseClassName() {
			return this.responseClassName;
		}

		public int getState() {
			return this.state;
		}

		public void setAddOn(String addOn) {
			this.addOn = addOn;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public void setPersistence(RequestPersistenceBean persistence) {
			this.persistence = persistence;
		}

		public void setResponseClassName(String responseClassName) {
			this.responseClassName = responseClassName;
		}

		public void setState(int state) {
			this.state = state;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}
		
	}

	public static class RequestResult extends BaseBean {
		private RequestItem requestItem;
		private ActionResponse response;
		private Object result;

		public RequestItem getRequestItem() {
			return this.requestItem;
		}

		public ActionResponse getResponse() {
			return this.response;
		}

		public Object getResult() {
			return this.result;
		}

		public void setRequestItem(RequestItem requestItem) {
			this.requestItem = requestItem;
		}

		public void setResponse(ActionResponse response) {
			this.response = response;
		}

		public void setResult(Object result) {
			this.result = result;
		}

	}
	
	public static class Requests extends BaseBean {
		private LinkedList<RequestItem> sendings = new LinkedList<RequestItem>();
		private LinkedList<RequestItem> fails = new LinkedList<RequestItem>();

		@JsonIgnore
		synchronized void addRequestItem(RequestItem item) {
			item.setState(RequestItem.STATE_SENDING);
			this.sendings.add(item);
		}

		/**
		 * A null type matches every item. The new list holds sending items first, then failed
		 * ones, each in list order.
		 */
		List<RequestItem> getAllItems(String itemType) {
			synchronized (this) {
				List<RequestItem> itemList = new ArrayList<RequestItem>();
				for (RequestItem item : sendings){
					if(itemType==null || itemType.equals(item.getType())) {
						itemList.add(item);
					}
				}
				for (RequestItem item : fails){
					if(itemType==null || itemType.equals(item.getType())) {
						itemList.add(item);
					}
				}
				return itemList;
			}
		}

		public LinkedList<RequestItem> getFails() {
			return this.fails;
		}

		public LinkedList<RequestItem> getSendings() {
			return this.sendings;
		}

		/**
		 * Another instance's sending and failed items are both appended to this failed list, so
		 * anything still sending there counts as failed here. A null argument is ignored, and no
		 * 200-item limit is applied on this path.
		 */
		@JsonIgnore
		synchronized void recovery(Requests requests) {
			if (requests == null)
				return;
			this.fails.addAll(requests.sendings);
			this.fails.addAll(requests.fails);
		}

		public void setFails(LinkedList<RequestItem> fails) {
			this.fails = fails;
		}

		/**
		 * Once the failed list grows past 200 the oldest entry is dropped, so the 201st failure
		 * evicts the first one.
		 */
		@JsonIgnore
		synchronized void setRequestItemFail(RequestItem item) {
			item.setState(RequestItem.STATE_FAIL);
			this.sendings.remove(item);
			this.fails.add(item);
			if (this.fails.size() > 200)
				this.fails.removeFirst();
		}

		/**
		 * A successful item leaves the sending list and is kept in neither list.
		 */
		@JsonIgnore
		synchronized void setRequestItemSuccess(RequestItem item) {
			item.setState(RequestItem.STATE_SUCCESS);
			this.sendings.remove(item);
		}

		public void setSendings(LinkedList<RequestItem> sendings) {
			this.sendings = sendings;
		}

	}
}
