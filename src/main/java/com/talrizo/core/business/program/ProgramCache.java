/*
 * Keeps programs by id in a concurrent map, together with a linked list of ids that gives their
 * order, so the list methods return programs in that order. Writers that change both structures
 * lock on the instance, keeping ids and map in step. Single lookups read the map directly. As a
 * bean, its getters and setters expose the raw collections, while the helper methods are excluded
 * from JSON.
 */
package com.talrizo.core.business.program;

import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.Matcher2;
import com.talrizo.core.util.PinyinUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ProgramCache extends BaseBean {

	/**
	 * Order of the ids; put moves an id to the end, so the program put last comes last.
	 */
	private LinkedList<Integer> ids = new LinkedList<Integer>();

    private Map<Integer, ProgramBean> programs = new ConcurrentHashMap<>();

    @Deprecated
    private List<ProgramBean> lastSetPrograms = new ArrayList<>();

	@JsonIgnore
	public void clear() {
		synchronized (this) {
			programs.clear();
			ids.clear();
		}
	}

	@JsonIgnore
	public ProgramBean get(Integer id) {
		return programs.get(id);
	}

    @JsonIgnore
    public List<ProgramBean> getAllOnlineAndPreOnlinePrograms(){
        List<ProgramBean> list = new ArrayList<>();
        for (Integer id : ids) {
            ProgramBean programBean = programs.get(id);
            if(ProgramBean.isOnline(programBean) || ProgramBean.isPreOnline(programBean)) {
                list.add(programBean);
            }
        }
        return list;
    }

    @JsonIgnore
    public List<ProgramBean> getAllPrograms(int ... status){
        List<ProgramBean> list = new ArrayList<>();
        for (Integer id : ids) {
            ProgramBean programBean = programs.get(id);
            if(programBean!=null) {
                if(status!=null && status.length>0) {
                    for (int i = 0; i < status.length; i++) {
                        if (programBean.getStatus() == status[i]) {
                            list.add(programBean);
                            break;
                        }
                    }
                } else {
                    list.add(programBean);
                }
            }
        }
        return list;
    }

    @JsonIgnore
    public List<ProgramBean> getAllPrograms(Matcher2<ProgramBean> m){
        List<ProgramBean> list = new ArrayList<>();
        for (Integer id : ids) {
            ProgramBean programBean = programs.get(id);
            if(programBean!=null) {
                if(m==null || m.isMatch(programBean)) {
                    list.add(programBean);
                }
            }
        }
        return list;
    }

	public LinkedList<Integer> getIds() {
		return ids;
	}

    @Deprecated
	public List<ProgramBean> getLastSetPrograms() {
		return lastSetPrograms;
	}

	public Map<Integer, ProgramBean> getPrograms() {
		return programs;
	}

	@JsonIgnore
	public void put(ProgramBean programBean) {
		if (programBean == null || programBean.getId()==0)
			return;
		synchronized (this) {
			// The Integer cast makes this a removal by value, not by index. Removing and then
			// adding moves an existing id to the end without duplicating it.
			ids.remove((Integer) programBean.getId());
			ids.add((Integer) programBean.getId());
			programs.put(programBean.getId(), programBean);
		}
	}

    public List<ProgramBean> search(String str, boolean checkDay) {
        List<ProgramBean> result = new ArrayList<>();
        if(str==null || str.trim().length()==0){
            return result;
        }
        // Both the query and each title become lowercase pinyin, and a match is either one
        // containing the other. Thus title "abc" matches both query "ab" and query "abcd". Results
        // follow the map's iteration order, not the id order.
        str = PinyinUtil.getPinyin(str).toLowerCase();
        for(ProgramBean p : programs.values()){
            if(checkDay){
                if(ProgramBean.isPreOnline(p) && !ContextManager.getInstance().isPreOnlineVisible()) continue;

            }
            String pName = PinyinUtil.getPinyin(p.getTitle()).toLowerCase();
            if(str.contains(pName) || pName.contains(str)){
                result.add(p);
            }
        }
        return result;
    }

	@JsonIgnore
	public void set(ProgramCache other) {
		if (other != null && other.getPrograms() != null && other.getIds() != null) {
			synchronized (this) {
				// Takes over the other cache's map and id list as they are, so both caches then
				// share the same collections.
				this.programs = other.getPrograms();
				this.ids = other.getIds();
			}
			List<ProgramBean> temp = other.lastSetPrograms;
			if(temp!=null){
				this.lastSetPrograms = temp;
			}
		}
	}

	public void setIds(LinkedList<Integer> ids) {
		this.ids = ids;
	}

    @Deprecated
	public void setLastSetPrograms(List<ProgramBean> lastSetDailyPrograms) {
        if(lastSetDailyPrograms!=null) {
            this.lastSetPrograms = lastSetDailyPrograms;
        }
    }

	public void setPrograms(Map<Integer, ProgramBean> programs) {
		this.programs = programs;
	}

	@JsonIgnore
	public int size() {
		return ids.size();
	}

	@JsonIgnore
	public void put(List<ProgramBean> programs) {
		if(programs!=null && programs.size()>0){
			synchronized (this) {
				for(ProgramBean p : programs){
					// Only null elements are skipped here; each id is moved to the end, as in the
					// single put.
					if(p==null)continue;
					ids.remove((Integer) p.getId());
					ids.add((Integer) p.getId());
					this.programs.put(p.getId(), p);
				}
			}
		}
	}

	@JsonIgnore
	public void set(List<ProgramBean> programs) {
		// A null or empty list leaves the cache unchanged rather than clearing it. Otherwise the
		// contents are replaced, and ids keep the list's order.
		if(programs!=null && programs.size()>0){
			synchronized (this) {
				this.ids.clear();
				this.programs.clear();
				for(ProgramBean p : programs){
					if(p==null)continue;
					this.ids.add((Integer) p.getId());
					this.programs.put(p.getId(), p);
				}
			}
		}
	}

}
