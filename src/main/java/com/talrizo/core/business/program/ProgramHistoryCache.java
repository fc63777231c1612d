/*
 * Holds program history beans by program id in a concurrent map, with a UniqueList of ids that
 * sets their order. getAll returns beans in that order and skips ids without a bean. update moves
 * a program to the front. Both set methods replace all contents, one from a list and one by
 * copying another cache.
 */
package com.talrizo.core.business.program;

import com.talrizo.core.bean.ProgramHistoryBean;
import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.data.UniqueList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ProgramHistoryCache extends BaseBean {

	private UniqueList<Integer> ids = new UniqueList<>();
	private Map<Integer, ProgramHistoryBean> programs = new ConcurrentHashMap<>();

	
	@JsonIgnore
	public ProgramHistoryBean get(int programId){
		return programs.get(programId);
	}

	@JsonIgnore
	public List<ProgramHistoryBean> getAll() {
		List<ProgramHistoryBean> result = new ArrayList<>();
		for(Integer id: ids){
			if(get(id)!=null){
				result.add(get(id));
			}
		}
		return result;
	}

	public UniqueList<Integer> getIds() {
		return ids;
	}

	public Map<Integer, ProgramHistoryBean> getPrograms() {
		return programs;
	}

	@JsonIgnore
	public void put(ProgramHistoryBean programHistoryBean) {
		programs.put(programHistoryBean.getProgramId(), programHistoryBean);
		ids.add(programHistoryBean.getProgramId());
	}

	public void remove(int programId){
		ids.remove((Integer) programId);
		programs.remove(programId);
	}

	@JsonIgnore
	public void set(List<ProgramHistoryBean> programHistories) {
		// Cleared even when the list is null, so set(null) empties the cache.
		ids.clear();
		programs.clear();
		if(programHistories!=null){
			for (ProgramHistoryBean bean : programHistories) {
				put(bean);
			}
		}
	}

	public void setIds(UniqueList<Integer> ids) {
		this.ids = ids;
	}

	public void setPrograms(Map<Integer, ProgramHistoryBean> programs) {
		this.programs = programs;
	}

	@JsonIgnore
	public int size() {
		return ids.size();
	}

	@JsonIgnore
	public void update(int programId, int lastDailyId){
		ProgramHistoryBean h = get(programId);
		if(h!=null){
			h.setLastDailyId(lastDailyId);
			h.setUpdateTime(new Date());

			// move the updated program to the front
			ids.remove((Integer)programId);
			ids.add(0, programId);
		}
	}

	@JsonIgnore
	public void set(ProgramHistoryCache cache) {
		// Copies the other cache's entries into this cache's own collections, so later adds or
		// removes in either cache leave the other's ids and map alone. The beans themselves are
		// shared.
		this.ids.clear();
		this.programs.clear();
		if(cache!=null){
			this.ids.addAll(cache.ids);
			this.programs.putAll(cache.programs);
		}
	}
}
