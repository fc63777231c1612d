/*
 * Singleton that fetches the user's points records page by page into one accumulated list.
 * queryUserPoints sends a PointsList action; on success, page 0 replaces the list and later pages
 * append, under the instance lock. The caller's callback gets the response whether or not it
 * succeeded, and getRecords returns a copy taken under the same lock.
 */
package com.talrizo.core.business.points;

import android.content.Context;

import com.talrizo.core.api.user.points.PointsList;
import com.talrizo.core.bean.PointsRecordBean;
import com.talrizo.core.bean.response.PointsRecordsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionTask.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class PointsManager extends InitOnceBusiness {

	private static final PointsManager instance = new PointsManager();

	public static PointsManager getInstance() {
		return instance;
	}

	List<PointsRecordBean> records = new ArrayList<PointsRecordBean>();

	boolean initialized = false;

	@Override
	protected boolean isInitialized() {
		return initialized;
	}

	public synchronized List<PointsRecordBean> getRecords() {
		return new ArrayList<PointsRecordBean>(this.records);
	}

	@Override
	protected void initImpl(Context context) {
		// Only raises the flag; records load solely through queryUserPoints.
		initialized = true;
	}

	public void queryUserPoints(final Context context, final int pageNum, final int count,
			final ResultCallback<PointsRecordsResponseBean> callback) {
		ActionTask.execute(new PointsList(context, pageNum, count), PointsRecordsResponseBean.class,
				new ResultCallback<PointsRecordsResponseBean>() {

					@Override
					public void actionFinished(ActionRequest request, ActionResponse response,
							PointsRecordsResponseBean bean) {
						if (ResponseBean.isSuccess(bean)) {
							synchronized (PointsManager.this) {
								// Asking for page 0 drops earlier pages so a refresh does not
								// duplicate; e.g. pages 0 and 1 of 10 records give 20, then page 0
								// again leaves 10.
								if(pageNum == 0) {
									records.clear();
								}
								records.addAll(bean.getData());
							}
						}
						if (callback != null) {
							callback.actionFinished(request, response, bean);
						}
					}

				});
	}

}
