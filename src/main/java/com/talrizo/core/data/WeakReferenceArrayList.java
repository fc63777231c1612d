/*
 * ArrayList of weak references whose lookup and removal also match the referenced objects, and
 * which drops cleared references before each add and on trimReference.
 */
package com.talrizo.core.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

@SuppressWarnings({"serial", "rawtypes"})
public class WeakReferenceArrayList<T extends WeakReference> extends ArrayList<T> {
	// 覆盖ArrayList的contains，这里同时比较引用本身和 ref.get() 所指的对象
	@Override
	public boolean contains(Object object) {
		// A null argument matches a null slot or any reference whose referent was cleared.
		if (object == null) {
			for(T t : this){
				if(t == null) return true;
				if(t.get() == null) return true;
			}
		}else{
			for(T t : this){
				if(object.equals(t) || object.equals(t.get())) return true;
			}
		}
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		Iterator<?> it = collection.iterator();
		while (it.hasNext()) {
			if (!contains(it.next()))
				return false;
		}
		return true;
	}

	@Override
	public boolean add(T object) {
		trimReference();
		return super.add(object);
	}

	@Override
	public boolean remove(Object object) {
		// If no element equals object, the fallback removes every cleared reference and every one
		// whose referent is that same instance, returning true if anything was removed.
		boolean result = super.remove(object);
		if(!result){
			//尝试移除已失效或指向该对象的弱引用
			try{
				for(int i = size() -1 ;i >= 0 ; i--){
					WeakReference<?> wf = get(i);
					if(wf.get() == null || wf.get() == object){
						remove(i);
						result = true;
					}
				}
			}catch(Exception e){}
		}
		return result;
	}
	
	public void trimReference(){
		try{
			// Walking from the end keeps the remaining indices valid after remove(i).
			for(int i = size() -1 ;i >= 0 ; i--){
				WeakReference<?> wf = get(i);
				if(wf.get() == null){
					remove(i);
				}
			}
		}catch(Exception e){}
	}
	
}
