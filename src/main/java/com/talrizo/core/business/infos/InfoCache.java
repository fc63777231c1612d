/*
 * Caches favourite entries keyed by info id; set replaces the whole content under the instance
 * lock, and if two entries share an id the later one wins.
 */
package com.talrizo.core.business.infos;

import com.talrizo.core.bean.UserFavBean;
import com.talrizo.core.bean.data.KVCache;

import java.util.Iterator;
import java.util.List;

public class InfoCache extends KVCache<Integer, UserFavBean> {
   public synchronized void set(List<UserFavBean> infos) {
      this.clear();
      if (infos != null) {
         Iterator<UserFavBean> iterator = infos.iterator();

         while (iterator.hasNext()) {
            UserFavBean info = iterator.next();
            this.put(info.getInfoId(), info);
         }
      }

   }
}
