/*
 * Tracks up to three program ids flagged as new, each with the time it was flagged, in a
 * UniqueList of items. update flags programs, and isNew and getAllIds read the flags. trim,
 * removeNew and clear drop flags, each reporting whether anything changed. These methods lock on
 * the instance.
 */
package com.talrizo.core.business.program;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.data.UniqueList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ProgramNews extends BaseBean {


	/**
	 * Items are equal only when both program id and update time match, and hashCode builds on the
	 * same two fields.
	 */
	public static class Item extends BaseBean{
		int programId;
		long updateTime;

		public int getProgramId() {
			return programId;
		}

		public void setProgramId(int programId) {
			this.programId = programId;
		}

		public long getUpdateTime() {
			return updateTime;
		}

		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}

		@Override
		public boolean equals(Object o){
			if(o instanceof Item ){
				Item oo = (Item)o;
				return programId ==oo.programId && updateTime == oo.updateTime;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return (programId +"_"+updateTime).hashCode();
		}
	}

	private UniqueList<Item> programs = new UniqueList<>();

	public UniqueList<Item> getPrograms() {
		return programs;
	}

	public void setPrograms(UniqueList<Item> programs) {
		this.programs = programs;
	}

	@JsonIgnore
	public synchronized List<Integer> getAllIds(){
		List<Integer> ids = new ArrayList<>();
		for(Item item : programs){
			ids.add(item.programId);
		}
		return ids;
	}

	@JsonIgnore
	public synchronized boolean isNew(int programId){
		for(Item item : programs){
			if(item.getProgramId() == programId){
				return true;
			}
		}
		return false;
	}

	// drops items updated before notAfter or in the future
	@JsonIgnore
	public synchronized boolean trim(long notAfter){
		boolean b = false;

		long now = System.currentTimeMillis();

		// Walking from the end lets items be removed by index without skipping the one that moves
		// into the freed slot.
		for(int i=programs.size()-1; i>=0; i--){
			Item item = programs.get(i);
			if(item.getUpdateTime() < notAfter || item.getUpdateTime()>now){
				programs.remove(i);
				b = true;
			}
		}
		return b;
	}

	@JsonIgnore
	public synchronized boolean removeNew(int programId){
		boolean b = false;
		for(int i = programs.size()-1; i>=0; i--){
			Item item = programs.get(i);
			if(item.getProgramId() == programId){
				programs.remove(i);
				b = true;
			}
		}
		return b;
	}

	@JsonIgnore
	public synchronized boolean clear(){
		boolean b = programs.size()>0;
		programs.clear();;
		return b;
	}

	@JsonIgnore
	public synchronized int size(){
		return programs.size();
	}

	@JsonIgnore
	public synchronized void update(Collection<Integer> pIds){
		long now = System.currentTimeMillis();
		for (Integer pId : pIds) {
			// Ids already flagged are skipped, so their first flag time is kept.
			if(isNew(pId)){
				continue;
			}
			Item item = new Item();
			item.programId = pId;
			item.updateTime = now;
			programs.add(item);
		}
		// newest program ids first, keep at most three
		programs.sort(new Comparator<Item>() {
			@Override
			public int compare(Item o1, Item o2) {
				return o1.getProgramId() < o2.getProgramId() ? 1 : o1.getProgramId() == o2.getProgramId() ? 0 : -1;
			}
		});
		while(programs.size()>3){
			programs.remove(programs.size()-1);
		}
	}
}
