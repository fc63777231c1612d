/*
 * Creates an order for one or more products at /order. When a pay context is given, source
 * attribution and feed attribution are added from it.
 */
package com.talrizo.core.api.commerce.order;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class OrderCreate extends EcRequest {

	Collection<Long> productIds;
	PayContext payContext;

	public OrderCreate(Context context, Collection<Long> productIds, PayContext payContext) { 
		super(context);
		this.productIds = productIds;
		this.payContext = payContext;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		if(productIds != null){
			// One product_id entry is added per id in iteration order, so three ids give three
			// product_id params; a null element is sent as "null".
			for(Long i : productIds)
				ActionRequest.addToParames(params, "product_id",""+i);
		}

		if (payContext != null){
			if (payContext.getFromType()!=0) {//有些来源就不传了
				ActionRequest.addToParames(params, "from", "" + payContext.getFromType());
				if (payContext.getFromId() != null) {
					ActionRequest.addToParames(params, "from_id", "" + payContext.getFromId());
				}
			}

			//动态订单归因
			if (payContext.getFeedId() != null) {
				// Feed id and author id are checked independently of the from type, so they are
				// sent even when from is 0.
				ActionRequest.addToParames(params, "feed_id", "" + payContext.getFeedId());
			}

			if (payContext.getFromUserId() != null) {
				// The pay context's from-user id is sent under the feed_author_id key.
				ActionRequest.addToParames(params, "feed_author_id", "" + payContext.getFromUserId());
			}
		}

    }
	
	@Override
	public String getSubUrl() {
		return "/order";
	}

}
