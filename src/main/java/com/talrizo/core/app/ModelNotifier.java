/*
 * Lets a model tell listeners about changes without holding them alive: listeners are stored as
 * weak references, added once each by identity, and cleared references are pruned on every add.
 * Each notify method copies the live listeners under the object's lock, then calls them outside
 * it, discarding any exception a listener throws so the rest still run.
 */
package com.talrizo.core.app;

import com.talrizo.core.bean.response.ResponseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ModelNotifier {

    interface ModelListener {
        public void onModelChanged();
        void onModelResponseError(ResponseBean re);

        void onModelUpdate(int what);
    }

    /**
     * Kept out of the JSON when this object is serialized with Jackson.
     */
    @JsonIgnore
    List<WeakReference<ModelListener>> listeners = new ArrayList<>();

    /**
     * Decrementing i after a removal re-checks the element that shifted into that index; callers
     * hold the lock.
     */
    private void pruneListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).get()==null) {
                listeners.remove(i--);
            }
        }
    }

    /**
     * Null listeners are ignored, and a listener already present by identity is not added again.
     */
    @JsonIgnore
    public void addListener(ModelListener l) {
        if (l!=null) {
            synchronized (this) {
                boolean contains = false;
                for(WeakReference<ModelListener> ref: listeners) {
                    if (ref!=null && ref.get() == l) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    this.listeners.add(new WeakReference<ModelListener>(l));
                }
                pruneListeners();
            }
        }
    }

    @JsonIgnore
    public void notifyModelResponseError(ResponseBean bean) {
        // Snapshot taken under the lock so callbacks run unlocked and may add listeners without
        // blocking.
        List<ModelListener> ll = new ArrayList<ModelListener>();
        synchronized (this){
            for(WeakReference<ModelListener> ref: this.listeners) {
                ModelListener l = ref!=null?ref.get():null;
                if (l!=null) {
                    ll.add(l);
                }
            }
        }
        for(ModelListener l: ll) {
            try{
                l.onModelResponseError(bean);
            }catch (Exception e){

            }
        }
    }

    @JsonIgnore
    public void notifyModelUpdate() {
        List<ModelListener> ll = new ArrayList<ModelListener>();
        synchronized (this){
            for(WeakReference<ModelListener> ref: this.listeners) {
                ModelListener l = ref!=null?ref.get():null;
                if (l!=null) {
                    ll.add(l);
                }
            }
        }
        for(ModelListener l: ll) {
            try{
                l.onModelChanged();
            }catch (Exception e){

            }
        }
    }

    @JsonIgnore
    public void notifyModelUpdate(int what) {
        List<ModelListener> ll = new ArrayList<ModelListener>();
        synchronized (this){
            for(WeakReference<ModelListener> ref: this.listeners) {
                ModelListener l = ref!=null?ref.get():null;
                if (l!=null) {
                    ll.add(l);
                }
            }
        }
        for(ModelListener l: ll) {
            try{
                l.onModelUpdate(what);
            }catch (Exception e){

            }
        }
    }

    public interface ResponseCallback {
        void onActionFinish(ResponseBean bean);

    }

    public interface BooleanCallback {
        void onActionFinish(boolean success);

    }
}
