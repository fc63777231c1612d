/*
 * Requests one page of topics from "/loadGroupTopicPage", optionally narrowed by group, search
 * key, user, and the elite and hot flags. Each filter is kept as a nullable value, and
 * prepareParams skips any that is null. page_index and page_size are always sent.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class LoadGroupTopicPageRequest extends BaseSnsPostRequest {

	/**
	 * The _TRUE constants send the flag as "1". The _FALSE constants are null, so prepareParams
	 * leaves the flag out rather than sending a false value.
	 */
	public static final String ELITE_TRUE = "1";
	public static final String ELITE_FALSE = null;

	public static final String HOT_TRUE = "1";
	public static final String HOT_FALSE = null;

	private Long userId;
	private Long groupId;
	private String key;
	private int pageIndex;
	private int pageSize = 20;
	private String elite;
	private String hot;

	public LoadGroupTopicPageRequest(Context context, Long userId, Long groupId, String key, int pageIndex, int pageSize,
			String elite, String hot) {
		super(context);
		this.userId = userId;
		this.groupId = groupId;
		this.key = key;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.elite = elite;
		this.hot = hot;

	}

	@Override
	public String getSubUrl() {
		return "/loadGroupTopicPage";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		if (groupId != null) {
			params.add(new EntryBean<String, String>("group_id", Long.toString(groupId)));
		}
		// The paging values are sent as given: a caller passing 0 and 20 gets page_index="0" and
		// page_size="20".
		params.add(new EntryBean<String, String>("page_index", "" + pageIndex));
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
		if (elite != null) {
			params.add(new EntryBean<String, String>("elite", elite));
		}
		if (hot != null) {
			params.add(new EntryBean<String, String>("hot", hot));
		}
		if (key != null) {
			params.add(new EntryBean<String, String>("key", key));
		}
		// userId is compared as a long, so Integer.MAX_VALUE widens to 2147483647 for the
		// comparison; any other non-null value, for example 88, goes out as user_id="88".
		if ((userId != null) && userId.longValue() != Integer.MAX_VALUE && userId.longValue() != 0) {
			// user ids of 2147483647 and 0 are not sent
			addToParames(params, "user_id", "" + userId);
		}
	}

}
