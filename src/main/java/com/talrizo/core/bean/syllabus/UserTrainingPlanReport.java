/*
 * Bean holding a list of photo strings; the list is null until setPhotos and is stored as given,
 * not copied.
 */
package com.talrizo.core.bean.syllabus;

import com.talrizo.core.bean.BaseBean;
import java.util.List;

public class UserTrainingPlanReport extends BaseBean {

    private List<String> photos;

    public UserTrainingPlanReport() {
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }
}
