/*
 * Declares no fields or methods beyond a no-argument constructor, so it adds nothing to BaseBean
 * but its own type.
 */
package com.talrizo.core.bean;

public class UserDisposableTrainingHistoryBean extends BaseBean {

    public UserDisposableTrainingHistoryBean() {
    }
}
